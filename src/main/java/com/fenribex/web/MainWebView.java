package com.fenribex.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Pair;
import android.webkit.WebView;

import com.fenribex.download.core.WebHistory;
import com.fenribex.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The browser's WebView. It takes a picture of its page for the visited site that is due one; the
 * screenshot runner collects the pictures with getPairs().
 */
public class MainWebView extends WebView {

    private WebHistory screenShotHistory;
    private final List<Pair<WebHistory, Bitmap>> pairs = new ArrayList<>();

    public MainWebView(Context context) {
        super(context);
    }

    public MainWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes a picture for this visited site, or with null for the last one given, once the page
     * has had a second to draw.
     */
    public void readyForScreenShot(WebHistory history) {
        if (history != null) {
            screenShotHistory = history;
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                WebHistory due = screenShotHistory;
                if (due == null || getWidth() <= 0 || getHeight() <= 0) {
                    return;
                }
                Bitmap bitmap = BitmapUtils.loadBitmapFromView(MainWebView.this, getWidth() / 2, getHeight() / 2);
                synchronized (pairs) {
                    pairs.add(new Pair<>(due, bitmap));
                }
            }
        }, 1000);
    }

    /** Hands over the pictures taken since the last call. */
    public List<Pair<WebHistory, Bitmap>> getPairs() {
        synchronized (pairs) {
            List<Pair<WebHistory, Bitmap>> taken = new ArrayList<>(pairs);
            pairs.clear();
            return taken;
        }
    }
}
