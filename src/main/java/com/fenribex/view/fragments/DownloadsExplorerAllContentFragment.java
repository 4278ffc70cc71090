/*
 * The downloads explorer tab that shows every download that is a FileDownload.
 */
package com.fenribex.view.fragments;

import com.fenribex.download.core.FileDownload;

public class DownloadsExplorerAllContentFragment extends DownloadsExplorerContentFragment {
    @Override
    protected boolean downloadMatchesCategory(Object download) {
        // No category check is made here, unlike the other explorer tabs.
        return download instanceof FileDownload;
    }
}
