/*
 * Robolectric tests of the tab list shown by section 9: browser tabs are opened, titled and given
 * icons through the activity and their fragments, then the list rows are read and clicked to check
 * titles, icons, screenshots, the current-tab marker, switching, closing and adding. Both tests
 * drive the activity from AppTest, and each call to row reopens section 9, so every lookup sees a
 * freshly bound list.
 */
package com.fenribex.view.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.AppTest;
import com.fenribex.MainActivity;
import com.fenribex.common.view.sections.TopAppSectionManager;
import com.fenribex.common.view.sections.browser.BrowserTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TabsFragmentTest extends AppTest {

    /**
     * The row for tab position is list child position + 1, so row(0) is the first tab.
     */
    private View row(int position) {
        activity.showSection(9);
        idle();
        return ((ListView) activity.findViewById(R.id.tabs_list)).getChildAt(position + 1);
    }

    private String loaded() {
        // Reads the shadow of the webPage WebView, so the result is whichever URL that view loaded
        // last.
        return shadowOf((android.webkit.WebView) activity.findViewById(R.id.webPage)).getLastLoadedUrl();
    }

    @Test
    public void listsSwitchesAndClosesTabs() {
        BrowserFragment first = (BrowserFragment) activity.getCurrentBrowserTab();
        first.open("http://one.test/");
        shadowOf(first.webView).getWebChromeClient().onReceivedTitle(first.webView, "One");
        first.urlHandler.setFavIcon("http://one.test/", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        // Giving the WebView a 320x400 size lets its row show a bitmap screenshot; the second tab
        // stays unsized and shows a GradientDrawable once it is alone.
        first.webView.setRight(320);
        first.webView.setBottom(400);
        // The new tab becomes current, so only row 1 shows the tab_current marker.
        activity.addNewBrowserTab("http://two.test/", true);

        View row = row(0);
        assertEquals("One", ((TextView) row.findViewById(R.id.tab_title)).getText().toString());
        assertSame(first.getCustomIcon(), ((android.graphics.drawable.BitmapDrawable) ((ImageView) row.findViewById(R.id.tab_icon)).getDrawable()).getBitmap());
        assertSame(android.graphics.drawable.BitmapDrawable.class, ((ImageView) row.findViewById(R.id.tab_screenshot)).getDrawable().getClass());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.tab_current).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.tab_current).getVisibility());

        row(0).performClick();
        assertEquals(1, activity.getCurrentSection().getSectionNumber());
        assertSame(first, activity.getCurrentBrowserTab());
        // Switching back to the first tab loads its URL again.
        assertEquals("http://one.test/", loaded());
        row(0).findViewById(R.id.tab_close).performClick();
        assertEquals(1, activity.getBrowserTabsCount());
        assertSame(GradientDrawable.class, ((ImageView) row(0).findViewById(R.id.tab_screenshot)).getDrawable().getClass());
        assertEquals("http://two.test/", shadowOf(((BrowserFragment) activity.getCurrentBrowserTab()).webView).getLastLoadedUrl());
        // Closing the only remaining tab leaves the count at 1.
        row(0).findViewById(R.id.tab_close).performClick();
        assertEquals(1, activity.getBrowserTabsCount());
    }

    @Test
    public void addsTabsUpToTheLimitAndOpensUrlsInNewOrCurrentTabs() {
        // The first tab already exists, so the loop adds MAX_BROWSER_TABS - 1 more, and each new
        // tab's number equals the loop count.
        for (int tabs = 1; tabs < MainActivity.MAX_BROWSER_TABS; tabs++) {
            activity.showSection(9);
            idle();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
            activity.findViewById(R.id.fab).performClick();
            assertEquals(1, activity.getCurrentSection().getSectionNumber());
            assertEquals(tabs, activity.getCurrentBrowserTab().getTabNumber());
        }
        activity.showSection(9);
        assertEquals(View.GONE, activity.findViewById(R.id.fab).getVisibility());

        // With every slot full, the URL loads into the current tab and the count stays the same.
        TopAppSectionManager.openUrlInNewOrCurrentTab(activity, "http://full.test/");
        assertEquals(MainActivity.MAX_BROWSER_TABS, activity.getBrowserTabsCount());
        assertEquals("http://full.test/", loaded());
        row(0).findViewById(R.id.tab_close).performClick();
        // After one tab is closed, the URL gets a new tab appended last, and that tab becomes
        // current.
        TopAppSectionManager.openUrlInNewOrCurrentTab(activity, "http://new.test/");
        assertEquals(MainActivity.MAX_BROWSER_TABS, activity.getBrowserTabsCount());
        BrowserTab last = activity.getBrowserTabs().get(MainActivity.MAX_BROWSER_TABS - 1);
        assertSame(last, activity.getCurrentBrowserTab());
        assertEquals("http://new.test/", loaded());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // A landscape change keeps the same activity instance and the loaded URL.
        assertSame(activity, controller.get());
        assertEquals("http://new.test/", loaded());
        activity.showSection(9);
        activity = controller.recreate().get();
        // After the activity is recreated on section 9, back returns to section 1.
        activity.onBackPressed();
        assertEquals(1, activity.getCurrentSection().getSectionNumber());
    }
}
