/*
 * Hosts every section in one container and switches them by number: showSection reuses a cached
 * fragment or builds one through newSection, then swaps it in synchronously. An attached section
 * calls back so that its toolbar moves into the toolbar container, and the toolbar and action bar
 * take the section's colour. A browser tab's number is its index in browserTabs. The current tab
 * number is held by the tabs section, number 9, which is built early so tabs can exist before it
 * is shown. The back key and the calls that show a tab lead to section 1, the browser.
 */
package com.fenribex;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.common.view.sections.TopAppSection;
import com.fenribex.common.view.sections.TopAppSectionManager;
import com.fenribex.common.view.sections.base.BaseSection;
import com.fenribex.common.view.sections.browser.BrowserTab;
import com.fenribex.common.view.sections.browser.BrowserTabsSection;
import com.fenribex.common.view.toolbar.SectionToolbar;
import com.fenribex.dao.AppDatabase;
import com.fenribex.download.DownloadFacade;
import com.fenribex.link.LinkProcessor;
import com.fenribex.storage.Storage;
import com.fenribex.view.fragments.ActiveDownloadsFragment;
import com.fenribex.view.fragments.BrowserFragment;
import com.fenribex.view.fragments.DirectoryChooserFragment;
import com.fenribex.view.fragments.DownloadsExplorerFragment;
import com.fenribex.view.fragments.FavoritesFragment;
import com.fenribex.view.fragments.FileListFragment;
import com.fenribex.view.fragments.HistoryFragment;
import com.fenribex.view.fragments.MainHolderFragment;
import com.fenribex.view.fragments.SettingsFragment;
import com.fenribex.view.fragments.TabsFragment;
import com.fenribex.view.fragments.TorrentFilesFragment;
import com.fenribex.view.fragments.TorrentsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher and the host of every section: it shows one section at a time with that section's
 * toolbar and primary colour, keeps the browser tabs and asks for the storage permission.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * canAddNewBrowserTab compares against this cap: with 7 tabs one more may be added, with 8
     * none. The addNewBrowserTab methods do not check it themselves.
     */
    public static final int MAX_BROWSER_TABS = 8;
    /** The sections that the menu reaches, in its order. */
    static final int[] TOP_SECTIONS = {1, 9, 2, 11, 4, 5, 3, 6, 7};

    /**
     * Section fragments by number, each built once and reused. After that, showTorrentFiles is the
     * only caller that replaces an entry, entry 8. A section the system restores in onCreate is
     * stored here so it is not built again.
     */
    private final SparseArray<Fragment> sections = new SparseArray<>();
    /**
     * A tab's index here equals its tab number; closeBrowserTab renumbers after each removal to
     * keep that true.
     */
    private final List<BrowserTab> browserTabs = new ArrayList<>();
    private BaseSection currentSection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Before the fragment manager restores a section that reads them.
        AppDatabase.init(this);
        Storage.INSTANCE.initialize(this);
        DownloadFacade.init(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TopAppSectionManager.setActivity(this);
        // The permission is requested whenever Storage did not initialize;
        // onRequestPermissionsResult then retries, whatever the request code.
        if (!Storage.INSTANCE.initialized()) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        // Runs on every create, before any section shows, so section 1 finds a current tab; it
        // also builds the tabs section, number 9.
        addNewBrowserTab();
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.container);
        if (restored instanceof BaseSection) {
            // A section that the system restored with its saved state stays shown.
            sections.put(((BaseSection) restored).getSectionNumber(), restored);
        } else {
            showSection(1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Initialization is retried whether or not the permission was granted. The dimmer over the
        // container is removed only once Storage reports success, and the null check covers later
        // results after it is gone.
        Storage.INSTANCE.initialize(this);
        View dimmer = findViewById(R.id.dimmer_view_over_container);
        if (Storage.INSTANCE.initialized() && dimmer != null) {
            ((ViewGroup) dimmer.getParent()).removeView(dimmer);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // section_titles is indexed by section number, not by menu position: i = 1 adds item id 9
        // at order 1, titled titles[9].
        String[] titles = getResources().getStringArray(R.array.section_titles);
        for (int i = 0; i < TOP_SECTIONS.length; i++) {
            menu.add(Menu.NONE, TOP_SECTIONS[i], i, titles[TOP_SECTIONS[i]]);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item ids are the section numbers set in onCreateOptionsMenu.
        showSection(item.getItemId());
        return true;
    }

    @Override
    public void onBackPressed() {
        // The section gets the key first; true means it consumed it.
        if (currentSection instanceof TopAppSection && ((TopAppSection) currentSection).back()) {
            return;
        }
        // Any other section leads back to section 1. The key reaches the default handling only
        // from section 1, or before any section has attached.
        if (currentSection != null && currentSection.getSectionNumber() != 1) {
            showSection(1);
        } else {
            super.onBackPressed();
        }
    }

    /** Shows a section by its number, creating it on first use. */
    public Fragment showSection(int number) {
        Fragment fragment = sections.get(number);
        if (fragment == null) {
            fragment = newSection(number);
            sections.put(number, fragment);
        }
        // commitNow runs the replace before returning, so section 1 is attached when showTab is
        // called below. Allowing state loss lets this run after state is saved without throwing.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment).commitNowAllowingStateLoss();
        if (number == 1) {
            ((MainHolderFragment) fragment).showTab(getCurrentBrowserTab());
        }
        return fragment;
    }

    private Fragment newSection(int number) {
        Fragment fragment;
        switch (number) {
            // Section 1 is returned without the initialize call that every other section gets.
            case 1: return new MainHolderFragment();
            case 2: fragment = new FavoritesFragment(); break;
            case 3: fragment = new DownloadsExplorerFragment(); break;
            case 4: fragment = new ActiveDownloadsFragment(); break;
            case 5: fragment = new TorrentsFragment(); break;
            case 6: fragment = new FileListFragment(); break;
            case 7: fragment = new SettingsFragment(); break;
            case 8: fragment = new TorrentFilesFragment(); break;
            case 9: fragment = new TabsFragment(); break;
            case 10: fragment = new DirectoryChooserFragment(); break;
            case 11: fragment = new HistoryFragment(); break;
            default: throw new IllegalArgumentException("No section " + number);
        }
        ((BaseSection) fragment).initialize(new Bundle());
        return fragment;
    }

    public void onSectionAttached(BaseSection section) {
        currentSection = section;
    }

    /** Puts the section's toolbar, colour and banner in place. */
    public void onSectionAttachedAfterActivityCreated(BaseSection section) {
        currentSection = section;
        ViewGroup toolbarContainer = (ViewGroup) findViewById(R.id.toolbar_container);
        toolbarContainer.removeAllViews();
        SectionToolbar toolbar = section.getToolbar();
        if (toolbar != null) {
            // A view may have only one parent, so a toolbar kept from an earlier visit is detached
            // before being added again.
            if (toolbar.getParent() != null) {
                ((ViewGroup) toolbar.getParent()).removeView(toolbar);
            }
            toolbar.setBackgroundColor(section.getPrimaryColor());
            // The progress bar is hidden on every attach, so a section that shows progress has to
            // turn it on again.
            toolbar.showProgressBar(false);
            toolbarContainer.addView(toolbar);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(section.getPrimaryColor()));
        }
        findViewById(R.id.banner).setVisibility(section.isBannerEnabled() ? View.VISIBLE : View.GONE);
    }

    public BaseSection getCurrentSection() {
        return currentSection;
    }

    public SectionToolbar getToolbar() {
        return currentSection == null ? null : currentSection.getToolbar();
    }

    /** Asks for a URL and starts its download. */
    public void addNewDownload() {
        final EditText input = new EditText(this);
        input.setId(android.R.id.edit);
        input.setHint(R.string.add_download_hint);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.add_download_title)
                .setView(input)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        // The OK listener is replaced after show, since getButton returns null before then and the
        // default listener would dismiss the dialog. This way an empty URL keeps the dialog open
        // with an error on the field.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = input.getText().toString().trim();
                if (TextUtils.isEmpty(url)) {
                    input.setError(getString(R.string.msg_url_empty));
                    return;
                }
                dialog.dismiss();
                new LinkProcessor(url).skipConfirmation().process(MainActivity.this);
            }
        });
    }

    public List<BrowserTab> getBrowserTabs() {
        return browserTabs;
    }

    public int getBrowserTabsCount() {
        return browserTabs.size();
    }

    public boolean canAddNewBrowserTab() {
        return browserTabs.size() < MAX_BROWSER_TABS;
    }

    /**
     * The tab number is the list size before adding, which is the new tab's index, and the new tab
     * becomes current: with tabs 0 and 1, the new one is 2.
     */
    private BrowserTab newBrowserTab() {
        BrowserFragment tab = new BrowserFragment();
        tab.initialize(new Bundle());
        tab.setTabNumber(browserTabs.size());
        browserTabs.add(tab);
        getTabsSection().setCurrentTabNumber(tab.getTabNumber());
        return tab;
    }

    /** Adds an empty tab, with its address entry open, and makes it the current one. */
    public void addNewBrowserTab() {
        newBrowserTab().open(null);
    }

    public void addNewBrowserTab(String url, boolean show) {
        // Read before adding, because newBrowserTab makes the new tab current; without show it is
        // put back, so the tab opens in the background.
        int current = getTabsSection().getCurrentTabNumber();
        newBrowserTab().open(url);
        if (show) {
            showSection(1);
        } else {
            getTabsSection().setCurrentTabNumber(current);
        }
    }

    /** Opens the URL in the current tab and shows it. */
    public void showBrowserTab(String url) {
        getCurrentBrowserTab().open(url);
        showSection(1);
    }

    /** Shows the tab at this position in the browser section. */
    public void showBrowserTab(int position) {
        // The position is not checked here; getCurrentBrowserTab indexes with it, so it must lie
        // between 0 and the tab count minus one.
        getTabsSection().setCurrentTabNumber(position);
        showSection(1);
    }

    /** Closes a tab; the browser always keeps one. */
    public void closeBrowserTab(int position) {
        // Removing the only tab leaves the list empty, so a blank tab numbered 0 is added at once.
        browserTabs.remove(position);
        if (browserTabs.isEmpty()) {
            newBrowserTab().open(null);
        }
        for (int i = 0; i < browserTabs.size(); i++) {
            browserTabs.get(i).setTabNumber(i);
        }
        BrowserTabsSection tabs = getTabsSection();
        int current = tabs.getCurrentTabNumber();
        // With tabs 0 to 2: closing 1 while 2 is current gives 1, the same tab. Closing 2 while it
        // is current gives 1, the one before. Closing 0 while 0 is current keeps 0, now the tab
        // that moved down.
        tabs.setCurrentTabNumber(current > position ? current - 1 : Math.min(current, browserTabs.size() - 1));
    }

    public BrowserTab getCurrentBrowserTab() {
        return browserTabs.get(getTabsSection().getCurrentTabNumber());
    }

    private BrowserTabsSection getTabsSection() {
        // Built on demand so that tab numbers can be stored before the tabs section is shown;
        // showSection(9) then reuses this same fragment.
        Fragment tabs = sections.get(9);
        if (tabs == null) {
            tabs = newSection(9);
            sections.put(9, tabs);
        }
        return (BrowserTabsSection) tabs;
    }

    public void showTorrentsSection() {
        showSection(5);
    }

    public void showTorrentFiles(long torrentDownloadId) {
        // A new fragment each time, since the torrent is read when its view is made.
        TorrentFilesFragment fragment = (TorrentFilesFragment) newSection(8);
        fragment.setTorrentDownloadItemId(torrentDownloadId);
        // Replacing entry 8 makes showSection use this fragment rather than one cached before.
        sections.put(8, fragment);
        showSection(8);
    }

    public void showSettingsSection() {
        showSection(7);
    }

    public void showDirectoryChooserSection() {
        showSection(10);
    }
}
