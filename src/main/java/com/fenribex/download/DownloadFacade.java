/*
 * Keeps the downloads in two in-memory maps keyed by database id, files and torrents, loaded from
 * the downloads table by init and kept in step with it. addDownload inserts a row and starts the
 * item, save writes its fields back, and delete removes both. The on* callbacks set an item's
 * state, save it (except for progress) and fire an event. fire posts each event to the main
 * looper, where dispatch hands it to copies of the two listener maps.
 */
package com.fenribex.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.LongSparseArray;

import com.fenribex.dao.AppDatabase;
import com.fenribex.download.core.FileDownload;
import com.fenribex.storage.Storage;
import com.fenribex.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The downloads: the file and torrent lists, kept in the app's database, their engines' steps and
 * the listeners told of them on the UI thread.
 */
public final class DownloadFacade {

    private enum Event {START, PROGRESS, PAUSED, SUCCESS, FAIL, DELETED}

    /**
     * Keyed by row id; holds each row whose type is not TORRENT's ordinal, as FileDownload items.
     */
    private static final LongSparseArray<DownloadItem> files = new LongSparseArray<>();
    private static final LongSparseArray<DownloadItem> torrents = new LongSparseArray<>();
    /**
     * A LinkedHashMap calls listeners in the order they were first added; adding under an existing
     * key replaces the listener but keeps its place.
     */
    private static final Map<String, DownloadListener> listeners = new LinkedHashMap<>();
    private static final Map<String, com.fenribex.download.settings.DownloadListener> changeListeners =
            new LinkedHashMap<>();
    private static Context context;

    /** Reads the downloads of this application from its database; a stopped one stays paused. */
    public static synchronized void init(Context appContext) {
        Context app = appContext.getApplicationContext();
        // A second activity passes the same application context, so the lists already loaded,
        // running items included, are kept rather than read again.
        if (context == app) {
            return;
        }
        context = app;
        load();
    }

    /** Reads the downloads from the database, as at the app's start. */
    static synchronized void load() {
        files.clear();
        torrents.clear();
        // Column indexes below follow this list: 0 _id, 1 type, 2 url, 3 file_name, 4 path, 5
        // size, 6 done, 7 state, 8 time_completed, 9 files.
        Cursor cursor = AppDatabase.get().rawQuery("SELECT _id, type, url, file_name, path, size, done, state,"
                + " time_completed, files FROM downloads ORDER BY _id", null);
        try {
            while (cursor.moveToNext()) {
                // state is stored as an ordinal, so the order of DownloadItem.State must not
                // change. RUNNING and QUEUED rows come back PAUSED; nothing here restarts them,
                // and resume is what does.
                DownloadItem.State state = DownloadItem.State.values()[cursor.getInt(7)];
                if (state == DownloadItem.State.RUNNING || state == DownloadItem.State.QUEUED) {
                    state = DownloadItem.State.PAUSED;
                }
                long id = cursor.getLong(0);
                File dir = new File(cursor.getString(4));
                if (cursor.getInt(1) == DownloadType.TORRENT.ordinal()) {
                    TorrentDownloadItem torrent = new TorrentDownloadItem(id, cursor.getString(2), dir);
                    torrent.fileName = cursor.getString(3);
                    torrent.size = cursor.getLong(5);
                    torrent.done = cursor.getLong(6);
                    torrent.state = state;
                    torrent.timeCompleted = cursor.getLong(8);
                    torrent.setFiles(cursor.getString(9));
                    torrents.put(id, torrent);
                } else {
                    files.put(id, new FileDownload(id, cursor.getString(2), dir, cursor.getString(3),
                            cursor.getLong(5), cursor.getLong(6), state, cursor.getLong(8)));
                }
            }
        } finally {
            cursor.close();
        }
    }

    public static LongSparseArray<DownloadItem> getFilesArray() {
        return files;
    }

    public static LongSparseArray<DownloadItem> getTorrentsArray() {
        return torrents;
    }

