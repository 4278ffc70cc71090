/*
 * The downloads explorer tab for downloads in the apps and games category.
 */
package com.fenribex.view.fragments;

import com.fenribex.misc.FileCategories;

public class DownloadsExplorerAppsGamesContentFragment extends DownloadsExplorerContentFragment {
    @Override
    protected boolean downloadMatchesCategory(Object download) {
        // The category test itself is done in the parent class's fileDownloadMatchesCategory.
        return fileDownloadMatchesCategory(download, FileCategories.APPS_AND_GAMES);
    }
}
