/*
 * Wraps a LongSparseArray keyed by download id and locks on the array itself for each read, so
 * positions match what other code locking on it sees.
 */
package com.fenribex.view.adapters;

import android.util.LongSparseArray;

import com.fenribex.download.DownloadItem;

/** A live view, by position, of one of DownloadFacade's lists. */
public class DownloadItemsHolder {
    private final LongSparseArray<DownloadItem> items;

    public DownloadItemsHolder(LongSparseArray<DownloadItem> items) {
        this.items = items;
    }

    public int size() {
        synchronized (items) {
            return items.size();
        }
    }

    public DownloadItem get(int position) {
        synchronized (items) {
            return items.valueAt(position);
        }
    }

    /**
     * Negative when the item's id is not in the array.
     */
    public int indexOf(DownloadItem item) {
        synchronized (items) {
            return items.indexOfKey(item.getId());
        }
    }
}
