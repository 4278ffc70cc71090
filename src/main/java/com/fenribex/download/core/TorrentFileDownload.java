package com.fenribex.download.core;

/** One file of a torrent, with its own progress. */
public class TorrentFileDownload {
    private final String path;
    private final long size;
    private volatile long done;
    private volatile long shownDone = -1;

    public TorrentFileDownload(String path, long size) {
        this.path = path;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public long getDone() {
        return done;
    }

    public void setDone(long done) {
        this.done = done;
    }

    /** Whether the progress moved on since its row last showed it. */
    public boolean isProgressChanged() {
        return done != shownDone;
    }

    public void markShown() {
        shownDone = done;
    }
}
