package com.fenribex.download;

/** Bytes done of the total (-1 when unknown) and the speed in bytes a second. */
public class Progress {
    public final long done;
    public final long total;
    public final long speed;

    public Progress(long done, long total, long speed) {
        this.done = done;
        this.total = total;
        this.speed = speed;
    }
}
