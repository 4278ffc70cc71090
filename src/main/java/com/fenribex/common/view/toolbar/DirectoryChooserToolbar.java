/*
 * Adds one home button after the title in the base toolbar's row.
 */
package com.fenribex.common.view.toolbar;

import android.app.Activity;
import android.view.View;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.common.view.sections.fileselect.DirectoryChooserSection;
import com.fenribex.storage.Storage;

/** The directory chooser's bar; its home button goes back to the base downloads directory. */
public class DirectoryChooserToolbar extends SectionToolbar {
    public DirectoryChooserToolbar(Activity activity, final DirectoryChooserSection section) {
        super(activity, section);
        addButton(R.id.toolbar_home, R.string.toolbar_home, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The directory is fetched from Storage on each click, not when the toolbar is
                // built.
                section.openFolder(Storage.INSTANCE.getBaseDownloadsDir());
            }
        });
    }
}
