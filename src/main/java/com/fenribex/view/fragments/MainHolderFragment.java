package com.fenribex.view.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.common.view.sections.browser.BrowserTab;

/**
 * The browser section: holds the browser tab that is shown, as a child fragment.
 */
public class MainHolderFragment extends Fragment {

    private BrowserTab tab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout holder = new FrameLayout(inflater.getContext());
        holder.setId(R.id.browser_holder);
        return holder;
    }

    public void showTab(BrowserTab tab) {
        this.tab = tab;
        getChildFragmentManager().beginTransaction()
                .replace(R.id.browser_holder, (Fragment) tab).commitNowAllowingStateLoss();
    }

    /** The window's title follows the page that the tab finished. */
    void browserPageFinished() {
        if (getActivity() != null && tab != null) {
            getActivity().setTitle(tab.getCustomTitle());
        }
    }
}
