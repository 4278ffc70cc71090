package com.fenribex.files;

import java.io.File;
import java.util.List;

/** What a scan found in a directory: its folders and its files, each sorted by name. */
public class DirContent {
    private final List<File> dirs;
    private final List<File> files;

    public DirContent(List<File> dirs, List<File> files) {
        this.dirs = dirs;
        this.files = files;
    }

    public List<File> getDirs() {
        return dirs;
    }

    public List<File> getFiles() {
        return files;
    }
}
