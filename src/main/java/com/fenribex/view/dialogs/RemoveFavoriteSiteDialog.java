package com.fenribex.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.favorites.FavoriteSitesManager;

/** Asks whether to remove a favorite site, and removes it. */
public class RemoveFavoriteSiteDialog extends DialogFragment {

    public static RemoveFavoriteSiteDialog newInstance(long id, String title) {
        RemoveFavoriteSiteDialog dialog = new RemoveFavoriteSiteDialog();
        Bundle args = new Bundle();
        args.putLong("id", id);
        args.putString("title", title);
        dialog.setArguments(args);
        return dialog;
    }

    public void showDialog(Activity activity) {
        show(((FragmentActivity) activity).getSupportFragmentManager(), getClass().getName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.remove_favorite_title)
                .setMessage(getArguments().getString("title"))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FavoriteSitesManager.INSTANCE.removeFavoriteSite(getArguments().getLong("id"));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
