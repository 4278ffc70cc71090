/*
 * Shows finished downloads that pass a subclass's category test, sorted so the most recently
 * completed come first, with a placeholder when none match. The list is rebuilt on every refresh,
 * which runs when the view is first created and on each attach, and does nothing until the view
 * exists. Subclasses supply only downloadMatchesCategory, usually through
 * fileDownloadMatchesCategory.
 */
package com.fenribex.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.MainActivity;
import com.fenribex.download.DownloadFacade;
import com.fenribex.download.core.FileDownload;
import com.fenribex.misc.FileCategories;
import com.fenribex.util.FileUtils;
import com.fenribex.view.adapters.DownloadsExplorerContentAdapter;
import com.fenribex.view.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class DownloadsExplorerContentFragment extends Fragment {
	
	//region Fields
	private View rootView;
	private MainActivity activity;
	//endregion
	
	//region Lifecycle
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_downloads_explorer_content, container, false);
			
			RecyclerView recyclerList = (RecyclerView) this.rootView.findViewById(R.id.download_explorer_content_list);
			recyclerList.setLayoutManager(new LinearLayoutManager(this.rootView.getContext()));
			recyclerList.addItemDecoration(new DividerItemDecoration(this.getActivity(), DividerItemDecoration.VERTICAL));
			this.refresh();
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		
		return rootView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Set before refresh so the adapter gets the current activity as both of its first two
		// arguments.
		this.activity = (MainActivity) activity;
		this.refresh();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		
		this.activity = null;
	}
	//endregion
	
	//region Downloads
	public void refresh() {
		if (rootView != null) {
			View placeholderView = this.rootView.findViewById(R.id.download_explorer_content_placeholder);
			RecyclerView recyclerList = (RecyclerView) this.rootView.findViewById(R.id.download_explorer_content_list);
			
			// Filtering copies the matches into a new list, so the in-place sort never reorders
			// the list returned by DownloadFacade.
			List downloads = this.filterDownloads(DownloadFacade.getAllFinishedDownloads());
			if (downloads.isEmpty()) {
				recyclerList.setVisibility(View.GONE);
				placeholderView.setVisibility(View.VISIBLE);
			} else {
				placeholderView.setVisibility(View.GONE);
				recyclerList.setVisibility(View.VISIBLE);
				recyclerList.setAdapter(new DownloadsExplorerContentAdapter(this.activity, this.activity, this.sort(downloads)));
			}
		}
	}
	
	private List filterDownloads(List downloads) {
		List filteredDownloads = new ArrayList();
		
		for (Object download : downloads) {
			if (this.downloadMatchesCategory(download)) {
				filteredDownloads.add(download);
			}
		}
		
		return filteredDownloads;
	}
	
	private List sort(List downloads) {
		// The sort is in place and descending by completion time. For example, times 500, 200 and
		// 900 come out as 900, 500, 200. Items that are not a FileDownload count as time 0 and sort
		// last.
		Collections.sort(downloads, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				long timeCompleted1 = lhs instanceof FileDownload
						? ((FileDownload)lhs).getTimeCompleted()
						: 0;
				long timeCompleted2 = rhs instanceof FileDownload
						? ((FileDownload)rhs).getTimeCompleted()
						: 0;
				return timeCompleted1 > timeCompleted2 ? -1 : (timeCompleted2 > timeCompleted1 ? 1 : 0);
			}
		});
		
		return downloads;
	}
	//endregion
	
	//region Utility
	protected abstract boolean downloadMatchesCategory(Object download);
	
	/**
	 * True only for FileDownload items whose file extension falls in the given FileCategories
	 * category.
	 */
	protected boolean fileDownloadMatchesCategory(Object download, int category) {
		return download instanceof FileDownload &&
				FileCategories.getCategory(
						FileUtils.getExtension(((FileDownload)download).getFileName())) == category;
	}
	//endregion
}
