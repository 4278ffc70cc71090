/*
 * Shows a confirmation dialog whose title is the subclass's question and whose message is the
 * item's title; OK calls the subclass's remove with the dialog's arguments. The id and title are
 * passed through the fragment's arguments bundle via withArguments, so they are still there when
 * the fragment is recreated.
 */
package com.fenribex.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

/** Asks whether to remove an item, shown by its title, and removes it once confirmed. */
abstract class RemoveDialog extends DialogFragment {

    /**
     * Subclasses must create their dialogs through this method, because onCreateDialog and remove
     * read the "id" and "title" keys that it stores.
     */
    static <T extends RemoveDialog> T withArguments(T dialog, long id, String title) {
        Bundle args = new Bundle();
        args.putLong("id", id);
        args.putString("title", title);
        dialog.setArguments(args);
        return dialog;
    }

    protected abstract int getQuestion();

    protected abstract void remove(Bundle args);

    public void showDialog(Activity activity) {
        // The activity must be a FragmentActivity. The class name is used as the fragment tag.
        show(((FragmentActivity) activity).getSupportFragmentManager(), getClass().getName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getQuestion())
                .setMessage(getArguments().getString("title"))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        remove(getArguments());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
