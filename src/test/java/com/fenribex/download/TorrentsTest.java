/*
 * Robolectric tests of torrent downloads against a BitTorrent peer running in the same process on
 * loopback. Before each test, seed() writes two files of fixed-seed random bytes and builds a
 * torrent of them with 16384-byte pieces. It then starts seeding on PORT and leaves a magnet link
 * and the encoded torrent in fields; stopSeeding() shuts that runtime down after each test. The
 * first two tests add the torrent through the app's own entry points (the new-download dialog, a
 * link processor, a local HTTP server) and check the downloaded bytes, displayed sizes,
 * pause/resume and deletion. The last test checks the static mapping from verified pieces to bytes
 * done per file.
 */
package com.fenribex.download;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.AppTest;
import com.fenribex.link.LinkProcessor;
import com.fenribex.storage.Storage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.BitSet;
import java.util.Random;

import bt.Bt;
import bt.data.file.FileSystemStorage;
import bt.metainfo.MetadataService;
import bt.metainfo.Torrent;
import bt.runtime.BtClient;
import bt.runtime.BtRuntime;
import bt.runtime.BtRuntimeBuilder;
import bt.runtime.Config;
import bt.torrent.maker.TorrentBuilder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TorrentsTest extends AppTest {
    /**
     * Port the seeding runtime accepts peers on; the magnet link carries it so the app can reach
     * the seeder.
     */
    private static final int PORT = 6892;
    /**
     * Filled from fixed seeds so the downloaded copies can be compared byte for byte; 30000 bytes
     * ends inside the second 16384-byte piece, so one piece spans both files.
     */
    private final byte[] a = new byte[30000];
    private final byte[] b = new byte[50000];
    private BtRuntime seeds;
    /**
     * Built in seed() from the torrent id and the seeder's address; file holds the encoded
     * torrent, which the second test serves over HTTP.
     */
    private String magnet;
    private byte[] file;

    /** Seeds a torrent of two files, pack/a.bin and pack/b.bin, on loopback. */
    @Before
    public void seed() throws Exception {
        new Random(2).nextBytes(a);
        new Random(3).nextBytes(b);
        File root = Files.createTempDirectory("seed").toFile();
        File pack = new File(root, "pack");
        pack.mkdirs();
        Files.write(new File(pack, "a.bin").toPath(), a);
        Files.write(new File(pack, "b.bin").toPath(), b);
        // 16384-byte pieces over 80000 bytes give five pieces, the last only partly filled (5 ×
        // 16384 = 81920).
        file = new TorrentBuilder().rootPath(pack.toPath())
                .addFiles(new File(pack, "a.bin").toPath(), new File(pack, "b.bin").toPath()).pieceSize(16384).build();
        Torrent torrent = new MetadataService().fromByteArray(file);
        Config config = new Config();
        config.setAcceptorAddress(InetAddress.getLoopbackAddress());
        config.setAcceptorPort(PORT);
        seeds = new BtRuntimeBuilder(config).disableLocalServiceDiscovery().build();
        BtClient seeder = Bt.client(seeds).storage(new FileSystemStorage(root.toPath())).torrent(() -> torrent).build();
        seeder.startAsync();
        // x.pe gives the app the seeder's loopback address directly as a peer.
        magnet = "magnet:?xt=urn:btih:" + torrent.getTorrentId() + "&x.pe=127.0.0.1:" + PORT;
    }

    @After
    public void stopSeeding() {
        seeds.shutdown();
    }

    /**
     * Lets the main looper run so the list is laid out; getChildAt counts rows on screen, so
     * position is a visible row.
     */
    private View row(int section, int list, int position) {
        activity.showSection(section);
        idle();
        return ((ListView) activity.findViewById(list)).getChildAt(position);
    }

    /** Opens the files section of the torrent from its row. */
    private ListView openFiles(TorrentDownloadItem item) {
        // Clicks the first active download, passing the item's id as the row id, and checks that
        // the files section (section 8) opened before returning its list.
        View row = row(5, R.id.active_downloads_list, 0);
        ((ListView) activity.findViewById(R.id.active_downloads_list)).performItemClick(row, 0, item.getId());
        idle();
        assertEquals(8, activity.getCurrentSection().getSectionNumber());
        return (ListView) activity.findViewById(R.id.torrent_files_list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadsAMagnetLinkAndShowsItsFiles() throws Exception {
        activity.addNewDownload();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(magnet);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DownloadFacade.addDownload("magnet:?xt=urn:btih:" + "ab".repeat(20)); // no peers: it keeps running
        TorrentDownloadItem item = (TorrentDownloadItem) DownloadFacade.getTorrentsArray().valueAt(0);
        // Right after adding, the name is 40 hex digits; it only becomes the torrent's folder
        // name, checked later, once the download has run.
        assertTrue(item.getFileName().matches("[0-9a-f]{40}"));
        ListView files = openFiles(item);
        // Download and list updates happen off the test thread, so this waits for both completion
        // and the two file rows.
        waitFor(() -> item.getState() == DownloadItem.State.COMPLETED && files.getChildCount() == 2);
        idle();
        File pack = new File(Storage.INSTANCE.getBaseDownloadsDir(), "pack");
        assertArrayEquals(a, Files.readAllBytes(new File(pack, "a.bin").toPath()));
        assertArrayEquals(b, Files.readAllBytes(new File(pack, "b.bin").toPath()));
        assertEquals("b.bin", text(files.getChildAt(1), R.id.torrent_file_name));
        // 50000 bytes reads 50.00 kB, so sizes use units of 1000 bytes.
        assertEquals("50.00 kB / 50.00 kB", text(files.getChildAt(1), R.id.torrent_file_info));
        // onProgress redraws the row from the item's per-file progress: 25000 done bytes reads
        // 25.00 kB.
        item.getTorrentFiles()[1].setDone(25000);
        DownloadFacade.onProgress(item);
        idle();
        assertEquals("25.00 kB / 50.00 kB", text(files.getChildAt(1), R.id.torrent_file_info));
        activity.onBackPressed();
        assertEquals(5, activity.getCurrentSection().getSectionNumber());
        View row = row(5, R.id.active_downloads_list, 0);
        assertEquals("pack", text(row, R.id.download_name));
        // The row totals both files: 30000 + 50000 = 80000 bytes, shown as 80.00 kB.
        assertEquals("80.00 kB / 80.00 kB · Completed", text(row, R.id.download_status));

        // Reloads the download list, then checks that the name and per-file progress come back on
        // the restored item.
        DownloadFacade.load();
        ListView restored = openFiles((TorrentDownloadItem) DownloadFacade.getTorrentsArray().valueAt(0));
        assertEquals("pack", ((TextView) activity.findViewById(R.id.torrent_name)).getText().toString());
        assertEquals("50.00 kB / 50.00 kB", text(restored.getChildAt(1), R.id.torrent_file_info));
        // Deleting from the row removes this download and its pack folder, leaving only the
        // peerless magnet at index 0.
        row(5, R.id.active_downloads_list, 0).findViewById(R.id.download_delete).performClick();
        assertEquals(1, DownloadFacade.getTorrentsArray().size());
        assertTrue(!pack.exists());
        // The same magnet added again downloads anew from the still-running seeder and sits at
        // index 1.
        new LinkProcessor(magnet).skipConfirmation().process(activity);
        waitFor(() -> DownloadFacade.getTorrentsArray().valueAt(1).getState() == DownloadItem.State.COMPLETED);
    }

    @Test
    public void readsATorrentFileAndPausesAndResumesFromItsRow() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress() to build the
        // link.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, file.length);
            exchange.getResponseBody().write(file);
            exchange.close();
        });
        server.start();
        new LinkProcessor("http://127.0.0.1:" + server.getAddress().getPort() + "/pack.torrent").skipConfirmation().process(activity);
        TorrentDownloadItem item = (TorrentDownloadItem) DownloadFacade.getTorrentsArray().valueAt(0);
        // The torrent file is fetched and parsed off the test thread; the file list stays null
        // until then.
        waitFor(() -> item.getTorrentFiles() != null);
        server.stop(0);
        assertEquals("pack", item.getFileName());
        assertEquals(50000, item.getTorrentFiles()[1].getSize());
        // One button toggles: the first click pauses, the second resumes.
        row(5, R.id.active_downloads_list, 0).findViewById(R.id.download_pause).performClick();
        assertEquals(DownloadItem.State.PAUSED, item.getState());
        row(5, R.id.active_downloads_list, 0).findViewById(R.id.download_pause).performClick();
        assertEquals(DownloadItem.State.RUNNING, item.getState());
        row(5, R.id.active_downloads_list, 0).findViewById(R.id.download_delete).performClick();
    }

    @Test
    public void countsAPieceForEachFileThatItSpans() {
        // Only piece 1 (bytes 16384 to 32767) is verified: 30000 − 16384 = 13616 of its bytes
        // belong to the first file, 32768 − 30000 = 2768 to the second.
        BitSet verified = new BitSet();
        verified.set(1);
        assertArrayEquals(new long[]{30000 - 16384, 32768 - 30000},
                TorrentDownloadItem.filesDone(new long[]{30000, 50000}, 16384, verified));
        // Bits 0 to 4 cover all five pieces; the last runs to 81920, past the 80000 bytes, yet
        // counts stay at each file's size and the empty third file gets 0.
        verified.set(0, 5);
        assertArrayEquals(new long[]{30000, 50000, 0},
                TorrentDownloadItem.filesDone(new long[]{30000, 50000, 0}, 16384, verified));
    }
}
