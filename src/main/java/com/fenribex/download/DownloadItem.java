package com.fenribex.download;

import com.fenribex.download.core.Download;

import java.io.File;

/**
 * A download of the list: a file over HTTP or a torrent. Its engine runs it in the background and
 * tells DownloadFacade of each step.
 */
public abstract class DownloadItem implements Download {

    public enum State {QUEUED, RUNNING, PAUSED, FAILED, COMPLETED}

    protected final long id;
    protected final String url;
    protected final File dir;
    protected volatile String fileName;
    protected volatile long size = -1;
    protected volatile long done;
    protected volatile long speed;
    protected volatile State state = State.QUEUED;
    protected volatile long timeCompleted;

    protected DownloadItem(long id, String url, File dir) {
        this.id = id;
        this.url = url;
        this.dir = dir;
    }

    public abstract DownloadType getType();

    /** Starts or resumes the transfer in the background. */
    protected abstract void start();

    /** Stops the transfer; it may be resumed. */
    protected abstract void pause();

    /** The files that the download wrote. */
    public abstract File getFile();

    @Override
    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    public long getSize() {
        return size;
    }

    public long getDone() {
        return done;
    }

    public long getSpeed() {
        return speed;
    }

    public State getState() {
        return state;
    }

    public long getTimeCompleted() {
        return timeCompleted;
    }
}
