/*
 * Hosts the navigation screens inside one activity group as a stack of views. onCreate starts
 * Sections as the bottom entry, and replaceView pushes a named view or swaps the top view when the
 * name repeats. back pops to the previous view, or finishes the group when only one is left. The
 * static group reference set in onCreate is how hosted screens reach back().
 */
package com.telladex.lite.pfsrd;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

public class HomeGroup extends ActivityGroup {
	public static HomeGroup group = null;

	/**
	 * Parallel stacks: history holds the views and historyName their names at the same indexes,
	 * and every push or pop changes both.
	 */
	private ArrayList<View> history = new ArrayList<View>();
	private ArrayList<String> historyName = new ArrayList<String>();
	
	public static final String SECTIONS = "SECTIONS";
	public static final String HEADERS = "HEADERS";
	public static final String SEARCH = "SEARCH";
	public static final String BOOKMARKS = "BOOKMARKS";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getLocalActivityManager().dispatchCreate(this.getLocalActivityManager().saveInstanceState());
		group = this;
		
		View view = this.getLocalActivityManager()
		.startActivity("Sections",
		       new Intent(this, Sections.class)
		         .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
		.getDecorView();
		
		
		replaceView(view, SECTIONS);
	}
	
    public void replaceView(View v, String name) {
    	// Example: with names [SECTIONS, SEARCH], a new SEARCH view replaces the top and the size
    	// stays 2, so back() returns to Sections.
    	String lastName = "";
    	if(historyName.size() > 0) {
    		lastName = historyName.get(historyName.size() - 1);
    	}
    	
    	//check if this new view is different from the previous (ie user click same menu 2 times
    	if( !lastName.contentEquals(name)) {
	    	history.add(v);
	    	historyName.add(name);
    	}
    	else
    		// the same kind of view again (a second search) takes the top's place
    		history.set(history.size() - 1, v);
        setContentView(v);
    }
    
    public void back() {
    	if(history.size() > 1){
    		history.remove(history.size() - 1);
    		historyName.remove(historyName.size() - 1);
    		setContentView(history.get(history.size() - 1));
    	}
    	else {
    		finish();
    	}
    }
    
    /**
     * Returns the top view's name, or an empty string when nothing has been pushed.
     */
    public String getLastActivityName() {
    	String name = "";
    	if(historyName.size() > 0) {
    		name = historyName.get(historyName.size() - 1);
    	}
    	return name;
    }
	

	@Override
	public void onBackPressed() {
		group.back();
	}
}
