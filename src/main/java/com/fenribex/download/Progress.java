package com.fenribex.download;

/** A download's progress by level; the listeners read it from the download itself. */
public class Progress {
}
