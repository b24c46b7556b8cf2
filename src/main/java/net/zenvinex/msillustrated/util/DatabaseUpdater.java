/*
 * Syncs the local database with the server on a background thread and reports progress to a
 * Handler by message code. It compares the server's dbVersion with the one stored in "gundamwiki"
 * preferences. If the server's is newer, it upserts all work series, then for each local series
 * whose server ws_version is higher it pulls that series' mobile suits and records the new
 * version. Code 1002 carries progress text, 2001 means already current, -1 means the series list
 * failed and 1001 means done; the stored dbVersion is written only after 1001.
 */
package net.zenvinex.msillustrated.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import java.util.List;

import net.zenvinex.msillustrated.bean.WorkSeries;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseUpdater {

	/**
	 * Single instance; only the context passed on the first call is kept.
	 */
	private static DatabaseUpdater databaseUpdater;
	private Context context;
	
	/**
	 * Assigned inside update's thread before updateWorkSeries and updateMobileSuit use it.
	 */
	MSSQLiteHelper dbHelper;
	
	private DatabaseUpdater(Context context) {
		this.context = context;
	}
	
	public static DatabaseUpdater getInstance(Context context) {
		if(databaseUpdater == null) {
			databaseUpdater = new DatabaseUpdater(context);
		}
		return databaseUpdater;
	}
	
	public void update(final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("gundamwiki", Context.MODE_PRIVATE);
				int localDbVersion = sp.getInt("dbVersion", 0);
				
				handler.obtainMessage(1002, "正在检查更新...").sendToTarget();
				int dbVersion = MSServerInterface.getDBVersion();
				// A failed version fetch returns 0, which is never above the stored value, so a
				// failure reads as already up to date.
				if(dbVersion <= localDbVersion){
					handler.sendEmptyMessage(2001);
				} else {
					//更新数据库
					dbHelper = MSSQLiteHelper.getInstance(context.getApplicationContext());
					handler.obtainMessage(1002, "正在更新作品数据...").sendToTarget();
					JSONArray wsJsonArray = updateWorkSeries();
					if(wsJsonArray == null) {
						handler.sendEmptyMessage(-1);
						return;
					}
					
					handler.obtainMessage(1002, "作品数据更新完毕").sendToTarget();
					
					//检查数据库是否需要更新
					List<WorkSeries> wsList = dbHelper.selectWS("");
					// With three series the progress texts read "1/3", "2/3", "3/3".
					int progress = 1;
					int total = wsList.size();
					for(WorkSeries ws : wsList) {
						handler.obtainMessage(1002, "正在更新 " + progress + "/" + total + "\n" + ws.getWsName() + "\n请稍等").sendToTarget();
						int serverVersion = getWSVersionFromJSONArray(wsJsonArray, ws.getWsId());
						// Example: local version 2 and server version 3 triggers an update; a
						// series missing from the server array gets 0 and is skipped.
						if(ws.getWsVersion() < serverVersion) {
							try {
								// The series' current local version is what gets sent to the
								// server.
								updateMobileSuit(ws.getWsId(), ws.getWsVersion()+"");
								// Reached only when every suit for the series was inserted without
								// a JSONException.
								dbHelper.updateWSVersion(ws.getWsId(), serverVersion+"");
							} catch (JSONException e) {
								e.printStackTrace();
								// the old dbVersion stays, so the next check updates this series again
								dbVersion = localDbVersion;
							}
						}
						progress++;
					}
					dbHelper.close();
					
					handler.sendEmptyMessage(1001);
					
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("dbVersion", dbVersion);
					editor.commit();
				}  
			}
		}.start();
	}

	/**
	 * Upserts each server series through insertWS; returns null when the fetch failed or any
	 * element is not an object, which makes update stop with -1.
	 */
	private JSONArray updateWorkSeries() {
		JSONArray wsJsonArray = MSServerInterface.getWorkSeriesList();
		for(int i=0; wsJsonArray != null && i<wsJsonArray.length(); i++) {
			try {
				JSONObject wsJsonO = wsJsonArray.getJSONObject(i);
				dbHelper.insertWS(wsJsonO);
			} catch (JSONException e) {
				e.printStackTrace();
				wsJsonArray = null;
				break;
			}
		}
		return wsJsonArray;
	}

	/**
	 * Throws when the list fetch fails, so update keeps both the old series version and the old
	 * dbVersion.
	 */
	private void updateMobileSuit(String ws_id, String ws_version) throws JSONException {
		JSONArray msJsonArray = MSServerInterface.getMobileSuitList(ws_id, ws_version);
		if(msJsonArray == null) {
			throw new JSONException("no mobile suit list for ws_id " + ws_id);
		}
		for(int i=0; i<msJsonArray.length(); i++) {
			JSONObject msJsonO = msJsonArray.getJSONObject(i);
			dbHelper.insertMS(msJsonO);
		}
	}

	private void isNeedToUpdate() {
	}

	/**
	 * Linear scan by ws_id; returns 0 when no entry matches or an entry lacks a field.
	 */
	private int getWSVersionFromJSONArray(JSONArray jsonArray, String ws_id) {
		int version=0;
		try {
			for(int i=0; i<jsonArray.length(); i++) {
				if(jsonArray.getJSONObject(i).getString("ws_id").equals(ws_id)){
					version = Integer.parseInt(jsonArray.getJSONObject(i).getString("ws_version"));
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return 0;
		}
		return version;
	}
}
