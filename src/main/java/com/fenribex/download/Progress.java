package com.fenribex.download;

/** Bytes done of the total (-1 when unknown) and the speed in bytes a second. */
public class Progress {
    private final long done;
    private final long total;
    private final long speed;

    public Progress(long done, long total, long speed) {
        this.done = done;
        this.total = total;
        this.speed = speed;
    }

    public long getDone() {
        return done;
    }

    public long getTotal() {
        return total;
    }

    public long getSpeed() {
        return speed;
    }
}
