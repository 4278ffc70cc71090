/*
 * Base class for fragments that browse the file system in a list. changeDir saves the scroll
 * position of the directory being left, cancels any running scan and starts a new DirScanner for
 * the target. DirectoryContentHandler then receives the result and works through the
 * package-visible fields (rootView, listView, currentDir and the two position maps) and updateFAB.
 * The view is inflated once with the list stored as the root view's tag, and every view creation
 * rescans the current directory, starting from the storage's base downloads directory. Subclasses
 * supply the adapter and the floating-button behaviour, and saved state keeps the path, the
 * listing flags and the listed entries.
 */
package com.fenribex.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.files.DirScanner;
import com.fenribex.storage.Storage;
import com.fenribex.view.adapters.BaseFilesAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class FileBrowserFragment extends BaseFragment {

    private boolean listDirs = true;
    private boolean listFiles = true;
    File currentDir;
    View rootView;
    ListView listView;
    // Scroll position per directory path, restored when the directory is shown again
    Map<String, Integer> firstVisiblePositions = new HashMap<>();
    Map<String, Integer> topOffsets = new HashMap<>();
    private DirScanner dirScanner;

    /**
     * The roots list shows a localized storage title instead of a path, and a null currentDir
     * gives an empty string.
     */
    final String getCurrentDirPath() {
        String dirPath;
        if (DirScanner.isListOfRoots(currentDir)) {
            dirPath = mainActivity.getString(R.string.file_browser_storage_title);
        } else {
            dirPath = currentDir == null ? "" : currentDir.getPath();
        }
        return dirPath;
    }

    private DirScanner newDirScanner() {
        DirectoryContentHandler handler = new DirectoryContentHandler(this);
        // Only a fragment whose runtime class is exactly DirectoryChooserFragment passes 1;
        // subclasses of it, and all other classes, pass 0.
        int listOnlyDir = getClass().getName().equals(DirectoryChooserFragment.class.getName()) ? 1 : 0;
        DirScanner dirScanner = new DirScanner(currentDir, handler, listOnlyDir);
        // The flags are read when the scanner is built, so setListDirs and setListFiles take
        // effect on the next changeDir.
        dirScanner.setListDirs(listDirs);
        dirScanner.setListFiles(listFiles);
        return dirScanner;
    }

    @Override
    public boolean back() {
        return up();
    }

    protected void changeDir(File dir) {
        // A null dir is ignored, and all state stays unchanged.
        if (dir != null) {
            // The position is saved only when a list and a previous directory exist. top is the
            // first visible row's offset below the list padding: a row with top 10 in a list with
            // padding 16 saves -6, which setSelectionFromTop later applies.
            if (listView != null && currentDir != null) {
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                View view = listView.getChildAt(0);
                int top = view != null ? view.getTop() - listView.getPaddingTop() : 0;
                firstVisiblePositions.put(currentDir.getAbsolutePath(), firstVisiblePosition);
                topOffsets.put(currentDir.getAbsolutePath(), top);
            }

            currentDir = dir;
            // The previous scan is cancelled before the new one starts, because both report to
            // handlers bound to this same fragment.
            if (dirScanner != null) {
                dirScanner.cancel();
            }

            dirScanner = newDirScanner();
            dirScanner.start();
        }
    }

    protected boolean checkPermissions() {
        return true;
    }

    protected File getCurrentDir() {
        return currentDir;
    }

    protected abstract ListAdapter getListAdapter();

    protected abstract void initFAB(View rootView);

    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_files, container, false);
            listView = (ListView) rootView.findViewById(R.id.files_list);
            // getListAdapter is called only on the first inflation. DirectoryContentHandler,
            // restoreState and saveState cast this adapter to BaseFilesAdapter.
            listView.setAdapter(getListAdapter());

            initFAB(rootView);

            // The tag carries the ListView to the handler and to the state methods.
            rootView.setTag(listView);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        if (currentDir == null) {
            currentDir = Storage.INSTANCE.getBaseDownloadsDir();
        }
        // Every view creation rescans, even when rootView is reused. Because the call passes the
        // current directory, it also saves that directory's scroll position under its own path.
        changeDir(currentDir);
        return rootView;
    }

    public void openDir(File dir) {
        // Directories that do not exist are ignored.
        if (dir.exists()) {
            changeDir(dir);
        }
    }

    protected void resetCurrentDir() {
        // With currentDir cleared, the next onCreateView starts from the base downloads directory.
        currentDir = null;
    }

    @SuppressWarnings("unchecked")
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        if (savedInstanceState.containsKey("rootDir")) {
            currentDir = new File(savedInstanceState.getString("rootDir"));
        }

        // rootView must already exist, so this must run after onCreateView.
        TextView currentDirLabel = (TextView) rootView.findViewById(R.id.files_current_dir);
        currentDirLabel.setText(getCurrentDirPath());
        currentDirLabel.setSelected(true);

        if (savedInstanceState.containsKey("files")) {
            // The scan of the default directory, started by onCreateView, must not replace it.
            if (dirScanner != null) {
                dirScanner.cancel();
            }
            ArrayList files = savedInstanceState.getParcelableArrayList("files");
            BaseFilesAdapter adapter = (BaseFilesAdapter) ((ListView) rootView.getTag()).getAdapter();
            // Uses the same rule as the handler for offering a way up, with an added null check.
            boolean canNavigateUp = currentDir != null && !DirScanner.isListOfRoots(currentDir) && currentDir.getParentFile() != null;
            adapter.setValues(files, canNavigateUp);
            adapter.notifyDataSetChanged();
        }
    }

    @SuppressWarnings("unchecked")
    protected void saveState(Bundle bundle) {
        super.saveState(bundle);
        if (currentDir != null) {
            bundle.putString("rootDir", currentDir.getAbsolutePath());
        }
        bundle.putBoolean("listDirs", listDirs);
        bundle.putBoolean("listFiles", listFiles);

        // Entries are saved only when the view exists; the adapter's values are copied into a new
        // list for the bundle.
        if (rootView != null) {
            ListView listView = (ListView) rootView.getTag();
            if (listView != null) {
                BaseFilesAdapter adapter = (BaseFilesAdapter) listView.getAdapter();
                ArrayList values = new ArrayList();
                values.addAll(adapter.getValues());
                bundle.putParcelableArrayList("files", values);
            }
        }
    }

    public void setListDirs(boolean listDirs) {
        this.listDirs = listDirs;
    }

    public void setListFiles(boolean listFiles) {
        this.listFiles = listFiles;
    }

    protected boolean up() {
        if (currentDir != null) {
            // From a storage root, going up leads to the roots list; from anywhere else it leads
            // to the parent. false is returned when there is no current directory or no parent,
            // and back() returns the same result.
            if (Storage.INSTANCE.isRootStoragePath(currentDir.getAbsolutePath())) {
                changeDir(DirScanner.getListOfRootsDir());
                return true;
            } else if (currentDir.getParentFile() != null) {
                changeDir(currentDir.getParentFile());
                return true;
            }
        }
        return false;
    }

    /**
     * DirectoryContentHandler calls this after each scan result, passing false for the roots list
     * and for unwritable directories.
     */
    protected abstract void updateFAB(boolean fabVisible);

}
