/*
 * Shows the active downloads as a list with a button for adding a new one, and keeps the rows
 * current from download events. onCreateView builds the view once and reuses it, keeping the
 * ListView in the root view's tag. onAttach builds the toolbar and registers a DownloadListener
 * under this class name, and onDetach removes it by that same name. Callbacks send a single
 * changed item to updateListRow, or call updateList for a full refresh. Both hand the work to
 * postUpdateToList, which queues it on the list, and both drop updates until the view has been
 * created.
 */
package com.fenribex.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.common.view.sections.base.BaseSection;
import com.fenribex.common.view.toolbar.SectionToolbar;
import com.fenribex.download.DownloadFacade;
import com.fenribex.download.DownloadItem;
import com.fenribex.download.DownloadListener;
import com.fenribex.download.DownloadType;
import com.fenribex.download.Progress;
import com.fenribex.download.ProgressReadLevel;
import com.fenribex.ratings.RateAppEventListener;
import com.fenribex.util.UIUtils;
import com.fenribex.view.adapters.ActiveDownloadsAdapter;
import com.fenribex.view.adapters.DownloadItemsHolder;
import com.fenribex.view.toolbar.ActiveDownloadsToolbar;

import java.util.Map;

public class ActiveDownloadsFragment extends BaseFragment implements BaseSection {

    private ActiveDownloadsToolbar toolbar;
    private View rootView;
    /**
     * Set once the list and its adapter exist. Until then, updateList and updateListRow do
     * nothing.
     */
    boolean listCreated;

    @Override
    protected boolean checkPermissions() {
        // Returning true makes BaseFragment.onViewCreated check storage permission and dim this
        // section's view while storage is neither initialized nor permitted.
        return true;
    }

    @Override
    public int getPrimaryColor() {
        return ContextCompat.getColor(getContext(), R.color.main_active_downloads);
    }

    @Override
    public void initialize(Bundle args) {

        // BaseFragment.getSectionNumber reads this number back under the same key. The caller
        // supplies the bundle, so it must not be null.
        args.putInt("BaseFragment.ARG_SECTION_NUMBER", 4);
        setArguments(args);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is inflated only on the first call and kept for later calls, so the adapter,
        // scroll listener and button handler are each built once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_active_downloads, container, false);
            final ListView listView = (ListView) rootView.findViewById(R.id.active_downloads_list);
            ActiveDownloadsAdapter adapter = new ActiveDownloadsAdapter(mainActivity, new DownloadItemsHolder(DownloadFacade.getFilesArray()));
            listView.setAdapter(adapter);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                // Flag held per scroll listener, so the facade is told only on the first
                // touch-driven scroll.
                private boolean seenFirstItem = false;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (!seenFirstItem && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                        DownloadFacade.setListViewVisible(ActiveDownloadsFragment.class.getName(), true);
                        seenFirstItem = true;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
            listCreated = true;
            final FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
            UIUtils.fixFabMargins(mainActivity, fab);
            fab.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    mainActivity.addNewDownload();
                }
            });
            // Keeping the ListView in the tag lets updateList and updateListRow reach it without a
            // view lookup.
            rootView.setTag(listView);
        } else {
            // A reused view is detached from its old parent first, because Android refuses to add
            // a view that already has a parent.
            ViewGroup parent = (ViewGroup)rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The toolbar is tied to the activity it was built with, so a new one is made when the
        // fragment attaches to a different activity.
        if (toolbar == null || toolbar.getContext() != activity) {
            toolbar = new ActiveDownloadsToolbar(activity, this);
        }

        addListeners();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mainActivity != null) {
            RateAppEventListener.INSTANCE.checkAndShow(mainActivity, DownloadType.FILE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        removeListeners();
    }

    @Override
    public SectionToolbar getToolbar() {
        return toolbar;
    }

    private void addListeners() {
        // Registered under this class name and asking only for task-level progress. Progress,
        // speed, pause and failure redraw a single row. Start, success and deletion change which
        // items exist, so they refresh the whole list.
        DownloadListener listener = new DownloadListener(ActiveDownloadsFragment.class.getName(), new ProgressReadLevel[]{ProgressReadLevel.TASK_PROGRESS}) {
            public void fileDownloadProgress(DownloadItem fileObj, Map<String, Progress> progresses) {
                updateListRow(fileObj);
            }

            @Override
            public void fileDownloadSpeed(DownloadItem fileObj, Map<String, Progress> progresses) {
                updateListRow(fileObj);
            }

            @Override
            public void onDownloadStart(DownloadItem fileObj) {
                updateList();
            }

            @Override
            public void onDownloadSuccess(DownloadItem fileObj) {
                updateList();
            }

            @Override
            public void onDownloadPaused(DownloadItem fileObj) {
                updateListRow(fileObj);
            }

            @Override
            public void onDownloadFail(DownloadItem fileObj) {
                updateListRow(fileObj);
            }

            public void onFileDeleted(DownloadItem fileObj) {
                updateList();
            }
        };
        DownloadFacade.addDownloadListener(listener);
    }

    /**
     * Both branches go through View.post, so the adapter is changed on the UI thread whatever
     * thread reports the event. Row and position are used only for a single-row update.
     */
    private synchronized void postUpdateToList(final ListView list, final ActiveDownloadsAdapter adapter, final boolean fullListUpdate, final View row, final int position) {
        if (fullListUpdate) {
            list.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            list.post(new Runnable() {
                @Override
                public void run() {
                    adapter.updateRow(position, row);
                }
            });
        }
    }

    public void updateList() {
        if (listCreated && rootView != null) {
            ListView list = (ListView) rootView.getTag();
            if (list != null) {
                ActiveDownloadsAdapter adapter = (ActiveDownloadsAdapter) list.getAdapter();
                postUpdateToList(list, adapter, true, null, -1);
            }
        }
    }

    public void updateListRow(DownloadItem fileObj) {
        if (listCreated && rootView != null) {
            ListView list = (ListView) rootView.getTag();
            if (list != null) {
                int visiblePosStart = list.getFirstVisiblePosition();
                int visiblePosEnd = list.getLastVisiblePosition();

                ActiveDownloadsAdapter adapter = (ActiveDownloadsAdapter) list.getAdapter();
                int position = adapter.getItemIndex(fileObj);

                // Only rows on screen are redrawn, and off-screen items get fresh data when
                // scrolled into view. For example, with first visible 10, last visible 15 and the
                // item at 12, the child index is 12 - 10 = 2.
                if (position >= visiblePosStart && position <= visiblePosEnd) {

                    // Get the row view of the item you want to change
                    View row = list.getChildAt(position - visiblePosStart);
                    if (row != null) {
                        postUpdateToList(list, adapter, false, row, position);
                    }
                }
            }

        }
    }

    private void removeListeners() {
        // Removal is keyed by the same class-name string used when registering in addListeners.
        DownloadFacade.removeDownloadListener(ActiveDownloadsFragment.class.getName());
    }
}
