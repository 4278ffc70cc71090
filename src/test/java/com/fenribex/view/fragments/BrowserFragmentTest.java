/*
 * Robolectric tests of a browser tab. Robolectric's WebView loads nothing, so the tests play page
 * events by calling the WebViewClient, WebChromeClient and download listener the tab registered.
 * They read back the last URL loaded through ShadowWebView. findTab() picks up the current tab,
 * its toolbar, WebView, shadow and client before each test. The tests then check toolbar state,
 * visit history and page pictures, favorites, the link context menu, voice input, file inputs and
 * download prompts.
 */
package com.fenribex.view.fragments;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.IDM.InternetDownloadManager.R;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.fenribex.AppTest;
import com.fenribex.download.DownloadFacade;
import com.fenribex.download.core.WebHistory;
import com.fenribex.history.BrowsingHistoryManager;
import com.fenribex.history.WebHistoryManager;
import com.fenribex.view.toolbar.BrowserToolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserFragmentTest extends AppTest {
    private BrowserFragment tab;
    private BrowserToolbar toolbar;
    private WebView webView;
    private ShadowWebView shadow;
    private WebViewClient client;

    @Before
    public void findTab() {
        // The tab's own WebView and the client it set are kept so tests can call the client's
        // callbacks directly.
        tab = (BrowserFragment) activity.getCurrentBrowserTab();
        toolbar = (BrowserToolbar) tab.getToolbar();
        webView = tab.webView;
        shadow = shadowOf(webView);
        client = shadow.getWebViewClient();
    }

    private View bar(int id) {
        return toolbar.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) bar(id)).getText().toString();
    }

    @Test
    public void opensAnAddressAndDrivesTheToolbar() {
        View voice = bar(R.id.toolbar_voice);
        // The voice button must have a positive width and end within the toolbar's width.
        assertTrue(voice.getLeft() < voice.getRight() && voice.getRight() <= toolbar.getWidth());
        toolbar.onAddress("cheap flights");
        assertEquals("https://www.google.com/search?ie=UTF-8&oe=UTF-8&q=cheap%20flights", shadow.getLastLoadedUrl());
        toolbar.onAddress("example.com");
        assertEquals("http://example.com", shadow.getLastLoadedUrl());
        toolbar.onAddress("https://example.org/a");
        assertEquals("https://example.org/a", shadow.getLastLoadedUrl());
        // Progress shows as soon as a load is asked for, before any page event arrives.
        assertEquals(View.VISIBLE, bar(R.id.toolbar_progress).getVisibility());

        // A page start puts the URL in the address field and turns the reload button into Stop;
        // the finish turns it back and hides the progress.
        client.onPageStarted(webView, "https://example.org/a", null);
        assertEquals("https://example.org/a", text(R.id.toolbar_address));
        assertEquals("Stop", text(R.id.toolbar_reload));
        client.onPageFinished(webView, "https://example.org/a");
        assertEquals("Reload", text(R.id.toolbar_reload));
        assertEquals(View.GONE, bar(R.id.toolbar_progress).getVisibility());
        // After one page, back is enabled and forward stays disabled since nothing lies ahead.
        assertTrue(bar(R.id.toolbar_reload).isEnabled() && bar(R.id.toolbar_back).isEnabled());
        assertFalse(bar(R.id.toolbar_forward).isEnabled());

        // Going back from the only page shows the recent sites list with no progress, and
        // tab.back() then reports false.
        bar(R.id.toolbar_back).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recent_sites_list).getVisibility());
        assertEquals(View.GONE, bar(R.id.toolbar_progress).getVisibility());
        assertFalse(tab.back());
    }

    @Test
    public void savesVisitsRedirectsAndPagePictures() throws Exception {
        toolbar.onAddress("http://a.test/");
        // Robolectric's WebView has no engine to give it a frame: give it one.
        webView.setRight(320);
        webView.setBottom(400);
        // A dynamic proxy implements WebResourceRequest: getUrl returns the second address and
        // every other call answers true, so the request reports itself as a redirect.
        WebResourceRequest redirect = (WebResourceRequest) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse("http://b.test/") : true);
        // Returning false lets the WebView load the redirect itself, while the tab maps the
        // redirect target to the address first asked for.
        assertFalse(client.shouldOverrideUrlLoading(webView, redirect));
        assertEquals("http://a.test/", tab.requestedUrls.get("http://b.test/"));
        // Two starts of the same URL count as two visits to one recent site and as two
        // browsing-history entries.
        client.onPageStarted(webView, "http://b.test/", null);
        client.onPageStarted(webView, "http://b.test/", null);
        idle();
        WebHistory site = WebHistoryManager.INSTANCE.getRecentSites().get(0);
        assertEquals(2, site.getVisits());
        assertEquals(2, BrowsingHistoryManager.INSTANCE.getBrowsingHistoryCount());
        AutoCompleteTextView address = (AutoCompleteTextView) bar(R.id.toolbar_address);
        // Typing part of a visited host offers the visited URL as the first suggestion once idle()
        // lets the filter run.
        address.setText("b.te");
        idle();
        assertEquals("http://b.test/", address.getAdapter().getItem(0));

        // The page picture is saved in the background; the recent site gets its path only once the
        // picture is written.
        waitFor(() -> WebHistoryManager.INSTANCE.getRecentSites().get(0).getScreenShotPath() != null);
        // Two steps back reach the recent sites list, whose row 1 is the visited site with its
        // saved picture loaded as a bitmap.
        tab.back();
        tab.back();
        idle();
        View row = ((ListView) activity.findViewById(R.id.recent_sites_list)).getChildAt(1);
        assertEquals("http://b.test/", ((TextView) row.findViewById(R.id.recent_site_url)).getText().toString());
        assertTrue(((android.widget.ImageView) row.findViewById(R.id.recent_site_picture)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        // Clicking a recent site loads its URL in this tab.
        row.performClick();
        assertEquals("http://b.test/", shadow.getLastLoadedUrl());
    }

    @Test
    public void showsTheTitleAndIconAndAddsTheSiteToTheFavoritesOnce() {
        toolbar.onAddress("http://t.test/");
        client.onPageStarted(webView, "http://t.test/", null);
        Bitmap icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The page's title and icon become the tab's custom title and icon, with the icon kept as
        // the same object.
        shadow.getWebChromeClient().onReceivedTitle(webView, "The page");
        shadow.getWebChromeClient().onReceivedIcon(webView, icon);
        assertEquals("The page", tab.getCustomTitle());
        assertSame(icon, tab.getCustomIcon());
        assertTrue(bar(R.id.toolbar_favorite).isEnabled());
        // The favorite button adds the page once; a second click finds it already saved and only
        // says so.
        bar(R.id.toolbar_favorite).performClick();
        assertEquals("Added to the favorites", ShadowToast.getTextOfLatestToast());
        bar(R.id.toolbar_favorite).performClick();
        assertEquals("Already in the favorites", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sends a message with what set to 100 and arg1 set to the menu item id to a new
     * WebViewLinkHandler for the tab, with the link's url and image src in its bundle; idle() runs
     * it before returning.
     */
    private void link(int item, String url, String src) {
        Message message = new WebViewLinkHandler(tab).obtainMessage(100, item, 0);
        Bundle data = new Bundle();
        data.putString("url", url);
        data.putString("src", src);
        message.setData(data);
        message.sendToTarget();
        idle();
    }

    @Test
    public void offersTheLinkMenuAndDoesEachOfItsItems() {
        toolbar.onAddress("http://page.test/");
        // An image inside a link yields a menu of four items, with open-in-new-tab enabled.
        shadow.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, "http://page.test/x"));
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        tab.onCreateContextMenu(menu, webView, null);
        assertEquals(4, menu.size());
        assertTrue(menu.findItem(R.id.cm_open_link_in_new_tab).isEnabled());

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // With no link URL, copy takes the image source; when both are given, the link URL wins.
        link(R.id.cm_copy_link, null, "http://img.test/i.png");
        assertEquals("http://img.test/i.png", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to the clipboard", ShadowToast.getTextOfLatestToast());
        link(R.id.cm_copy_link, "http://link.test/", "http://img.test/i.png");
        assertEquals("http://link.test/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Empty url and src save nothing: after both save calls, the file download count is 1.
        link(R.id.cm_save_link, "", "");
        link(R.id.cm_save_link, "http://127.0.0.1:9/f.zip", null);
        assertEquals(1, DownloadFacade.getFilesArray().size());
        link(R.id.cm_open_link, "http://open.test/", null);
        assertEquals("http://open.test/", shadow.getLastLoadedUrl());
        // Open-in-new-tab adds a second tab and loads the link there; findViewById now finds that
        // tab's WebView.
        link(R.id.cm_open_link_in_new_tab, "http://new.test/", null);
        assertEquals(2, activity.getBrowserTabsCount());
        assertEquals("http://new.test/", shadowOf((WebView) activity.findViewById(R.id.webPage)).getLastLoadedUrl());
    }

    @Test
    public void opensTheRecognizedTextOfVoiceInput() {
        bar(R.id.toolbar_voice).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("spoken.test", "other"))));
        assertEquals("http://spoken.test", shadow.getLastLoadedUrl());
    }

    @Test
    public void answersThePagesFileInputWithThePickedFileOrNull() {
        // Collects, in order, each answer the tab passes to the page's file input callback.
        final ArrayList<Uri[]> answers = new ArrayList<>();
        ValueCallback<Uri[]> callback = answers::add;
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return null; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
        };
        Uri picked = Uri.parse("content://files/1");
        // The chooser is shown twice: an OK result answers with the picked URI in a one-element
        // array, and a cancelled one answers null even though the result intent carries the same
        // data.
        for (int result : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            assertTrue(shadow.getWebChromeClient().onShowFileChooser(webView, callback, params));
            Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(request, result, new Intent().setData(picked));
        }
        assertEquals(picked, answers.get(0)[0]);
        assertNull(answers.get(1));
    }

    @Test
    public void asksBeforeSavingADownloadThatThePageStarts() {
        // A download started by the page is not added until its dialog is confirmed; confirming
        // adds a file download for the page's URL.
        shadow.getDownloadListener().onDownloadStart("http://127.0.0.1:9/page.pdf", "", "", "application/pdf", 10);
        assertEquals(0, DownloadFacade.getFilesArray().size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("http://127.0.0.1:9/page.pdf", DownloadFacade.getFilesArray().valueAt(0).getUrl());
    }
}
