package com.fenribex.common.view.sections;

import com.fenribex.common.view.sections.base.BaseSection;

/**
 * A section that handles the back key itself before MainActivity does.
 */
public interface TopAppSection extends BaseSection {
    boolean back();
}
