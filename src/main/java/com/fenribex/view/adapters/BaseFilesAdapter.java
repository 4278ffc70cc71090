package com.fenribex.view.adapters;

import android.net.Uri;
import android.os.Parcelable;
import android.widget.BaseAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a directory: an up row when the directory has a parent to go to, then its entries,
 * kept as file Uris so that they can be saved with the fragment's state.
 */
public abstract class BaseFilesAdapter extends BaseAdapter {

    private final List<Parcelable> values = new ArrayList<>();
    private boolean canNavigateUp;

    /** Takes Files, or the Uris that getValues gave. */
    public void setValues(List entries, boolean canNavigateUp) {
        values.clear();
        for (Object entry : entries) {
            values.add(entry instanceof File ? Uri.fromFile((File) entry) : (Parcelable) entry);
        }
        this.canNavigateUp = canNavigateUp;
    }

    public List<Parcelable> getValues() {
        return values;
    }

    @Override
    public int getCount() {
        return values.size() + (canNavigateUp ? 1 : 0);
    }

    /** The file of the row, or null for the up row. */
    @Override
    public File getItem(int position) {
        int index = canNavigateUp ? position - 1 : position;
        return index < 0 ? null : new File(((Uri) values.get(index)).getPath());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
