package com.fenribex.util;

import android.util.Patterns;

public final class WebUtils {

    /** A URL with its scheme, such as http://host/path or about:blank. */
    public static boolean isUrl(String text) {
        return text != null && (text.matches("(?i)^[a-z][a-z0-9+.-]*://\\S+$")
                || text.matches("(?i)^(about|data|javascript|magnet):\\S+$"));
    }

    /** A URL, or a host that a URL can be made of by adding http://. */
    public static boolean isPossibleUrl(String text) {
        return isUrl(text) || (text != null && !text.contains(" ")
                && (Patterns.WEB_URL.matcher(text).matches() || text.matches("(?i)^localhost(:\\d+)?(/\\S*)?$")));
    }
}
