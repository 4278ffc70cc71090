package com.fenribex.download;

/** What progress a listener reads: of the whole download, or of each file of a torrent. */
public enum ProgressReadLevel {
    TASK_PROGRESS, TASK_FILES_PROGRESS
}
