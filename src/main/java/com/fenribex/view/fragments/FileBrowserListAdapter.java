/*
 * Draws the file browser's rows from the File values held by BaseFilesAdapter, where a null value
 * is the up entry. Tapping a row goes up, opens a folder or opens a file through
 * FileBrowserFragment and FileUtils. In chooser mode, each folder row also shows a choose control
 * that sets Storage's base download directory and returns to settings.
 */
package com.fenribex.view.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.storage.Storage;
import com.fenribex.util.FileUtils;
import com.fenribex.view.adapters.BaseFilesAdapter;

import java.io.File;

/**
 * The rows of the file browser: up, folders, files. A folder's row opens it and a file's row opens
 * the file. In the directory chooser a folder's row also lets it be chosen as the download
 * directory.
 */
class FileBrowserListAdapter extends BaseFilesAdapter {

    private final FileBrowserFragment fragment;
    /**
     * Set once at construction; only decides whether folder rows show the choose control.
     */
    private final boolean chooser;

    FileBrowserListAdapter(FileBrowserFragment fragment, boolean chooser) {
        this.fragment = fragment;
        this.chooser = chooser;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.row_file, parent, false);
        final File file = getItem(position);
        TextView name = (TextView) row.findViewById(R.id.file_name);
        View choose = row.findViewById(R.id.file_choose);
        // A null item is the up entry, so the code must check for null before any File call.
        if (file == null) {
            name.setText(R.string.file_up);
        } else {
            // A trailing slash marks folders, so "Music" is shown as "Music/" while "a.mp3" stays
            // as it is.
            name.setText(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
        choose.setVisibility(chooser && file != null && file.isDirectory() ? View.VISIBLE : View.GONE);
        // This listener is attached even when the control is hidden. It can only be tapped when
        // visible, which requires chooser mode and a directory, so file is never null when it
        // runs.
        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Storage.INSTANCE.setBaseDownloadsDir(file);
                fragment.mainActivity.showSettingsSection();
            }
        });
        // The listeners are bound again on every call because recycled rows must act on the file
        // at their new position.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (file == null) {
                    fragment.up();
                } else if (file.isDirectory()) {
                    fragment.openDir(file);
                } else {
                    FileUtils.openFile(fragment.getActivity(), file);
                }
            }
        });
        return row;
    }
}
