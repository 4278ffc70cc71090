/*
 * A section holding the current browser tab's number; MainActivity indexes its tab list with it.
 */
package com.fenribex.common.view.sections.browser;

import com.fenribex.common.view.sections.TopAppSection;

public interface BrowserTabsSection extends TopAppSection {
    int getCurrentTabNumber();

    void setCurrentTabNumber(int currentTabNumber);
}
