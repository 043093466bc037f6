/*
 * Runs the query from the launching search intent through PRDProvider, shows a count line, and
 * lists each matching heading with its section and group beneath it. The cursor field links
 * onCreate to onListItemClick: the list position of a tapped row is used to move that same cursor,
 * and the row's link and name are read from it. Back is passed to the shared HomeGroup.group.
 */
package com.telladex.lite.pfsrd;

import android.app.ListActivity;
import android.app.SearchManager;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Shows, inside the Index tab, the headings that match the query of an ACTION_SEARCH intent.
 */
public class PRDSearch extends ListActivity {

    /**
     * Set in onCreate. managedQuery ties it to this activity's lifecycle, so it is not closed
     * here.
     */
    private Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);

        String query = getIntent().getStringExtra(SearchManager.QUERY);
        // The query is the only selection argument, with no projection, selection or sort order,
        // so the provider alone decides what matches.
        cursor = managedQuery(PRDProvider.CONTENT_URI, null, null, new String[] {query}, null);
        TextView searchCount = (TextView) findViewById(R.id.searchCount);
        // A null cursor and an empty one are handled the same way, and no adapter is set, so
        // onListItemClick never runs against an empty cursor.
        if (cursor == null || cursor.getCount() == 0) {
            searchCount.setText(getString(R.string.no_results, query));
        }
        else {
            int count = cursor.getCount();
            // count is passed twice: first to pick the plural form, then with query as format
            // arguments, so 2 and "ROLL" give "2 results for "ROLL"".
            searchCount.setText(getResources().getQuantityString(R.plurals.search_results, count, count, query));
            setListAdapter(new SimpleCursorAdapter(this, R.layout.search_list_item_child, cursor,
                    new String[] {PRDDatabase.KEY_NAME, PRDDatabase.KEY_SECTION_AND_FIRSTGROUP_NAME},
                    new int[] {R.id.toptext, R.id.bottomtext}));
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        cursor.moveToPosition(position);
        String link = cursor.getString(cursor.getColumnIndexOrThrow(PRDDatabase.KEY_LINK));
        // The adapter is built on this cursor, so list positions equal cursor rows. The web tab is
        // added on MainTabbed, which is two levels up through the activity group.
        String name = cursor.getString(cursor.getColumnIndexOrThrow(PRDDatabase.KEY_NAME));
        ((MainTabbed)getParent().getParent()).AddWebTab(link, name, false);
    }

    @Override
    public void onBackPressed() {
        HomeGroup.group.back();
    }
}
