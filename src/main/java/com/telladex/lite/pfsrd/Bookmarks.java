/*
 * Lists every file name in the app-private "bookmarks" directory as a row. Tapping a row opens
 * that name in a new web tab of the enclosing tab host. A row's delete button removes the
 * bookmark's file and its same-named file in "bookmarks_state". The adapter, the click handlers
 * and refreshBookmark all share groupData, so each change to it is followed by
 * notifyDataSetChanged. The static BookmarksActivity reference set in onCreate lets other code
 * call refreshBookmark on the live instance.
 */
package com.telladex.lite.pfsrd;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Bookmarks extends ListActivity {
	/**
	 * Null until onCreate has run, then the most recently created instance.
	 */
	public static Bookmarks BookmarksActivity = null;
	
	private SimpleAdapter mAdapter;
    
    /**
     * One map per bookmark holding the file name under NAME; a list row's position indexes
     * straight into this list.
     */
    List<Map<String, String>> groupData;
    
    private static final String NAME = "NAME";
    
    private File bookmarksDir = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmarks);
        
        bookmarksDir = this.getDir("bookmarks", MODE_PRIVATE);
        
        groupData = new ArrayList<Map<String, String>>();
        for(String name : bookmarksDir.list()) {
            Map<String, String> curGroupMap = new HashMap<String, String>();
            groupData.add(curGroupMap);
            curGroupMap.put(NAME, name);         
        }
        
        mAdapter = new BookmarksSimpleAdapter(
        		getApplicationContext(),
        		groupData,
                R.layout.bookmarks_list_item,
                new String[] { NAME },
                new int[] {R.id.bookmark} 
                );
        
        setListAdapter(mAdapter);
        
        BookmarksActivity = this;
        
        Tools.trackPage("BOOKMARKS");
	}
	
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        
        String name = groupData.get(position).get(NAME);

        ((MainTabbed)getParent().getParent()).AddWebTab("", name, true);
    }
    
    public void onClickBookmarkDelete(View v) {
    	// The tag is the row position set by getView. Removing the entry shifts later rows up, and
    	// notifyDataSetChanged makes getView re-tag them, so a later delete still reaches the
    	// right entry.
    	int position = (Integer)v.getTag();

    	String name = groupData.get(position).get(NAME);
    	
    	groupData.remove(position);
    	
    	File file = new File(this.getDir("bookmarks", MODE_PRIVATE), name);
    	file.delete();
    	
    	file = new File(this.getDir("bookmarks_state", MODE_PRIVATE), name);
    	file.delete();
    	
    	mAdapter.notifyDataSetChanged();
    }
    
	public void onClickBackTitle(View v) {
		HomeGroup.group.back();
	}
	
	@Override
	public void onBackPressed() {
		HomeGroup.group.back();
	}

	/**
	 * Rebuilds the rows in the order File.list returns them, refilling the same list object that
	 * the adapter still holds.
	 */
	public void refreshBookmark() {
		groupData.clear();

		for(String name : bookmarksDir.list()) {
            Map<String, String> curGroupMap = new HashMap<String, String>();
            groupData.add(curGroupMap);
            curGroupMap.put(NAME, name);         
		}
		
		mAdapter.notifyDataSetChanged();
	}
	
    private class BookmarksSimpleAdapter extends SimpleAdapter {
    	public BookmarksSimpleAdapter(Context context,
    			List<? extends Map<String, ?>> data, int resource,
    			String[] from, int[] to) {
    		super(context, data, resource, from, to);
    	}
    	
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    	    // Skips SimpleAdapter's own binding: it fills the text from groupData directly and
    	    // stores the position on the delete button for onClickBookmarkDelete.
    	    if (convertView == null) {
    	        convertView = getLayoutInflater().inflate(R.layout.bookmarks_list_item, null);
    	    }
    	    TextView tv = (TextView) convertView.findViewById(R.id.bookmark);
    	    tv.setText(groupData.get(position).get(NAME));
    	    
    	    View button = convertView.findViewById(R.id.deleteBookmark);
    	    button.setTag(Integer.valueOf(position));
    	    
    	    return convertView;
    	}
    }
}
