/*
 * Holds its own copy of the visits and flattens it into items, a list that mixes String date
 * headers with BrowsingHistoryEntity rows. Every change rebuilds items and refreshes the whole
 * list. Row types and layouts follow from the class of each item.
 */
package com.fenribex.view.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.dao.BrowsingHistoryEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The browsing history, the newest first, with a date header (a String) before each day's visits.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.Holder> {

    private static final int HEADER = 0;
    private static final int ENTRY = 1;

    private final Context context;
    private final List<BrowsingHistoryEntity> entries = new ArrayList<>();
    private final List<Object> items = new ArrayList<>();

    public HistoryAdapter(Context context, List<BrowsingHistoryEntity> entries) {
        this.context = context;
        this.entries.addAll(entries);
        rebuild();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * A header is added whenever the long date text changes, so each day gets one header only
     * while entries stay sorted by date: Mon 10:00, Mon 9:00, Sun 20:00 gives Mon, e1, e2, Sun,
     * e3.
     */
    private void rebuild() {
        items.clear();
        String day = null;
        for (BrowsingHistoryEntity entry : entries) {
            String entryDay = DateFormat.getLongDateFormat(context).format(entry.getVisitDate());
            if (!entryDay.equals(day)) {
                items.add(entryDay);
                day = entryDay;
            }
            items.add(entry);
        }
        notifyDataSetChanged();
    }

    /** The row's item: a BrowsingHistoryEntity, or the String of a date header. */
    public Object getItem(int position) {
        return items.get(position);
    }

    /** Adds older visits at the end. */
    public void add(List<BrowsingHistoryEntity> older) {
        entries.addAll(older);
        rebuild();
    }

    /**
     * Puts the visits, newest first, in place of the entries from this index that are not older
     * than the oldest of them.
     */
    public void set(int index, List<BrowsingHistoryEntity> visits) {
        if (visits.isEmpty()) {
            return;
        }
        // The last visit is the oldest, since visits come newest first.
        Date oldest = visits.get(visits.size() - 1).getVisitDate();
        List<BrowsingHistoryEntity> kept = new ArrayList<>(entries.subList(0, index));
        kept.addAll(visits);
        // Entries at or after index are dropped unless strictly older than oldest. Example: A
        // 12:00, B 11:00, C 10:00, D 9:00 with set(1, [X 11:30, Y 10:00]) keeps A, X, Y, D; C is
        // dropped because 10:00 is not before 10:00.
        for (BrowsingHistoryEntity entry : entries.subList(index, entries.size())) {
            if (entry.getVisitDate().before(oldest)) {
                kept.add(entry);
            }
        }
        entries.clear();
        entries.addAll(kept);
        rebuild();
    }

    /**
     * Removal is by equality on the entity; a day left with no visits loses its header on rebuild.
     */
    public void remove(BrowsingHistoryEntity entity, int position) {
        entries.remove(entity);
        rebuild();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof BrowsingHistoryEntity ? ENTRY : HEADER;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(
                viewType == ENTRY ? R.layout.row_history : R.layout.row_history_header, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Object item = items.get(position);
        // An entry shows its title, or its URL when it has none, and the visit time before the
        // URL.
        if (item instanceof BrowsingHistoryEntity) {
            BrowsingHistoryEntity entry = (BrowsingHistoryEntity) item;
            ((TextView) holder.itemView.findViewById(R.id.history_title)).setText(
                    entry.getTitle() == null ? entry.getUrl() : entry.getTitle());
            ((TextView) holder.itemView.findViewById(R.id.history_url)).setText(
                    DateFormat.getTimeFormat(context).format(entry.getVisitDate()) + "  " + entry.getUrl());
        } else {
            ((TextView) holder.itemView.findViewById(R.id.history_header)).setText((String) item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
