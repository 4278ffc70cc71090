/*
 * A confirmation dialog for deleting one history entry. It also stores the entry's list position,
 * and on OK it passes the id and position to the history section when that section is the one
 * currently shown.
 */
package com.fenribex.view.dialogs;

import android.os.Bundle;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.MainActivity;
import com.fenribex.common.view.sections.browser.HistorySection;

/** Asks whether to remove a visit from the history, and has the history section remove it. */
public class RemoveHistoryDialog extends RemoveDialog {

    /**
     * The boxed id is unboxed when it is stored as a long.
     */
    public static RemoveHistoryDialog newInstance(Long id, String title, int position) {
        RemoveHistoryDialog dialog = withArguments(new RemoveHistoryDialog(), id, title);
        // The extra position is added to the same bundle that withArguments created.
        dialog.getArguments().putInt("position", position);
        return dialog;
    }

    @Override
    protected int getQuestion() {
        return R.string.remove_history_title;
    }

    @Override
    protected void remove(Bundle args) {
        Object section = ((MainActivity) getActivity()).getCurrentSection();
        // If the user has left the history section by the time OK is tapped, nothing is removed.
        if (section instanceof HistorySection) {
            ((HistorySection) section).removeHistoryItem(args.getLong("id"), args.getInt("position"));
        }
    }
}
