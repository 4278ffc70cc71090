/*
 * The downloads explorer tab for downloads that fall in the other category.
 */
package com.fenribex.view.fragments;

import com.fenribex.misc.FileCategories;

public class DownloadsExplorerOtherContentFragment extends DownloadsExplorerContentFragment {
    @Override
    protected boolean downloadMatchesCategory(Object download) {
        // Uses the parent's fileDownloadMatchesCategory with the other category.
        return fileDownloadMatchesCategory(download, FileCategories.OTHER);
    }
}
