/*
 * Maps a file extension to one of four tab constants by exact, case-sensitive lookup in three
 * disjoint lists; anything unlisted is OTHER.
 */
package com.fenribex.misc;

import java.util.Arrays;
import java.util.List;

/**
 * The categories of the downloads explorer's tabs, by a file's extension.
 */
public final class FileCategories {
    public static final int OTHER = 0;
    public static final int APPS_AND_GAMES = 1;
    public static final int MUSIC = 2;
    public static final int MOVIES = 3;

    private static final List<String> APPS = Arrays.asList("apk", "xapk", "obb");
    private static final List<String> AUDIO = Arrays.asList("mp3", "ogg", "wav", "flac", "m4a", "aac", "wma", "opus");
    private static final List<String> VIDEO = Arrays.asList("mp4", "mkv", "avi", "mov", "wmv", "flv", "webm", "3gp", "m4v", "mpg", "mpeg");

    /**
     * Expects a lower-case extension without the dot, as FileUtils.getExtension gives: "mkv" is
     * MOVIES, but "MKV" or null falls through to OTHER.
     */
    public static int getCategory(String extension) {
        if (APPS.contains(extension)) {
            return APPS_AND_GAMES;
        } else if (AUDIO.contains(extension)) {
            return MUSIC;
        } else if (VIDEO.contains(extension)) {
            return MOVIES;
        }
        return OTHER;
    }
}
