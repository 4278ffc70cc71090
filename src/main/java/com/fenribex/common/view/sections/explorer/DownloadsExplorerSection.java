/*
 * The downloads explorer section, whose contents can be reloaded on demand.
 */
package com.fenribex.common.view.sections.explorer;

import com.fenribex.common.view.sections.TopAppSection;

public interface DownloadsExplorerSection extends TopAppSection {
    void refresh();
}
