/*
 * Takes the result of a directory scan on the handler's thread and puts it on screen in the owning
 * file-browser fragment. It updates the current-path label, fills the list adapter with
 * directories and then files, shows or hides the floating button, and restores the scroll position
 * saved for that path. The fragment is held only weakly, so a queued message does not keep it
 * reachable. Results that arrive after the fragment is gone, or before its root view exists, are
 * dropped.
 */
package com.fenribex.view.fragments;

import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.files.DirContent;
import com.fenribex.files.DirScanner;
import com.fenribex.view.adapters.BaseFilesAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class DirectoryContentHandler extends Handler {
    private final WeakReference<FileBrowserFragment> fragmentRef;

    DirectoryContentHandler(FileBrowserFragment fileBrowserFragment) {
        this.fragmentRef = new WeakReference<>(fileBrowserFragment);
    }

    public void handleMessage(Message msg) {
        boolean fabVisible = true;
        switch (msg.what) {
            // Only messages with what equal to 100 are handled, and they must carry a DirContent
            // in obj; any other code is ignored.
            case 100:
                FileBrowserFragment fileBrowserFragment = this.fragmentRef.get();
                if (fileBrowserFragment != null) {
                    DirContent dirContent = (DirContent) msg.obj;
                    if (fileBrowserFragment.rootView != null) {
                        TextView currentDirLabel = (TextView) fileBrowserFragment.rootView.findViewById(R.id.files_current_dir);
                        currentDirLabel.setText(fileBrowserFragment.getCurrentDirPath());
                        currentDirLabel.setSelected(true);
                        // The ListView comes from the root view's tag, which
                        // FileBrowserFragment.onCreateView sets, and its adapter must be a
                        // BaseFilesAdapter or the cast throws.
                        BaseFilesAdapter adapter = (BaseFilesAdapter) ((ListView) fileBrowserFragment.rootView.getTag()).getAdapter();
                        // Directories are added before files, so folders are listed above files.
                        ArrayList values = new ArrayList();
                        values.addAll(dirContent.getDirs());
                        values.addAll(dirContent.getFiles());
                        // The flag is true only when the directory is not the roots list and has a
                        // parent, so the adapter can offer a way up.
                        adapter.setValues(values, !DirScanner.isListOfRoots(fileBrowserFragment.currentDir) && fileBrowserFragment.currentDir.getParentFile() != null);
                        adapter.notifyDataSetChanged();
                        // The button stays hidden on the roots list and in any directory the app
                        // cannot write to.
                        if (DirScanner.isListOfRoots(fileBrowserFragment.currentDir) || !fileBrowserFragment.currentDir.canWrite()) {
                            fabVisible = false;
                        }
                        fileBrowserFragment.updateFAB(fabVisible);
                        String absolutePath = fileBrowserFragment.currentDir.getAbsolutePath();
                        // A scroll position is restored only when both maps hold the path;
                        // changeDir writes the two maps together when it leaves a directory.
                        if (fileBrowserFragment.firstVisiblePositions.containsKey(absolutePath) && fileBrowserFragment.topOffsets.containsKey(absolutePath)) {
                            fileBrowserFragment.listView.setSelectionFromTop(fileBrowserFragment.firstVisiblePositions.get(absolutePath), fileBrowserFragment.topOffsets.get(absolutePath));
                        }
                    }
                }
                return;
            default:
                return;
        }
    }
}
