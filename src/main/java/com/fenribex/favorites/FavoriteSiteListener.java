package com.fenribex.favorites;

/** Told when a favorite site is added or removed. */
public interface FavoriteSiteListener {
    void favoriteSitesChanged();

    String getKey();
}
