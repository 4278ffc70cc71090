/*
 * Supplies the shared behavior of the app's section fragments: the host MainActivity reference,
 * edit-mode state, clipboard copying and a dimming overlay. On attach it stores the host and tells
 * it about the section. On detach it clears that reference, so subclasses must check mainActivity
 * for null. Once the view exists, subclasses that opt in through checkPermissions get their
 * content dimmed while storage is neither initialized nor permitted. Saving and restoring go
 * through the empty saveState and restoreState hooks.
 */
package com.fenribex.view.fragments;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.MainActivity;
import com.fenribex.common.view.sections.TopAppSection;
import com.fenribex.common.view.toolbar.DefaultAppToolbar;
import com.fenribex.common.view.toolbar.SectionToolbar;
import com.fenribex.storage.Storage;
import com.fenribex.util.PermissionsFacade;
import com.fenribex.util.Utils;

public abstract class BaseFragment extends Fragment implements TopAppSection {
    /**
     * 0 means normal mode and 1 means edit mode. Only setEditMode and setNormalMode change it.
     */
    private int editMode = 0;
    protected MainActivity mainActivity;

    @Override
    public String getCustomTag() {
        return getClass().getName();
    }

    @Override
    public int getSectionNumber() {
        // Reads the key that subclasses write into their arguments, for example 4 for the active
        // downloads section.
        return getArguments().getInt("BaseFragment.ARG_SECTION_NUMBER");
    }

    @Override
    public boolean isBannerEnabled() {
        return true;
    }

    @Override
    public boolean containsWebView() {
        return false;
    }

    @Override
    public void startVoiceInput() {
    }

    @Override
    public void setEditMode() {
        editMode = 1;
    }

    @Override
    public void setNormalMode() {
        editMode = 0;
    }

    @Override
    public boolean isEditMode() {
        return editMode == 1;
    }

    @Override
    public SectionToolbar getToolbar() {
        // This default builds a new toolbar on every call. Subclasses that keep one override it.
        return new DefaultAppToolbar(getActivity(), this);
    }

    public boolean back() {
        return false;
    }

    @Override
    public boolean hasProgressBar() {
        return false;
    }

    protected abstract boolean checkPermissions();


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity, since any other activity makes this cast throw.
        mainActivity = (MainActivity) activity;
        mainActivity.onSectionAttached(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mainActivity != null) {
            mainActivity.onSectionAttachedAfterActivityCreated(this);
        }

        // restoreState runs only when there is saved state, so it never receives a null bundle
        // from here.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainActivity = null;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    protected void saveState(Bundle savedInstanceState) {

    }

    protected void restoreState(Bundle savedInstanceState) {

    }

    protected void copyToCB(Context context, CharSequence label, CharSequence text, boolean showToast) {
        // Nothing is copied for a null context or empty text. The toast shows only after the clip
        // has been set.
        if (context != null && !TextUtils.isEmpty(text)) {
            ClipData cd = ClipData.newPlainText(Utils.nullTo(label, ""), text);
            if (cd != null) {
                ClipboardManager cb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (cb != null) {
                    cb.setPrimaryClip(cd);
                    if (showToast) {
                        Toast.makeText(context, getString(R.string.msg_text_copied), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // For example, storage not initialized and permission not granted dims the view. If either
        // one is true, any overlay is removed.
        if (checkPermissions()) {
            if (!Storage.INSTANCE.initialized() &&
                    !PermissionsFacade.isStoragePermissionsGranted(mainActivity)) {
                dimContainer((ViewGroup) getView());
            } else {
                unDimContainer((ViewGroup) getView());
            }
        }
    }


    public void redrawRootView() {

    }

    /**
     * A repeat call finds the existing overlay, removes it and adds it back. There is then still
     * one overlay, and it is the last child, drawn over the rest.
     */
    protected void dimContainer(ViewGroup rootView) {
        if (rootView != null) {
            View dimmer = rootView.findViewById(R.id.dimmer_view_over_container);
            if (dimmer == null) {
                dimmer = new LinearLayout(rootView.getContext());
                dimmer.setId(R.id.dimmer_view_over_container);
                dimmer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                dimmer.setBackgroundColor(Color.BLACK);
                // The overlay is black at 60% opacity and fills the container.
                dimmer.setAlpha(0.6f);

                // Swallows clicks so the dimmed content underneath stays inactive
                dimmer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            } else {
                rootView.removeView(dimmer);
            }
            rootView.addView(dimmer);
        }
    }

    /**
     * Does nothing when no overlay is present.
     */
    protected void unDimContainer(ViewGroup rootView) {
        if (rootView != null) {
            View dimmer = rootView.findViewById(R.id.dimmer_view_over_container);
            if (dimmer != null) {
                rootView.removeView(dimmer);
            }
        }
    }


}
