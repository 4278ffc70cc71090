/*
 * Turns on JavaScript and DOM storage on a WebView, then installs anonymous clients. They forward
 * page start, finish, visited-history and redirect events to the controller and store titles and
 * icons in the controller's CurrentUrlHandler under the view's current URL. They also bridge the
 * page's multi-file chooser callback to a single-Uri one and hand each download URL to a
 * LinkProcessor with the main activity.
 */
package com.fenribex.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenribex.MainActivity;
import com.fenribex.link.LinkProcessor;

/**
 * Installs the browser's WebViewClient, WebChromeClient and download listener on a WebView, and
 * hands what the page reports to the tab's controller.
 */
public final class WebClient {

    /** What the tab does with the page's events. */
    public interface BrowserController {
        void pageStarted(String url);

        void pageFinished(String url);

        void updateUrl(String url);

        /** The load of requestedUrl went on to url. */
        void redirected(String requestedUrl, String url);

        CurrentUrlHandler getUrlHandler();

        /** The page asks for a file: start the picker, and answer the callback with its result. */
        void showFileChooser(ValueCallback<Uri> callback, Intent picker);
    }

    public static void initializeWebView(MainWebView webView, final MainActivity mainActivity,
                                         final BrowserController controller) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                controller.pageStarted(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                controller.pageFinished(url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                controller.updateUrl(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Only redirects are reported, as the URL the view shows before the jump and the
                // new target; returning false lets the WebView load every URL itself.
                if (request.isRedirect()) {
                    controller.redirected(view.getUrl(), request.getUrl().toString());
                }
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The key is view.getUrl() at the moment the title arrives, which need not be the
                // URL a load was started with.
                controller.getUrlHandler().setTitle(view.getUrl(), title);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                controller.getUrlHandler().setFavIcon(view.getUrl(), icon);
            }

            @Override
            public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> callback,
                                             FileChooserParams params) {
                // The controller works with one Uri; the wrapper turns it into a one-element
                // array, or passes null when nothing was picked.
                controller.showFileChooser(new ValueCallback<Uri>() {
                    @Override
                    public void onReceiveValue(Uri uri) {
                        callback.onReceiveValue(uri == null ? null : new Uri[]{uri});
                    }
                }, params.createIntent());
                // Returning true tells the WebView the callback will be answered.
                return true;
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // Only the URL goes on; the user agent, disposition, type and length are not
                // passed.
                new LinkProcessor(url).process(mainActivity);
            }
        });
    }
}
