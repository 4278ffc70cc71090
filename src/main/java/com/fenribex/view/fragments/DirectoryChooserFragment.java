/*
 * Turns the file browser into a folder picker: file listing is switched off in the constructor,
 * the list adapter is built with a true flag, and the action button is left out. It keeps its own
 * toolbar for the attached activity. Back goes to the settings section once the browser itself
 * cannot go back.
 */
package com.fenribex.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListAdapter;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.common.view.sections.fileselect.DirectoryChooserSection;
import com.fenribex.common.view.toolbar.DirectoryChooserToolbar;
import com.fenribex.common.view.toolbar.SectionToolbar;

import java.io.File;

public class DirectoryChooserFragment extends FileBrowserFragment implements DirectoryChooserSection {

    private DirectoryChooserToolbar toolbar;

    
    public DirectoryChooserFragment() {
        super.setListFiles(false);
    }

    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Rebuilt only when attached to a different activity.
        if (this.toolbar == null || 
        		this.toolbar.getContext() != activity) { 
        	this.toolbar = new DirectoryChooserToolbar(activity, this);
        }
    }

    
	@Override
    public void initialize(Bundle args) {
        args.putInt("BaseFragment.ARG_SECTION_NUMBER", 10);
        this.setArguments(args);
    }
	

	@Override
	protected ListAdapter getListAdapter() {
		return new FileBrowserListAdapter(this, true);
	}

	@Override
	protected void initFAB(View rootView) { }
	

	@Override
	protected void updateFAB(boolean fabVisible) { }


	@Override
	public SectionToolbar getToolbar() {
		return this.toolbar;
	}

	
	@Override
	public void openFolder(File root) {
        this.openDir(root);
	}

	
	@Override
	public int getPrimaryColor() {
		return ContextCompat.getColor(this.getContext(), R.color.main_directory_chooser);
	}	

	
	@Override
	public boolean back() {
		if (!super.back()) {
    		mainActivity.showSettingsSection();
		}
		return true;
	}

}
