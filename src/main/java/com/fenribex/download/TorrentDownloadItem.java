package com.fenribex.download;

import com.fenribex.download.core.TorrentFileDownload;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.BitSet;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import bt.Bt;
import bt.TorrentClientBuilder;
import bt.data.Bitfield;
import bt.data.file.FileSystemStorage;
import bt.magnet.MagnetUri;
import bt.magnet.MagnetUriParser;
import bt.metainfo.Torrent;
import bt.metainfo.TorrentFile;
import bt.runtime.BtClient;
import bt.runtime.BtRuntime;
import bt.runtime.BtRuntimeBuilder;
import bt.runtime.Config;
import bt.torrent.TorrentDescriptor;
import bt.torrent.TorrentRegistry;
import bt.torrent.TorrentSessionState;

/**
 * A torrent, from a .torrent URL or a magnet link, downloaded by the BitTorrent library into the
 * base downloads directory. Its files and their progress come from the torrent's metadata and the
 * pieces verified so far.
 */
public class TorrentDownloadItem extends DownloadItem {

    /** The setting of the address that the torrent acceptor binds to (all of them by default). */
    public static final String ACCEPTOR_ADDRESS = "fenribex.torrent.acceptorAddress";

    private BtRuntime runtime;

    private volatile TorrentFileDownload[] torrentFiles;
    private volatile Torrent torrent;
    private volatile BtClient client;
    private long lastDone;
    private long lastTick;

    public TorrentDownloadItem(long id, String url, File dir) {
        super(id, url, dir);
    }

    @Override
    public DownloadType getType() {
        return DownloadType.TORRENT;
    }

    /** The torrent's name: from its metadata, else the magnet link's name, else its info hash. */
    @Override
    public String getFileName() {
        if (fileName != null) {
            return fileName;
        }
        if (url.startsWith("magnet:")) {
            MagnetUri magnet = MagnetUriParser.lenientParser().parse(url);
            return magnet.getDisplayName().orElse(magnet.getTorrentId().toString());
        }
        return new File(url.replaceFirst("[?#].*$", "")).getName();
    }

    /** The files of the torrent, once its metadata is known; else null. */
    public TorrentFileDownload[] getTorrentFiles() {
        return torrentFiles;
    }

