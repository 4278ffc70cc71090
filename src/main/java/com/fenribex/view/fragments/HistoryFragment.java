/*
 * Shows the browsing history in a RecyclerView that is filled one month at a time, newest first,
 * and grows backwards as the user scrolls. setDates resets two month cursors and the first and
 * last visit dates. loadMonth is used up by the first load and by every scroll load, while
 * refreshMonth and lastVisitDate let a later reattach reload the top of the list when newer visits
 * exist. A click opens the entry's URL, or on the delete button opens a confirmation dialog;
 * removeHistoryItem then deletes the entry from the store and from the adapter together. A
 * placeholder view replaces the list whenever the store holds no history.
 */
package com.fenribex.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.common.view.sections.TopAppSectionManager;
import com.fenribex.common.view.sections.browser.HistorySection;
import com.fenribex.common.view.toolbar.HistoryToolbar;
import com.fenribex.common.view.toolbar.SectionToolbar;
import com.fenribex.dao.BrowsingHistoryEntity;
import com.fenribex.history.BrowsingHistoryManager;
import com.fenribex.view.adapters.HistoryAdapter;
import com.fenribex.view.dialogs.RemoveHistoryDialog;
import com.fenribex.view.widget.DividerItemDecoration;
import com.fenribex.view.widget.ItemClickSupport;

import java.util.Date;
import java.util.List;

public class HistoryFragment extends BaseFragment implements HistorySection {

    private View rootView;
    private HistoryToolbar historyToolbar;

    /**
     * Cursor fixed at the month the list was built in; refreshHistoryList queries forward from it.
     */
    private MonthStartTime refreshMonth;
    /**
     * Cursor for the next month to load; each loadLastBrowsingHistory call moves it back one
     * month.
     */
    private MonthStartTime loadMonth;
    /**
     * Oldest known visit; scroll loading stops skipping empty months once the cursor passes it.
     */
    private Date firstVisitDate;
    /**
     * Newest visit already shown; a later visit in the store triggers a reload of the top of the
     * list.
     */
    private Date lastVisitDate;

    @Override
    protected boolean checkPermissions() {
        return false;
    }

