/*
 * Builds a two-level expandable list of rulebook sections. Each group comes from one position of
 * the parallel sections and sectionsName arrays. Its children are the listIndex entries, read from
 * the listIndex.txt asset, whose link belongs to that group. onCreate fills groupData and
 * childData in step and hands both to the adapter. Tapping a child starts Headers inside
 * HomeGroup.group, passing the child's position in listIndex, and Back is also handed to
 * HomeGroup.group.
 */
package com.telladex.lite.pfsrd;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Sections extends ExpandableListActivity {

    private static final String INDEX = "INDEX";
    private static final String LINK = "LINK";
    private static final String NAME = "NAME";
    /**
     * Public and static, so it is reassigned on every onCreate and can be read from elsewhere;
     * each entry is a String array read with NAME_S and LINK_S.
     */
    public static ArrayList<String[]> listIndex = null;
    /**
     * Paired by position with sectionsName in populateSectionsMap, so both arrays need the same
     * length; for example, position 5 pairs "Monsters" with "Bestiary".
     */
    private static String[] sections = {"Core", "Advanced", "UltimateMagic", "UltimateCombat", "Mastery", "Monsters",
                                "AdditionalMonsters", "bestiary3","indices"};
    private static String[] sectionsName = {"Core Rulebook", "Advanced", "Ultimate Magic", "Ultimate Combat", "Game Mastery Guide",
        "Bestiary", "Bestiary 2", "Bestiary 3","Indices"};

    public final static Integer HEADER_H = 0;//index of header
    public final static Integer ANCHOR_H = 1;
    public final static Integer LABEL_H = 2;
    public final static Integer LINK_H = 3;
    /**
     * Positions inside one listIndex entry: 0 holds the display name and 1 holds the link.
     */
    public final static Integer NAME_S = 0;//index of name in a listIndex entry
    public final static Integer LINK_S = 1;

    List<Map<String, String>> groupData;
    List<List<Map<String, String>>> childData;
    private SectionsExpandableListAdapter mAdapter;
    WebView mWebView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sections);
        //sectionsMap contains BASELINK and NAME of each section
        ArrayList<HashMap<String, String>> sectionsMap = populateSectionsMap();
        // On IOException the trace is printed and listIndex keeps its previous value, which is
        // null on the first run.
        try {
            listIndex = Tools.getListIndex(getAssets().open("listIndex.txt"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        groupData = new ArrayList<>();
        childData = new ArrayList<>();
        Map<String, String> curGroupMap;
        //fill groups and children
        for (HashMap<String, String> groupSection : sectionsMap) {
            curGroupMap = new HashMap<>();
            // groupData and childData grow together, one children list per group, so a
            // groupPosition indexes both lists.
            groupData.add(curGroupMap);
            //NAME contains sectionName
            curGroupMap.put(NAME, groupSection.get(NAME));
            //BASELINK contains sectionLink
            String prefix = groupSection.get("BASELINK").toLowerCase();
            List<Map<String, String>> children = new ArrayList<>();
            Map<String, String> curChildMap;
            //check elemSection link starts with prefix
            for (String[] elemSection : listIndex) {
                // The core group is chosen by testing the lowercased base link, and it takes every
                // link without a "/" instead of using a prefix match.
                if (prefix.contains("core")) {
                    //in case of "Core Rulebook" add links without "/"
                    if (!elemSection[LINK_S].contains("/")) {
                        curChildMap = new HashMap<>();
                        children.add(curChildMap);
                        //NAME contains sectionName
                        curChildMap.put(NAME, elemSection[NAME_S]);
                        //LINK contains sectionLink
                        curChildMap.put(LINK, elemSection[LINK_S]);
                        //put index
                        curChildMap.put(INDEX, "" + listIndex.indexOf(elemSection));
                    }
                } else //for other cases
                    if (elemSection[LINK_S].toLowerCase().startsWith(prefix)) {
                        curChildMap = new HashMap<>();
                        children.add(curChildMap);
                        curChildMap.put(NAME, elemSection[NAME_S]);
                        curChildMap.put(LINK, elemSection[LINK_S]);
                        // The index is stored as text, as the child maps hold only strings.
                        curChildMap.put(INDEX, "" + listIndex.indexOf(elemSection));
                    }
            }
            childData.add(children);
        }
        // Groups show NAME in tvCaption and children show NAME in toptext; LINK and INDEX are kept
        // in the maps only for the click handler.
        mAdapter = new SectionsExpandableListAdapter(this, groupData,
                R.layout.section_list_item_group, new String[]{NAME},
                new int[]{R.id.tvCaption}, childData,
                R.layout.section_list_item_child, new String[]{NAME}, new int[]{R.id.toptext});
        setListAdapter(mAdapter);
    }

    public class SectionsExpandableListAdapter extends SimpleExpandableListAdapter {

        public SectionsExpandableListAdapter(Context context, List<? extends Map<String, ?>> groupData, int groupLayout, String[] groupFrom,
                                             int[] groupTo, List<? extends List<? extends Map<String, ?>>> childData, int childLayout,
                                             String[] childFrom, int[] childTo) {
            super(context, groupData, groupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo);
        }
    }

    @Override
    public void onBackPressed() {
        // Navigation is owned by HomeGroup.group, so Back goes to it instead of finishing this
        // activity.
        HomeGroup.group.back();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Intent intent = new Intent(this, Headers.class);
        // groupPosition and childPosition index childData directly, because its lists were built
        // in the same order as the displayed groups.
        intent.putExtra(INDEX, childData.get(groupPosition).get(childPosition).get(INDEX));
        Tools.trackPage("SECTIONS_" + childData.get(groupPosition).get(childPosition).get(NAME));
        // The Headers activity is started under the id "Header" with FLAG_ACTIVITY_CLEAR_TOP, and
        // its window's decor view is taken to swap into the group.
        View view = HomeGroup.group.getLocalActivityManager().
                startActivity("Header", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
        // The current view is replaced in HomeGroup.group under the tag "HEADERS".
        HomeGroup.group.replaceView(view, "HEADERS");
        return super.onChildClick(parent, v, groupPosition, childPosition, id);
    }

    //create groupList with baselink name and title
    private ArrayList<HashMap<String, String>> populateSectionsMap() {
        ArrayList<HashMap<String, String>> map = new ArrayList<>();
        // Bounded by sections.length, so a shorter sectionsName would throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < sections.length; i++) {
            HashMap<String, String> h = new HashMap<>();
            h.put("BASELINK", sections[i]);
            h.put(NAME, sectionsName[i]);
            map.add(h);
        }
        return map;
    }
}