    /** The files as the database keeps them, a line each: size, bytes done and path; else null. */
    String getFilesText() {
        TorrentFileDownload[] files = torrentFiles;
        if (files == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (TorrentFileDownload file : files) {
            text.append(file.getSize() + " " + file.getDone() + " " + file.getPath() + "\n");
        }
        return text.toString();
    }

    /** Restores the files from the text that getFilesText gave. */
    void setFiles(String text) {
        if (text == null) {
            return;
        }
        String[] lines = text.split("\n");
        TorrentFileDownload[] files = new TorrentFileDownload[lines.length];
        for (int i = 0; i < lines.length; i++) {
            String[] parts = lines[i].split(" ", 3);
            files[i] = new TorrentFileDownload(parts[2], Long.parseLong(parts[0]));
            files[i].setDone(Long.parseLong(parts[1]));
        }
        torrentFiles = files;
    }

    @Override
    public File getFile() {
        return new File(dir, getFileName());
    }

    private synchronized BtRuntime runtime() throws UnknownHostException {
        if (runtime == null || !runtime.isRunning()) {
            Config config = new Config();
            String address = System.getProperty(ACCEPTOR_ADDRESS);
            if (address != null) {
                config.setAcceptorAddress(InetAddress.getByName(address));
            }
            // The torrent's own, stopping with it: one started again needs new connections.
            runtime = new BtRuntimeBuilder(config).disableLocalServiceDiscovery().build();
        }
        return runtime;
    }

    @Override
    protected void start() {
        DownloadFacade.onStarted(this);
        try {
            TorrentClientBuilder<?> builder = Bt.client(runtime())
                    .storage(new FileSystemStorage(dir.toPath()));
            if (url.startsWith("magnet:")) {
                builder.magnet(url);
            } else {
                builder.torrent(new URL(url));
            }
            builder.afterTorrentFetched(new Consumer<Torrent>() {
                @Override
                public void accept(Torrent fetched) {
                    setTorrent(fetched);
                }
            }).afterDownloaded(new Consumer<Torrent>() {
                @Override
                public void accept(Torrent downloaded) {
                    updateProgress();
                    if (done == size) { // also called when a stop cuts the session short
                        client.stop();
                        DownloadFacade.onCompleted(TorrentDownloadItem.this);
                    }
                }
            });
            client = builder.build();
            client.startAsync(new Consumer<TorrentSessionState>() {
                @Override
                public void accept(TorrentSessionState state) {
                    updateProgress();
                }
            }, 500);
        } catch (Exception e) {
            DownloadFacade.onFailed(this, e);
        }
    }

    void setTorrent(Torrent fetched) {
        List<TorrentFile> files = fetched.getFiles();
        TorrentFileDownload[] downloads = new TorrentFileDownload[files.size()];
        for (int i = 0; i < downloads.length; i++) {
            downloads[i] = new TorrentFileDownload(String.join("/", files.get(i).getPathElements()),
                    files.get(i).getSize());
        }
        torrent = fetched;
        fileName = fetched.getName();
        size = fetched.getSize();
        torrentFiles = downloads;
        DownloadFacade.save(this);
    }

    /** Reads the verified pieces into the files' progress and tells the listeners. */
    void updateProgress() {
        Torrent current = torrent;
        if (current == null || runtime == null) {
            return;
        }
        Optional<TorrentDescriptor> descriptor = runtime.service(TorrentRegistry.class).getDescriptor(current);
        if (!descriptor.isPresent() || descriptor.get().getDataDescriptor() == null) {
            return;
        }
        Bitfield bitfield = descriptor.get().getDataDescriptor().getBitfield();
        BitSet verified = new BitSet();
        for (int i = 0; i < bitfield.getPiecesTotal(); i++) {
            verified.set(i, bitfield.isVerified(i));
        }
        TorrentFileDownload[] files = torrentFiles;
        long[] sizes = new long[files.length];
        for (int i = 0; i < files.length; i++) {
            sizes[i] = files[i].getSize();
        }
        long[] filesDone = filesDone(sizes, current.getChunkSize(), verified);
        long total = 0;
        for (int i = 0; i < files.length; i++) {
            files[i].setDone(filesDone[i]);
            total += filesDone[i];
        }
        long now = System.currentTimeMillis();
        if (lastTick > 0 && now > lastTick) {
            speed = Math.max(0, (total - lastDone) * 1000 / (now - lastTick));
        }
        lastTick = now;
        lastDone = total;
        done = total;
        DownloadFacade.onProgress(this);
    }

    /**
     * The bytes done of each file, from the pieces verified: a piece counts for each file that its
     * bytes fall in, so one that spans two files counts for both.
     */
    public static long[] filesDone(long[] fileSizes, long pieceSize, BitSet verified) {
        long[] done = new long[fileSizes.length];
        long fileStart = 0;
        for (int f = 0; f < fileSizes.length; f++) {
            long fileEnd = fileStart + fileSizes[f];
            for (int piece = (int) (fileStart / pieceSize); fileSizes[f] > 0 && piece * pieceSize < fileEnd; piece++) {
                if (verified.get(piece)) {
                    long start = Math.max(fileStart, piece * pieceSize);
                    long end = Math.min(fileEnd, (piece + 1) * pieceSize);
                    done[f] += end - start;
                }
            }
            fileStart = fileEnd;
        }
        return done;
    }

    @Override
    protected void pause() {
        BtClient current = client;
        if (current != null) {
            current.stop();
        }
        speed = 0;
        DownloadFacade.onPaused(this);
    }
}
