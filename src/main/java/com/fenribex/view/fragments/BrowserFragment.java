/*
 * Hosts one browser tab that shows either a web view or a list of recent sites, switching between
 * them by visibility. Page callbacks from WebClient arrive in MyBrowserController and update the
 * shared URL fields, the toolbar address and the visit history. The currentUrl, fallbackUrl,
 * reloadUrl, fromHistory and skipHistory fields carry state between those callbacks and the load,
 * reload and restore paths. A background thread passes screenshot pairs from the web view to the
 * history manager once a second. Context-menu link actions go to WebViewLinkHandler as an
 * asynchronous message.
 */
package com.fenribex.view.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LruCache;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Toast;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.common.view.sections.browser.BrowserTab;
import com.fenribex.common.view.toolbar.SectionToolbar;
import com.fenribex.download.core.WebHistory;
import com.fenribex.favorites.FavoriteSitesManager;
import com.fenribex.history.HistoryListener;
import com.fenribex.history.WebHistoryManager;
import com.fenribex.link.LinkProcessor;
import com.fenribex.util.BitmapUtils;
import com.fenribex.util.Logger;
import com.fenribex.util.UIUtils;
import com.fenribex.util.Utils;
import com.fenribex.util.WebUtils;
import com.fenribex.view.adapters.RecentSitesAdapter;
import com.fenribex.view.toolbar.BrowserToolbar;
import com.fenribex.view.toolbar.adapter.BrowserToolbarAdapter;
import com.fenribex.web.CurrentUrlHandler;
import com.fenribex.web.MainWebView;
import com.fenribex.web.WebClient;

import java.util.ArrayList;

public class BrowserFragment extends BaseFragment implements BrowserTab {
	
	/**
	 * Which of the two child views is visible; the ordinal is what saveState stores.
	 */
	enum CurrentView {BROWSER, HISTORY_THUMBNAILS}
	
	/**
	 * Inflated once and kept across view recreation, so the web view and its page survive a detach
	 * from the container.
	 */
	View rootView;
    SwipeRefreshLayout refreshLayout;
    MainWebView webView;
    ListView recentSitesList;
    private BrowserToolbar toolbar;
    /**
     * Set together with fallbackUrl from page callbacks and cleared when the recent-sites list is
     * shown.
     */
    String currentUrl;
    String fallbackUrl;
    /**
     * URL to load once the views exist, or when the recent-sites list is showing; onCreateView
     * loads it on a fresh start.
     */
    private String pendingUrl;
	/**
	 * Set by reload and cleared in pageFinished, so stopLoading can tell a reload's own page from
	 * others.
	 */
	private String reloadUrl;
	/**
	 * Set by each load and consumed by the next pageFinished, which then calls readyForScreenShot
	 * with null.
	 */
	boolean fromHistory;
	/**
	 * True after the browser view is restored from saved state, so saveVisitedPage does not count
	 * the restored page again; each new load clears it.
	 */
	private boolean skipHistory;
	// originally requested URLs, keyed by the URL that was actually loaded
	LruCache<String, String> requestedUrls = new LruCache<>(3);
	/**
	 * Mirror the last updateAddressBar arguments and answer canStop and canReload.
	 */
	private boolean loading;
	private boolean reloadable;
    /**
     * Held from showFileChooser until onActivityResult with request code 1 delivers a result.
     */
    ValueCallback fileChooserCallback;
    
    /**
     * Supplies per-URL titles and favicons for the tab title, icon and favorites.
     */
    CurrentUrlHandler urlHandler = new CurrentUrlHandler();

	
    private ScreenShotRunner screenShotRunner;
    /**
     * Set by each successful getScreenShot call and reported by getScreenShotTimestamp.
     */
    long screenShotTime;
	
    /**
     * Receives the href bundle requested in onContextItemSelected.
     */
    private Handler linkHandler = new WebViewLinkHandler(this);

	
	/**
	 * A history entry is loaded with fromHistory true only when the recent-sites list is showing.
	 */
	public void load(WebHistory log) {
		load(log.getUrl(), isCurrentViewHistoryThumbnails());
	}
	
	
	/**
	 * When the recent-sites list is showing, the URL is also kept as pendingUrl and the load
	 * counts as coming from history.
	 */
	private void load(String url) {
		boolean isCurrentViewHistoryThumbnails = isCurrentViewHistoryThumbnails();
		if (isCurrentViewHistoryThumbnails) {
			pendingUrl = url;
		}
		load(url, isCurrentViewHistoryThumbnails);
	}
	
