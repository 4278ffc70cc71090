package com.fenribex.download.core;

/** A download, as the explorer's listener is told of it. */
public interface Download {
    long getId();

    String getFileName();
}
