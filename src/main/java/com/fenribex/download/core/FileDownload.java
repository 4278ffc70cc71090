/*
 * Downloads one URL over HTTP(S) on a thread of its own, writes it into a file of the download
 * directory and reports each step to DownloadFacade. start() clears the pause flag and runs
 * transfer() on a new thread. pause() only sets that flag, which the read loop checks between
 * blocks. transfer() resumes from the length of an existing file with a Range request and picks a
 * unique name on the first run. It ends in onPaused, onFailed or onCompleted.
 */
package com.fenribex.download.core;

import com.fenribex.download.DownloadFacade;
import com.fenribex.download.DownloadItem;
import com.fenribex.download.DownloadType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A file downloaded over HTTP(S) into the base downloads directory. A resume asks for the rest with
 * a Range request and starts over where the server sends the whole file.
 */
public class FileDownload extends DownloadItem {

    /**
     * Captures the name after filename= or filename*=, skipping an optional UTF-8'' prefix and
     * quotes, up to a quote or semicolon: attachment; filename="report.pdf" gives report.pdf.
     */
    private static final Pattern DISPOSITION_NAME =
            Pattern.compile("filename\\*?=(?:UTF-8'')?\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);

    /**
     * Written by pause() and read by the transfer thread between blocks, hence volatile.
     */
    private volatile boolean pausing;

    public FileDownload(long id, String url, File dir, String fileName) {
        super(id, url, dir);
        // A null name is chosen by transfer() from the server's first answer.
        this.fileName = fileName;
    }

    /** Restores a download from the app's database. */
    public FileDownload(long id, String url, File dir, String fileName, long size, long done,
                        State state, long timeCompleted) {
        this(id, url, dir, fileName);
        this.size = size;
        this.done = done;
        this.state = state;
        this.timeCompleted = timeCompleted;
    }

    @Override
    public DownloadType getType() {
        return DownloadType.FILE;
    }

    @Override
    public String getFileName() {
        // Until transfer() picks a name, a name taken from the URL alone stands in.
        return fileName != null ? fileName : fileNameOf(null, url);
    }

    @Override
    public File getFile() {
        return new File(dir, getFileName());
    }

    /** The name that Content-Disposition gives, else the last part of the URL's path. */
    public static String fileNameOf(String contentDisposition, String url) {
        if (contentDisposition != null) {
            Matcher matcher = DISPOSITION_NAME.matcher(contentDisposition);
            if (matcher.find()) {
                // getName() keeps only the last path part of the decoded name, so "a/b.txt"
                // becomes "b.txt".
                return new File(decode(matcher.group(1).trim())).getName();
            }
        }
        String path = url.replaceFirst("[?#].*$", "").replaceFirst("^[a-zA-Z]+://[^/]*", "");
        String name = decode(path.substring(path.lastIndexOf('/') + 1));
        return name.isEmpty() ? "download" : name;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    @Override
    protected void start() {
        // Cleared before the thread starts, so a download that was paused can run again.
        pausing = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                transfer();
            }
        }, "FileDownload-" + id).start();
    }

    /** The transfer stops at its next block of data. */
    @Override
    protected void pause() {
        pausing = true;
    }

    private void transfer() {
        DownloadFacade.onStarted(this);
        try {
            // Only a named download can have a partial file on disk to resume from.
            long offset = fileName != null && getFile().exists() ? getFile().length() : 0;
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            if (offset > 0) {
                c.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = c.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code);
            }
            // A server that ignores the Range answers 200 with the whole body, so the file is
            // rewritten from byte 0, not appended to.
            boolean append = offset > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                offset = 0;
            }
            if (fileName == null) {
                fileName = uniqueName(fileNameOf(c.getHeaderField("Content-Disposition"), url));
            }
            long length = c.getContentLengthLong();
            // A partial answer's length counts only the rest: with 1000 bytes on disk and 4000
            // sent, size is 5000. An unknown length leaves size at -1.
            size = length < 0 ? -1 : offset + length;
            done = offset;
            // Persists the chosen name and size before any data is written.
            DownloadFacade.save(this);
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(getFile(), append)) {
                byte[] buffer = new byte[16384];
                long tick = System.currentTimeMillis();
                long tickBytes = 0;
                int read;
                while (!pausing && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    tickBytes += read;
                    long now = System.currentTimeMillis();
                    // Speed and progress go out at most every 250 ms: 500000 bytes in 250 ms give
                    // 2000000 bytes per second.
                    if (now - tick >= 250) {
                        speed = tickBytes * 1000 / (now - tick);
                        tick = now;
                        tickBytes = 0;
                        DownloadFacade.onProgress(this);
                    }
                }
            }
            if (pausing) {
                DownloadFacade.onPaused(this);
            } else if (size >= 0 && done < size) {
                // A body shorter than the known size is thrown here and caught below as a failure.
                throw new IOException("Connection closed at " + done + " of " + size);
            } else {
                // With no known length, the bytes read become the size.
                size = done;
                DownloadFacade.onCompleted(this);
            }
        } catch (IOException e) {
            // An IOException that arrives after pause() was called is reported as a pause, not a
            // failure.
            if (pausing) {
                DownloadFacade.onPaused(this);
            } else {
                DownloadFacade.onFailed(this, e);
            }
        } finally {
            // Runs on every exit, so a stopped download shows no speed.
            speed = 0;
        }
    }

    private String uniqueName(String name) {
        String base = name;
        String extension = "";
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            base = name.substring(0, dot);
            extension = name.substring(dot);
        }
        String unique = name;
        // Counts up until a free name is found: with a.txt and a (1).txt present, the result is a
        // (2).txt. A leading dot is not taken as an extension, so .hidden becomes .hidden (1).
        for (int i = 1; new File(dir, unique).exists(); i++) {
            unique = base + " (" + i + ")" + extension;
        }
        return unique;
    }
}
