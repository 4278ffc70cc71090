/*
 * A file list section; its toolbar resets it, then opens the base downloads directory.
 */
package com.fenribex.common.view.sections.filelist;

import com.fenribex.common.view.sections.TopAppSection;

import java.io.File;

public interface FileListSection extends TopAppSection {
    void openFolder(File dir);

    void reset();
}
