/*
 * Builds an expandable table of contents for one reference page and opens chosen entries in web
 * tabs. onCreate reads the page title and URL from the listIndex.txt asset and the heading rows
 * from a per-page listID asset. populateAdapterData then turns level 1 rows into groups and level
 * 2 rows into children, while level 3 or 4 rows after a group's first level 2 row stay out of the
 * list. Tapping an expandable child flips its EXPANDED flag, and updateAdapterData inserts or
 * removes those deeper rows in the shared childData. getChildView draws those rows with a bullet,
 * or hides them while their level 2 row is collapsed. Each link is the row's page plus "#" and its
 * anchor.
 */
package com.telladex.lite.pfsrd;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Headers extends ExpandableListActivity {

    /**
     * Draws groups and children from groupData and childData, tagging go buttons with positions
     * and choosing each child's look by its HEADER level.
     */
    public class HeadersExpandableListAdapter extends SimpleExpandableListAdapterWithEmptyGroups {
		public HeadersExpandableListAdapter(Context context,
				List<? extends Map<String, ?>> groupData, int groupLayout,
				String[] groupFrom, int[] groupTo,
				List<? extends List<? extends Map<String, ?>>> childData,
				int childLayout, String[] childFrom, int[] childTo) {
			super(context, groupData, groupLayout, groupFrom, groupTo, childData,
					childLayout, childFrom, childTo);
		}
		
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
	        View v = super.getGroupView(groupPosition, isExpanded, convertView, parent);
	        
	        // onClickGoHeader reads this tag to know which group's link to open.
	        View button = v.findViewById(R.id.goHeader);
		    button.setTag(Integer.valueOf(groupPosition));

	        return v;
		}
		
	    @Override
	    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
	    	final List<Map<String, String>> children = childData.get(groupPosition);
	    	final Map<String, String> child = children.get(childPosition);
	    	
	    	//if we got a 3 or 4 flag, this is a dependent child that is visible only if some parent ?=2 is expanded, otherwise it is invisible
	    	if(child.get(HEADER).matches("[34]")) {
	    		  // Walks back from this child to the nearest earlier level 2 child; i ends on
	    		  // that child when one is found, or at 0 when none is.
	    		  boolean itfound_parent_2 = false;
	    		  int i = childPosition;
	    		  while(i > 0 && !itfound_parent_2) {
	    			  i--;
	    			  if(children.get(i).get(HEADER).matches("[2]")) {
	    				  itfound_parent_2 = true;
	    			  }
	    		  }
	    		  
	    		  //the parent is expanded, so show this child
	    		  if((itfound_parent_2 && children.get(i).get(EXPANDED).matches("true")) ||
	  	    		  //we didn't found a parent, display that;
	    				!itfound_parent_2) {
		    	    // A recycled view may be the blank placeholder made for hidden rows, which has
		    	    // no childtext, so a full row is made instead.
		    	    if (convertView == null || convertView.findViewById(R.id.childtext) == null) {
		    	        convertView = newChildView(isLastChild, parent);
		    	    }
		            ImageView indicator = (ImageView) convertView.findViewById(R.id.explist_second_indicator);
		    	    View button = convertView.findViewById(R.id.goHeaderSecond);
		    	    View point = convertView.findViewById(R.id.childPoint);
		    	    TextView tv = (TextView) convertView.findViewById(R.id.childtext);
		    	    
		            // Dependent rows show the bullet point instead of the expand indicator and go
		            // button, and the row view is disabled.
		            indicator.setVisibility(View.INVISIBLE);
	            	button.setVisibility(View.GONE);
	            	point.setVisibility(View.VISIBLE);
		            
		    	    tv.setText(child.get(NAME));
		    	    
		    	    convertView.setEnabled(false);
	    		  }
	    		  else if(itfound_parent_2 && children.get(i).get(EXPANDED).matches("false")) {
	    			    // A collapsed level 2 parent turns this row into an empty view marked
	    			    // GONE.
	    			    convertView = new View(getParent());
	        	        convertView.setVisibility(View.GONE);
	    		  }
	    	}
	    	else {	    	
	    	    if (convertView == null || convertView.findViewById(R.id.childtext) == null) {
	    	        convertView = newChildView(isLastChild, parent);
	    	    }
	            ImageView indicator = (ImageView) convertView.findViewById(R.id.explist_second_indicator);
	    	    View button = convertView.findViewById(R.id.goHeaderSecond);
	    	    View point = convertView.findViewById(R.id.childPoint);
	    	    TextView tv = (TextView) convertView.findViewById(R.id.childtext);
	
	    	    tv.setText(child.get(NAME));
	    	    point.setVisibility(View.GONE);
	    	    
	            // Only children marked ISSECONDGROUP by populateAdapterData, which sets EXPANDED
	            // along with it, get the indicator and a go button tagged with both positions.
	            if(child.containsKey(ISSECONDGROUP))  {
	            	indicator.setVisibility(View.VISIBLE);
	            	button.setVisibility(View.VISIBLE);
		    	    button.setTag(R.string.groupPosition, Integer.valueOf(groupPosition));
		    	    button.setTag(R.string.childPosition, Integer.valueOf(childPosition));
	
	                boolean isExpanded = false;
	                if(child.get(EXPANDED).matches("true")) {
	                    isExpanded = true;
	                }
	                // Index 1 selects the state_expanded set and index 0 the empty set, so the
	                // indicator drawable shows the open or closed look.
	                final int stateSetIndex = (isExpanded ? 1 : 0);
	                final Drawable drawable = indicator.getDrawable();
	                drawable.setState(GROUP_STATE_SETS[stateSetIndex]);
	            }
	            else {
	            	indicator.setVisibility(View.INVISIBLE);
	            	button.setVisibility(View.GONE);
	            	// The -1 tags make onClickGoHeaderSecond ignore a recycled button that now
	            	// sits on a plain child row.
	            	button.setTag(R.string.groupPosition, Integer.valueOf(-1));
		    	    button.setTag(R.string.childPosition, Integer.valueOf(-1));
	            }
	    	}
	        
	        return convertView;
	    }
	};

	/**
	 * Holds the intent of the most recently created instance.
	 */
	public static Intent intentHeader = null;
	
	private HeadersExpandableListAdapter mAdapter;
    
    private List<Map<String, String>> groupData;
    
    private List<List<Map<String, String>>> childData;
    
    private static final String NAME = "NAME";
    private static final String LINK = "LINK";
    private static final String ISSECONDGROUP = "ISSECONDGROUP";
    private static final String EXPANDED = "EXPANDED";
    private static final String FLATTEN_POSITION = "FLATTEN_POSITION";
    private static final String HEADER = "HEADER";
    private static final String INDEX = "INDEX";
    
    /**
     * Column indexes into each headers row: level flag, anchor, label and page link.
     */
    public static final Integer ANCHOR_H = 1;
    public static final Integer HEADER_H = 0;
    public static final Integer LABEL_H = 2;
    public static final Integer LINK_H = 3;
    /**
     * Column indexes into each listIndex row: page name and page link.
     */
    public static final Integer NAME_S = 0;
    public static final Integer LINK_S = 1;
    
    private String mainURL = "";
    private String mainTitle = "";
    private ArrayList<String[]> listIndex = null;
    private ArrayList<String[]> headers = null;
    /**
     * Selects both the listIndex row and the listID asset suffix; it is parsed from the INDEX
     * extra and stays 0 when there are no extras.
     */
    private int index = 0;
    
    private ExpandableListView.OnGroupClickListener onGroupClickListner = new ExpandableListView.OnGroupClickListener() {
    	@Override
    	public boolean onGroupClick(ExpandableListView parent, View v,
    			int groupPosition, long id) {
    		boolean ret = false;
    		// A group with no children has nothing to expand, so the click opens the group's own
    		// link; returning true stops the default expand handling.
    		if(childData.get(groupPosition).size() == 0) {
    			View g = new View(getApplicationContext());
    			g.setTag(Integer.valueOf(groupPosition));
    			onClickGoHeader(g);
    			ret = true;
    		}
    		return ret;
    	}
    };    
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.headers);
		
		intentHeader = getIntent();
		
	    Bundle extras = intentHeader.getExtras(); 
	    if (extras != null){
	    	index = new Integer(extras.getString(INDEX));
	    }
		
	    try {
			listIndex = Tools.getListIndex(getAssets().open("listIndex.txt"));
			headers = Tools.getListID(getAssets().open("listID/listID.txt." + index));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	    mainURL = listIndex.get(index)[LINK_S];
	    mainTitle = listIndex.get(index)[NAME_S];//page title
		
        populateAdapterData();
        mAdapter = new HeadersExpandableListAdapter(
        		this,
        		groupData,
                R.layout.headers_list_item_group,
                new String[] { NAME },
                new int[] { R.id.tvCaption },
                childData,
                R.layout.headers_list_item_child,
                new String[] { NAME },
                new int[] { R.id.childtext }
                );
        
        setListAdapter(mAdapter);
        ((TextView)findViewById(R.id.headerTitle)).setText(mainTitle);
        ExpandableListView ev = getExpandableListView();
        ev.setOnGroupClickListener(onGroupClickListner);
        
        // A single group is expanded at once; with no groups the page itself is opened, and a
        // single childless group opens its own link.
        if(groupData.size() == 1) {
        	getExpandableListView().expandGroup(0);
        }

        if(groupData.size() == 0) {
        	onClickTitleHeader(null);
        }
        
        if(groupData.size() == 1 && childData.get(0).size() == 0) {
        	View v = new View(getApplicationContext());
        	v.setTag(Integer.valueOf(0));
        	onClickGoHeader(v);
        }
	}
	
	public void onClickTitleHeader(View v) {
	    Tools.trackPage("HEADERS_" + mainTitle);
	    
		((MainTabbed)getParent().getParent()).AddWebTab(mainURL, mainTitle, false);
	}
	
	public void onClickGoHeader(View v) {
		// The tag holds the group position, set by getGroupView or on the throwaway views built in
		// onGroupClick and onCreate.
		int groupPosition = (Integer)v.getTag();
		String url = groupData.get(groupPosition).get(LINK);
		String title = groupData.get(groupPosition).get(NAME);
		
	    Tools.trackPage("HEADERS_" + title);

	    ((MainTabbed)getParent().getParent()).AddWebTab(url, title, false);
	}
	
	public void onClickGoHeaderSecond(View v) {
		int groupPosition = (Integer)v.getTag(R.string.groupPosition);
		int childPosition = (Integer)v.getTag(R.string.childPosition);
		
		// -1 marks a button on a child that is not expandable; see getChildView.
		if(groupPosition != -1) {
			String url = childData.get(groupPosition).get(childPosition).get(LINK);
			String title = childData.get(groupPosition).get(childPosition).get(NAME);
			
		    Tools.trackPage("HEADERS_" + title);

		   ((MainTabbed)getParent().getParent()).AddWebTab(url, title, false);
		}
	}
	
	public void onClickBackTitle(View v) {
		HomeGroup.group.back();
	}
	
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,int childPosition, long id) {
    	
    	Map<String, String> child =  childData.get(groupPosition).get(childPosition);
    	
        // Tapping an expandable child toggles its EXPANDED flag and inserts or removes its
        // dependent rows; any other child opens its link.
        if(child.containsKey(ISSECONDGROUP)) {
            boolean isExpanded = false;
            if(child.get(EXPANDED).matches("true")) {
                isExpanded = true;
            }
            
            if(isExpanded) {
            	child.put(EXPANDED, "false");
            }
            else {
            	child.put(EXPANDED, "true");
            }
            
            // isExpanded now holds the new state, which updateAdapterData uses to choose between
            // inserting and removing.
            isExpanded = !isExpanded;
            // FLATTEN_POSITION is this child's row index in headers, and its dependent rows follow
            // it directly there.
            int flatPos = new Integer(child.get(FLATTEN_POSITION));
            updateAdapterData(groupPosition, childPosition, flatPos, isExpanded);
            
            mAdapter.notifyDataSetChanged();
        }
        else {
        	String url = childData.get(groupPosition).get(childPosition).get(LINK);
        	String title = childData.get(groupPosition).get(childPosition).get(NAME);

    	    Tools.trackPage("HEADERS_" + title);

    	    ((MainTabbed)getParent().getParent()).AddWebTab(url, title, false);
        }
        return super.onChildClick(parent, v, groupPosition, childPosition, id);
    }
    
	@Override
	public void onBackPressed() {
		HomeGroup.group.back();
	}
	
    private static final int[] EMPTY_STATE_SET = {};
    private static final int[] GROUP_EXPANDED_STATE_SET = {android.R.attr.state_expanded};
    private static final int[][] GROUP_STATE_SETS = {
        EMPTY_STATE_SET, // 0
        GROUP_EXPANDED_STATE_SET // 1
    };
    
    /**
     * Expanding copies each consecutive level 3 or 4 row after headers[flattenPos] into children
     * right after childPos. Collapsing removes the level 3 or 4 children that follow childPos.
     * Example: child 0 with flattenPos 1 and headers rows 2 and 3 at level 3 gains them as
     * children 1 and 2. Collapsing then removes children 1 and 2 and stops at the next child of
     * another level.
     */
    private void updateAdapterData(int groupPos, int childPos, int flattenPos, boolean isExpanded) {
        List<Map<String, String>> children = childData.get(groupPos);

        if(isExpanded) {
        	int i = 1; 
        	while(headers.size() > flattenPos + i && headers.get(flattenPos + i)[HEADER_H].matches("[34]")) {
                Map<String, String> curChildMap = new HashMap<String, String>();
                children.add(childPos + i, curChildMap);
        		curChildMap.put(NAME, headers.get(flattenPos + i)[LABEL_H]);
        		curChildMap.put(LINK, headers.get(flattenPos + i)[LINK_H] + "#" + headers.get(flattenPos + i)[ANCHOR_H]);
        		curChildMap.put(HEADER, headers.get(flattenPos + i)[HEADER_H]);
        		
        		i++;
        	}
        }
        else {
        	while(children.size() > childPos + 1 && children.get(childPos + 1).get(HEADER).matches("[34]")) {
        		children.remove(childPos + 1);
        	}
        }
    }
    
    /**
     * Walks headers once: each level 1 row starts a group, and the rows up to the next level 1 row
     * are its candidates. Before a group's first level 2 row every row is added; after it only
     * level 2 rows are, leaving deeper rows to updateAdapterData. Example: levels 1,2,3,3,2,1 give
     * group A with children from rows 1 and 4, where row 1 is expandable with FLATTEN_POSITION 1.
     * Group B then has no children.
     */
    private void populateAdapterData() {
        groupData = new ArrayList<Map<String, String>>();
        childData = new ArrayList<List<Map<String, String>>>();
        
        int i = 0;
        while(i < headers.size()) {
        	if(headers.get(i)[HEADER_H].matches("1")) {
                Map<String, String> curGroupMap = new HashMap<String, String>();
                groupData.add(curGroupMap);
        		curGroupMap.put(NAME, headers.get(i)[LABEL_H]);
        		curGroupMap.put(LINK, headers.get(i)[LINK_H] + "#" + headers.get(i)[ANCHOR_H]);
        		curGroupMap.put(HEADER, headers.get(i)[HEADER_H]);
        	}
        	else {
                // Only the first row can reach this branch, because every later pass starts on a
                // level 1 row; a group named after the page then owns the rows that come before
                // the first level 1 row.
                Map<String, String> curGroupMap = new HashMap<String, String>();
                groupData.add(curGroupMap);
        		curGroupMap.put(NAME, mainTitle);
        		curGroupMap.put(LINK, mainURL + "#");
        		curGroupMap.put(HEADER, headers.get(i)[HEADER_H]);
        	
        		//drop this item so we won't create a group without parent
        		i--;
        	}
            i++;
            
            List<Map<String, String>> children = new ArrayList<Map<String, String>>();
            boolean last_child = false;

            // last_child true means the group gets no children: the list has ended or the next row
            // already starts a new group.
            if(i >= headers.size()) {
            	last_child = true;
            }
            else {
            	if(headers.get(i)[HEADER_H].contentEquals("1")) {
            		last_child = true;
            	}
            }
            
            boolean itfounded_first_2 = false;
            while(!last_child) {
                if(headers.get(i)[HEADER_H].matches("2") ||
                		(!headers.get(i)[HEADER_H].matches("2") && !itfounded_first_2)) {
                    Map<String, String> curChildMap = new HashMap<String, String>();
	                children.add(curChildMap);
        	    	curChildMap.put(NAME, headers.get(i)[LABEL_H]);
        	    	curChildMap.put(LINK, headers.get(i)[LINK_H] + "#" + headers.get(i)[ANCHOR_H]);
        	    	curChildMap.put(HEADER, headers.get(i)[HEADER_H]);
                
        	    	// A child not at level 3 or 4 whose next row is level 3 or 4 becomes
        	    	// expandable, keeping its headers index for updateAdapterData.
        	    	if(i + 1 < headers.size() &&
        	    			headers.get(i + 1)[HEADER_H].matches("[34]") && !headers.get(i)[HEADER_H].matches("[34]")) {
        	    		curChildMap.put(ISSECONDGROUP, "true");
        	    		curChildMap.put(EXPANDED, "false");
        	    		curChildMap.put(FLATTEN_POSITION, ""+i);
        	    	}
            	}
                
                if(headers.get(i)[HEADER_H].matches("2")) {
                	itfounded_first_2 = true;
                }
            	i++;

                if(i < headers.size() && !headers.get(i)[HEADER_H].matches("1")) {
                	last_child = false;
                }
                else {
                	last_child = true;
                }
            }
            
            childData.add(children);
        }
    }
}
