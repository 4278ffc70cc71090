/*
 * Replaces the section toolbar's title with an address field and adds back, forward, reload or
 * stop, favorite and voice buttons, all of which act on one BrowserTab. The address field's
 * suggestions come from BrowserToolbarAdapter, and updateHistory refreshes them. syncState sets
 * the buttons' enabled states and labels from the tab; it runs on each attach to a window and can
 * be called again whenever the tab's state changes. Entering text or picking a suggestion both go
 * through onAddress, which opens the trimmed text in the tab.
 */
package com.fenribex.view.toolbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.common.view.sections.browser.BrowserTab;
import com.fenribex.common.view.toolbar.SectionToolbar;
import com.fenribex.view.toolbar.adapter.BrowserToolbarAdapter;

/**
 * The browser's bar: the address entry with suggestions from the visited sites, back, forward,
 * reload or stop, add to favorites and voice input.
 */
public class BrowserToolbar extends SectionToolbar {

    private final BrowserTab tab;
    private final BrowserToolbarAdapter adapter;
    private final AutoCompleteTextView address;
    private final Button backButton, forwardButton, reloadButton, favoriteButton;

    public BrowserToolbar(Activity activity, final BrowserTab tab, BrowserToolbarAdapter adapter) {
        super(activity, tab);
        this.tab = tab;
        this.adapter = adapter;
        // The title is hidden because the address field takes its place.
        findViewById(R.id.toolbar_title).setVisibility(GONE);
        address = new AutoCompleteTextView(activity);
        address.setId(R.id.toolbar_address);
        address.setSingleLine(true);
        address.setTextColor(Color.WHITE);
        address.setHintTextColor(0xB3FFFFFF);
        address.setHint(R.string.browser_address_hint);
        address.setImeOptions(EditorInfo.IME_ACTION_GO);
        // A threshold of 1 makes suggestions appear after the first typed character.
        address.setThreshold(1);
        address.setAdapter(adapter);
        address.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action, not only Go, opens the text, and returning true keeps the
                // default handling from running.
                onAddress(v.getText().toString());
                return true;
            }
        });
        address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's items are strings, so the chosen suggestion can be opened
                // directly.
                onAddress((String) parent.getItemAtPosition(position));
            }
        });
        // Index 0 places the address field before the toolbar's other children.
        addView(address, 0);
        backButton = addButton(R.id.toolbar_back, R.string.toolbar_back, new OnClickListener() {
            @Override
            public void onClick(View v) {
                tab.goBackward();
            }
        });
        forwardButton = addButton(R.id.toolbar_forward, R.string.toolbar_forward, new OnClickListener() {
            @Override
            public void onClick(View v) {
                tab.goForward();
            }
        });
        reloadButton = addButton(R.id.toolbar_reload, R.string.toolbar_reload, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button serves both roles: stop while the page is loading, reload otherwise,
                // matching the label set in syncState.
                if (tab.canStop()) {
                    tab.stop();
                } else {
                    tab.reload();
                }
            }
        });
        favoriteButton = addButton(R.id.toolbar_favorite, R.string.toolbar_favorite, new OnClickListener() {
            @Override
            public void onClick(View v) {
                tab.addToFavorites();
            }
        });
        addButton(R.id.toolbar_voice, R.string.toolbar_voice, new OnClickListener() {
            @Override
            public void onClick(View v) {
                tab.startVoiceInput();
            }
        });
        // The five controls share the row, so that each is on screen on a narrow phone too.
        for (int i = 1; i < row.getChildCount(); i++) {
            Button button = (Button) row.getChildAt(i);
            button.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            button.setAllCaps(false);
            button.setPadding(0, button.getPaddingTop(), 0, button.getPaddingBottom());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Syncing on attach picks up changes to the tab's state made while the toolbar was off
        // screen.
        syncState();
    }

    /** Closes the address suggestions when they are open. */
    public boolean back() {
        // Returns true when the back press was used up closing the suggestions, so the caller
        // should not act on it too.
        if (address.isPopupShowing()) {
            address.dismissDropDown();
            return true;
        }
        return false;
    }

    public void setAddress(String url) {
        // Passing false sets the text without filtering, so no suggestion list pops up when the
        // URL changes.
        address.setText(url, false);
    }

    /** Enables the controls from the tab's state, and opens the address entry where it asks. */
    public void syncState() {
        backButton.setEnabled(tab.canGoBackward());
        forwardButton.setEnabled(tab.canGoForward());
        reloadButton.setText(tab.canStop() ? R.string.toolbar_stop : R.string.toolbar_reload);
        // Reload is disabled only when the tab can neither stop nor reload.
        reloadButton.setEnabled(tab.canStop() || tab.canReload());
        favoriteButton.setEnabled(tab.canAddToFavorites());
        showProgressBar(tab.canStop());
        Bundle args = tab.getArguments();
        if (args != null && args.getBoolean("showSuggestions")) {
            // The flag is removed once read, so the suggestions open only on the first sync after
            // it was set.
            args.remove("showSuggestions");
            address.requestFocus();
            // A drop-down cannot be shown before the field has a window token; in that case only
            // focus is requested.
            if (address.getWindowToken() != null) {
                address.showDropDown();
            }
        }
    }

    public void updateHistory() {
        adapter.refresh();
    }

    /** Opens what was entered in the address entry. */
    public void onAddress(String text) {
        // The suggestions are closed and focus cleared before opening, so no popup or keyboard
        // stays over the page that loads.
        address.dismissDropDown();
        address.clearFocus();
        tab.open(text.trim());
    }
}
