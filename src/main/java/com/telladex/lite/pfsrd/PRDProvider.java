package com.telladex.lite.pfsrd;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content provider serving index searches, single labels, search suggestions
 * and shortcut refreshes from PRDDatabase.
 */
public class PRDProvider extends ContentProvider {
    String TAG = "PRDProvider";

    public static String AUTHORITY = "com.telladex.lite.pfsrd.PRDProvider";

    // UriMatcher stuff
    private static final int SEARCH_LABEL = 0;
    private static final int GET_LABEL = 1;
    private static final int SEARCH_SUGGEST = 2;
    private static final int REFRESH_SHORTCUT = 3;
    /**
     * This static initializer reads AUTHORITY, which is not a compile-time constant, so AUTHORITY
     * must stay declared above this field or the matcher would be built with a null authority.
     */
    private static final UriMatcher sURIMatcher = buildUriMatcher();

    private PRDDatabase mPRDDatabase;
    public static final String WORDS_MIME_TYPE = "vnd.android.cursor.dir/vnd.telladex.searchableindex";
    public static final String DEFINITION_MIME_TYPE = "vnd.android.cursor.item/vnd.telladex.searchabledindex";
    /**
     * The "index" path maps to SEARCH_LABEL, and "index/<number>" maps to GET_LABEL.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/index");

    /**
     * Opens the database helper
     */
    @Override
    public boolean onCreate() {
        mPRDDatabase = new PRDDatabase(getContext());
        return true;
    }

    /**
	 * Handles all the dictionary searches and suggestion queries from the
	 * Search Manager. When requesting a specific word, the uri alone is
	 * required.When searching all of the dictionary for matches, the
	 * selectionArgs argument must carry the search query as the first element.
	 * All other arguments are ignored.
	 */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        // Use the UriMatcher to see what kind of query we have
        switch (sURIMatcher.match(uri)) {
            case SEARCH_SUGGEST:
                if (selectionArgs == null) {
                    throw new IllegalArgumentException(
                            "selectionArgs must be provided for the Uri: " + uri);
                }
                // The query text is the first element of selectionArgs; only a null array is
                // rejected here.
                return getSuggestions(selectionArgs[0]);
            case SEARCH_LABEL:
                if (selectionArgs == null) {
                    throw new IllegalArgumentException(
                            "selectionArgs must be provided for the Uri: " + uri);
                }
                return search(selectionArgs[0]);
            case GET_LABEL:
                return getLabel(uri);
            case REFRESH_SHORTCUT:
                return refreshShortcut(uri);
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }

    }

    //Returns cursor of 4 columns _ID, suggest_text_1(name), suggest_text_2(sectionName),suggest_intent_data_id(href)
    private Cursor getSuggestions(String query) {
        // Suggestions and searches lower-case the query before matching. Shortcut refreshes pass
        // the path segment unchanged.
        query = query.toLowerCase();
        String[] columns = new String[] { BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_TEXT_2, SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID};

        return mPRDDatabase.getLabelMatches(query, columns);
    }

    //Used for handling the shortcuts
    private Cursor refreshShortcut(Uri uri) {
        //Use the last path segment
        String query = uri.getLastPathSegment();
        // Shortcut refresh asks for a shortcut id column, which the other lookups do not request.
        String[] columns = new String[] {BaseColumns._ID, "NAME",
                "SECTION_NUMBER", SearchManager.SUGGEST_COLUMN_SHORTCUT_ID,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID};

        return mPRDDatabase.getLabelMatches(query, columns);
    }

    //Returns cursor of 4 columns _ID, NAME, SECTION_AND_FIRSTGROUP_NAME, LINK
    private Cursor search(String query) {
        query = query.toLowerCase();
        String[] columns = new String[] { BaseColumns._ID, "NAME",
                "SECTION_AND_FIRSTGROUP_NAME", "LINK"};

        return mPRDDatabase.getLabelMatches(query, columns);
    }
    
    //Returns cursor for the label with the id from the last path segment
    private Cursor getLabel(Uri uri) {
        String labelID = uri.getLastPathSegment();
        // The matcher has already limited this segment to digits.
        return mPRDDatabase.getLabel(labelID);
    }

     /**
     * Not used
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        // The provider is read-only, so every write entry point throws.
        throw new UnsupportedOperationException();
    }

   /**
     * Not used
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
       throw new UnsupportedOperationException();
         
    }
    
    /**
     * Return MIME type
     */
    @Override
    public String getType(Uri uri) {
        // Each route gets its own MIME type, and getType rejects the same unknown URIs that
        // query() rejects.
        switch (sURIMatcher.match(uri)) {
            case SEARCH_SUGGEST:
                return SearchManager.SUGGEST_MIME_TYPE;
            case REFRESH_SHORTCUT:
                return SearchManager.SHORTCUT_MIME_TYPE;
            case SEARCH_LABEL:
                return WORDS_MIME_TYPE;
            case GET_LABEL:
                return DEFINITION_MIME_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }        
    }
    
    /**
     * Not used
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
      throw new UnsupportedOperationException();   
    }

    /**
     * Builds up a UriMatcher for search suggestion and shortcut refresh queries.
     */
    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);
        // to get definitions...
        matcher.addURI(AUTHORITY, "index", SEARCH_LABEL);
        // "#" matches only a numeric segment, so only ids made of digits reach GET_LABEL; a path
        // like index/abc matches nothing and query() throws.
        matcher.addURI(AUTHORITY, "index/#", GET_LABEL);
        // to get suggestions...
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
        //to refresh shortcuts...
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT, REFRESH_SHORTCUT);
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*",
                REFRESH_SHORTCUT);
        return matcher;
    }
    
}
