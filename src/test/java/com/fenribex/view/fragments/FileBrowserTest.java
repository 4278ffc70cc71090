/*
 * Robolectric tests of the file list section, its state across activity recreation, and the
 * download-directory chooser reached from the settings. makeFiles() fills the downloads directory
 * with a folder of 40 empty files plus a subfolder, a folder holding one text file, and a loose
 * text file; it also creates the external storage directory. Directory scans finish off the test
 * thread. waitForDir() therefore waits for the shown path and at least one row, and click() waits
 * until the row is on screen before clicking it.
 */
package com.fenribex.view.fragments;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.preference.Preference;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ListView;
import android.widget.TextView;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.AppTest;
import com.fenribex.files.DirScanner;
import com.fenribex.storage.Storage;
import com.fenribex.view.adapters.BaseFilesAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest extends AppTest {
    private File base;

    @Before
    public void makeFiles() throws Exception {
        base = Storage.INSTANCE.getBaseDownloadsDir();
        new File(base, "many/sub").mkdirs();
        Environment.getExternalStorageDirectory().mkdirs();
        for (int i = 0; i < 40; i++) {
            new File(base, "many/f" + i).createNewFile();
        }
        new File(base, "folder").mkdirs();
        new File(base, "folder/inner.txt").createNewFile();
        new File(base, "z.txt").createNewFile();
    }

    private String dir() {
        return ((TextView) activity.findViewById(R.id.files_current_dir)).getText().toString();
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.files_list);
    }

    private File item(int position) {
        return ((BaseFilesAdapter) list().getAdapter()).getItem(position);
    }

    /** Clicks the row of this position once the scan of the directory is shown. */
    private void click(int position) throws Exception {
        // getChildAt counts only rows on screen, so the adapter position is made relative to the
        // first visible one.
        waitFor(() -> list().getLastVisiblePosition() >= position);
        list().getChildAt(position - list().getFirstVisiblePosition()).performClick();
    }

    private void waitForDir(String path) throws Exception {
        waitFor(() -> dir().equals(path) && list().getChildCount() > 0);
    }

    @Test
    public void browsesOpensFilesGoesHomeAndUpToTheStorageRoots() throws Exception {
        activity.showSection(6);
        waitForDir(base.getPath());
        // Row 0 holds no file; clicking it goes up one level, as later steps show.
        assertNull(item(0));
        // Folders sort before files (sub comes ahead of f0 in many), so folder and many precede
        // z.txt at row 3.
        assertEquals("folder", item(1).getName());
        assertEquals("z.txt", item(3).getName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        click(1);
        waitForDir(new File(base, "folder").getPath());
        // The txt type is registered before the click so the view intent for the opened file
        // carries text/plain.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        click(1);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("text/plain", open.getType());
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        ((FileListFragment) activity.getCurrentSection()).openDir(new File(base, "gone"));
        activity.findViewById(R.id.toolbar_home).performClick();
        waitForDir(base.getPath());

        File storage = Environment.getExternalStorageDirectory();
        // The external storage directory counts as a storage root, the downloads directory does
        // not.
        assertTrue(Storage.INSTANCE.isRootStoragePath(storage.getAbsolutePath()));
        assertFalse(Storage.INSTANCE.isRootStoragePath(base.getAbsolutePath()));
        ((FileListFragment) activity.getCurrentSection()).openFolder(storage);
        waitForDir(storage.getPath());
        // Going up from a root shows the list of roots, titled Storage, with external storage
        // first and the floating button hidden.
        click(0);
        waitForDir("Storage");
        assertEquals(storage, item(0));
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());
        assertTrue(DirScanner.isListOfRoots(((FileListFragment) activity.getCurrentSection()).getCurrentDir()));
        // The list of roots is shown again after the activity is recreated.
        activity = controller.recreate().get();
        waitForDir("Storage");
    }

    @Test
    public void restoresTheScrollPositionAndTheFolderAfterRotation() throws Exception {
        ((FileListFragment) activity.showSection(6)).openFolder(new File(base, "many"));
        waitForDir(new File(base, "many").getPath());
        // 40 files plus the up row and sub give many enough rows to scroll to position 20.
        list().setSelection(20);
        waitFor(() -> list().getFirstVisiblePosition() == 20);
        ((FileListFragment) activity.getCurrentSection()).openFolder(new File(base, "many/sub"));
        waitForDir(new File(base, "many/sub").getPath());
        // Coming back up from sub restores the scroll position many had before.
        click(0);
        waitForDir(new File(base, "many").getPath());
        assertEquals(20, list().getFirstVisiblePosition());

        // After recreation the same section and folder come back.
        activity = controller.recreate().get();
        assertEquals(6, activity.getCurrentSection().getSectionNumber());
        waitForDir(new File(base, "many").getPath());
        assertEquals("sub", item(1).getName());
    }

    @Test
    public void choosesTheDownloadDirectoryFromTheSettings() throws Exception {
        activity.showSection(7);
        idle();
        SettingsFragment settings = (SettingsFragment) activity.getCurrentSection();
        // The directory preference shows the current downloads directory, and free space shows a
        // number with a byte unit.
        Preference directory = settings.findPreference("defDownloadDir");
        assertEquals(base.getAbsolutePath(), directory.getSummary());
        assertTrue(settings.findPreference("freeSpace").getSummary().toString().matches("[\\d.,]+ [kMGT]?B"));
        ListView preferences = settings.getListView();
        // Without the storage permission, the first preference shows a snackbar whose action
        // requests WRITE_EXTERNAL_STORAGE.
        preferences.performItemClick(preferences.getChildAt(0), 0, 0);
        idle();
        TextView message = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("The app needs the storage permission", message.getText().toString());
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission granted, the click opens the chooser (section 10) at the downloads
        // directory, listing three rows.
        preferences.performItemClick(preferences.getChildAt(0), 0, 0);
        assertEquals(10, activity.getCurrentSection().getSectionNumber());
        waitForDir(base.getPath());
        assertEquals(3, list().getAdapter().getCount());
        // Choosing row 1, folder, returns to settings, shows it as the directory and makes it the
        // downloads directory.
        list().getChildAt(1).findViewById(R.id.file_choose).performClick();
        idle();
        assertEquals(7, activity.getCurrentSection().getSectionNumber());
        assertEquals(2, settings.getListView().getCount());
        assertEquals(new File(base, "folder").getAbsolutePath(), settings.findPreference("defDownloadDir").getSummary());
        assertEquals(new File(base, "folder"), Storage.INSTANCE.getBaseDownloadsDir());
        activity.showSection(10);
        ((DirectoryChooserFragment) activity.getCurrentSection()).openFolder(Environment.getExternalStorageDirectory());
        waitForDir(Environment.getExternalStorageDirectory().getPath());
        // Back goes up from a storage root to the list of roots, and back again leaves the chooser
        // for the settings.
        activity.onBackPressed();
        waitForDir("Storage");
        activity.onBackPressed();
        assertEquals(7, activity.getCurrentSection().getSectionNumber());
    }
}
