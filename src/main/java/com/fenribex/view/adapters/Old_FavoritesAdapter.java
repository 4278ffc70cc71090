package com.fenribex.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.download.core.FavoriteSite;

import java.util.List;

/**
 * The superseded ListView adapter of the favorites, for Old_FavoritesListFragment, which the app no
 * longer shows: its layout's list is a RecyclerView. Its rows have no delete button.
 */
public class Old_FavoritesAdapter extends BaseAdapter {

    private List<FavoriteSite> values;

    public Old_FavoritesAdapter(Context context, List<FavoriteSite> values) {
        this.values = values;
    }

    public void setValues(List<FavoriteSite> values) {
        this.values = values;
    }

    public void setShowDeleteButton(boolean showDeleteButton) {
    }

    /** What the list's voice control does; the fragment decides. */
    protected void startVoiceInput() {
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public FavoriteSite getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return values.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.row_favorite, parent, false);
        ((TextView) row.findViewById(R.id.favorite_title)).setText(getItem(position).getTitle());
        ((TextView) row.findViewById(R.id.favorite_url)).setText(getItem(position).getUrl());
        row.findViewById(R.id.f_delete).setVisibility(View.GONE);
        return row;
    }
}