    @Override
    public void initialize(Bundle state) {
        // The caller's bundle itself becomes the arguments, so state must not be null.
        state.putInt("BaseFragment.ARG_SECTION_NUMBER", 11);
        setArguments(state);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A toolbar built for an earlier activity instance is replaced, so it always holds the
        // current context.
        if (historyToolbar == null || historyToolbar.getContext() != activity) {
            historyToolbar = new HistoryToolbar(activity, this);
        }
        // A cached view means the fragment is coming back, so visits made while it was away are
        // merged in.
        if (rootView != null) {
            refreshHistoryList();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so the list, its listeners and its
        // loaded months are built only once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_history, container, false);

            RecyclerView historyList = (RecyclerView) rootView.findViewById(R.id.history_list);
            PADisabledLinearLayoutManager layoutManager = new PADisabledLinearLayoutManager(rootView.getContext());
            historyList.setLayoutManager(layoutManager);

            historyList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

            historyList.addOnScrollListener(new ScrollListener(layoutManager, historyList) {
                @Override
                protected void onLoadData(int totalItemsCount) {
                    loadMoreHistoryItems(historyList);
                }
            });

            ItemClickSupport.addTo(historyList).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    onHistoryItemClicked(recyclerView, position, v);
                }
            });

            loadHistoryList();
        } else {
            // The cached view may still sit in its old container, and a view that has a parent
            // cannot be added to a new one.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        return rootView;
    }

    private void loadHistoryList() {
        // The cursors must be reset before loadLastBrowsingHistory moves loadMonth, or a rebuilt
        // list would start at an old month.
        setDates();
        boolean noHistoryItems = BrowsingHistoryManager.INSTANCE.getBrowsingHistoryCount() == 0;
        showPlaceholderOrHistoryList(noHistoryItems);
        List<BrowsingHistoryEntity> historyList = loadLastBrowsingHistory();
        RecyclerView historyListView = (RecyclerView) rootView.findViewById(R.id.history_list);
        // A new adapter replaces any earlier one, so a rebuild drops every month loaded by
        // scrolling.
        HistoryAdapter adapter = new HistoryAdapter(getContext(), historyList);
        historyListView.setAdapter(adapter);
    }

    // Loads the history of the current month and steps back one month for the next call.
    private List<BrowsingHistoryEntity> loadLastBrowsingHistory() {
        Date afterDate = loadMonth.getDate();
        // copy keeps nextMonth from moving the cursor; the range runs from loadMonth's date to one
        // month later.
        Date beforeDate = loadMonth.copy().nextMonth().getDate();
        // Example: if loadMonth starts at June, this call queries June and leaves loadMonth at May
        // for the next call.
        loadMonth.previousMonth();

        return BrowsingHistoryManager.INSTANCE.getLastBrowsingHistory(afterDate, beforeDate);
    }

    final void loadMoreHistoryItems(RecyclerView recyclerView) {
        final HistoryAdapter adapter = (HistoryAdapter) recyclerView.getAdapter();

        // Skip empty months until the first visit is reached.
        List<BrowsingHistoryEntity> historyEntities = loadLastBrowsingHistory();
        // Empty months are skipped while the month to load next ends after the first visit. The
        // result may still be empty and is added anyway.
        while (historyEntities.isEmpty() && loadMonth.copy().nextMonth().getDate().compareTo(firstVisitDate) > 0) {
            historyEntities = loadLastBrowsingHistory();
        }
        // Rows are appended after those already shown.
        adapter.add(historyEntities);
    }

    final void onHistoryItemClicked(RecyclerView recyclerView, int position, View v) {
        HistoryAdapter adapter = (HistoryAdapter) recyclerView.getAdapter();
        // Only BrowsingHistoryEntity items react; any other item the adapter returns is ignored.
        Object adapterEntity = adapter.getItem(position);

        if (adapterEntity instanceof BrowsingHistoryEntity) {
            BrowsingHistoryEntity historyEntity = (BrowsingHistoryEntity) adapterEntity;
            // The delete button inside the row is told apart from the row itself by the clicked
            // view's id.
            if (v.getId() == R.id.h_delete) {
                // The id and position given to the dialog are the pair removeHistoryItem checks
                // before deleting.
                RemoveHistoryDialog.newInstance(historyEntity.getId(), historyEntity.getTitle(), position).showDialog(mainActivity);
            } else {
                TopAppSectionManager.openUrlInNewOrCurrentTab(mainActivity, historyEntity.getUrl());
            }
        }
    }

    private void refreshHistoryList() {
        // The placeholder is updated before the early returns, so it still appears when history
        // was emptied elsewhere.
        boolean noHistoryItems = BrowsingHistoryManager.INSTANCE.getBrowsingHistoryCount() == 0;
        showPlaceholderOrHistoryList(noHistoryItems);
        if (noHistoryItems) {
            return;
        }

        BrowsingHistoryEntity historyEntity = BrowsingHistoryManager.INSTANCE.getLastBrowsingHistory();
        if (historyEntity == null || historyEntity.getVisitDate() == null) {
            return;
        }

        // Nothing is reloaded unless the store's newest visit is strictly later than the one last
        // shown.
        if (!lastVisitDate.before(historyEntity.getVisitDate())) {
            return;
        }

        Date afterDate = refreshMonth.getDate();
        // The query spans two nextMonth steps from refreshMonth's date, so visits after the next
        // month boundary are still caught if the month changes while the fragment lives.
        Date beforeDate = refreshMonth.copy().nextMonth().nextMonth().getDate();
        List<BrowsingHistoryEntity> historyItems = BrowsingHistoryManager.INSTANCE.getLastBrowsingHistory(afterDate, beforeDate);

        RecyclerView historyListView = (RecyclerView) rootView.findViewById(R.id.history_list);
        HistoryAdapter adapter = (HistoryAdapter) historyListView.getAdapter();
        // The fresh items are handed to the adapter at position 0, the top of the list where the
        // newest rows sit.
        adapter.set(0, historyItems);
        // Updated only after the adapter change, so a later attach without new visits does
        // nothing.
        lastVisitDate = historyEntity.getVisitDate();
    }

    @Override
    public int getPrimaryColor() {
        return ContextCompat.getColor(getContext(), R.color.main_history);
    }

    @Override
    public SectionToolbar getToolbar() {
        return historyToolbar;
    }

    @Override
    public void refresh() {
        // Without a view there is nothing to rebuild; onCreateView loads the list when it first
        // runs.
        if (rootView != null)
            loadHistoryList();
    }

    @Override
    public void removeHistoryItem(Long id, int position) {
        RecyclerView historyList = (RecyclerView) rootView.findViewById(R.id.history_list);

        removeHistoryItem(historyList, id, position);
    }

    private void removeHistoryItem(final RecyclerView recyclerView, final Long id, final int position) {
        final HistoryAdapter adapter = (HistoryAdapter) recyclerView.getAdapter();
        final Object adapterEntity = adapter.getItem(position);

        if (adapterEntity instanceof BrowsingHistoryEntity) {
            BrowsingHistoryEntity historyEntity = (BrowsingHistoryEntity) adapterEntity;

            // The item at position is deleted only if its id still matches, so a list that shifted
            // since the dialog opened deletes nothing rather than the wrong entry.
            if (historyEntity.getId().equals(id)) {
                // The store is changed first, then the adapter drops the row.
                BrowsingHistoryManager.INSTANCE.delete(historyEntity);
                adapter.remove(historyEntity, position);
            }
        }
    }

    private void setDates() {
        refreshMonth = new MonthStartTime();
        loadMonth = new MonthStartTime();

        BrowsingHistoryEntity historyEntity = BrowsingHistoryManager.INSTANCE.getFirstBrowsingHistory();
        if (historyEntity != null) {
            // If the store returns no entity, the value from an earlier call is kept.
            firstVisitDate = historyEntity.getVisitDate();
        }
        if (firstVisitDate == null) {
            // With no known first visit, epoch time becomes the lower bound for skipping empty
            // months.
            firstVisitDate = new Date(0);
        }

        historyEntity = BrowsingHistoryManager.INSTANCE.getLastBrowsingHistory();
        if (historyEntity != null) {
            lastVisitDate = historyEntity.getVisitDate();
        }
        if (lastVisitDate == null) {
            // With no known last visit, the current time is used, so only later visits trigger a
            // refresh.
            lastVisitDate = new Date();
        }
    }

    private void showPlaceholderOrHistoryList(boolean placeholder) {
        View historyPlaceholder = rootView.findViewById(R.id.history_placeholder);
        RecyclerView historyList = (RecyclerView) rootView.findViewById(R.id.history_list);

        if (placeholder) {
            historyList.setVisibility(View.GONE);
            historyPlaceholder.setVisibility(View.VISIBLE);
        } else {
            historyPlaceholder.setVisibility(View.GONE);
            historyList.setVisibility(View.VISIBLE);
        }
    }
}
