/*
 * Adds a home button to the base toolbar's row; unlike the directory chooser's, it resets the
 * section before opening the folder.
 */
package com.fenribex.common.view.toolbar;

import android.app.Activity;
import android.view.View;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.common.view.sections.filelist.FileListSection;
import com.fenribex.storage.Storage;

/** The file list's bar; its home button goes back to the base downloads directory. */
public class FileListToolbar extends SectionToolbar {
    public FileListToolbar(Activity activity, final FileListSection section) {
        super(activity, section);
        addButton(R.id.toolbar_home, R.string.toolbar_home, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                section.reset();
                // The directory is fetched from Storage on each click, after the reset.
                section.openFolder(Storage.INSTANCE.getBaseDownloadsDir());
            }
        });
    }
}