	/**
	 * Receives page events from WebClient; the start and finish events change fragment state only
	 * while the fragment is visible.
	 */
	class MyBrowserController implements WebClient.BrowserController {

		@Override
		public void pageStarted(String url) {
			if (isVisible()) {
				// Both URL fields follow the page that is loading; the address bar shows it as
				// loading and not reloadable.
				currentUrl = fallbackUrl = url;
				updateAddressBar(url, true, false);
				saveVisitedPage(url);
			}
		}

		@Override
		public void pageFinished(String url) {
			// Runs even when the fragment is hidden, so a finished reload still hides the refresh
			// indicator.
			stopLoading(url);
			if (!isVisible())
				return;
			
			currentUrl = fallbackUrl = url;
			if (fromHistory) {
				webView.readyForScreenShot(null);
				fromHistory = false;
			}
			reloadUrl = null;
			if (getParentFragment() != null) {
				((MainHolderFragment) getParentFragment()).browserPageFinished();
			}
			updateAddressBar(currentUrl, false, true);
		}

		@Override
		public void updateUrl(String url) {
			// Reload is offered only once some page has started.
			updateAddressBar(url, false, currentUrl != null);
		}

		@Override
		public void redirected(String requestedUrl, String url) {
			// The map holds only three entries, so a redirect found by saveVisitedPage or
			// stopLoading must be recent.
			requestedUrls.put(url, requestedUrl);
		}

		@Override
		public CurrentUrlHandler getUrlHandler() {
			return urlHandler;
		}

