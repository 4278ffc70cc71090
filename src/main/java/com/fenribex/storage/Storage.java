package com.fenribex.storage;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.fenribex.util.PermissionsFacade;

import java.io.File;

/**
 * The device's storage as the app uses it: whether it may be written, its roots, and the base
 * downloads directory (the one chosen in the directory chooser, else the public downloads folder).
 */
public enum Storage {
    INSTANCE;

    /** The settings key of the chosen download directory. */
    public static final String KEY_DOWNLOAD_DIR = "defDownloadDir";

    private Context context;
    private boolean initialized;

    /** Takes the app's context; the storage counts as initialized once the permission is there. */
    public synchronized void initialize(Context context) {
        this.context = context.getApplicationContext();
        initialized = PermissionsFacade.isStoragePermissionsGranted(context);
    }

    public synchronized boolean initialized() {
        return initialized;
    }

    public File getBaseDownloadsDir() {
        String chosen = context == null ? null
                : PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_DOWNLOAD_DIR, null);
        File dir = chosen != null ? new File(chosen)
                : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        return dir;
    }

    public String getBaseDownloadsDirPath() {
        File dir = getBaseDownloadsDir();
        return dir == null ? null : dir.getAbsolutePath();
    }

    /** Makes the directory the base downloads directory, kept in the app's settings. */
    public void setBaseDownloadsDir(File dir) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(KEY_DOWNLOAD_DIR, dir.getAbsolutePath()).apply();
    }

    public File[] getRoots() {
        return new File[]{Environment.getExternalStorageDirectory()};
    }

    public boolean isRootStoragePath(String path) {
        for (File root : getRoots()) {
            if (root.getAbsolutePath().equals(path)) {
                return true;
            }
        }
        return false;
    }

    public long getFreeSpace() {
        return getBaseDownloadsDir().getUsableSpace();
    }
}
