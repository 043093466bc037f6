/*
 * Builds and searches an SQLite FTS3 index of reference entries read from bundled assets. When the
 * database is created, upgraded or found without its table, the helper starts a background thread.
 * That thread creates the virtual table and fills it inside one transaction, using listIndex.txt
 * for the sections and listID/listID.txt.N for each section's entries. It then releases waiting
 * queries, vacuums, and unpacks prd.zip onto external storage, with progress shown in a
 * notification. The public query methods block until that release, then read through a shared
 * projection map that renames columns for the search framework.
 */
package com.telladex.lite.pfsrd;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.ConditionVariable;
import android.os.Environment;
import android.provider.BaseColumns;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Encapsulates the PRD database and provide easy method to access available data
 */
public class PRDDatabase {
	
	private static final String TAG = "PRDDatabase";
    
    /**
     * KEY_SECTION_AND_FIRSTGROUP_NAME is not a stored column; it exists only as an expression in
     * the projection map.
     */
    public static final String KEY_NAME = "NAME",
	KEY_LINK = "LINK",
	KEY_HEADER = "HEADER",
	KEY_ISGROUP = "ISGROUP",
	KEY_FIRSTGROUP_NAME = "FIRSTGROUP_NAME",
	KEY_ISSECONDGROUP = "ISSECONDGROUP",
	KEY_FLATTEN_POSITION = "FLATTEN_POSITION",
	KEY_SECTION_NUMBER = "SECTION_NUMBER",
	KEY_SECTION_NAME = "SECTION_NAME",
	KEY_SECTION_AND_FIRSTGROUP_NAME = "SECTION_AND_FIRSTGROUP_NAME";
	
    
    /**
     * Field positions inside each entry row from Tools.getListID. HEADER_H holds the header level
     * as text: "1" starts a group, and "3" or "4" are tested when marking second groups.
     */
    public static final Integer ANCHOR_H = 1,
		HEADER_H = 0,
	LABEL_H = 2,
	LINK_H = 3;
    
    /**
     * Field positions inside each listIndex row: section name, then section link.
     */
    public static final Integer NAME_S = 0,
    	LINK_S = 1;
    
    
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which drops the table and rebuilds the
     * whole index.
     */
    private static final int DATABASE_VERSION = 10;
    private static final String FTS_VIRTUAL_TABLE = "FTSprdIndex";
    private static final String DATABASE_NAME = "prddatabase";
    
    private final PRDDatabaseOpenHelper mPRDDatabaseOpenHelper;
    
    /**
     * Built once when the class loads. Keys are the column names callers may ask for, and values
     * are the SQL expressions the query builder puts in their place.
     */
    private static final HashMap<String,String> mColumnMap = buildColumnMap();
    
  //defines specific columns that will be returned to the caller
    private static HashMap<String,String> buildColumnMap() {
	HashMap<String,String> map = new HashMap<String,String>();
	map.put(KEY_NAME, KEY_NAME);
	map.put(KEY_LINK, KEY_LINK);
	map.put(KEY_HEADER, KEY_HEADER);
	map.put(KEY_ISGROUP, KEY_ISGROUP);
	map.put(KEY_FIRSTGROUP_NAME, KEY_FIRSTGROUP_NAME);
	map.put(KEY_ISSECONDGROUP, KEY_ISSECONDGROUP);
	map.put(KEY_FLATTEN_POSITION, KEY_FLATTEN_POSITION);
	map.put(KEY_SECTION_NUMBER, KEY_SECTION_NUMBER);
	map.put(KEY_SECTION_NAME, KEY_SECTION_NAME);
	// Joins the section name and first-group name with SQLite's || operator. Group names stored by
	// populateTable are either " - label" or a single space, so section "Combat" with group " -
	// Attacks" gives "Combat - Attacks".
	map.put(KEY_SECTION_AND_FIRSTGROUP_NAME, KEY_SECTION_NAME + " || " +  
		KEY_FIRSTGROUP_NAME + " AS " + KEY_SECTION_AND_FIRSTGROUP_NAME );
	map.put(SearchManager.SUGGEST_COLUMN_TEXT_1, KEY_NAME + " AS " +
		SearchManager.SUGGEST_COLUMN_TEXT_1);
	map.put(SearchManager.SUGGEST_COLUMN_TEXT_2, KEY_SECTION_NAME + " || " + 
		KEY_FIRSTGROUP_NAME + " AS " +
		SearchManager.SUGGEST_COLUMN_TEXT_2);
	// FTS tables have no _id column. The implicit rowid is exposed under _ID and under the
	// suggestion data and shortcut ids, so all three equal the row's rowid.
	map.put(BaseColumns._ID, "rowid AS " +
		BaseColumns._ID);
	map.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, "rowid AS " +
		SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
	map.put(SearchManager.SUGGEST_COLUMN_SHORTCUT_ID, "rowid AS " +
		SearchManager.SUGGEST_COLUMN_SHORTCUT_ID);
	return map;
    }
    
