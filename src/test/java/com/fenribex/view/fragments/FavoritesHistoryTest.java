/*
 * Robolectric tests of the favorites and browsing-history sections and of MonthStartTime. list()
 * shows a section, then measures and lays out its RecyclerView at 480 by 800 pixels so rows exist
 * as children; it is called again after each change to get the rebuilt list. visit() writes
 * history rows straight into the browsing_history table at chosen times, which lets the tests
 * control how visits group and order. Deletions go through a dialog that confirm() answers.
 */
package com.fenribex.view.fragments;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.AppTest;
import com.fenribex.dao.AppDatabase;
import com.fenribex.favorites.FavoriteSitesManager;
import com.fenribex.history.BrowsingHistoryManager;
import com.fenribex.view.adapters.HistoryAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritesHistoryTest extends AppTest {

    private RecyclerView list(int section, int id) {
        activity.showSection(section);
        idle();
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        // Without bounds the RecyclerView binds no rows, so getChildAt would find nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static long daysAgo(int days) {
        return System.currentTimeMillis() - days * 86400000L;
    }

    private static void visit(String url, long time) {
        // The URL doubles as the title, so rows show the URL in their title view.
        AppDatabase.get().execSQL("INSERT INTO browsing_history (url, title, visit_date) VALUES (?, ?, ?)",
                new Object[]{url, url, time});
    }

    private String loaded() {
        return shadowOf((android.webkit.WebView) activity.findViewById(R.id.webPage)).getLastLoadedUrl();
    }

    @Test
    public void listsOpensAndRemovesFavoriteSites() {
        // With no favorites the placeholder is shown.
        assertEquals(View.VISIBLE, list(2, R.id.favorites_list).getRootView().findViewById(R.id.favorites_placeholder).getVisibility());
        assertTrue(FavoriteSitesManager.INSTANCE.addFavoriteSite("http://f.test/", "f.test", "F", null));
        // A second add of the same URL returns false, even with another title.
        assertFalse(FavoriteSitesManager.INSTANCE.addFavoriteSite("http://f.test/", "f.test", "F again", null));
        FavoriteSitesManager.INSTANCE.addFavoriteSite("http://g.test/", "g.test", "G", null);
        RecyclerView list = list(2, R.id.favorites_list);
        assertEquals(View.GONE, activity.findViewById(R.id.favorites_placeholder).getVisibility());
        assertEquals("F", text(list.getChildAt(0), R.id.favorite_title));

        // Deleting asks first; the list is fetched again after confirming to see the removal.
        list.getChildAt(1).findViewById(R.id.f_delete).performClick();
        idle();
        confirm();
        list = list(2, R.id.favorites_list);
        assertEquals(1, list.getAdapter().getItemCount());
        // A favorite opens in a new tab, hence two tabs.
        list.getChildAt(0).performClick();
        assertEquals("http://f.test/", loaded());
        assertEquals(2, activity.getBrowserTabsCount());
    }

    @Test
    public void listsHistoryByMonthAndDayLoadsOlderMonthsAndRemovesVisits() {
        assertEquals(View.VISIBLE, list(11, R.id.history_list).getRootView().findViewById(R.id.history_placeholder).getVisibility());
        // One visit three months back and two now, a second apart, span two months.
        Calendar threeMonthsAgo = Calendar.getInstance();
        threeMonthsAgo.add(Calendar.MONTH, -3);
        visit("http://old.test/", threeMonthsAgo.getTimeInMillis());
        visit("http://a.test/", System.currentTimeMillis() - 1000);
        visit("http://b.test/", System.currentTimeMillis());
        activity.showSection(1);
        // Switching away and back and calling refresh() reloads the visits just inserted.
        HistoryFragment history = (HistoryFragment) activity.showSection(11);
        history.refresh();
        RecyclerView list = list(11, R.id.history_list);
        HistoryAdapter adapter = (HistoryAdapter) list.getAdapter();
        // Item 0 is a String header and the visits follow, newest first; five items for three
        // visits means two items are not visits.
        assertTrue(adapter.getItem(0) instanceof String);
        assertEquals("http://b.test/", text(list.getChildAt(1), R.id.history_title));
        assertEquals(5, adapter.getItemCount());
        assertEquals("http://old.test/", text(list.getChildAt(4), R.id.history_title));

        list.getChildAt(2).findViewById(R.id.h_delete).performClick();
        idle();
        // A visit a second ahead sorts newest, so it appears at row 1 once the list is rebuilt,
        // while the delete confirmation is still open.
        visit("http://new.test/", System.currentTimeMillis() + 1000);
        activity.showSection(1);
        list = list(11, R.id.history_list);
        assertEquals("http://new.test/", text(list.getChildAt(1), R.id.history_title));
        confirm();
        assertEquals(4, BrowsingHistoryManager.INSTANCE.getBrowsingHistoryCount());

        list.getChildAt(3).findViewById(R.id.h_delete).performClick();
        idle();
        confirm();
        assertEquals(3, BrowsingHistoryManager.INSTANCE.getBrowsingHistoryCount());
        // The old month's visit is still listed at row 4 after the removals.
        assertEquals("http://old.test/", text(list(11, R.id.history_list).getChildAt(4), R.id.history_title));
        list(11, R.id.history_list).getChildAt(1).performClick();
        assertEquals("http://new.test/", loaded());
    }

    @Test
    public void stepsMonthsAcrossTheYearAndLooksUpWithinTheirBounds() {
        // A new MonthStartTime points at day 1, hour 0 of the current month.
        MonthStartTime month = new MonthStartTime();
        Calendar start = Calendar.getInstance();
        start.setTime(month.getDate());
        assertEquals(1, start.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, start.get(Calendar.HOUR_OF_DAY));
        // Twelve steps back cross the year boundary and land exactly one year earlier.
        for (int i = 0; i < 12; i++) {
            month.previousMonth();
        }
        start.add(Calendar.YEAR, -1);
        assertEquals(start.getTime(), month.getDate());
        // copy() keeps nextMonth() from moving the original.
        Date next = month.copy().nextMonth().getDate();
        assertEquals(start.getTime(), month.getDate());
        visit("http://first.test/", month.getDate().getTime());
        visit("http://next.test/", next.getTime());
        // The lookup covers start up to but not including next: visits at start and at next − 1 ms
        // match, the one at next does not, and the latest comes first.
        visit("http://last.test/", next.getTime() - 1);
        assertEquals(2, BrowsingHistoryManager.INSTANCE.getLastBrowsingHistory(month.getDate(), next).size());
        assertEquals("http://last.test/", BrowsingHistoryManager.INSTANCE.getLastBrowsingHistory(month.getDate(), next).get(0).getUrl());
    }
}
