/*
 * A confirmation dialog that removes the favorite site with the given id from FavoriteSitesManager
 * when OK is tapped.
 */
package com.fenribex.view.dialogs;

import android.os.Bundle;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.favorites.FavoriteSitesManager;

/** Asks whether to remove a favorite site, and removes it. */
public class RemoveFavoriteSiteDialog extends RemoveDialog {

    public static RemoveFavoriteSiteDialog newInstance(long id, String title) {
        return withArguments(new RemoveFavoriteSiteDialog(), id, title);
    }

    @Override
    protected int getQuestion() {
        return R.string.remove_favorite_title;
    }

    @Override
    protected void remove(Bundle args) {
        // The id comes from the arguments stored by newInstance.
        FavoriteSitesManager.INSTANCE.removeFavoriteSite(args.getLong("id"));
    }
}
