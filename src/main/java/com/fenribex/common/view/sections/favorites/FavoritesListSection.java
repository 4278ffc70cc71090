/*
 * The favorites section, whose list can be reloaded on demand.
 */
package com.fenribex.common.view.sections.favorites;

import com.fenribex.common.view.sections.TopAppSection;

public interface FavoritesListSection extends TopAppSection {
    void refresh();
}
