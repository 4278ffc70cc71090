/*
 * Preference screen section that meets the BaseSection contract directly instead of extending
 * BaseFragment. It attaches to the hosting MainActivity, builds its toolbar and loads the
 * preferences from XML. Once the activity exists, it fills in the free space and download
 * directory summaries before telling the activity it is ready. Clicking the download directory
 * either asks for storage permission or opens the directory chooser, and the remaining section
 * methods return fixed answers or do nothing.
 */
package com.fenribex.view.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.content.ContextCompat;
import android.support.v4.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.MainActivity;
import com.fenribex.common.view.sections.base.BaseSection;
import com.fenribex.common.view.toolbar.SectionToolbar;
import com.fenribex.common.view.toolbar.SettingsToolbar;
import com.fenribex.storage.Storage;
import com.fenribex.util.Utils;
import com.fenribex.view.widget.TextInfoPreference;

public class SettingsFragment extends PreferenceFragment implements BaseSection {

    protected MainActivity mainActivity;
    private SettingsToolbar settingsToolbar;

    @Override
    public void initialize(Bundle state) {
        state.putInt("BaseFragment.ARG_SECTION_NUMBER", 7);
        setArguments(state);
    }

    @Override
    public int getSectionNumber()  {
        // Reads the number stored by initialize, so initialize must have set the arguments first.
        return getArguments().getInt("BaseFragment.ARG_SECTION_NUMBER");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity, or this cast throws ClassCastException.
        mainActivity = (MainActivity) activity;
        mainActivity.onSectionAttached(this);
        // A toolbar from an earlier activity instance is rebuilt for the current one.
        if (settingsToolbar == null || settingsToolbar.getContext() != activity) {
            settingsToolbar = new SettingsToolbar(activity, this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);

        // The key must exist in the preferences XML, since the listener is set without a null
        // check.
        Preference prefDownloadDir = findPreference("defDownloadDir");
        prefDownloadDir.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Runtime storage permission exists only from API 23; on older versions it is
                // granted at install, so the chooser opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Utils.hasWriteExternalPermission(mainActivity)) {
                    Utils.showGrantPermissionsMessage(mainActivity, mainActivity.findViewById(R.id.main_layout));
                } else {
                    mainActivity.showDirectoryChooserSection();
                }

                // Returning true marks the click as handled.
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        v.setBackgroundColor(Color.WHITE);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A null divider removes the lines between preferences.
        getListView().setDivider(null);
        // mainActivity is set in onAttach, which runs before this callback.
        if (mainActivity != null) {
            final TextInfoPreference freeSpace = (TextInfoPreference) findPreference("freeSpace");
            if (freeSpace != null) {
                freeSpace.setText(Utils.formatSize(mainActivity, Storage.INSTANCE.getFreeSpace()));
            }

            final Preference prefDownloadDir = findPreference("defDownloadDir");
            if (prefDownloadDir != null) {
                prefDownloadDir.setSummary(Utils.nullTo(Storage.INSTANCE.getBaseDownloadsDirPath(), "Unknown"));
            }
        }

        if (mainActivity != null) {
            // Called after the summaries are filled, so the activity receives a completed screen.
            mainActivity.onSectionAttachedAfterActivityCreated(this);
        }
    }

    @Override
    public int getPrimaryColor() {
        return ContextCompat.getColor(getContext(), R.color.main_settings);
    }

    @Override
    public SectionToolbar getToolbar() {
        return settingsToolbar;
    }

    @Override
    public String getCustomTag() {
        return getClass().getName();
    }

    @Override
    public boolean containsWebView() {
        return false;
    }

    @Override
    public boolean isBannerEnabled() {
        return true;
    }

    @Override
    public boolean isEditMode() {
        return false;
    }

    @Override
    public void setNormalMode() {

    }

    @Override
    public void setEditMode() {

    }

    @Override
    public boolean hasProgressBar() {
        return false;
    }

    @Override
    public void startVoiceInput() {

    }

}
