/*
 * Small static helpers for default values, URL hosts, checking and requesting the write-storage
 * permission, and byte-size text.
 */
package com.fenribex.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.format.Formatter;
import android.view.View;

import com.IDM.InternetDownloadManager.R;

public final class Utils {

    public static <T> T nullTo(T value, T defaultValue) {
        return value == null ? defaultValue : value;
    }

    /**
     * Uri.getHost gives null when the text has no scheme and authority, such as a bare host name.
     */
    public static String getDomainFromUrl(String url) {
        return Uri.parse(url).getHost();
    }

    /**
     * A null context yields false instead of reaching the permission check.
     */
    public static boolean hasWriteExternalPermission(Context context) {
        return context != null && ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /** Says that the storage permission is missing, with an action that asks for it. */
    public static void showGrantPermissionsMessage(final Activity activity, View view) {
        Snackbar.make(view, R.string.msg_grant_permission, Snackbar.LENGTH_LONG)
                .setAction(R.string.action_grant, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Request code 1 is the code the activity receives in its permission
                        // result callback.
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                }).show();
    }

    /**
     * Uses the platform's locale-aware unit text, such as KB or MB.
     */
    public static String formatSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }
}