    /** The file downloads that completed. */
    public static List<DownloadItem> getAllFinishedDownloads() {
        List<DownloadItem> finished = new ArrayList<>();
        synchronized (files) {
            for (int i = 0; i < files.size(); i++) {
                if (files.valueAt(i).getState() == DownloadItem.State.COMPLETED) {
                    finished.add(files.valueAt(i));
                }
            }
        }
        return finished;
    }

    private static LongSparseArray<DownloadItem> list(DownloadType type) {
        return type == DownloadType.TORRENT ? torrents : files;
    }

    public static boolean isTorrent(String url) {
        return url.startsWith("magnet:") || url.replaceFirst("[?#].*$", "").toLowerCase().endsWith(".torrent");
    }

    /** The download of this URL in the lists, or null. */
    public static DownloadItem findByUrl(String url) {
        LongSparseArray<DownloadItem> list = list(isTorrent(url) ? DownloadType.TORRENT : DownloadType.FILE);
        synchronized (list) {
            for (int i = 0; i < list.size(); i++) {
                if (list.valueAt(i).getUrl().equals(url)) {
                    return list.valueAt(i);
                }
            }
        }
        return null;
    }

    /** Adds a download of the URL into the base downloads directory and starts it. */
    public static DownloadItem addDownload(String url) {
        // The row is inserted first so that its generated id keys the item; file_name, size and
        // done stay empty until save writes them.
        boolean torrent = isTorrent(url);
        File dir = Storage.INSTANCE.getBaseDownloadsDir();
        ContentValues values = new ContentValues();
        values.put("type", (torrent ? DownloadType.TORRENT : DownloadType.FILE).ordinal());
        values.put("url", url);
        values.put("path", dir.getAbsolutePath());
        values.put("state", DownloadItem.State.QUEUED.ordinal());
        long id = AppDatabase.get().insert("downloads", null, values);
        DownloadItem item = torrent ? new TorrentDownloadItem(id, url, dir) : new FileDownload(id, url, dir, null);
        LongSparseArray<DownloadItem> list = list(item.getType());
        synchronized (list) {
            list.put(id, item);
        }
        item.start();
        return item;
    }

    /**
     * Only RUNNING or QUEUED items are paused; any other state is left alone, which lets delete
     * call this on any item.
     */
    public static void pause(DownloadItem item) {
        if (item.getState() == DownloadItem.State.RUNNING || item.getState() == DownloadItem.State.QUEUED) {
            item.pause();
        }
    }

    /**
     * Only PAUSED or FAILED items restart. QUEUED is set in memory only, and onStarted is what
     * sets RUNNING and saves it.
     */
    public static void resume(DownloadItem item) {
        if (item.getState() == DownloadItem.State.PAUSED || item.getState() == DownloadItem.State.FAILED) {
            item.state = DownloadItem.State.QUEUED;
            item.start();
        }
    }

    /** Removes the download and the file that it wrote: one that got no name wrote none. */
    public static void delete(DownloadItem item) {
        pause(item);
        LongSparseArray<DownloadItem> list = list(item.getType());
        synchronized (list) {
            list.remove(item.getId());
        }
        AppDatabase.get().delete("downloads", "_id = ?", new String[]{Long.toString(item.getId())});
        if (item.fileName != null) {
            deleteRecursively(item.getFile());
        }
        fire(item, Event.DELETED);
    }

    /**
     * Works depth first, since a folder must be empty before File.delete can remove it; a plain
     * file has null listFiles and is deleted directly.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * Writes only the columns that change: type, url and path are written once by addDownload, and
     * files is written only for torrents.
     */
    public static void save(DownloadItem item) {
        ContentValues values = new ContentValues();
        values.put("file_name", item.fileName);
        values.put("size", item.getSize());
        values.put("done", item.getDone());
        values.put("state", item.getState().ordinal());
        values.put("time_completed", item.getTimeCompleted());
        if (item instanceof TorrentDownloadItem) {
            values.put("files", ((TorrentDownloadItem) item).getFilesText());
        }
        AppDatabase.get().update("downloads", values, "_id = ?", new String[]{Long.toString(item.getId())});
    }