    //constructor
    public PRDDatabase(Context context) {
	Log.d(TAG,"DATABASE CLASS");
	mPRDDatabaseOpenHelper = new PRDDatabaseOpenHelper(context);
	// Opening here triggers onCreate, onUpgrade or onOpen at construction, which starts the import.
	mPRDDatabaseOpenHelper.getReadableDatabase();
    }
    
    //this help building the database, called on first run of the application after install
    static class PRDDatabaseOpenHelper extends SQLiteOpenHelper {
	
	final Context mHelperContext;
	/**
	 * Set by onCreate, or by onOpen when the table is missing. It stays null when the table
	 * already exists, and a non-null value tells onOpen that an import has already started.
	 */
	SQLiteDatabase mDatabase;
	private ArrayList<String[]> listIndex;
	/**
	 * Sections handled so far and the total number of sections, shown in the notification text.
	 */
	int progress = 0;
	int progressMax = 0;
	private NotificationManager mNotificationManager;
	private Notification progressNotification;
	// Opened once the table is built, or found built: queries wait for it.
	final ConditionVariable mIndexReady = new ConditionVariable();
	
	
	/**
	 * Every column is full-text indexed, which lets getSection MATCH on SECTION_NUMBER and
	 * getLabelMatches prefix-match on NAME.
	 */
	private static final String FTS_TABLE_CREATE =
	"CREATE VIRTUAL TABLE " + FTS_VIRTUAL_TABLE +
		" USING fts3 (" +
		KEY_NAME + ", " + 
		KEY_LINK + ", " +
		KEY_HEADER + ", " + 
		KEY_ISGROUP + ", " + 
		KEY_FIRSTGROUP_NAME + ", " +
		KEY_ISSECONDGROUP + ", " + 
		KEY_FLATTEN_POSITION + ", " +
		KEY_SECTION_NUMBER + ", " +
		KEY_SECTION_NAME + ");";
	
	
	public PRDDatabaseOpenHelper(Context context){
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	    Log.d(TAG,"DATABASE HELPER CLASS");
	    mHelperContext = context;
	}
	

	@Override
	public void onCreate(SQLiteDatabase db) {
	    // Kept for the loader thread, which keeps using it after onCreate has returned.
	    mDatabase = db;
	    Log.d(TAG,"OPENHELPER_ON_CREATE");
	    
	    loadPRDIndex();
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
	    // The table commits with the whole import, so a missing one (an import cut off) is
	    // imported again; onCreate and onUpgrade have already started theirs.
	    if (mDatabase == null) {
	        // Counts sqlite_master rows with the table's name. Zero means no committed table
	        // exists.
	        if (DatabaseUtils.queryNumEntries(db, "sqlite_master", "name = ?", new String[] {FTS_VIRTUAL_TABLE}) == 0) {
	            mDatabase = db;
	            loadPRDIndex();
	        }
	        else
	            mIndexReady.open();
	    }
	}


	//Start showing a notification to the user on the status of the loading
	final void startProgressNotification(int progress, int progressMax){
		// Must run before either update method, because it sets mNotificationManager and
		// progressNotification, which both of them use.
		String ns = Context.NOTIFICATION_SERVICE;
		mNotificationManager = (NotificationManager) mHelperContext.getSystemService(ns);
		
		int icon = R.drawable.icon;
		CharSequence tickerText = mHelperContext.getString(R.string.db_notification_ticker);
		long when = System.currentTimeMillis();

		progressNotification = new Notification(icon, tickerText, when);
		
		updateProgressNotification(progress, progressMax);
	}
	
