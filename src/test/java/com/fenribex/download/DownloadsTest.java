/*
 * Robolectric tests of downloads end to end against a local HttpServer. They add downloads through
 * DownloadFacade or the add dialog, wait on each DownloadItem's state while the main looper runs,
 * and check files, rows of the active list, the explorer's category pages, persistence across
 * reloads and the rating dialog. Words in the request path choose the server's behaviour, and a
 * semaphore lets a test hold a "slow" response at its midpoint.
 */
package com.fenribex.download;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.AppTest;
import com.fenribex.misc.FileCategories;
import com.fenribex.util.FileUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Semaphore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest extends AppTest {
    /**
     * Filled once from a Random seeded with 1, so every run serves the same 200000 bytes, which a
     * row shows as 200 kB.
     */
    static final byte[] DATA = new byte[200000];
    private HttpServer server;
    /**
     * Starts with no permits, so a slow response waits at its midpoint until a test releases one.
     */
    private final Semaphore gate = new Semaphore(0);
    /**
     * Each request appends its Range header, or "null", and a semicolon, in arrival order.
     */
    private String ranges = "";

    static {
        new Random(1).nextBytes(DATA);
    }

    /** Serves DATA: "slow" stops at half until the gate opens; only "ranged" answers a Range. */
    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges += range + ";";
            // The offset is the header's digits run together: "bytes=100000-" gives 100000. A path
            // without "ranged" ignores the header and starts at 0, so the client gets a full 200
            // response.
            int from = range != null && path.contains("ranged") ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
            // A length of -1 sends the 404 with no body.
            if (path.contains("missing")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().add("Content-Disposition", path.contains("named") ? "attachment; filename=\"report.pdf\"" : "inline");
            exchange.sendResponseHeaders(from > 0 ? 206 : 200, DATA.length - from);
            // The response promises the full length, sends 10 bytes and throws, so the client sees
            // the connection cut short.
            if (path.contains("broken")) {
                exchange.getResponseBody().write(DATA, 0, 10);
                exchange.getResponseBody().flush();
                throw new java.io.IOException("Cut off");
            }
            try (OutputStream out = exchange.getResponseBody()) {
                // On a first request the slow path writes the first 100000 bytes, moves from to
                // that half and blocks on the gate; after a release the rest follows on the same
                // response.
                if (path.contains("slow") && from == 0) {
                    out.write(DATA, 0, from = DATA.length / 2);
                    out.flush();
                    gate.acquire();
                }
                out.write(DATA, from, DATA.length - from);
            } catch (Exception e) {
                exchange.close();
            }
        });
        // A cached pool keeps a response blocked at the gate from holding up other requests.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    @After
    public void stopServer() {
        // Releasing permits lets any response still held at the gate finish before the server
        // stops.
        gate.release(10);
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    /**
     * Opens section 4, which holds the active downloads list, runs the looper, and returns the
     * list's child at that position.
     */
    private View row(int position) {
        activity.showSection(4);
        idle();
        return ((ListView) activity.findViewById(R.id.active_downloads_list)).getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void waitForState(DownloadItem item, DownloadItem.State state) throws Exception {
        waitFor(() -> item.getState() == state);
    }

    private DownloadItem add(String path) throws Exception {
        DownloadItem item = DownloadFacade.addDownload(url(path));
        waitForState(item, DownloadItem.State.COMPLETED);
        return item;
    }

    @Test
    public void addsFromTheDialogNamesTheFileAndShowsItsRow() throws Exception {
        row(0);
        activity.findViewById(R.id.fab).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(url("named?x=1"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        DownloadItem item = DownloadFacade.getFilesArray().valueAt(0);
        waitForState(item, DownloadItem.State.COMPLETED);
        assertEquals("report.pdf", item.getFileName());
        assertArrayEquals(DATA, Files.readAllBytes(item.getFile().toPath()));
        View row = row(0);
        assertEquals("report.pdf", text(row, R.id.download_name));
        assertEquals("200 kB / 200 kB · Completed", text(row, R.id.download_status));
        // With no name in Content-Disposition the name comes from the URL's last segment without
        // the query; a second file of the same name gets " (1)" before the extension.
        assertEquals("song.mp3", add("music/song.mp3?x=1").getFileName());
        assertEquals("song (1).mp3", add("music/song.mp3").getFileName());
    }

    @Test
    public void pausesAndResumesWithARangeOrFromTheStart() throws Exception {
        int position = 0;
        // The ranged path resumes with a Range and a 206; the plain one has its Range ignored and
        // starts again from byte 0.
        for (String path : new String[]{"slow/ranged.bin", "slow/plain.bin"}) {
            gate.drainPermits();
            DownloadItem item = DownloadFacade.addDownload(url(path));
            // Done stops at exactly 100000 bytes while the server waits at the gate.
            waitFor(() -> item.getDone() == DATA.length / 2);
            assertTrue(text(row(position), R.id.download_status).endsWith("Downloading"));
            row(position).findViewById(R.id.download_pause).performClick();
            gate.release();
            waitForState(item, DownloadItem.State.PAUSED);
            assertTrue(text(row(position), R.id.download_status).endsWith("Paused"));
            row(position++).findViewById(R.id.download_pause).performClick();
            // Needed for the plain path, whose resume starts at 0 and so blocks at the gate again.
            gate.release();
            waitForState(item, DownloadItem.State.COMPLETED);
            assertArrayEquals(DATA, Files.readAllBytes(item.getFile().toPath()));
        }
        // Each path makes one request with no Range and then a resume that asks for bytes=N-, in
        // that order.
        assertTrue(ranges, ranges.matches("null;bytes=\\d+-;null;bytes=\\d+-;"));
    }

    @Test
    public void failsOnAnHttpErrorOrABrokenConnectionAndDeletesFromARow() throws Exception {
        DownloadItem missing = DownloadFacade.addDownload(url("missing/done.txt"));
        DownloadItem broken = DownloadFacade.addDownload(url("broken"));
        waitForState(missing, DownloadItem.State.FAILED);
        waitForState(broken, DownloadItem.State.FAILED);
        assertTrue(text(row(1), R.id.download_status).endsWith("Failed"));
        DownloadItem done = add("done.txt");
        // Once row 0 is gone the completed download sits at row 1; only its deletion removes the
        // file, and one of three rows is left.
        row(0).findViewById(R.id.download_delete).performClick();
        idle();
        assertTrue(done.getFile().exists());
        row(1).findViewById(R.id.download_delete).performClick();
        idle();
        assertFalse(done.getFile().exists());
        assertEquals(1, ((ListView) activity.findViewById(R.id.active_downloads_list)).getChildCount());
    }

    /**
     * Switches the explorer pager to a tab, runs the looper so the page is made, and returns that
     * page fragment's RecyclerView.
     */
    private RecyclerView page(int tab) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.download_explorer_pager);
        pager.setCurrentItem(tab);
        idle();
        return (RecyclerView) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(tab)
                .getView().findViewById(R.id.download_explorer_content_list);
    }

    @Test
    public void exploresFinishedDownloadsByCategoryNewestFirst() throws Exception {
        assertEquals(FileCategories.MUSIC, FileCategories.getCategory(FileUtils.getExtension("A.MP3")));
        add("b.mp3");
        add("d.txt");
        activity.showSection(3);
        idle();
        assertEquals(5, ((ViewPager) activity.findViewById(R.id.download_explorer_pager)).getAdapter().getCount());
        RecyclerView all = page(0);
        assertEquals(2, all.getAdapter().getItemCount());
        // Newest first: d.txt, added after b.mp3, heads the list.
        assertEquals("d.txt", text(all.getChildAt(0), R.id.explorer_item_name));
        assertEquals(View.VISIBLE, ((View) page(1).getParent()).findViewById(R.id.download_explorer_content_placeholder).getVisibility());
        assertEquals(1, page(2).getAdapter().getItemCount());
        add("c.mp4");
        assertEquals(1, page(3).getAdapter().getItemCount());
        assertEquals("d.txt", text(page(4).getChildAt(0), R.id.explorer_item_name));
        page(0).getChildAt(0).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getData().getPath().endsWith("/c.mp4"));
        // The new activity comes from the controller after a recreate; the count of 4 is the three
        // earlier files plus e.txt.
        controller.recreate();
        activity = controller.get();
        add("e.txt");
        assertEquals(4, page(0).getAdapter().getItemCount());
        // Leaving for section 1 before a recreate and then coming back to section 3 must show the
        // explorer's first page again.
        activity.showSection(1);
        controller.recreate();
        activity = controller.get();
        activity.showSection(3);
        assertTrue(page(0).isShown());
    }

    @Test
    public void keepsTheDownloadsAcrossRestartsAndAsksOnceForARating() throws Exception {
        add("one.txt");
        add("two.txt");
        DownloadItem slow = DownloadFacade.addDownload(url("slow/three.txt"));
        waitFor(() -> slow.getDone() > 0);
        // Reloading the stored list turns the running download into a paused one.
        DownloadFacade.load();
        assertEquals(DownloadItem.State.PAUSED, DownloadFacade.getFilesArray().valueAt(2).getState());
        assertEquals("two.txt", text(row(1), R.id.download_name));
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        // The fourth completed download, then a visit to the downloads section, brings the rating
        // dialog, whose positive button opens the app's store page.
        add("four.txt");
        activity.showSection(1);
        row(0);
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.IDM.InternetDownloadManager",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Opening the section again shows no new dialog: the latest one is still the dismissed
        // one.
        activity.showSection(1);
        row(0);
        assertTrue(ShadowDialog.getLatestDialog() == rate && !rate.isShowing());
    }
}
