/*
 * Static helpers shared across the app: reading serialized list indexes from streams, converting a
 * web view's saved scroll and zoom state to and from JSON, opening a store page chosen by the
 * Market setting, page-view tracking, splitting URLs at the fragment, spotting the first run of a
 * newer version through shared preferences, and extracting a zip stream into a directory. No state
 * is kept between calls except the static Market, tracker and isTrackingStarted fields, which
 * callers set. Because isTrackingStarted starts true, tracker must be assigned before trackPage is
 * first called.
 */
package com.telladex.lite.pfsrd;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Tools {

	public static final Integer HEADER_H = 0;
	public static final Integer ANCHOR_H = 1;
	public static final Integer LABEL_H = 2;
	public static final Integer LINK_H = 3;

	public static final Integer NAME_S = 0;
	public static final Integer LINK_S = 1;
	
	public static String PREFS_NAME = "MyPrefFile";


	/**
	 * Reads one serialized object and casts it unchecked to the list type. On any failure, such as
	 * corrupt data or a missing class, the stack trace is printed and null is returned, so callers
	 * must check for null. The stream is closed only on success.
	 */
	public static ArrayList<String[]> getListIndex(InputStream input) {
		ArrayList<String[]> list = null;
		try {
			ObjectInputStream ois = new ObjectInputStream(input);
			list = (ArrayList<String[]>) ois.readObject();
			ois.close();
		} catch (Exception e) {

			e.printStackTrace();
		}
		return list;
	}
 
	/**
	 * Behaves exactly like getListIndex, including returning null on any read or cast failure.
	 */
	public static ArrayList<String[]> getListID(InputStream input) {
		ArrayList<String[]> list = null;
		try {
			ObjectInputStream ois = new ObjectInputStream(input);
			list = (ArrayList<String[]>) ois.readObject();
			ois.close();
		} catch (Exception e) {

			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Same read pattern as getListIndex, but for a list of lists; it returns null on failure.
	 */
	public static ArrayList<ArrayList<String[]>> getAllListID(InputStream input) {
		ArrayList<ArrayList<String[]>> list = null;
		try {
			ObjectInputStream ois = new ObjectInputStream(input);
			list = (ArrayList<ArrayList<String[]>>) ois.readObject();
			ois.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Copies six fixed keys into JSON. Keys absent from the Bundle come through as 0, 0.0 or
	 * false. A missing url gives null, and put with a null value leaves that key out.
	 */
	public static JSONObject WebViewStateToJSON(Bundle webViewStateBundle) {
		JSONObject json = new JSONObject();
		try {
			json.put("url", webViewStateBundle.getString("url"));
			json.put("scrollX", webViewStateBundle.getInt("scrollX"));
			json.put("scrollY", webViewStateBundle.getInt("scrollY"));
			json.put("scale", webViewStateBundle.getFloat("scale"));
			json.put("textwrapScale", webViewStateBundle.getFloat("textwrapScale"));
			json.put("overview", webViewStateBundle.getBoolean("overview"));
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return json;
	}	
	
	/**
	 * The url key is not copied back. If a key is missing, the JSONException stops the copy part
	 * way: for example, JSON without "scale" yields a Bundle holding only scrollX and scrollY.
	 */
	public static Bundle JSONtoWebViewState(JSONObject json) {
		Bundle st = new Bundle();
		try {
			st.putInt("scrollX", json.getInt("scrollX"));
			st.putInt("scrollY", json.getInt("scrollY"));
			st.putFloat("scale", (float) json.getDouble("scale"));
			st.putFloat("textwrapScale", (float) json.getDouble("textwrapScale"));
			st.putBoolean("overview", json.getBoolean("overview"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return st;
	}


	public static final int MARKET_ANDROID = 1;
	public static final int MARKET_AMAZON = 2;

	/**
	 * Selects the URL form used by goToMarket and rateOnMarket. Any other value leaves the Intent
	 * without data before it is started.
	 */
	public static int Market = MARKET_ANDROID;
	
	public static GoogleAnalyticsTracker tracker;
	public static boolean isTrackingStarted = true;
	
	/**
	 * Opens a publisher search on the Android store, or the Amazon listing for this package.
	 */
	public static void goToMarket(Activity act) {

		Intent redirectMarket = new Intent(Intent.ACTION_VIEW);

		switch (Market) {
		case MARKET_ANDROID:
				redirectMarket.setData(Uri.parse("market://search?q=pub:\"Sample Dev\""));
			break;
		case MARKET_AMAZON:
				redirectMarket.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + act.getPackageName() + "&showAll=1"));
			break;
		}
		act.startActivity(redirectMarket);
	}
	
	/**
	 * Opens this package's details page on the Android store. For Amazon it uses the same URL as
	 * goToMarket.
	 */
	public static void rateOnMarket(Activity act) {

		Intent redirectMarket = new Intent(Intent.ACTION_VIEW);

		switch (Market) {
		case MARKET_ANDROID:
			redirectMarket.setData(Uri.parse("market://details?id=" + act.getPackageName()));
			break;

		case MARKET_AMAZON:
			redirectMarket.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + act.getPackageName() + "&showAll=1"));
			break;
		}
	
		act.startActivity(redirectMarket);
	
	}
	
	/**
	 * Does nothing when the flag is false; otherwise tracker must be non-null.
	 */
	public static void trackPage(String id){
		if(isTrackingStarted == true)
		tracker.trackPageView(id);
	}

	public static final boolean jumpCheck = true;
	
	public static final int PFRPG_VERSION = 131;
	public static final String VERSION_SETTING = "VERSION_SETTING";
	public static final String GLOBAL_PREFERENCES_FILE_NAME = "GlobalPreferences.settings";
	
	/**
	 * Keeps the text before the first '#': "a.html#b" gives "a.html", and "#b" gives an empty
	 * string. A url without '#' is returned unchanged; a null url throws.
	 */
	public static String getUrl(String url){
		String mUrl = url;
		if(mUrl.contains("#") ){
			String[] v = mUrl.split("#");
			mUrl = v[0];
		}
		
		return mUrl;
	}
	
	/**
	 * Returns the text between the first and second '#': "a.html#b#c" gives "b". It returns null
	 * with no '#' or with a trailing '#', since split drops trailing empty parts and "a.html#"
	 * yields one element.
	 */
	public static String getFragmentId(String url){
		String fId = null;
		if( url.contains("#") ){
			String[] fragments = url.split("#");
			if( fragments.length > 1 ){
				fId = fragments[1];
			}
		}
		
		return fId;
	}
	
    /**
     * Returns true when the stored version is absent or below PFRPG_VERSION, and records
     * PFRPG_VERSION in both cases. On a fresh install, installedVer stays 0, so 0 < 131 writes the
     * value again and returns true; a stored 131 returns false.
     */
    public static boolean isFirstStart(Activity activity){
    	boolean retValue = false;

    	//--- Find the last installed version ---
		SharedPreferences pref = activity.getSharedPreferences(GLOBAL_PREFERENCES_FILE_NAME, Activity.MODE_PRIVATE);
		Integer installedVer = 0;
		if (pref.contains(VERSION_SETTING))
			installedVer = pref.getInt(VERSION_SETTING, 0);
		//--- If the version if not present this is the first install and we set it up to the latest one ---
		else {
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt(VERSION_SETTING, PFRPG_VERSION);
			editor.commit();
		}
		//--- Update the version running ---
		if( installedVer < PFRPG_VERSION ){
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt(VERSION_SETTING, PFRPG_VERSION);
			editor.commit();
			retValue = true;
		}
		
		return retValue;
    }
    
    /**
     * Streams each entry into location, creating directories as listed and overwriting existing
     * files. Errors are logged and rethrown to the caller, and both streams are closed in the
     * finally block.
     */
    public static void unzipFile(InputStream zipFile, String location) throws IOException {
        FileOutputStream fout = null;
    	ZipInputStream zin = null;
    	int CHUNK_SIZE = 1024 * 32;
    	byte[] buffer = new byte[CHUNK_SIZE];
        try  { 
            zin = new ZipInputStream(new BufferedInputStream(zipFile));
            String basePath = new File(location).getCanonicalPath() + File.separator;
            ZipEntry ze = null; 
            // Each read returns data only for the current entry and ends with -1 at that entry's
            // end, so one shared 32 KB buffer serves every file.
            while ((ze = zin.getNextEntry()) != null) { 
                // skip entries that would be written outside the target directory
                if (!new File(location, ze.getName()).getCanonicalPath().startsWith(basePath)) {
                    continue;
                }
  
                if (ze.isDirectory()) { 
                    File unzipFile = new File(location, ze.getName());
                    unzipFile.mkdirs();
                } else { 
                	File dbFile = new File(location, ze.getName());
                	if (dbFile.exists()) {
                	   dbFile.delete();
                	}
                    fout = new FileOutputStream(dbFile);
                    int count;
                    while ((count = zin.read(buffer)) != -1)
                    {
                        fout.write(buffer, 0, count);
                    }
                    // Closed per entry so handles don't pile up. The finally block closes fout
                    // again, which covers a failure while writing the last file.
                    fout.close();                        
                } 
            } 
        } catch(FileNotFoundException fnfe) {
        	Log.v("unzip", fnfe.getMessage());
        	throw fnfe;
        } catch(IOException ioe) {
        	Log.v("unzip", ioe.getMessage());
        	throw ioe;
		} finally { 
        	if (zin != null) zin.close();
        	if (fout != null) fout.close();
        }  
    }

}
