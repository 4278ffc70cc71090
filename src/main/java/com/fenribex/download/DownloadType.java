/*
 * The two kinds of download: a file over HTTP or a torrent.
 */
package com.fenribex.download;

public enum DownloadType {
    FILE, TORRENT
}
