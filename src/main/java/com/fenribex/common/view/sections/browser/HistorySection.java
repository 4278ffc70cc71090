/*
 * A history section that can reload its list and remove one entry.
 */
package com.fenribex.common.view.sections.browser;

import com.fenribex.common.view.sections.TopAppSection;

public interface HistorySection extends TopAppSection {
    void refresh();

    void removeHistoryItem(Long id, int position);
}