	//called to update the progressNotification with the current status of the loading
	private void updateProgressNotificationFile(int progress, int progressMax, boolean isFileLoading){
		CharSequence contentTitle = mHelperContext.getString(R.string.db_notification_title);
		CharSequence contentText;
		// The database phase shows "progress of max". The unzip phase shows only the running file
		// count, and progressMax arrives as 0 and is ignored there.
		if(!isFileLoading)
			contentText = mHelperContext.getString(R.string.db_notification_content, progress, progressMax);
		else
			contentText = mHelperContext.getString(R.string.file_notification_content, progress);
		
		Intent notificationIntent = new Intent(mHelperContext, MainTabbed.class);
		PendingIntent contentIntent = PendingIntent.getActivity(mHelperContext, 0, notificationIntent, 0);
		
		progressNotification.setLatestEventInfo(mHelperContext, contentTitle, contentText, contentIntent);
		// Id 1 is reused on every update, so one notification is replaced rather than stacked.
		// finishProgressNotification cancels id 1 and posts the completion under id 2.
		mNotificationManager.notify(1, progressNotification);
	}
	private void updateProgressNotification(int progress, int progressMax){
		updateProgressNotificationFile(progress, progressMax, false);
	}
	
	final void finishProgressNotification(){
		mNotificationManager.cancel(1);
		int icon = R.drawable.icon;
		CharSequence tickerText = mHelperContext.getString(R.string.db_notification_completed);
		long when = System.currentTimeMillis();

		progressNotification = new Notification(icon, tickerText, when);
		
		
		CharSequence contentTitle = mHelperContext.getString(R.string.db_notification_title);
		CharSequence contentText = mHelperContext.getString(R.string.db_notification_completed);
		Intent notificationIntent = new Intent(mHelperContext, MainTabbed.class);
		PendingIntent contentIntent = PendingIntent.getActivity(mHelperContext, 0, notificationIntent, 0);
		// Unlike the progress notification, the completion plays the default sound and is
		// dismissed when tapped.
		progressNotification.defaults |= Notification.DEFAULT_SOUND;
		progressNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		progressNotification.setLatestEventInfo(mHelperContext, contentTitle, contentText, contentIntent);
		mNotificationManager.notify(2, progressNotification);
	}
	
