/*
 * The directory chooser section, which its toolbar points at a folder.
 */
package com.fenribex.common.view.sections.fileselect;

import com.fenribex.common.view.sections.TopAppSection;

import java.io.File;

public interface DirectoryChooserSection extends TopAppSection {
    void openFolder(File dir);
}
