package com.fenribex.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.download.core.FavoriteSite;
import com.fenribex.favorites.FavoriteSitesManager;

import java.util.List;

/**
 * The superseded ListView adapter of the favorites, for Old_FavoritesListFragment, which the app no
 * longer shows.
 */
public class Old_FavoritesAdapter extends BaseAdapter {

    private final Context context;
    private List<FavoriteSite> values;
    private boolean showDeleteButton;

    public Old_FavoritesAdapter(Context context, List<FavoriteSite> values) {
        this.context = context;
        this.values = values;
    }

    public void setValues(List<FavoriteSite> values) {
        this.values = values;
    }

    public void setShowDeleteButton(boolean showDeleteButton) {
        this.showDeleteButton = showDeleteButton;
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
                : LayoutInflater.from(context).inflate(R.layout.row_favorite, parent, false);
        final FavoriteSite site = getItem(position);
        ((TextView) row.findViewById(R.id.favorite_title)).setText(site.getTitle());
        ((TextView) row.findViewById(R.id.favorite_url)).setText(site.getUrl());
        View delete = row.findViewById(R.id.f_delete);
        delete.setVisibility(showDeleteButton ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoriteSitesManager.INSTANCE.removeFavoriteSite(site.getId());
            }
        });
        return row;
    }
}
