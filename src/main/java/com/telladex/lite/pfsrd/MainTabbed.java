/*
 * Runs a tabbed reader in which tab 0 is an index activity group and each further tab is a WebView
 * showing a page under baseUrl on external storage. Pages open as tabs from long-pressed links,
 * from view intents and from saved bookmarks. AddWebTab records a MyTabSpec in listTabSpec, and
 * createTabContent builds or returns that tab's WebView when the TabHost asks for content.
 * MyWebViewClient finds the tab by its WebView so it can defer fragment jumps until a page
 * finishes and restore bookmarked pages. Closing a tab clears and rebuilds every tab from
 * listTabSpec, which keeps tab index i above 0 equal to list entry i - 1.
 */
package com.telladex.lite.pfsrd;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTabbed extends TabActivity implements TabContentFactory {

	/**
	 * Per web tab state, tied to its TabSpec, its indicator view and, once created, its WebView;
	 * mId is the number in the tab tag "webtab_<mId>".
	 */
	private class MyTabSpec {
		TabSpec mtab = null;
		int mId = -1;
		String mUrl = "";
		/**
		 * Fragment still to be jumped to after the current load finishes; onPageFinished consumes
		 * it and clears it.
		 */
		String mFragment = null;
		/**
		 * Fragment last shown in this tab, appended to the suggested bookmark title.
		 */
		String mLastFragment = null;
		/**
		 * These two flags say whether the shared search and bookmark bars should show while this
		 * tab is current; onTabChanged reads them.
		 */
		boolean isSearchStarted = false;
		boolean isBookmarkStarted = false;
		WebView mWebView = null;
		View mIndicator = null;
		/**
		 * Saved WebView state of a bookmark awaiting restore, with the bookmark title under
		 * "title"; onPageFinished uses it once and then sets it back to null.
		 */
		Bundle bookmarkState = null;
		
		public MyTabSpec(TabSpec tab, int id, String url, View indicator) {
			mtab = tab;
			mId = id;
			mUrl = url;
			mIndicator = indicator;
		}
		
		/**
		 * Destroys the WebView and nulls the field so the finalizer does not destroy it a second
		 * time; closeWebTab calls this after all tabs are cleared.
		 */
		public void close() {
			mWebView.destroy();
			mIndicator.destroyDrawingCache();
			mWebView = null;
		}
		
		@Override
		protected void finalize() throws Throwable {
			// a tab that closeWebTab closed is not closed again from the finalizer thread
			if (mWebView != null)
				close();
			super.finalize();
		}
	}
	
    /**
     * Each callback first finds the MyTabSpec whose WebView fired it, by identity in listTabSpec.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	boolean ret = false;
        	MyTabSpec mTab = null;
        	for(MyTabSpec tab: listTabSpec) {
        		if (tab.mWebView == view)
        			mTab = tab;
        	}
        	
        	mTab.mIndicator.findViewById(R.id.webProgress).setVisibility(View.VISIBLE);
        	mTab.mLastFragment = null;
        	// A link with a fragment is loaded here through Tools.getUrl, and the fragment is kept
        	// in mFragment so onPageFinished can set window.location.hash once the page exists.
        	// Returning true stops the WebView from loading the raw URL itself; links without '#'
        	// return false and load normally.
        	if (url.contains("#")) {
	            view.loadUrl(Tools.getUrl(url));
	            mTab.mLastFragment = mTab.mFragment = Tools.getFragmentId(url);
	            ret = true;
        	}
        	// The lite dialog only warns here and the load still goes ahead; the dialog's buttons
        	// then close the current tab.
        	if ( !checkForLite(url) ) {
        		showDialog(DIALOG_ISLITE);
        	}
            return ret;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        	super.onReceivedError(view, errorCode, description, failingUrl);
        }
        
        
        @Override
        public void onPageFinished(WebView view, String url) {
        	MyTabSpec mTab = null;
        	for(MyTabSpec tab: listTabSpec) {
        		if (tab.mWebView == view)
        			mTab = tab;
        	}
        	
        	super.onPageFinished(view, url);
        	// A pending bookmark state takes priority. The picture file named after the bookmark
        	// title is restored and the state is cleared, so later loads in this tab take the
        	// fragment path.
        	if (mTab.bookmarkState != null) {
        		view.restorePicture(mTab.bookmarkState, new File(bookmarkDir, mTab.bookmarkState.getString("title")));
        		TextView title = (TextView) mTab.mIndicator.findViewById(R.id.text);
        		title.setText(view.getTitle());
        		mTab.mIndicator.findViewById(R.id.webProgress).setVisibility(View.GONE);
        		mTab.bookmarkState = null;
        	}
        	else
        	if (mTab.mFragment != null) {
                // The fragment jump runs by script after the load, and mFragment moves into
                // mLastFragment so it is applied only once.
                view.loadUrl("javascript:window.location.hash=\""+mTab.mFragment+"\";");
                mTab.mLastFragment = mTab.mFragment;
                mTab.mFragment = null;
        	}
        	// A URL that already carries '#' sets mLastFragment to its own fragment id.
        	if (url.contains("#"))
        		mTab.mLastFragment = Tools.getFragmentId(url);
        	TextView title = (TextView) mTab.mIndicator.findViewById(R.id.text);
        	title.setText(view.getTitle());
        	mTab.mIndicator.findViewById(R.id.webProgress).setVisibility(View.GONE);
        }
    }    
	private OnLongClickListener tabTextLongClick;
	private OnEditorActionListener onEditorActionListener;
	/**
	 * Long-pressing a link opens it in a new tab; only links under baseUrl qualify.
	 */
	private OnLongClickListener webLongClickListener = new OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			boolean ret = false;  
			WebView wv = (WebView) v;
			WebView.HitTestResult result = wv.getHitTestResult();
	        if ( result.getType() == WebView.HitTestResult.ANCHOR_TYPE || result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE ) {
		      	String url = result.getExtra();
		      	// strip the base url to keep the relative link; a link outside it opens no tab
		      	if (url.startsWith(baseUrl)) {
		      		// For example, baseUrl + "skills.html#acrobatics" becomes
		      		// "skills.html#acrobatics", and createTabContent later puts baseUrl back in
		      		// front.
		      		url = url.substring(baseUrl.length());
		      		AddWebTab(url, "Loading...", false);
		      		ret = true;
		      	}
	       }
	       else {
	    	   Log.d("TYPE", "_"+ result.getType() + "");
	    	   Log.d("EXTRA", "_"+ result.getExtra() + "");
        	   Bundle b = new Bundle();
        	   wv.savePicture(b, new File("ciao.txt"));
        	   Set<String> set = b.keySet();
        	   for(String string: set)
        		   Log.d("KEYSET", string + " - " + b.get(string));
	       }
			return ret;
		}
	};	
	
	/**
	 * Names of private app directories from getDir. One holds saved page pictures and the other
	 * the JSON state, with each file named by the bookmark title.
	 */
	public static final String bookmarkDirName = "bookmarks";
	public static final String bookmarkStateDirName = "bookmarks_state";
	
	public static final int DIALOG_CHANGELOG = 1;
	public static final int DIALOG_LICENSING = 2;
	public static final int DIALOG_FIRST_START = 3;
	
	/**
	 * Static, so other classes can reach the tab host; it is set in onCreate.
	 */
	public static TabHost tabHost;	
	
	private File bookmarkDir;
	private File bookmarkStateDir;
	/**
	 * Never read.
	 */
	private static boolean jumpCheck = true;
	private InputMethodManager imm;
	
	/**
	 * Last tab number handed out. It starts at -1 so the first web tab is "webtab_0", and numbers
	 * are never reused after a close.
	 */
	private int lastIndexTabSpec = -1;
	/**
	 * Web tabs in tab order after the index tab; closeWebTab re-adds them in this order, and
	 * onBackPressed relies on that.
	 */
	private ArrayList<MyTabSpec> listTabSpec = new ArrayList<MyTabSpec>();
	/**
	 * Root of the local pages; tab URLs are stored relative to it.
	 */
	private String baseUrl = "file://" + Environment.getExternalStorageDirectory() + "/prd/pathfinderRPG/prd/";
	private static final int DIALOG_HELP = 998;
	private static final int DIALOG_OGL = 999;
	private static final int DIALOG_ISLITE = 10;
	/**
	 * Tag of the tab selected last, which the lite dialog uses to pick the tab to close. The
	 * string "null" matches no tab, so nothing closes before the first tab change.
	 */
	private String currentTabID = "null";	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		setContentView(R.layout.main_tabbed);

        if (Tools.tracker == null)
        	Tools.tracker = GoogleAnalyticsTracker.getInstance();
        
        // Tracking defaults to on when the preference has never been stored.
        Tools.isTrackingStarted = getSharedPreferences(Tools.PREFS_NAME, Context.MODE_PRIVATE).getBoolean("isTrackingStarted", true);
        if ( Tools.isTrackingStarted ) {
        	Tools.tracker.start("UA-00000000-0", 300, this);
        }
        Tools.trackPage("/PFSRDLite/MainTabbed_onCreate");
        
        tabHost = getTabHost();
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The search and bookmark bars are single views shared by all tabs, so each switch
        // restores them from the new tab's flags. The index tab hides both bars and refreshes the
        // bookmark list if that list is showing.
        tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				currentTabID = tabId;
				if (tabId.contentEquals("tabview_sections")) {
					findViewById(R.id.searchLayout).setVisibility(View.GONE);
					findViewById(R.id.bookmarkLayout).setVisibility(View.GONE);
					if (HomeGroup.group.getLastActivityName().contentEquals("BOOKMARKS") && Bookmarks.BookmarksActivity != null)
						Bookmarks.BookmarksActivity.refreshBookmark();
				}
				else {
					MyTabSpec myTab = searchMyTabSpec(tabId);
					if (myTab != null){
						if (myTab.isSearchStarted)
							findViewById(R.id.searchLayout).setVisibility(View.VISIBLE);
						else
							findViewById(R.id.searchLayout).setVisibility(View.GONE);
						if (myTab.isBookmarkStarted)
							findViewById(R.id.bookmarkLayout).setVisibility(View.VISIBLE);
						else
							findViewById(R.id.bookmarkLayout).setVisibility(View.GONE);
					}
				}
				imm.hideSoftInputFromWindow(tabHost.getWindowToken(), 0);
			}
		}); 
        EditText edittextSearch = (EditText) findViewById(R.id.edittextSearch);
        // Enter in either bar acts like that bar's Go button; the IME search and go actions do the
        // same through onEditorActionListener.
        edittextSearch.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					onClickSearchGo(v);
					return true;
				}
				return false;
			}
		});
        EditText edittextBookmark = (EditText) findViewById(R.id.edittextBookmark);
        edittextBookmark.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					onClickBookmarkGo(v);
					return true;
				}
				return false;
			}
		});
        // Long-pressing a web tab's title closes that tab. makeTabIndicator attaches this listener
        // only to closable indicators, so the index tab is never matched.
        tabTextLongClick = new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				MyTabSpec myTab = null;
		        for(MyTabSpec tab: listTabSpec) {
		        	if (tab.mIndicator.findViewById(R.id.text) == v)
		        		myTab = tab;
		        }		
				closeWebTab(myTab);
				return true;
			}
		};
		onEditorActionListener = new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean ret = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					onClickSearchGo(findViewById(R.id.searchLayout));
					ret = true;
				}
				else
				if (actionId == EditorInfo.IME_ACTION_GO) {
					onClickBookmarkGo(findViewById(R.id.bookmarkLayout));
					ret = true;
				}
				
				return ret;
			}
		};
		EditText edittextBM = (EditText) findViewById(R.id.edittextBookmark);
		edittextBM.setOnEditorActionListener(onEditorActionListener);
		edittextSearch.setOnEditorActionListener(onEditorActionListener);
		// The index tab is created first so that it always holds index 0.
		createTabHome();
		
		bookmarkDir = getDir(bookmarkDirName, MODE_PRIVATE);
		bookmarkStateDir = getDir(bookmarkStateDirName, MODE_PRIVATE);
        
		if (Tools.isFirstStart(this))
			showDialog(DIALOG_FIRST_START);
		
		// Get the intent, verify the action and get the query
		handleIntent(getIntent());		
    }

	@Override
	protected void onNewIntent(Intent intent) {
		// An intent equal by filterEquals to the current one is ignored, so repeating the same
		// view or search does not open a second tab.
		if (!getIntent().filterEquals(intent)) {
			setIntent(intent);
			Log.v("PFRPG", "MAINTABBED_NEWINTENT");
			handleIntent(intent);
		}

	}

	/**
	 * Sends queued tracking data and stops the tracker, but only when tracking was started in
	 * onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (Tools.isTrackingStarted) {
			Tools.tracker.dispatch();
	        Tools.tracker.stop();
		}
	}

	private void handleIntent(Intent intent) {
		// A view intent names a content row. The first row's NAME becomes the tab title and LINK
		// its relative URL, and a missing column makes getColumnIndexOrThrow throw. getIntent()
		// here is the intent passed in, because onNewIntent calls setIntent first.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri uri = getIntent().getData();
			Cursor cursor = managedQuery(uri, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				String title = cursor.getString( cursor.getColumnIndexOrThrow("NAME") );
				String link = cursor.getString( cursor.getColumnIndexOrThrow("LINK") );
				AddWebTab(link, title, false);
			}        	
		}        	
		else
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			// A search intent is redirected to PRDSearch, which starts inside the index tab's
			// activity group and is shown there as "SEARCH"; the index tab is then selected.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, PRDSearch.class);
			Window w = HomeGroup.group.getLocalActivityManager().startActivity("PRDSearch", intent);
			View view = w.getDecorView();
			HomeGroup.group.replaceView(view, "SEARCH");
			tabHost.setCurrentTab(0);
		}
	}
    
	/**
	 * Adds a web tab for a url relative to baseUrl, titled by title, and makes it current. With
	 * isBookmark set, title instead names the saved state files, and the page URL comes from that
	 * state.
	 */
	public void AddWebTab(String url, String title, boolean isBookmark) {
		
		if ( !checkForLite(url) ) {
			showDialog(DIALOG_ISLITE);
		}
		// Pre-incrementing keeps tags unique: three successive tabs get "webtab_0", "webtab_1" and
		// "webtab_2" even if earlier ones were closed.
		TabSpec tabSpec = tabHost.newTabSpec("webtab_" + (++lastIndexTabSpec));
    	View indicator = makeTabIndicator(title, true);
        MyTabSpec myTab = new MyTabSpec(tabSpec, lastIndexTabSpec, url, indicator);
        listTabSpec.add(myTab);
    	tabSpec.setIndicator(indicator);
        tabSpec.setContent(this);
        tabHost.addTab(tabSpec);
        for (int i = 0; i < getTabWidget().getChildCount(); i++) {
        	getTabWidget().getChildAt(i).setFocusableInTouchMode(true);
        }
        // The bookmark WebView is stored before the tab is made current at the end, so
        // createTabContent finds mWebView set and returns it instead of loading mUrl.
        if (isBookmark) {
        	final WebView wv = new WebView(getApplicationContext());
        	myTab.mWebView = wv;
	        wv.getSettings().setBuiltInZoomControls(true);
	        wv.getSettings().setJavaScriptEnabled(true);
	        wv.setWebViewClient(new MyWebViewClient());
	        wv.setLongClickable(true);
	        wv.setOnLongClickListener(webLongClickListener);
	        JSONObject state = null;
	        try {
	    		// The state file holds one string written by onClickBookmarkGo, which is parsed
	    		// back as JSON.
	    		FileInputStream fis = new FileInputStream(new File(bookmarkStateDir, title));
	    		final ObjectInputStream ois = new ObjectInputStream(fis);
	    		state = new JSONObject( ois.readUTF() );
	    		ois.close();
	    		fis.close();
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	        // a bookmark whose state cannot be read closes the tab it opened
	        if (state == null) {
	        	closeWebTab(myTab);
	        	return;
	        }
	        // The title is kept in the bundle so onPageFinished can find the picture file saved
	        // under the same name.
	        myTab.bookmarkState = Tools.JSONtoWebViewState(state);
	    	myTab.bookmarkState.putString("title", title);
	    	try {
				// The saved URL's fragment is jumped to after the load, as for any link.
				wv.loadUrl(Tools.getUrl( state.getString("url") ));
				myTab.mFragment = Tools.getFragmentId(state.getString("url"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        tabHost.setCurrentTabByTag("webtab_" + lastIndexTabSpec);
	}

	/**
	 * TabContentFactory callback. The tag "webtab_7" splits into "webtab" and "7", giving id 7. A
	 * tab without a WebView gets a new one that loads baseUrl + mUrl and defers the fragment. A
	 * tab that has one, such as a bookmark or a tab re-added by closeWebTab, gets it back
	 * unchanged.
	 */
	public View createTabContent(String tag) {
		View ret = null;
		int id = new Integer(tag.split("_")[1]);
		MyTabSpec mMyTabSpec = null;
        for(MyTabSpec myTab: listTabSpec) {
        	if (myTab.mId == id)
        		mMyTabSpec = myTab;
        }
        if (mMyTabSpec.mWebView == null) {
	        final WebView wv = new WebView(getApplicationContext());
	        mMyTabSpec.mWebView = wv;
	        wv.getSettings().setBuiltInZoomControls(true);
	        wv.getSettings().setJavaScriptEnabled(true);
	        wv.setWebViewClient(new MyWebViewClient());
	        wv.setLongClickable(true);
	        wv.setOnLongClickListener(webLongClickListener);
	        wv.loadUrl(Tools.getUrl(baseUrl + mMyTabSpec.mUrl));
	        mMyTabSpec.mFragment = Tools.getFragmentId(baseUrl + mMyTabSpec.mUrl);
	        ret = wv;
        }
        else {
        	ret = mMyTabSpec.mWebView;
        }
		return ret;
	}

	/**
	 * Back on the index tab steps back in its activity group. On web tab i it goes back in
	 * listTabSpec entry i - 1, which holds because closeWebTab keeps list order equal to tab
	 * order.
	 */
	public void onBackPressed() {
		int index = tabHost.getCurrentTab();
		if (index == 0)
			HomeGroup.group.back();
		else {
			MyTabSpec myTab = listTabSpec.get(index - 1);
			myTab.mWebView.goBack();
		}
	}
	
	/**
	 * The search key opens the system search dialog; every other key gets the default handling.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret;
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			Tools.trackPage("SEARCH_INDEX");
			startSearch(null, false, null, false);
			ret = true;
			break;
		default:
			ret =  super.onKeyUp(keyCode, event);
			break;
		}
		Log.d("KEYCODE", "KEYCODE_" + keyCode);
		return ret;
	}

	/**
	 * Finds the tab whose close button was pressed by view identity; closeWebTab ignores a null
	 * match.
	 */
	public void onClickClose(View v) {
		MyTabSpec myTab = null;
        for(MyTabSpec tab: listTabSpec) {
        	if (tab.mIndicator.findViewById(R.id.closeIndicator) == v)
        		myTab = tab;
        }		
		closeWebTab(myTab);
	}
	
	/**
	 * A tap on a title selects its tab. The index tab's title belongs to no MyTabSpec, so a null
	 * match selects tab 0.
	 */
	public void onClickTextTab(View v) {
		MyTabSpec myTab = null;
        for(MyTabSpec tab: listTabSpec) {
        	if (tab.mIndicator.findViewById(R.id.text) == v)
        		myTab = tab;
        }
        
    	if (myTab == null)
    		tabHost.setCurrentTab(0);
    	else
    		tabHost.setCurrentTabByTag(myTab.mtab.getTag());
	}

	/**
	 * Counts and highlights matches of the search text in the current web tab; empty text, or the
	 * index tab being current, does nothing.
	 */
	public void onClickSearchGo(View v) {
		MyTabSpec myTab = searchMyTabSpec(tabHost.getCurrentTabTag());
		if (myTab != null) {
			WebView view = myTab.mWebView;
			EditText edittextSearch = (EditText) findViewById(R.id.edittextSearch);
			String searchText = edittextSearch.getText().toString();
			if (searchText != null && !searchText.equals("")) {
				int i = view.findAll(searchText);
				Toast.makeText(getApplicationContext(), "Found " + i + " results !", Toast.LENGTH_SHORT).show();
				// highlight the matches through the hidden WebView API
				try {
					Method m = WebView.class.getMethod("setFindIsUp", boolean.class);
					m.invoke(view, true);
				} catch (Throwable ignored) {}
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
	}

	/**
	 * Closes the search bar and clears the tab's flag so the bar stays hidden when the tab is
	 * shown again. It turns highlighting off through the same reflective call.
	 */
	public void onClickSearchClear(View v) {
		MyTabSpec myTab = searchMyTabSpec(tabHost.getCurrentTabTag());
		if (myTab != null) {
			myTab.isSearchStarted = false;
			try {
				Method m = WebView.class.getMethod("setFindIsUp", boolean.class);
				m.invoke(myTab.mWebView, false);
			} catch (Throwable ignored) {}
		}
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		findViewById(R.id.searchLayout).setVisibility(View.GONE);
    	tabHost.setCurrentTabByTag(myTab.mtab.getTag());
	}

	/**
	 * findNext(false) steps backward through the matches of the last findAll, and findNext(true)
	 * steps forward.
	 */
	public void onClickSearchPrev(View v) {
		MyTabSpec myTab = searchMyTabSpec(tabHost.getCurrentTabTag());
		if (myTab != null) {
			myTab.mWebView.findNext(false);
		}
	}

	public void onClickSearchNext(View v) {
		MyTabSpec myTab = searchMyTabSpec(tabHost.getCurrentTabTag());
		if (myTab != null) {
			myTab.mWebView.findNext(true);
		}
	}

	/**
	 * Saves the current web tab as a bookmark named by the edit text. The WebView state plus its
	 * URL go to a JSON file in bookmarkStateDir, and the page picture to a file of the same name
	 * in bookmarkDir. Reusing a title overwrites both files.
	 */
	public void onClickBookmarkGo(View v) {
		MyTabSpec myTab = searchMyTabSpec(tabHost.getCurrentTabTag());
		if (myTab != null) {
			WebView wv = myTab.mWebView;
			EditText edittextBookmark = (EditText) findViewById(R.id.edittextBookmark);
			String title = edittextBookmark.getText().toString();
			Bundle b = new Bundle();
			wv.saveState(b);
			// Stored in the bundle so AddWebTab can reload the page from the state's "url".
			b.putString("url", wv.getUrl());
			wv.savePicture(b, new File(bookmarkDir, title));
	    	JSONObject state = Tools.WebViewStateToJSON(b);
        	try {
        		FileOutputStream fos = new FileOutputStream(new File(bookmarkStateDir, title));
        		final ObjectOutputStream oos = new ObjectOutputStream(fos);
        		// writeUTF cannot encode more than 65535 bytes. A larger state throws an
        		// IOException here and no toast appears, though the picture file has already been
        		// written.
        		oos.writeUTF(state.toString());
        		oos.close();
        		fos.close();
        		Toast.makeText(getApplicationContext(), "Bookmark added.", Toast.LENGTH_SHORT).show();
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
			// The bar is closed even when writing failed.
			onClickBookmarkClear(v);
		}
	}

	/**
	 * Hides the bookmark bar and clears the tab's flag, then re-selects the tab.
	 */
	public void onClickBookmarkClear(View v) {
		MyTabSpec myTab = searchMyTabSpec(tabHost.getCurrentTabTag());
		if (myTab != null) {
			myTab.isBookmarkStarted = false;
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			findViewById(R.id.bookmarkLayout).setVisibility(View.GONE);
	    	tabHost.setCurrentTabByTag(myTab.mtab.getTag());
		}
	}
	
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.layout.main_menu, menu);
		// From Honeycomb on, the search item is an action-bar SearchView wired to this activity's
		// searchable configuration.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Get the SearchView and set the searchable configuration
			SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
			SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
			searchView.setIconifiedByDefault(false);
		}
		return true;
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		if (tabHost.getCurrentTab() == 0) {
			menu.findItem(R.id.menu_bookmark).setTitle("View Bookmarks");
			menu.findItem(R.id.menu_bookmark).setEnabled(!HomeGroup.group.getLastActivityName().contentEquals("BOOKMARKS"));
			menu.findItem(R.id.menu_search).setVisible(true);
			menu.findItem(R.id.menu_search_web).setVisible(false);
		}
		else {
			menu.findItem(R.id.menu_bookmark).setTitle("Add to Bookmarks");
			menu.findItem(R.id.menu_bookmark).setEnabled(true);
			menu.findItem(R.id.menu_search).setVisible(false);
			menu.findItem(R.id.menu_search_web).setVisible(true);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			menu.findItem(R.id.menu_search).setVisible(true);
		return super.onPrepareOptionsMenu(menu);
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home returns to the index tab and pops the activity group until "SECTIONS" is on
			// top.
			tabHost.setCurrentTab(0);
			while (!HomeGroup.group.getLastActivityName().contentEquals("SECTIONS"))
				HomeGroup.group.back();
			break;
		case R.id.menu_search:
			Tools.trackPage("SEARCH_INDEX");
			startSearch(null, false, null, false);
			break;
		case R.id.menu_search_web:
			MyTabSpec myTab_web = searchMyTabSpec(tabHost.getCurrentTabTag());
			if (myTab_web != null) {
				findViewById(R.id.searchLayout).setVisibility(View.VISIBLE);
				myTab_web.isSearchStarted = true;
			}
			break;
		case R.id.menu_bookmark:
			// On the index tab, the bookmark list replaces the group's view as "BOOKMARKS". On a
			// web tab, the bookmark bar opens with a suggested title.
			if (tabHost.getCurrentTab() == 0) {
				Intent intent = new Intent(this, Bookmarks.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = HomeGroup.group.getLocalActivityManager().startActivity("Bookmarks", intent);
				View view = w.getDecorView();
				HomeGroup.group.replaceView(view, "BOOKMARKS");
			}
			else {
				MyTabSpec myTab = searchMyTabSpec(tabHost.getCurrentTabTag());
				if (myTab != null) {
					findViewById(R.id.bookmarkLayout).setVisibility(View.VISIBLE);
					myTab.isBookmarkStarted = true;
					EditText edittextBookmark = (EditText) findViewById(R.id.edittextBookmark);
					String bookmarkTitle = myTab.mWebView.getTitle();
					// For example, a page titled "Combat" whose last fragment was "grapple"
					// suggests "Combat - grapple".
					if (myTab.mLastFragment != null)
						bookmarkTitle = bookmarkTitle + " - " + myTab.mLastFragment;
					edittextBookmark.setText(bookmarkTitle);
				}
			}
			break;
		case R.id.menu_help:
			showDialog(DIALOG_HELP);
			break;
		case R.id.menu_ogl:
			showDialog(DIALOG_OGL);
			break;
		case R.id.menu_otherapps:
			Tools.goToMarket(this);
			break;
		case R.id.menu_mail:
       		Intent email = new Intent(Intent.ACTION_SEND);
        	email.setType("text/plain");
        	email.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
        	email.putExtra(Intent.EXTRA_SUBJECT, "[PFRPG RD] Feedback");
        	startActivity(Intent.createChooser(email, "Send mail...")); 
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}    
    
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder;
		switch (id) {
		case DIALOG_FIRST_START:
			WebView web_first = new WebView(this);
	        web_first.loadData(getText(R.string.changelog_new).toString(), "text/html", null);
			builder = new AlertDialog.Builder(this);
	        builder.setView(web_first)
	        .setTitle(R.string.dialog_firstart_title)
	        .setPositiveButton(R.string.dialog_positive_button, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	                 dialog.cancel();
	            }
	        })
	        .setNeutralButton("Rate", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Tools.rateOnMarket(getCurrentActivity());
				}
			});
	        dialog = builder.create();
	        break;
		case DIALOG_HELP:
			WebView web = new WebView(this);
	        web.loadData(getText(R.string.changelog).toString(), "text/html", null);
			builder = new AlertDialog.Builder(this);
	        builder.setView(web)
	        .setTitle("HELP")
	        .setPositiveButton(R.string.dialog_positive_button, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	                 dialog.cancel();
	            }
	        });
	        dialog = builder.create();
	        break;
			
		case DIALOG_OGL:
			WebView web_ogl = new WebView(this);
	        web_ogl.loadData(getText(R.string.OGL).toString(), "text/html", null);
			builder = new AlertDialog.Builder(this);
	        builder.setView(web_ogl)
	        .setTitle("Open Game License")
	        .setPositiveButton(R.string.dialog_positive_button, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	                 dialog.cancel();
	            }
	        });
	        dialog = builder.create();
			break;
			
		// The dialog cannot be cancelled, so one of its two buttons must be pressed. Both close
		// the tab whose tag is currentTabID, which after AddWebTab is the new tab, and the first
		// also opens the store. If currentTabID names no web tab, nothing closes.
		case DIALOG_ISLITE:
            builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.lite_info))
            	   .setTitle("Lite Version")
            	   .setCancelable(false)
                   .setPositiveButton("Buy Full Version", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                   			closeWebTab(searchMyTabSpec(currentTabID));
                   			Tools.goToMarket(getCurrentActivity());
                       }
                   })
                   .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                   			closeWebTab(searchMyTabSpec(currentTabID));
                   			dialog.cancel();
                       }
                   });
            dialog = builder.create();
			break;
		// Both buttons finish the activity; the first also opens the app's store page.
		case DIALOG_LICENSING:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.unlicensed_dialog_title)
					.setMessage(R.string.unlicensed_dialog_body)
					.setCancelable(false)
					.setPositiveButton(R.string.buy_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent marketIntent = new Intent(
											Intent.ACTION_VIEW, Uri
													.parse("http://market.android.com/details?id="
															+ getPackageName()));
									startActivity(marketIntent);
									finish();

								}
							})
					.setNegativeButton(R.string.quit_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();

								}
							}).create();
			break;
		}
		return dialog;
	}	
    
	/**
	 * Rebuilds the whole tab set instead of removing one tab. All tabs are cleared, the closed
	 * tab's WebView is destroyed, the index tab is recreated as tab 0, and the remaining TabSpecs
	 * are re-added in list order, so tab order and listTabSpec stay aligned. The widget is hidden
	 * during the rebuild, and a null tab changes nothing.
	 */
	private void closeWebTab(MyTabSpec myTab) {
		if (myTab != null) {
			tabHost.getTabWidget().setVisibility(View.GONE);
			tabHost.setCurrentTab(0);
			tabHost.clearAllTabs();
			listTabSpec.remove(myTab);
			myTab.close();
			createTabHome();
			for(MyTabSpec tab: listTabSpec)
				tabHost.addTab(tab.mtab);
			tabHost.getTabWidget().setVisibility(View.VISIBLE);
		}		
	}
	/**
	 * Inflates a tab indicator. A closable one keeps the close button and progress spinner and
	 * closes on a long press of its title; the index indicator hides both.
	 */
	private View makeTabIndicator(String text, boolean closeButton) {
		View v = View.inflate(this, R.layout.tab_indicator, null);
		TextView tv = (TextView) v.findViewById(R.id.text);
		tv.setText(text);
		ImageButton but =(ImageButton) v.findViewById(R.id.closeIndicator);
		if (!closeButton) {
	        but.setVisibility(View.GONE);
	        v.findViewById(R.id.webProgress).setVisibility(View.GONE);
		}
		else {
			tv.setOnLongClickListener(tabTextLongClick);
		}
		return v;
	}
	/**
	 * The index tab hosts the HomeGroup activity and becomes current; callers rely on it being
	 * added first.
	 */
	private void createTabHome() {
		Intent intent = new Intent().setClass(this, HomeGroup.class);
		TabSpec tabSpec = tabHost.newTabSpec("tabview_sections");
    	tabSpec.setIndicator(makeTabIndicator("Index", false));
        tabSpec.setContent(intent);
        tabHost.addTab(tabSpec);
		tabHost.setCurrentTabByTag("tabview_sections");
	}
	/**
	 * Finds a web tab by its tag; the index tab's tag or any unknown tag gives null.
	 */
	private MyTabSpec searchMyTabSpec(String id) {
		MyTabSpec myTab = null;
        for(MyTabSpec tab: listTabSpec) {
        	String s = tab.mtab.getTag();
        	if (s.contentEquals(id))
        		myTab = tab;
        }		
		return myTab;
	}

	/**
	 * Returns false when the lower-cased URL points into one of the folders listed below, either
	 * as a path under "pathfinderrpg/prd/" or as a relative link starting with the folder. For
	 * example, "Monsters/ogre.html" gives false and "skills.html" gives true. The last entry has
	 * no slash, so any name beginning with it matches.
	 */
	private boolean checkForLite(String url) {
		boolean ret = true;
		String link = url.toLowerCase();
		String base = "pathfinderrpg/prd/";
		String[] folders = {"additionalmonsters/", "advanced/", "magicitems/", "monsters/", "ultimatecombat/", "ultimatemagic/", "bestiary3"};
		for(String folder : folders) {
			if (link.contains(base + folder) || link.startsWith(folder)) {
				ret = false;
			}
		}
		return ret;
	}
}
