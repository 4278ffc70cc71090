/*
 * Shows the list of favorite sites, with a placeholder when there are none, and handles taps on
 * the list. refresh reads the current favorites from the manager and installs a new adapter. It
 * runs on attach, when the view is first built, and whenever the manager reports a change through
 * the listener that onAttach adds and onDetach removes by key. The root view is inflated once and
 * reused. A tap on the delete control opens a removal dialog, and any other tap opens the site's
 * URL.
 */
package com.fenribex.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.common.view.sections.TopAppSectionManager;
import com.fenribex.common.view.sections.favorites.FavoritesListSection;
import com.fenribex.common.view.toolbar.SectionToolbar;
import com.fenribex.download.core.FavoriteSite;
import com.fenribex.favorites.FavoriteSiteListener;
import com.fenribex.favorites.FavoriteSitesManager;
import com.fenribex.view.adapters.FavoritesAdapter;
import com.fenribex.view.dialogs.RemoveFavoriteSiteDialog;
import com.fenribex.view.toolbar.FavoritesListToolbar;
import com.fenribex.view.widget.DividerItemDecoration;
import com.fenribex.view.widget.ItemClickSupport;

import java.util.List;

public class FavoritesFragment extends BaseFragment implements FavoritesListSection {

    private FavoritesListToolbar toolbar;
    private View rootView;

    @Override
    protected boolean checkPermissions() {
        return false;
    }

    private void addListeners() {
        // The callback calls refresh directly, without posting to a handler. The class name serves
        // as the key that removeListeners passes when removing it.
        FavoriteSitesManager.INSTANCE.addFavoriteSitesListener(
                new FavoriteSiteListener() {
                    @Override
                    public void favoriteSitesChanged() {
                        refresh();
                    }

                    @Override
                    public String getKey() {
                        return FavoritesFragment.class.getName();
                    }
                });
    }

    @Override
    public int getPrimaryColor() {
        return ContextCompat.getColor(getContext(), R.color.main_favorites);
    }

    @Override
    public SectionToolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void initialize(Bundle args) {
        // Section number 2 is written into the bundle passed in, which then becomes the arguments.
        args.putInt("BaseFragment.ARG_SECTION_NUMBER", 2);
        this.setArguments(args);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (toolbar == null || toolbar.getContext() != activity) {
            toolbar = new FavoritesListToolbar(activity, this);
        }
        // On the first attach rootView is still null, so this refresh does nothing. It only takes
        // effect when the fragment is attached again with its cached view.
        refresh();
        addListeners();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        if (this.rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_favorites, container, false);
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.favorites_list);
            recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

            // rootView must be assigned before refresh, because refresh returns early while it is
            // null.
            this.rootView = rootView;
            refresh();
            ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    // The adapter is the one refresh last installed, and position indexes into the
                    // favorites list it was built from.
                    FavoritesAdapter adapter = (FavoritesAdapter) recyclerView.getAdapter();
                    FavoriteSite item = adapter.getItem(position);
                    // Taps are told apart by the id of the view passed to the listener. The delete
                    // control opens a dialog with the site's id and title, and anything else opens
                    // the URL in a new or the current tab.
                    if (v.getId() == R.id.f_delete) {
                        RemoveFavoriteSiteDialog removeFavoriteSiteDialog = RemoveFavoriteSiteDialog.newInstance(item.getId(), item.getTitle());
                        removeFavoriteSiteDialog.showDialog(mainActivity);
                    } else {
                        TopAppSectionManager.openUrlInNewOrCurrentTab(mainActivity, item.getUrl());
                    }
                }
            });
        } else {
            rootView = this.rootView;
            // The cached view is detached from the container of the earlier creation so it can be
            // added again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        removeListeners();
    }

    @Override
    public void refresh() {
        if (rootView != null) {
            View placeholder = rootView.findViewById(R.id.favorites_placeholder);
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.favorites_list);

            List<FavoriteSite> favorites = FavoriteSitesManager.INSTANCE.getFavorites();
            // When the list is empty, the list is hidden and the placeholder is shown. The adapter
            // is not replaced, so the hidden list keeps its previous adapter.
            if (favorites.isEmpty()) {
                recyclerView.setVisibility(View.GONE);
                placeholder.setVisibility(View.VISIBLE);
            } else {
                placeholder.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // Each non-empty refresh builds a new adapter from the freshly fetched list.
                recyclerView.setAdapter(new FavoritesAdapter(favorites));
            }
        }
    }

    private void removeListeners() {
        FavoriteSitesManager.INSTANCE.removeFavoriteSitesListener(FavoritesFragment.class.getName());
    }
}
