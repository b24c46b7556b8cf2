/*
 * Posts form-style method requests to one server endpoint through HttpServerI and parses the JSON
 * replies. A parse failure becomes a neutral value: 0 for the database version and null for either
 * list, which DatabaseUpdater treats as nothing to update and as failure respectively.
 */
package net.zenvinex.msillustrated.util;

import android.util.Log;

import net.zenvinex.msillustrated.server.HttpServerI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSServerInterface {
	
	/**
	 * The endpoint can be replaced with the system property msillustrated.server.url.
	 */
	static final String URL = System.getProperty("msillustrated.server.url", "http://mobile-suit-data.example/api.php");
	
	public static int getDBVersion() {
		String method = "method=getDBVersion";
		String strJSON = HttpServerI.sendPost(URL, method);
		Log.d("gundam", strJSON);
		int dbVersion;
		try {
			JSONObject jsonO = new JSONObject(strJSON);
			dbVersion = jsonO.getInt("dbVersion");
		} catch (JSONException e) {
			e.printStackTrace();
			dbVersion = 0;
		}
		return dbVersion;
	}
	
	public static JSONArray getWorkSeriesList() {
		String method = "method=getWorkSeriesList";
		String strJSON = HttpServerI.sendPost(URL, method);
		
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(strJSON);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonArray = null;
		}
		return jsonArray;
	}
	
	public static JSONArray getMobileSuitList(String ws_id, String ws_version) {
		
		// Parameters are joined as name=value pairs; ws_id 3 with version 2 gives
		// method=getMobileSuitList&ws_id=3&ws_version=2.
		String method = "method=getMobileSuitList&ws_id="+ws_id+"&ws_version="+ws_version;
		String strJSON = HttpServerI.sendPost(URL, method);
		
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(strJSON);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonArray = null;
		}
		return jsonArray;
	}
	
}
