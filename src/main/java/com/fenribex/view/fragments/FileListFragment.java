/*
 * Provides the general file-list section on top of the file browser. It supplies a
 * FileBrowserListAdapter, its own toolbar and section number, and passes openFolder and reset to
 * the base class. Its floating button starts hidden, and scan results show it only in writable
 * directories other than the roots list.
 */
package com.fenribex.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListAdapter;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.common.view.sections.filelist.FileListSection;
import com.fenribex.common.view.toolbar.FileListToolbar;
import com.fenribex.common.view.toolbar.SectionToolbar;

import java.io.File;

public class FileListFragment extends FileBrowserFragment implements FileListSection {

    private FileListToolbar toolbar;
    private FloatingActionButton fab;

    protected ListAdapter getListAdapter() {
        return new FileBrowserListAdapter(this, false);
    }

    @Override
    public int getPrimaryColor() {
        return ContextCompat.getColor(getContext(), R.color.main_file_list);
    }

    @Override
    public SectionToolbar getToolbar() {
        return toolbar;
    }

    protected void initFAB(View rootView) {
        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        // The button stays hidden until the first scan result calls updateFAB.
        fab.setVisibility(View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });
    }

    @Override
    public void initialize(Bundle args) {
        // Section number 6 is written into the bundle passed in, which then becomes the arguments.
        args.putInt("BaseFragment.ARG_SECTION_NUMBER", 6);
        this.setArguments(args);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (toolbar == null || toolbar.getContext() != activity) {
            toolbar = new FileListToolbar(activity, this);
        }
    }

    @Override
    public void openFolder(File dir) {
        openDir(dir);
    }

    @Override
    public void reset() {
        // Only clears the current directory; the list changes the next time the view is created,
        // which starts at the base downloads directory.
        resetCurrentDir();
    }

    protected void updateFAB(boolean fabVisible) {
        // fab is set in initFAB, which onCreateView calls before any scan starts.
        fab.setVisibility(fabVisible ? View.VISIBLE : View.GONE);
    }

}