    /**
     * save runs before fire, so by the time the posted event reaches a listener, the row already
     * holds the new state.
     */
    public static void onStarted(DownloadItem item) {
        item.state = DownloadItem.State.RUNNING;
        save(item);
        fire(item, Event.START);
    }

    /**
     * Progress is not saved, so size and done reach the database only at the next start, pause,
     * completion or failure.
     */
    public static void onProgress(DownloadItem item) {
        fire(item, Event.PROGRESS);
    }

    public static void onPaused(DownloadItem item) {
        item.state = DownloadItem.State.PAUSED;
        save(item);
        fire(item, Event.PAUSED);
    }

    public static void onCompleted(DownloadItem item) {
        item.state = DownloadItem.State.COMPLETED;
        item.timeCompleted = System.currentTimeMillis();
        item.speed = 0;
        save(item);
        fire(item, Event.SUCCESS);
    }

    public static void onFailed(DownloadItem item, Exception error) {
        Logger.e("mg", "Download failed: " + item.getUrl(), error);
        item.state = DownloadItem.State.FAILED;
        save(item);
        fire(item, Event.FAIL);
    }

    public static synchronized void addDownloadListener(DownloadListener listener) {
        listeners.put(listener.getKey(), listener);
    }

    public static synchronized void addDownloadListener(com.fenribex.download.settings.DownloadListener listener) {
        changeListeners.put(listener.getKey(), listener);
    }

    public static synchronized void removeDownloadListener(String key) {
        listeners.remove(key);
        changeListeners.remove(key);
    }

    /** Progress goes to every list whose listener is added: each is on screen while it is. */
    public static void setListViewVisible(String key, boolean visible) {
    }

    /**
     * Posts even when already on the main thread, so listeners never run inside the call; they run
     * later on the main thread in posting order.
     */
    private static void fire(final DownloadItem item, final Event event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dispatch(item, event);
            }
        });
    }

    /**
     * Copies both maps under the class lock and calls the listeners outside it, so a listener may
     * add or remove listeners during the loop.
     */
    private static void dispatch(DownloadItem item, Event event) {
        List<DownloadListener> current;
        List<com.fenribex.download.settings.DownloadListener> changes;
        synchronized (DownloadFacade.class) {
            current = new ArrayList<>(listeners.values());
            changes = new ArrayList<>(changeListeners.values());
        }
        Map<String, Progress> progresses = Collections.emptyMap();
        for (DownloadListener listener : current) {
            switch (event) {
                case START:
                    listener.onDownloadStart(item);
                    break;
                case PROGRESS:
                    // Progress reaches a listener only at the levels it reads. TASK_PROGRESS
                    // brings progress and speed, with an always-empty map. TASK_FILES_PROGRESS
                    // brings a torrent item through notify. A listener reading both levels gets
                    // both.
                    if (listener.reads(ProgressReadLevel.TASK_PROGRESS)) {
                        listener.fileDownloadProgress(item, progresses);
                        listener.fileDownloadSpeed(item, progresses);
                    }
                    if (listener.reads(ProgressReadLevel.TASK_FILES_PROGRESS) && item instanceof TorrentDownloadItem) {
                        listener.notify(Collections.singletonList(item));
                    }
                    break;
                case PAUSED:
                    listener.onDownloadPaused(item);
                    break;
                case SUCCESS:
                    listener.onDownloadSuccess(item);
                    break;
                case FAIL:
                    listener.onDownloadFail(item);
                    break;
                default:
                    listener.onFileDeleted(item);
                    break;
            }
        }
        // Change listeners hear every event: progress as downloadNotificationChanged, everything
        // else as downloadChanged.
        for (com.fenribex.download.settings.DownloadListener listener : changes) {
            if (event == Event.PROGRESS) {
                listener.downloadNotificationChanged(item);
            } else {
                listener.downloadChanged(item);
            }
        }
    }
}
