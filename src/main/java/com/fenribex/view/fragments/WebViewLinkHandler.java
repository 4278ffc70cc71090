/*
 * Handles the link message that BrowserFragment requests from the web view for a context-menu
 * action. It holds the fragment only weakly, so a queued message does not keep a closed fragment
 * alive, and drops messages once the fragment is gone or hidden. The "url" value takes priority
 * over "src", and arg1 picks save, copy, open or open in a new tab.
 */
package com.fenribex.view.fragments;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.IDM.InternetDownloadManager.R;

import java.lang.ref.WeakReference;

class WebViewLinkHandler extends Handler {

    private final WeakReference<BrowserFragment> fragmentRef;

    public WebViewLinkHandler(BrowserFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(Message message) {
        BrowserFragment fragment = fragmentRef.get();
        if(fragment == null)
            return;
        switch(message.what) {
        default:
            break;

        // What 100 matches the what code set in BrowserFragment.onContextItemSelected.
        case 100: 
            if(!fragment.isVisible())
                break;
            String url = message.getData().getString("url");
            String title = message.getData().getString("title");
            String src = message.getData().getString("src");
            // For an image link, the link target wins over the image source.
            if(!TextUtils.isEmpty(url))
                src = url;
            if(TextUtils.isEmpty(src))
                break;
            switch(message.arg1) {
            case R.id.cm_save_link: 
                fragment.saveLink(src);
                break;

            case R.id.cm_copy_link: 
                fragment.copyToCB(fragment.getContext(), title, src, true);
                break;

            case R.id.cm_open_link: 
                fragment.openLink(src, false);
                break;

            case R.id.cm_open_link_in_new_tab: 
                fragment.openLink(src, true);
                break;
            }
            break;
        }
    }
}
