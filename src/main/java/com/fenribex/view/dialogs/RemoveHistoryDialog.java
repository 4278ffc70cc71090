package com.fenribex.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.MainActivity;
import com.fenribex.common.view.sections.browser.HistorySection;

/** Asks whether to remove a visit from the history, and has the history section remove it. */
public class RemoveHistoryDialog extends DialogFragment {

    public static RemoveHistoryDialog newInstance(Long id, String title, int position) {
        RemoveHistoryDialog dialog = new RemoveHistoryDialog();
        Bundle args = new Bundle();
        args.putLong("id", id);
        args.putString("title", title);
        args.putInt("position", position);
        dialog.setArguments(args);
        return dialog;
    }

    public void showDialog(Activity activity) {
        show(((FragmentActivity) activity).getSupportFragmentManager(), getClass().getName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.remove_history_title)
                .setMessage(getArguments().getString("title"))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Object section = ((MainActivity) getActivity()).getCurrentSection();
                        if (section instanceof HistorySection) {
                            ((HistorySection) section).removeHistoryItem(getArguments().getLong("id"),
                                    getArguments().getInt("position"));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
