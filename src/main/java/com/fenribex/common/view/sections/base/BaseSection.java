package com.fenribex.common.view.sections.base;

import android.os.Bundle;

import com.fenribex.common.view.toolbar.SectionToolbar;

/**
 * A section of the app that MainActivity shows, one at a time, with its toolbar and colour.
 */
public interface BaseSection {
    String getCustomTag();

    int getSectionNumber();

    boolean isBannerEnabled();

    boolean containsWebView();

    void startVoiceInput();

    void setEditMode();

    void setNormalMode();

    boolean isEditMode();

    SectionToolbar getToolbar();

    boolean hasProgressBar();

    void initialize(Bundle args);

    int getPrimaryColor();
}