	//This method creates the database table, loads data in it and starts unzipping the file with html documents
	private void loadPRDIndex() {
	    // onCreate returns before the table exists or is filled. Queries made meanwhile wait for
	    // mIndexReady.
	    new Thread(new Runnable() {
	        public void run() {
	            startProgressNotification(progress, progressMax);
	            
	            mDatabase.beginTransaction();
	            // The CREATE runs inside the transaction. If loadIDs throws, the rollback removes
	            // the table too, and the next onOpen finds it missing.
	            mDatabase.execSQL(FTS_TABLE_CREATE);
	            try {
	                loadIDs();
	                mDatabase.setTransactionSuccessful();
	            } finally {
	                mDatabase.endTransaction();
	                // Opened in the finally block, so waiting queries are released even when the
	                // import throws.
	                mIndexReady.open();
	                
	                // VACUUM cannot run inside a transaction, so it follows endTransaction. It
	                // compacts the file after the bulk inserts.
	                mDatabase.execSQL("vacuum");
	            }
	            
	            try {
					// Runs only if loadIDs did not throw. Entry paths are resolved against the
					// external storage root; completion is posted only once every file is written.
					unzipFile(mHelperContext.getAssets().open("prd.zip"), Environment.getExternalStorageDirectory()+"/");
					finishProgressNotification();
				} 
	            catch (IOException e) {
					e.printStackTrace();
				}
	        }
	    }).start( );
	}
	
	
	//called after loadIDs to decompress prd.zip into the SD card
	final void unzipFile(InputStream zipFile, String directory) throws IOException
	{
	    // Every entry is copied through this one reused 32 KB buffer.
	    final int CHUNK_SIZE = 32768;
	    final byte[] buffer = new byte[CHUNK_SIZE];
	    ZipInputStream inputStream = null;
	    FileOutputStream outputStream = null;
	    int numberOfFiles = 0;
	    try
	    {
	        inputStream = new ZipInputStream(new BufferedInputStream(zipFile));
	        ZipEntry entry;  
	        // getNextEntry moves the stream to the entry's data, and read returns -1 at the end of
	        // that entry. The inner loop therefore copies exactly one file per pass.
	        while ((entry = inputStream.getNextEntry()) != null)
	        {   
	            String path = entry.getName();
	            if (entry.isDirectory()) 
	            {
	                File unzipFile = new File(directory, path);
	                // mkdirs also creates missing parent directories. Directory entries count
	                // toward the file total shown.
	                unzipFile.mkdirs();
	                numberOfFiles++;
	                updateProgressNotificationFile(numberOfFiles, 0, true);
	            } 
	            else 
	            {
	                File unzipFile = new File(directory, path);
	                // Any existing file is removed before writing, so unpacking again replaces the
	                // earlier copies.
	                if(unzipFile.exists()) unzipFile.delete();  
	                // create output stream
	                outputStream = new FileOutputStream(unzipFile);
	                int size;
	                while ((size = inputStream.read(buffer)) != -1)
	                {
	                    outputStream.write(buffer, 0, size);
	                }
	                // Closed for each entry. The close in finally only matters for a stream an
	                // exception left open.
	                outputStream.close();
	                numberOfFiles++;
	                updateProgressNotificationFile(numberOfFiles, 0, true);
	            }
	        }
	    }
	    catch (FileNotFoundException exception)
	    {
	        Log.v("unzip", exception.getMessage());
	        // Rethrown after logging, so the loader thread's catch skips the completion
	        // notification.
	        throw exception;
	    }
	    catch (IOException exception)
	    {
	        Log.v("unzip", exception.getMessage());
	        throw exception;
	    } 
	    finally
	    {
	        if (inputStream != null) inputStream.close();
	        if (outputStream != null) outputStream.close();
	    }
	}

	
	//Called first to load the ID file and start populating the SQLite table in populateTable()
	final void loadIDs() {
	    Log.d(TAG, "Loading ids...");

	    try {
			// Yields one [name, link] row per section. A row's position becomes its section number
			// and selects the asset listID/listID.txt.N.
			this.listIndex = Tools.getListIndex(mHelperContext.getAssets().open("listIndex.txt"));
		} 
	    catch (IOException e) {
			e.printStackTrace();
		}
		
		this.progressMax = listIndex.size();
		this.progress = 0;
		updateProgressNotification(this.progress, this.progressMax);
		for(String[] line : listIndex){
			// Arrays compare by identity, so indexOf returns this row's own position; the third
			// row gives 2.
			int index= listIndex.indexOf(line);
			
			try {
				populateTable(index,line);
				// Only advances when the section loads. A section whose asset fails is logged and
				// skipped, and progress stays at the last successful section.
				this.progress = index+1;
			} catch (IOException e) {
				e.printStackTrace();
			}
			updateProgressNotification(this.progress, this.progressMax);
		}
	}

	
	//This method gets content from listIds file and insert it in the flattened database
	private void populateTable(int i, String[] line) throws IOException{
		
		// Walks listPID. Each outer pass writes one group row and then the child rows up to the
		// next level-1 header.
		int currentanchor = 0;
		ArrayList<String[]> listPID = Tools.getListID(mHelperContext.getAssets().open("listID/listID.txt."+i));
		
		String firstgroup_name = listIndex.get(i)[NAME_S];
		// If the first entry is a level-1 header, its label names the first group; otherwise the
		// section name is used.
		if(currentanchor < listPID.size() && listPID.get(currentanchor)[HEADER_H].matches("1"))
			firstgroup_name = listPID.get(currentanchor)[LABEL_H];
		
		//if there is no title that can be used for compact and expanded view
		if (!firstgroup_name.contentEquals(line[NAME_S])) {
			// When that first-group name differs from the section name, an extra section-level row
			// is written. It has HEADER and FLATTEN_POSITION set to -1, below every real entry
			// position.
			ContentValues curGroupMap = new ContentValues(); 

			curGroupMap.put(KEY_NAME, line[NAME_S]);
			curGroupMap.put(KEY_LINK, line[LINK_S]);
			curGroupMap.put(KEY_HEADER, -1);
			curGroupMap.put(KEY_ISGROUP, true);
			curGroupMap.put(KEY_FIRSTGROUP_NAME, " ");
			curGroupMap.put(KEY_ISSECONDGROUP, false);
			curGroupMap.put(KEY_FLATTEN_POSITION, -1);
			curGroupMap.put(KEY_SECTION_NUMBER, i);
			curGroupMap.put(KEY_SECTION_NAME, line[NAME_S]);
			
			mDatabase.insert(FTS_VIRTUAL_TABLE, null, curGroupMap);
		}
		
		
		
		
		while(	currentanchor	<listPID.size()) {
			boolean isLastChild = false;
			
			String firstgroup_name1 = " ";
			// A level-1 header becomes a group row linking to page#anchor. Its label, prefixed
			// with " - ", becomes FIRSTGROUP_NAME for the children that follow.
			if (listPID.get(currentanchor)[HEADER_H].matches("1")) {
				
				ContentValues curGroupMap = new ContentValues(); 
				
				curGroupMap.put(KEY_NAME, listPID.get(currentanchor)[LABEL_H]);
				curGroupMap.put(KEY_LINK, listPID.get(currentanchor)[LINK_H] + "#" + 
													listPID.get(currentanchor)[ANCHOR_H]);
				curGroupMap.put(KEY_HEADER, new Integer(listPID.get(currentanchor)[HEADER_H]));
				curGroupMap.put(KEY_ISGROUP, true);
				curGroupMap.put(KEY_FIRSTGROUP_NAME, " ");
				curGroupMap.put(KEY_ISSECONDGROUP, false);
				curGroupMap.put(KEY_FLATTEN_POSITION, currentanchor);
				curGroupMap.put(KEY_SECTION_NUMBER, i);
				curGroupMap.put(KEY_SECTION_NAME, listIndex.get(i)[Tools.NAME_S]);
				
				
				firstgroup_name1 =	" - "	+	listPID.get(currentanchor)[LABEL_H];
				
				mDatabase.insert(FTS_VIRTUAL_TABLE, null, curGroupMap);
				
			}
			
			else{
				// For an entry that is not level 1, a group row is written with the section's name
				// and link instead.
				ContentValues curGroupMap = new ContentValues(); 
				
				curGroupMap.put(KEY_NAME, listIndex.get(i)[NAME_S]);
				curGroupMap.put(KEY_LINK, listIndex.get(i)[LINK_S] + "#");
				curGroupMap.put(KEY_HEADER, new Integer(listPID.get(currentanchor)[HEADER_H]));
				curGroupMap.put(KEY_ISGROUP, true);
				curGroupMap.put(KEY_FIRSTGROUP_NAME, " ");
				curGroupMap.put(KEY_ISSECONDGROUP, false);
				curGroupMap.put(KEY_FLATTEN_POSITION, currentanchor);
				curGroupMap.put(KEY_SECTION_NUMBER, i);
				curGroupMap.put(KEY_SECTION_NAME, listIndex.get(i)[Tools.NAME_S]);
				
				
				mDatabase.insert(FTS_VIRTUAL_TABLE, null, curGroupMap);
				// Steps back so the child loop's first increment lands on this same entry, which
				// is then written again as a child. If entry 0 is a "3", the group row gets
				// position 0, currentanchor becomes -1, the next check reads entry 0, and the
				// child loop writes entry 0.
				currentanchor--;
			}
			
			
			// No children follow when the next entry ends the list or starts a new level-1 group;
			// the header then yields only its group row.
			if(currentanchor+1 >= listPID.size() || listPID.get(currentanchor+1)[HEADER_H].contentEquals("1")){
				isLastChild = true;
			}
			
			while(!isLastChild){
				currentanchor++;
				ContentValues curChildMap = new ContentValues(); 
				curChildMap.put(KEY_NAME, listPID.get(currentanchor)[LABEL_H]);
				curChildMap.put(KEY_LINK, listPID.get(currentanchor)[LINK_H] + "#" + 
													listPID.get(currentanchor)[ANCHOR_H]);
				curChildMap.put(KEY_HEADER, new Integer(listPID.get(currentanchor)[HEADER_H]));
				curChildMap.put(KEY_ISGROUP, false);
				curChildMap.put(KEY_FIRSTGROUP_NAME, firstgroup_name1);
				curChildMap.put(KEY_ISSECONDGROUP, false);
				curChildMap.put(KEY_FLATTEN_POSITION, currentanchor);
				curChildMap.put(KEY_SECTION_NUMBER, i);
				curChildMap.put(KEY_SECTION_NAME, listIndex.get(i)[Tools.NAME_S]);
				
				// Marks an entry that is not at level 3 or 4 when the next entry is. For levels
				// "2" then "3", the "2" entry is marked.
				if(currentanchor+1 < listPID.size() &&
						listPID.get(currentanchor+1)[HEADER_H].matches("[34]") &&
						!listPID.get(currentanchor)[HEADER_H].matches("[34]")){
					curChildMap.put(KEY_ISSECONDGROUP, true);
				}
				// Same end test as before the loop: the list ends, or the next entry is a level-1
				// header.
				if(currentanchor+1 >= listPID.size() || listPID.get(currentanchor+1)[HEADER_H].matches("1")){
					isLastChild = true;
				}
				
				mDatabase.insert(FTS_VIRTUAL_TABLE, null, curChildMap);
				
			}
			
			// Steps past the last child onto the next header.
			currentanchor++;
		}
		
	}
	
	
	
	

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    if(oldVersion < newVersion){
	    	Log.d(TAG,"UPGRADE");
			Log.d(TAG, "Upgrading database from version " + oldVersion + " to "
		        + newVersion + ", which will destroy all old data");
			// onCreate then starts the background import again on the emptied database.
			db.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
			onCreate(db);
	    }
	}
}//end of PRDDatabaseOpenHelper class

    
    
	//Return a cursor on section "i", or null if the section has no rows.
    public Cursor getSection(int i) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(FTS_VIRTUAL_TABLE);
		builder.setProjectionMap(mColumnMap);
		// MATCH compares whole tokens with no trailing *, so section "1" matches "1" but not "12".
		String mSelection = KEY_SECTION_NUMBER + " MATCH ?";
		String[] mSelectionArgs = new String[] {""+i};
		
	// Blocks until the loader thread has committed the table or finished. Once opened, the
	// ConditionVariable stays open, so later calls return at once.
	mPRDDatabaseOpenHelper.mIndexReady.block();
	// A null projection makes the builder select every expression in mColumnMap. Rows come back in
	// position order within the section.
	Cursor cursor = builder.query(mPRDDatabaseOpenHelper.getReadableDatabase(),null, mSelection, mSelectionArgs, null, null, KEY_FLATTEN_POSITION + " ASC");
	if (cursor == null) {
	    return null;
	} else if (!cursor.moveToFirst()) {
	    cursor.close();
	    return null;
	}
	return cursor;
		
	}
    
    
    /**
     * Looks up one row by its rowid, the value shown under _ID and the suggestion ids, and returns
     * _ID, NAME and LINK through query.
     */
    public Cursor getLabel(String rowId) {
		String mSelection = "rowid = ?";
		String[] mSelectionArgs = new String[] {rowId};
		String[] mColumns = new String[] {BaseColumns._ID,
					  PRDDatabase.KEY_NAME,
					  PRDDatabase.KEY_LINK};
		return query(mSelection, mSelectionArgs, mColumns);
    }
    
    
    public Cursor getLabelMatches(String query, String[] columns) {
		String mSelection = KEY_NAME + " MATCH ?";
		// The added * makes a prefix match on NAME tokens, so "fir" finds "Fireball". The text
		// follows FTS query syntax, so several words must all match.
		String[] mSelectionArgs = new String[] {query + "*"};
		return query(mSelection, mSelectionArgs, columns);
	
    }
    
    /**
     * Shared by getLabel and getLabelMatches: same table and column map, and it waits on
     * mIndexReady. Unlike getSection, an empty cursor is returned open rather than as null.
     */
    private Cursor query(String selection, String[] selectionArgs, String[] columns) {
	SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
	builder.setTables(FTS_VIRTUAL_TABLE);
	builder.setProjectionMap(mColumnMap);
	mPRDDatabaseOpenHelper.mIndexReady.block();
	// Requested column names are looked up in mColumnMap and replaced by their mapped expressions.
	Cursor cursor = builder.query(mPRDDatabaseOpenHelper.getReadableDatabase(),columns, selection, selectionArgs, null, null, null);
	if (cursor == null) {
	    return null;
	} else {
	    cursor.moveToFirst();
	}
	return cursor;
    }
    
}//end of PRDDatabase class
