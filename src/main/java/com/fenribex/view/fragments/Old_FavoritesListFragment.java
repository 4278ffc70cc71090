/*
 * Lists favourite sites in a ListView whose adapter holds the list from FavoriteSitesManager.
 * While attached, the fragment registers a change listener with the manager under its class name
 * and removes it on detach. Each change redraws the list, and edit mode toggles the rows' delete
 * buttons. The inflated view is cached, and its adapter values are reloaded whenever the view is
 * reused.
 */
package com.fenribex.view.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.common.view.sections.favorites.FavoritesListSection;
import com.fenribex.common.view.toolbar.SectionToolbar;
import com.fenribex.favorites.FavoriteSiteListener;
import com.fenribex.favorites.FavoriteSitesManager;
import com.fenribex.view.adapters.Old_FavoritesAdapter;
import com.fenribex.view.toolbar.FavoritesListToolbar;

public class Old_FavoritesListFragment extends BaseFragment implements FavoritesListSection {

    private View rootView;
    private FavoritesListToolbar favoritesToolbar;

    @Override
    protected boolean checkPermissions() {
        return false;
    }

    @Override
    public void initialize(Bundle state) {
        state.putInt("BaseFragment.ARG_SECTION_NUMBER", 2);
        setArguments(state);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (favoritesToolbar == null || favoritesToolbar.getContext() != activity) {
            favoritesToolbar = new FavoritesListToolbar(activity, this);
        }
        // Registered on every attach and removed by key in onDetach, so the two calls stay paired.
        addListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_favorites, container, false);
            ListView listView = (ListView) rootView.findViewById(R.id.favorites_list);
            // The adapter's voice input request is forwarded to the fragment.
            listView.setAdapter(new Old_FavoritesAdapter(getActivity(), FavoriteSitesManager.INSTANCE.getFavorites()) {
                @Override
                protected void startVoiceInput() {
                    Old_FavoritesListFragment.this.startVoiceInput();
                }
            });
            rootView.setTag(listView);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }

            // Favourites may have changed while the view was detached, so the adapter is reloaded
            // before the view is shown again.
            refresh();
        }
        return rootView;
    }

    @Override
    public void refresh() {
        // Expects rootView to exist; the adapter is the one set in onCreateView.
        ListView listView = (ListView) rootView.findViewById(R.id.favorites_list);

        Old_FavoritesAdapter adapter = (Old_FavoritesAdapter) listView.getAdapter();
        // New values alone do not redraw the rows; notifyDataSetChanged does.
        adapter.setValues(FavoriteSitesManager.INSTANCE.getFavorites());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        removeListeners();
    }

    @Override
    public void redrawRootView() {
        if (rootView != null) {
            final ListView listView = (ListView) rootView.findViewById(R.id.favorites_list);
            if (listView != null) {
                final Old_FavoritesAdapter adapter = (Old_FavoritesAdapter) listView.getAdapter();
                // The delete buttons follow the current edit mode.
                adapter.setShowDeleteButton(isEditMode());
                // Setting the same adapter again makes the list rebuild all rows, so the new
                // button state shows at once.
                listView.setAdapter(adapter);
            }
        }
    }

    @Override
    public int getPrimaryColor() {
        return Color.rgb(233, 30, 99);
    }

    @Override
    public SectionToolbar getToolbar() {
        return favoritesToolbar;
    }

    private void addListeners() {
        FavoriteSitesManager.INSTANCE.addFavoriteSitesListener(new FavoriteSiteListener() {
            @Override
            public void favoriteSitesChanged() {
                redrawRootView();
            }

            @Override
            public String getKey() {
                // removeListeners uses the same key, and every instance of this class shares it.
                return Old_FavoritesListFragment.class.getName();
            }
        });
    }

    private void removeListeners() {
        FavoriteSitesManager.INSTANCE.removeFavoriteSitesListener(Old_FavoritesListFragment.class.getName());
    }
}
