/*
 * Shows downloads in a tabbed pager with five category pages and keeps them current. While
 * attached, it registers a download listener, and each download change calls refresh, which posts
 * a job that refreshes every page fragment. The root view and pager are built once and reused. On
 * later view creations the adapter is rebuilt, the previously selected tab is set again, and the
 * cached view is detached from its old parent before it is returned. The toolbar is created on
 * attach and is created again when the activity changes.
 */
package com.fenribex.view.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.common.view.sections.explorer.DownloadsExplorerSection;
import com.fenribex.common.view.toolbar.DownloadsExplorerToolbar;
import com.fenribex.common.view.toolbar.SectionToolbar;
import com.fenribex.download.DownloadFacade;
import com.fenribex.download.core.Download;

import java.util.ArrayList;
import java.util.List;

public class DownloadsExplorerFragment extends BaseFragment implements DownloadsExplorerSection {

    @Override
    protected boolean checkPermissions() {
        return false;
    }

    ViewPager viewPager;
    /**
     * refresh posts here, so page refreshes run on the thread that created the fragment rather
     * than on the thread that delivers a download event.
     */
    private final Handler handler = new Handler();
    /**
     * Cached so the pager is built only once, however often the view is recreated.
     */
    private View rootView;
    private DownloadsExplorerToolbar toolbar;

    private void addListeners() {
        // The listener is registered with the class name as its key, and removeListeners removes
        // it by that same key; onAttach adds one each time it runs and onDetach removes it.
        DownloadFacade.addDownloadListener(
                new DownloadsExplorerListener(this, DownloadsExplorerFragment.class.getName()));
    }

    private void removeListeners() {
        DownloadFacade.removeDownloadListener(DownloadsExplorerFragment.class.getName());
    }

    private void setupViewPager(ViewPager viewPager) {
        // Page classes and titles are paired by index and must have the same length. Each call
        // builds a new adapter, which creates new page fragment instances.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager(), new Class[]{
                DownloadsExplorerAllContentFragment.class, DownloadsExplorerAppsGamesContentFragment.class,
                DownloadsExplorerMusicContentFragment.class, DownloadsExplorerMoviesContentFragment.class,
                DownloadsExplorerOtherContentFragment.class},
                new String[]{getString(R.string.download_explorer_content_all),
                        getString(R.string.download_explorer_content_apps_and_games),
                        getString(R.string.download_explorer_content_music),
                        getString(R.string.download_explorer_content_movies),
                        getString(R.string.download_explorer_content_other),});
        viewPager.setAdapter(adapter);
    }

    @Override
    public int getPrimaryColor() {
        return ContextCompat.getColor(getContext(), R.color.main_downloads_explorer);
    }

    @Override
    public SectionToolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void initialize(Bundle args) {
        // The section number is written into the bundle that is passed in, which then becomes the
        // arguments, so args must not be null.
        args.putInt("BaseFragment.ARG_SECTION_NUMBER", 3);
        this.setArguments(args);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A toolbar is made when there is none or when the existing one belongs to a different
        // activity, for example after the activity is recreated.
        if (toolbar == null || toolbar.getContext() != activity) {
            toolbar = new DownloadsExplorerToolbar(activity, this);
        }
        addListeners();
        refresh();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        if (this.rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_downloads_explorer, container, false);
            viewPager = (ViewPager) rootView.findViewById(R.id.download_explorer_pager);
            setupViewPager(viewPager);

            TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setSelectedTabIndicatorColor(Color.WHITE);

            this.rootView = rootView;
        } else {
            rootView = this.rootView;
            // The current tab index is read before the new adapter is installed and then applied
            // again, so the user stays on the same tab when the view is reused.
            int tab = viewPager.getCurrentItem();
            setupViewPager(viewPager);
            viewPager.setCurrentItem(tab);
            // The cached view may still be attached to the container of an earlier view creation.
            // Removing it lets the framework add it again, since Android refuses to add a view
            // that already has a parent.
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
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The view may not be created yet when refresh is requested from onAttach
                if (viewPager == null || viewPager.getAdapter() == null) {
                    return;
                }
                // Refreshes every page, visible or not. Each page must extend
                // DownloadsExplorerContentFragment or the cast throws.
                for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                    DownloadsExplorerContentFragment fragment = (DownloadsExplorerContentFragment) ((ViewPagerAdapter) viewPager.getAdapter()).getItem(i);
                    fragment.refresh();
                }

            }
        });
    }

    /**
     * All page fragments are created up front, and getItem returns the page that the pager shows,
     * a restored one after a restore.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final String[] tabTitles;
        private final Class[] fragmentClasses;
        private final List<Fragment> fragments;

        /**
         * The assertions run only when assertions are enabled. The page count comes from
         * fragmentClasses, so tabTitles must cover every index that getPageTitle can be asked for.
         */
        public ViewPagerAdapter(FragmentManager manager, Class[] fragmentClasses,
                                String[] tabTitles) {
            super(manager);
            this.tabTitles = tabTitles;

            assert tabTitles != null : "The tabs titles must not be null";
            assert fragmentClasses != null :
                    "The fragment classes must not be null";
            assert tabTitles.length == fragmentClasses.length : "The number of tabs titles and fragment classes must be the same";

            this.fragmentClasses = fragmentClasses;
            this.fragments = new ArrayList<>(fragmentClasses.length);
            for (Class fragmentClass : fragmentClasses) {
                // Page fragments are created eagerly, one per class, using mainActivity from the
                // base fragment as the context.
                fragments.add(Fragment.instantiate(mainActivity, fragmentClass.getName()));
            }
        }

        @Override
        public int getCount() {
            return fragmentClasses.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may hand back a fragment that the FragmentManager already holds
            // instead of one from getItem. Storing it in place of the eager instance keeps refresh
            // working on the fragment that is actually attached.
            fragments.set(position, (Fragment) super.instantiateItem(container, position));
            return fragments.get(position);
        }

    }

    /**
     * Holds a strong reference to the fragment; the key returned by getKey is what removeListeners
     * uses to remove it.
     */
    class DownloadsExplorerListener implements com.fenribex.download.settings.DownloadListener {
        private final DownloadsExplorerFragment fragment;
        private final String key;

        public DownloadsExplorerListener(DownloadsExplorerFragment fragment, String key) {
            this.fragment = fragment;
            this.key = key;
        }

        @Override
        public void downloadChanged(final Download download) {
            // refresh() posts to the UI thread itself
            fragment.refresh();
        }

        /**
         * Notification changes do not affect the explorer pages, so they are ignored.
         */
        @Override
        public void downloadNotificationChanged(Download download) {
        }

        @Override
        public String getKey() {
            return key;
        }
    }

}
