/*
 * Shows a one-time rating dialog once there are at least FINISHED_DOWNLOADS_BEFORE_ASKING finished
 * downloads, and remembers in the default shared preferences that it has asked.
 */
package com.fenribex.ratings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.download.DownloadFacade;
import com.fenribex.download.DownloadType;

/**
 * Asks once, after enough finished file downloads, to rate the app; its button opens the
 * app's store page.
 */
public enum RateAppEventListener {
    INSTANCE;

    public static final int FINISHED_DOWNLOADS_BEFORE_ASKING = 3;
    private static final String KEY_ASKED = "rateAppAsked";

    public void checkAndShow(final Activity activity, DownloadType type) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // With 2 finished downloads this returns, and a later call checks again; with 3 or more
        // and no stored flag, it goes on.
        if (preferences.getBoolean(KEY_ASKED, false)
                || DownloadFacade.getAllFinishedDownloads().size() < FINISHED_DOWNLOADS_BEFORE_ASKING) {
            return;
        }
        // The flag is saved before the dialog shows, so dismissing it or pressing the later button
        // still means it is never shown again.
        preferences.edit().putBoolean(KEY_ASKED, true).apply();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The market scheme with the app's own package name opens its store
                        // listing.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton(R.string.rate_later, null)
                .show();
    }
}