		@Override
		public void showFileChooser(ValueCallback<Uri> callback, Intent picker) {
			fileChooserCallback = callback;
			// Request code 1 is matched in onActivityResult.
			startActivityForResult(picker, 1);
		}
	}

		
	private void addListeners() {
		// Refreshes the toolbar history on the UI thread, checking visibility again there because
		// it may change before the runnable runs.
		WebHistoryManager.INSTANCE.addHistoryListener(new HistoryListener() {

			@Override
			public void onHistoryListUpdated() {
			}

			@Override
			public void onHistoryUpdated(final WebHistory history) {
				if (isVisible()) {
					mainActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isVisible()) {
								return;
							}
							toolbar.updateHistory();
						}
					});
				}
			}
			
		});
		
	}
	
	private void removeListeners() {
		WebHistoryManager.INSTANCE.removeHistoryListener(BrowserFragment.class.getName());
	}

	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // On later calls the kept view is detached from its old parent first, because a view can
        // have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_browser, container, false);
            
            recentSitesList = (ListView) rootView.findViewById(R.id.recent_sites_list);
            // The 4 is passed to UIUtils.addHeaderAndFooterViews.
            UIUtils.addHeaderAndFooterViews(recentSitesList, 4);
            recentSitesList.setAdapter(new RecentSitesAdapter(inflater.getContext(), mainActivity, BrowserFragment.this));

            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.web_view_container);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			    @Override
			    public void onRefresh() {
			    	BrowserFragment.this.reload();
			    }
			});

            refreshLayout.setColorSchemeColors(getPrimaryColor());
            
            webView = (MainWebView) rootView.findViewById(R.id.webPage);
            registerForContextMenu(webView);

            // Hooks the web view up to this fragment's controller before any load.
            WebClient.initializeWebView(webView, mainActivity, new MyBrowserController());
            
            // With saved state, restoreState brings the page back instead of loading pendingUrl.
            if (savedInstanceState == null) {
            	load(pendingUrl);
            }
        } else {
        	ViewGroup parent = (ViewGroup) rootView.getParent();
        	if (parent != null) {
        		parent.removeView(rootView);
        	}
        }
        
        // Only one screenshot thread runs at a time; onDetach stops it and clears the field so the
        // next onCreateView starts a new one.
        if (screenShotRunner == null) {
        	screenShotRunner = new ScreenShotRunner(webView);
        	screenShotRunner.setRunning(true);
        	new Thread(screenShotRunner, "WebViewScreenShotMaker").start();
        }

        return rootView;
	}	
	
    @Override
	protected boolean checkPermissions() {
		return false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        // The toolbar is rebuilt only when attached to a different activity, since it is created
        // with the activity as context.
        if (this.toolbar == null || this.toolbar.getContext() != activity) {
    		this.toolbar = new BrowserToolbar(activity, this, new BrowserToolbarAdapter(activity, this));
        }
		addListeners();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		removeListeners();
    	if (screenShotRunner != null) {
    		screenShotRunner.setRunning(false);
    		screenShotRunner = null;
    	}
	}
	
	
	final void openLink(String link, boolean newTab) {
		if (this.mainActivity != null) {
			if (newTab) {
				this.mainActivity.addNewBrowserTab(link, true);
			} else {
				this.mainActivity.showBrowserTab(link);
			}
		}
	}
	
	
	final boolean isCurrentViewBrowser() {
		return this.getCurrentView() == CurrentView.BROWSER;
	}
	
	
	private boolean isCurrentViewHistoryThumbnails() {
		return getCurrentView() == CurrentView.HISTORY_THUMBNAILS;
	}
	
	
	/**
	 * Returns null when neither view exists; when both exist, the recent-sites list being GONE
	 * means the browser is showing.
	 */
	private CurrentView getCurrentView() {
		if (this.recentSitesList == null) {
			if (this.webView != null) {
				return CurrentView.BROWSER;
			} else {
				return null;
			}
		}
		
		if (this.webView == null) {
			return CurrentView.HISTORY_THUMBNAILS;
		} else {
			return this.recentSitesList.getVisibility() == View.GONE ?
					CurrentView.BROWSER : CurrentView.HISTORY_THUMBNAILS;
		}
	}

	
	@Override
	public boolean goBackward() {
		if (this.webView.canGoBack()) {
			this.webView.goBack();
			return true;
		}

		if (this.isCurrentViewBrowser()) {
			this.showHistoryThumbnails();
			return true;
		}
		
		return false;
	}

	
	@Override
	public boolean goForward() {
		if (this.webView.canGoForward()) {
			// The browser view must be visible again before moving forward in the web view
			// history.
			if (this.isCurrentViewHistoryThumbnails()) {
				this.setCurrentView(CurrentView.BROWSER);
			}
			this.webView.goForward();
			return true;
		}
		
		return false;
	}

	
	@Override
	public boolean canGoBackward() {
		// True in the browser view even with no web history, since going back can still show the
		// recent-sites list.
		return this.isCurrentViewBrowser() || this.webView.canGoBack();
	}


	@Override
	public boolean canGoForward() {
        return this.webView.canGoForward();
	}

	
	@Override
	public boolean back() {
		// The toolbar gets the first chance to consume back.
		if (this.toolbar != null && this.toolbar.back()) {
			return true;
		}
		return this.goBackward();
	}
	
	
	@Override
	public void clearCache() {
		if (this.webView != null) {
			this.webView.clearCache(true);
		}
	}

	
	@Override
    public boolean canAddToFavorites() {
    	return !this.isCurrentViewHistoryThumbnails() && this.webView != null && 
    	    	this.webView.getUrl() != null && WebUtils.isUrl(this.webView.getUrl());
    }
	
    
    @Override
    public void addToFavorites() {
        String url = this.webView.getUrl();
        if (url == null || !WebUtils.isUrl(url)) {
            // Reached when there is no page URL or it fails WebUtils.isUrl.
            Logger.i("mg", "Cannot add to favorites, no url");
        } else {
            String title = this.urlHandler.getTitle(url);
            Bitmap customIcon = this.urlHandler.getFavIcon(url);
            // The domain from Utils.getDomainFromUrl is stored with the URL, title and favicon; a
            // false return shows the already-exists message.
            boolean added = FavoriteSitesManager.INSTANCE.
            		addFavoriteSite(url, Utils.getDomainFromUrl(url), title, customIcon);
            
            if (added) {
                Toast.makeText(getActivity(), 
                        getResources().getString(R.string.msg_favorite_site_added), Toast.LENGTH_SHORT).show();
              } else {
                  Toast.makeText(getActivity(), 
                          getResources().getString(R.string.msg_favorite_site_exists), Toast.LENGTH_SHORT).show();
              }
        }
    }
	

    @Override
    public boolean canReload() {
    	return this.reloadable && !TextUtils.isEmpty(this.getCurrentUrl(null));
    }


	@Override
    public void reload() {
        // The reload URL is remembered so pageFinished and stopLoading can recognize the reloaded
        // page.
        this.reloadUrl = this.getCurrentUrl(null);
    	this.webView.loadUrl(this.reloadUrl);
    }

    
	@Override
    public boolean canStop() {
    	return this.loading;
    }

	
	@Override
    public void stop() {
		// With null, the address bar keeps the last known URL but shows it as loading and not
		// reloadable.
		this.updateAddressBar(null, true, false);
    	this.webView.stopLoading();
    }

	
	@Override
	public boolean hasProgressBar() {
		return true;
	}
	
	
	@Override
	public boolean containsWebView() {	
		return true;
	}

	
	@Override
	public void open(String url) {
		this.initInstance(url);
	}

	
	public void init(String pendingUrl) {
		this.pendingUrl = pendingUrl;
	}

	
	public void initInstance(String url) {
		// The start-page marker shows the recent-sites list and clears web history so back cannot
		// return to the old pages.
		if ("BrowserFragment.START_PAGE".equals(url)) {
			if (this.isCurrentViewBrowser()) {
				this.showHistoryThumbnails();
				this.webView.clearHistory();
            }
			// Needs arguments already set, as initialize does.
			this.getArguments().putBoolean("showSuggestions", true);
			return;
		}
		
		if (url != null) {
			// Before the view exists, the URL is kept as pendingUrl for onCreateView.
			if (this.webView == null) {
				this.init(url);
			} else {
				this.load(url);
			}
		} else {
			// With no URL, suggestions are asked for only if nothing is loaded yet.
			if (this.webView == null || this.getUrl() == null) {
				this.getArguments().putBoolean("showSuggestions", true);
			}
		}
	}

	
	@Override
    public void initialize(Bundle args) {
        args.putInt("BaseFragment.ARG_SECTION_NUMBER", 1);
        this.setArguments(args);
    }
	
	
	@Override
	public Bitmap getCustomIcon() {
    	if (this.isCurrentViewHistoryThumbnails() || this.webView == null) {
    		return null;
    	}
    	
    	Bitmap favicon = null;
		String url = this.webView.getUrl();
		if (url != null && WebUtils.isUrl(url)) {
			favicon = this.urlHandler.getFavIcon(url);
		}
		
		return favicon;
	}

	
	@Override
	public String getCustomTag() {
		return this.getClass().getName() + this.getTabNumber();
	}

	
	@Override
	public String getCustomTitle() {
    	// An empty title stands for the recent-sites list; null means no web view yet.
    	if (this.isCurrentViewHistoryThumbnails()) {
    		return "";
    	}
    	
    	if (this.webView == null) {
    		return null;
    	}
    	
		String title = "";

		String url = this.webView.getUrl();
		if (url != null && WebUtils.isUrl(url)) {
			title = this.urlHandler.getTitle(url);
			// Falls back to the URL when no title is known for it.
			if (title == null || title.isEmpty()) {
				title = url;
			}
		}
		
		return title;
	}

	
	@Override
	public String getUrl() {
		return this.getCurrentUrl(null);
	}

	
	@Override
	public int getPrimaryColor() {
		return ContextCompat.getColor(this.getContext(), R.color.main_browser);
	}

	
	@Override
	public SectionToolbar getToolbar() {
		return this.toolbar;
	}


	/**
	 * Records a visit, with the URL that redirected to it when the redirect map still has it, and
	 * passes the history entry to the web view for a screenshot.
	 */
	final void saveVisitedPage(String url) {
		if (!this.skipHistory) {
			String currentUrl = this.getCurrentUrl(url);
			if (currentUrl != null) {
				String requestedUrl = this.requestedUrls.get(currentUrl);
				Logger.i("mg", "Saving to history: " + currentUrl + ", requested: " + (requestedUrl == null ? "" : requestedUrl));
				WebHistory history = WebHistoryManager.INSTANCE.
						updateHistoryVisitCounter(currentUrl, requestedUrl, this.getCustomTitle());
				this.webView.readyForScreenShot(history);
			}
		}
	}
	
	
	// A null callback URL stands for the last known page URL.
	private String getCurrentUrl(String callbackUrl) {
		String url = callbackUrl;	
		if (callbackUrl == null) {
			url = fallbackUrl;
		} else if (callbackUrl.equals(currentUrl)) {
			url = currentUrl;
		}
		
		return url;
	}
	
	
	/**
	 * Returns the tab to a blank state, so the next pageStarted sets the URLs afresh and a new
	 * visit can be saved.
	 */
	private void showHistoryThumbnails() {
		this.setCurrentView(CurrentView.HISTORY_THUMBNAILS);
		this.currentUrl = null;
		this.fallbackUrl = null;
		this.fromHistory = false;
		this.skipHistory = false;
		this.pendingUrl = null;
        this.updateAddressBar("", false, false);
	}
	
	
	/**
	 * A null URL is ignored and the view stays as it is.
	 */
	private void load(String url, boolean fromHistory) {
		if (url == null) {
			return;
		}

		this.setCurrentView(CurrentView.BROWSER);
		
		if (!WebUtils.isPossibleUrl(url)) {
			url = "https://www.google.com/search?ie=UTF-8&oe=UTF-8&q=" + Uri.encode(url);
		} else if (!WebUtils.isUrl(url)) {
			url = "http://" + url;
		}
		
		this.fromHistory = fromHistory;
		this.skipHistory = false;
		this.webView.loadUrl(url);
	}
	
	
	// Hides the refresh indicator unless the finished page belongs to a pending reload.
	final void stopLoading(String url) {
		// Example: reload sets reloadUrl to A and the site redirects to B, so the map holds B to
		// A; when B finishes, its requested URL matches and the indicator keeps spinning.
		boolean stop = url == null || !url.equals(this.reloadUrl);
		if (stop && url != null) {
			String requestedUrl = this.requestedUrls.get(url);
			if (requestedUrl != null && requestedUrl.equals(this.reloadUrl)) {
				stop = false;
			}
		}
		
		if (stop) {
			this.refreshLayout.setRefreshing(false);
		}
	}
	
	
	final void updateAddressBar(String callbackUrl, boolean loading, boolean reloadable) {
		// Null means keep the last known URL; an empty string is shown when there is none.
		String currentUrl = this.getCurrentUrl(callbackUrl);
		if (currentUrl == null) {
			currentUrl = "";
		}
		this.loading = loading;
		this.reloadable = reloadable;
		this.toolbar.setAddress(currentUrl);
		// syncState lets the toolbar pick up the new loading and reloadable values.
		this.toolbar.syncState();
		Logger.i("mg", "updateAddressBar('" + currentUrl
				+ "')"
				);
	}


	@Override
	protected void saveState(Bundle state) {
        // No view state is saved when neither view exists.
        CurrentView currentView = this.getCurrentView();
        if (currentView != null) {
        	state.putInt("CurrentView", currentView.ordinal());
        }
        
        if (this.webView != null) {
        	this.webView.saveState(state);
        }
	}


	@Override
	protected void restoreState(Bundle state) {
		super.restoreState(state);

        if (state.containsKey("CurrentView")) {
        	// The stored ordinal is written only by saveState, so it indexes values() in the same
        	// order.
        	CurrentView currentView = CurrentView.values()[state.getInt("CurrentView")];
        	this.setCurrentView(currentView);
            if (currentView == CurrentView.BROWSER) {
            	this.webView.restoreState(state);
            	this.skipHistory = true;
            }
        }
	}

	
	/**
	 * Expects both views to exist; each branch changes things only if the target view is hidden,
	 * and also toggles the activity toolbar progress bar.
	 */
	private void setCurrentView(CurrentView view) {
		switch (view) {
		case BROWSER:
			if (this.webView.getVisibility() == View.GONE) {
	            if (this.mainActivity != null) {
	            	this.mainActivity.getToolbar().showProgressBar(true);
	            }
	            this.recentSitesList.setVisibility(View.GONE);
	            this.webView.setVisibility(View.VISIBLE);
			}
			break;
		case HISTORY_THUMBNAILS:
			if (this.recentSitesList.getVisibility() == View.GONE) {
	            if (this.mainActivity != null) {
	            	this.mainActivity.getToolbar().showProgressBar(false);
	            }
	            this.webView.setVisibility(View.GONE);
	            this.recentSitesList.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}
	
	
	final void saveLink(String url) {
		// Saves the link through LinkProcessor without asking the user.
		new LinkProcessor(url).skipConfirmation().
				forceSave().
				process(this.mainActivity);
	}


	@Override
	public String getScreenShotTimestamp() {
		return Long.toString(this.screenShotTime);
	}


	@Override
	public Bitmap getScreenShot(int width, int height) {
		// Returns null unless the browser view is showing and has been laid out with a positive
		// size.
		if (!this.isCurrentViewBrowser() || this.webView == null || 
				this.webView.getWidth() <= 0 || this.webView.getHeight() <= 0) {
			return null;
		}
		
		try {
			this.screenShotTime = System.currentTimeMillis();
			return BitmapUtils.loadBitmapFromView(this.webView, width, height);
		} catch (OutOfMemoryError ome) {
			Logger.e("mg", ome.getMessage(), ome);
			ome.printStackTrace();
			
		}
		return null;
	}


	@Override
	public int getTabNumber() {
		return this.getArguments().getInt("BrowserFragment.ARG_TAB_NUMBER");
	}


	@Override
	public void setTabNumber(int tabNumber) {
		this.getArguments().putInt("BrowserFragment.ARG_TAB_NUMBER", tabNumber);
	}
	
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.cm_save_link:
		case R.id.cm_copy_link:
		case R.id.cm_open_link:
		case R.id.cm_open_link_in_new_tab:
	    	// The menu item id travels in arg1; the web view fills the message data with the href
	    	// and posts it to linkHandler.
	    	Message msg = this.linkHandler.obtainMessage(100, item.getItemId(), 0);
	    	this.webView.requestFocusNodeHref(msg);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// File chooser result: null is delivered when cancelled or without data, and the callback
		// is cleared so each request is answered once.
		if (requestCode == 1) {
			if (this.fileChooserCallback == null) {
				return;
			}
			Uri result = null;
			if (data != null) {
				if (resultCode == Activity.RESULT_OK) {
					result = data.getData();
				}
			}
			this.fileChooserCallback.onReceiveValue(result);
			this.fileChooserCallback = null;
		}
		
		// Voice input result: the first recognized phrase goes to the toolbar address.
		if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
			    ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

			    if (matches != null && matches.size() > 0) {
				    String text = matches.get(0);
				    this.toolbar.onAddress(text);
			    }
			}
		}
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu,
			View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (v instanceof WebView) {
			WebView.HitTestResult result = this.webView.getHitTestResult();
			// Only links and image links with a target get the menu, titled with that target.
			if (result != null && result.getExtra() != null) {
				switch (result.getType()) {
				case WebView.HitTestResult.SRC_ANCHOR_TYPE:
				case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
					menu.setHeaderTitle(result.getExtra());
					int index = 1;
					menu.add(Menu.NONE, R.id.cm_open_link, index++, this.getString(R.string.cm_open_link));
					MenuItem item = menu.add(Menu.NONE, R.id.cm_open_link_in_new_tab, index++, 
							this.getString(R.string.cm_open_link_in_new_tab));
					// Opening in a new tab is disabled when the activity cannot add another
					// browser tab.
					item.setEnabled(this.mainActivity.canAddNewBrowserTab());
					menu.add(Menu.NONE, R.id.cm_copy_link, index++, this.getString(R.string.cm_copy_link));
					menu.add(Menu.NONE, R.id.cm_save_link, index++, this.getString(R.string.cm_save_link));
					
					break;
				default:
					break;
				}
			}
		}
	}
	

	@Override
	public void startVoiceInput() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	    // If no activity handles speech recognition, nothing happens.
	    try {
            startActivityForResult(intent, 2);
        } catch (ActivityNotFoundException a) {
        }
	}

	
	@Override
	public void onPause() {
		super.onPause();
		this.webView.onPause();
	}



	@Override
	public void onResume() {
		super.onResume();
		this.webView.onResume();
	}

	
	@Override
	public boolean isBannerEnabled() {
		return false;
	}

	
    /**
     * Polls the web view once a second on its own thread and passes its screenshot pairs to the
     * history screenshot worker.
     */
    private static class ScreenShotRunner implements Runnable {
    	
    	private MainWebView webView;
    	/**
    	 * Volatile so a stop set from the UI thread is seen by the polling loop.
    	 */
    	private volatile boolean run;
    	
    	public ScreenShotRunner(MainWebView webView) {
    		this.webView = webView;
    	}
    	
		public void setRunning(boolean run) {
			this.run = run;
		}
		
		@Override
		public void run() {
			while (this.run && this.webView != null) {
		    	// Any exception, an interrupted sleep included, is ignored and the loop goes on
		    	// until the running flag is cleared.
		    	try {
	        		WebHistoryManager.INSTANCE.getScreenShotWorker().addPairs(this.webView.getPairs());
	        		Thread.sleep(1000);
		    	} catch (Exception ex) {
		    	}
			}		
		}
    }
}
