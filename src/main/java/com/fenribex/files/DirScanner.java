/*
 * Scans one directory on a background thread, or the storage roots for the pseudo directory, and
 * posts the sorted result as message 100 to the given handler. Set it up, then call start().
 * cancel() drops a result that is no longer wanted, because cancel() and the final send share this
 * instance's lock.
 */
package com.fenribex.files;

import android.os.Handler;

import com.fenribex.storage.Storage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists a directory off the UI thread and sends what=100 with a DirContent to the handler. The
 * pseudo directory getListOfRootsDir() lists the storage roots.
 */
public class DirScanner implements Runnable {

    /**
     * Never a real path. It is matched by name only, so any File with this name stands for the
     * roots.
     */
    private static final File LIST_OF_ROOTS = new File(":storage-roots:");

    private final File dir;
    private final Handler handler;
    private final boolean listOnlyDirs;
    private boolean listDirs = true;
    private boolean listFiles = true;
    private boolean cancelled;

    public DirScanner(File dir, Handler handler, int listOnlyDir) {
        this.dir = dir;
        this.handler = handler;
        // Only the value 1 limits the scan to directories, and files are then skipped whatever
        // setListFiles says.
        this.listOnlyDirs = listOnlyDir == 1;
    }

    public static boolean isListOfRoots(File dir) {
        return dir != null && LIST_OF_ROOTS.getName().equals(dir.getName());
    }

    public static File getListOfRootsDir() {
        return LIST_OF_ROOTS;
    }

    public void setListDirs(boolean listDirs) {
        this.listDirs = listDirs;
    }

    public void setListFiles(boolean listFiles) {
        this.listFiles = listFiles;
    }

    public void start() {
        new Thread(this, "DirScanner").start();
    }

    /** Its result, even one already sent, does not reach the handler. */
    public synchronized void cancel() {
        // removeMessages drops every pending message 100 on the handler, including ones from other
        // scanners that share it.
        cancelled = true;
        handler.removeMessages(100);
    }

    @Override
    public void run() {
        List<File> dirs = new ArrayList<>();
        List<File> files = new ArrayList<>();
        File[] children = isListOfRoots(dir) ? Storage.INSTANCE.getRoots() : dir.listFiles();
        // listFiles gives null for an unreadable path or a non-directory, which scans as empty.
        // Entries that are neither a directory nor a file are skipped.
        for (File child : children == null ? new File[0] : children) {
            if (child.isDirectory() && listDirs) {
                dirs.add(child);
            } else if (child.isFile() && listFiles && !listOnlyDirs) {
                files.add(child);
            }
        }
        Comparator<File> byName = new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // The comparison ignores case, so "apple" comes before "Banana".
                return a.getName().compareToIgnoreCase(b.getName());
            }
        };
        Collections.sort(dirs, byName);
        Collections.sort(files, byName);
        synchronized (this) {
            if (!cancelled) {
                handler.obtainMessage(100, new DirContent(dirs, files)).sendToTarget();
            }
        }
    }
}
