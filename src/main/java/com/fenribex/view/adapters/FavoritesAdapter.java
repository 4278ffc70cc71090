/*
 * Shows a list of FavoriteSite in RecyclerView rows with title, URL and icon; the list is held by
 * reference, so additions and removals appear after the caller notifies the adapter.
 */
package com.fenribex.view.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.download.core.FavoriteSite;

import java.util.List;

/** The rows of the favorite sites: icon, title, URL and a delete control (f_delete). */
public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.Holder> {

    private final List<FavoriteSite> favorites;

    public FavoritesAdapter(List<FavoriteSite> favorites) {
        this.favorites = favorites;
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Lets click handlers map a row position back to its site.
     */
    public FavoriteSite getItem(int position) {
        return favorites.get(position);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_favorite, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        FavoriteSite site = favorites.get(position);
        ((TextView) holder.itemView.findViewById(R.id.favorite_title)).setText(site.getTitle());
        ((TextView) holder.itemView.findViewById(R.id.favorite_url)).setText(site.getUrl());
        ImageView icon = (ImageView) holder.itemView.findViewById(R.id.favorite_icon);
        // The placeholder is set explicitly so that a reused row does not keep the previous site's
        // icon.
        if (site.getIcon() != null) {
            icon.setImageBitmap(site.getIcon());
        } else {
            icon.setImageResource(R.drawable.page_placeholder);
        }
    }

    @Override
    public int getItemCount() {
        return favorites.size();
    }
}
