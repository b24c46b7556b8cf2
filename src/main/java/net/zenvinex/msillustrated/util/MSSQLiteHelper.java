/*
 * Wraps the local SQLite file "gundamwiki.db3", which holds two tables, work_series and
 * mobile_suit, and maps their rows to WorkSeries and MobileSuit beans. Reads go through the select
 * methods. The updater writes through insertWS, insertMS and updateWSVersion, which act as upserts
 * keyed on ws_id and ms_id. Every column except _id is declared without a type, so values are kept
 * as given and numeric fields are parsed back when read. Each write method closes the database
 * when done, and the next getReadableDatabase call opens it again.
 */
package net.zenvinex.msillustrated.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.zenvinex.msillustrated.bean.MobileSuit;
import net.zenvinex.msillustrated.bean.WorkSeries;

import org.json.JSONException;
import org.json.JSONObject;

public class MSSQLiteHelper extends SQLiteOpenHelper {

	/**
	 * One helper shared by all callers; only the context from the first call is kept.
	 */
	private static MSSQLiteHelper mssqLiteHelper;
	
	/**
	 * ms_id is not declared unique; rows stay one per ms_id only because insertMS checks for an
	 * existing row first.
	 */
	private final String CREATE_MS_TABLE_SQL = "CREATE TABLE mobile_suit("
			+ "_id integer primary key autoincrement , "
			+ "ms_id, "
			+ "ms_model, "
			+ "ms_name_cn, "
			+ "ms_name_en, "
			+ "ms_name_jp, "
			+ "ms_spec, "
			+ "ms_weapon, "
			+ "ms_intro, "
			+ "ws_id, "
			+ "ms_version, "
			+ "ms_pic_version, "
			+ "ms_pic"
			+ ")";
	private final String CREATE_WS_TABLE_SQL = "CREATE TABLE work_series("
			+ "_id integer primary key autoincrement , "
			+ "ws_id, "
			+ "ws_name, "
			+ "ws_intro, "
			+ "ws_series, "
			+ "ws_version, "
			+ "ws_pic_version, "
			+ "ws_pic"
			+ ")";

	private MSSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public static MSSQLiteHelper getInstance(Context context) {
		if(mssqLiteHelper == null) {
			// Fixes the file name and schema version 1; onCreate builds both tables the first time
			// the file is opened.
			mssqLiteHelper = new MSSQLiteHelper(context, "gundamwiki.db3", null, 1);
		}
		return mssqLiteHelper;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_WS_TABLE_SQL);
		
		db.execSQL(CREATE_MS_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	
	/**
	 * An empty string returns every work series, any other value only rows with that exact
	 * ws_series. Only id, name and version are filled in.
	 */
	public List<WorkSeries> selectWS(String series) {
		Cursor cursor;
		if(!series.equals("")) {
			String sql = "SELECT * FROM work_series WHERE ws_series = ?";
			SQLiteDatabase db = this.getReadableDatabase();
			cursor = db.rawQuery(sql, new String[]{series});
		} else {
			String sql = "SELECT * FROM work_series";
			SQLiteDatabase db = this.getReadableDatabase();
			cursor = db.rawQuery(sql, null);
		}
		
		List<WorkSeries> items = new ArrayList<WorkSeries>();
		while(cursor.moveToNext()){
			WorkSeries ws = new WorkSeries();
			ws.setWsId(cursor.getString(cursor.getColumnIndex("ws_id")));
			ws.setWsName(cursor.getString(cursor.getColumnIndex("ws_name")));
			// ws_version is read as an int; rows created by insertWS start at '0'.
			ws.setWsVersion(cursor.getInt(cursor.getColumnIndex("ws_version")));
			items.add(ws);
		}
		cursor.close();
		return items;
	}
	
	/**
	 * Returns null when no row has that ws_id; fills only id, name and intro.
	 */
	public WorkSeries selectWSDetail(String ws_id) {
		WorkSeries ws = null;
		
		String sql = "SELECT * FROM work_series WHERE ws_id = ?";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{ws_id});
		if(cursor.moveToNext()){
			ws = new WorkSeries();
			ws.setWsId(cursor.getString(cursor.getColumnIndex("ws_id")));
			ws.setWsName(cursor.getString(cursor.getColumnIndex("ws_name")));
			ws.setWsIntro(cursor.getString(cursor.getColumnIndex("ws_intro")));
		}
		cursor.close();
		return ws;
	}
	
	
	/**
	 * A non-blank keyword wins and ws_id is then ignored; otherwise a non-empty ws_id filters by
	 * series; otherwise every suit is returned.
	 */
	public List<MobileSuit> selectMS(String ws_id, String keyword) {
		
		Cursor cursor;
		if(keyword != null && !keyword.trim().equals("")) { 
			String sql = "SELECT * FROM mobile_suit WHERE "
					+ "ms_name_cn like ? OR "
					+ "ms_model like ? OR "
					+ "ms_name_en like ? OR "
					+ "ms_name_jp like ?";
			Log.d("gundam", sql);
			// Example: keyword "Zaku" becomes "%Zaku%" and matches as a substring in any of the
			// four columns; any % or _ typed by the user also acts as a wildcard.
			String pattern = "%" + keyword + "%";
			SQLiteDatabase db = this.getReadableDatabase();
			cursor = db.rawQuery(sql, new String[]{pattern, pattern, pattern, pattern});
		} else if(ws_id != null && !ws_id.equals("")){
			String sql = "SELECT * FROM mobile_suit WHERE ws_id = ?";
			SQLiteDatabase db = this.getReadableDatabase();
			cursor = db.rawQuery(sql, new String[]{ws_id});
		}else {
			String sql = "SELECT * FROM mobile_suit";
			SQLiteDatabase db = this.getReadableDatabase();
			cursor = db.rawQuery(sql, null);
		}
		
		List<MobileSuit> items = new ArrayList<MobileSuit>();
		while(cursor.moveToNext()){
			MobileSuit ms = new MobileSuit();
			ms.setMsId(cursor.getString(cursor.getColumnIndex("ms_id")));
			ms.setMsModel(cursor.getString(cursor.getColumnIndex("ms_model")));
			ms.setMsNameCN(cursor.getString(cursor.getColumnIndex("ms_name_cn")));
			ms.setMsNameEN(cursor.getString(cursor.getColumnIndex("ms_name_en")));
			ms.setMsNameJP(cursor.getString(cursor.getColumnIndex("ms_name_jp")));
			ms.setWsId(cursor.getString(cursor.getColumnIndex("ws_id")));
			// ms_pic_version must hold digits; a null or non-numeric value throws
			// NumberFormatException out of this method.
			ms.setMsPicVersion(Integer.parseInt(cursor.getString(cursor.getColumnIndex("ms_pic_version"))));
			ms.setMsPic(cursor.getString(cursor.getColumnIndex("ms_pic")));
			items.add(ms);
		}
		cursor.close();
		return items;
	}
	
	/**
	 * Returns null when ms_id is absent. Unlike selectMS it also loads spec, weapon, intro and
	 * version, and turns "<br>" into newlines in spec and weapon.
	 */
	public MobileSuit selectMSDetail(String ms_id) {
		MobileSuit ms = null;
		
		String sql = "SELECT * FROM mobile_suit WHERE ms_id = ?";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[]{ms_id});
		if(cursor.moveToNext()){
			ms = new MobileSuit();
			ms.setMsId(cursor.getString(cursor.getColumnIndex("ms_id")));
			ms.setMsModel(cursor.getString(cursor.getColumnIndex("ms_model")));
			ms.setMsNameCN(cursor.getString(cursor.getColumnIndex("ms_name_cn")));
			ms.setMsNameEN(cursor.getString(cursor.getColumnIndex("ms_name_en")));
			ms.setMsNameJP(cursor.getString(cursor.getColumnIndex("ms_name_jp")));
			ms.setMsSpec(cursor.getString(cursor.getColumnIndex("ms_spec")).replace("<br>", "\n"));
			ms.setMsWeapon(cursor.getString(cursor.getColumnIndex("ms_weapon")).replace("<br>", "\n"));
			ms.setMsIntro(cursor.getString(cursor.getColumnIndex("ms_intro")));
			ms.setWsId(cursor.getString(cursor.getColumnIndex("ws_id")));
			ms.setMsVersion(Integer.parseInt(cursor.getString(cursor.getColumnIndex("ms_version"))));
			ms.setMsPicVersion(Integer.parseInt(cursor.getString(cursor.getColumnIndex("ms_pic_version"))));
			ms.setMsPic(cursor.getString(cursor.getColumnIndex("ms_pic")));
		}
		cursor.close();
		return ms;
	}
	
	public void insertMS(JSONObject json) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			String ms_id = json.getString("ms_id");
			String ms_model = json.getString("ms_model");
			String ms_name_cn = json.getString("ms_name_cn");
			String ms_name_en = json.getString("ms_name_en");
			String ms_name_jp = json.getString("ms_name_jp");
			String ms_spec = json.getString("ms_spec");
			String ms_weapon = json.getString("ms_weapon");
			String ms_intro = json.getString("ms_intro");
			String ws_id = json.getString("ws_id");
			String ms_version = json.getString("ms_version");
			String ms_pic_version = json.getString("ms_pic_version");
			String ms_pic = json.getString("ms_pic");
			
			db = this.getReadableDatabase();
			// The lookup decides between INSERT and UPDATE for this ms_id.
			cursor = db.rawQuery("SELECT * FROM mobile_suit WHERE ms_id = ?", new String[]{ms_id});
			
			String sql = "";
			// No row means INSERT; otherwise the UPDATE rewrites every row with that ms_id.
			if(cursor.getCount() == 0) {
				// Columns are ordered so both statements take the same 12-value array, with ms_id
				// last as both an INSERT column and the UPDATE key.
				sql = "INSERT INTO mobile_suit("
					+ "ms_model, "
					+ "ms_name_cn, "
					+ "ms_name_en, "
					+ "ms_name_jp, "
					+ "ms_spec, "
					+ "ms_weapon, "
					+ "ms_intro, "
					+ "ws_id, "
					+ "ms_version, "
					+ "ms_pic_version, "
					+ "ms_pic, "
					+ "ms_id"
					+ ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
			} else {
				sql = "UPDATE mobile_suit SET "
					+ "ms_model = ?, "
					+ "ms_name_cn = ?, "
					+ "ms_name_en = ?, "
					+ "ms_name_jp = ?, "
					+ "ms_spec = ?, "
					+ "ms_weapon = ?, "
					+ "ms_intro = ?, "
					+ "ws_id = ?, "
					+ "ms_version = ?, "
					+ "ms_pic_version = ?, "
					+ "ms_pic = ? "
					+ "WHERE ms_id = ?";
			}
			 
			
			db.execSQL(sql, new String[]{ms_model, ms_name_cn, ms_name_en, ms_name_jp, ms_spec, 
					ms_weapon, ms_intro, ws_id, ms_version, ms_pic_version, ms_pic, ms_id});
			
		} catch (JSONException e) {
			// A missing JSON key skips the write entirely; the error is only logged.
			e.printStackTrace();
		} finally {
			// Done in finally so the cursor and connection are released on both the success and
			// the error path.
			if(cursor != null) {
				cursor.close();
			}
			if(db != null) {
				db.close();
			}
		}
	}
	
	public void insertWS(JSONObject json) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			// ws_version is not read from the JSON; a series' version changes only through
			// updateWSVersion.
			String ws_id = json.getString("ws_id");
			String ws_name = json.getString("ws_name");
			String ws_intro = json.getString("ws_intro");
			String ws_series = json.getString("ws_series");
			String ws_pic_version = json.getString("ws_pic_version");
			String ws_pic = json.getString("ws_pic");
			
			db = this.getReadableDatabase();
			cursor = db.rawQuery("SELECT * FROM work_series WHERE ws_id = ?", new String[]{ws_id});
			
			String sql = "";
			if(cursor.getCount() == 0) {
				// New rows start at ws_version '0', so the first sync fetches suits for any series
				// the server lists above 0.
				sql = "INSERT INTO work_series("
					+ "ws_name, "
					+ "ws_intro, "
					+ "ws_series, "
					+ "ws_pic_version, "
					+ "ws_pic, "
					+ "ws_id, "
					+ "ws_version"
					+ ") VALUES(?,?,?,?,?,?,'0')";
			} else {
				// The UPDATE leaves ws_version untouched, so refreshing series details does not
				// mark its suits as current.
				sql = "UPDATE work_series SET "
					+ "ws_name = ?, "
					+ "ws_intro = ?, "
					+ "ws_series = ?, "
					+ "ws_pic_version = ?, "
					+ "ws_pic = ? "
					+ "WHERE ws_id = ?";
			}
			 
			
			// One six-value array serves both statements; ws_id comes last as an INSERT column and
			// as the WHERE key.
			db.execSQL(sql, new String[]{ws_name, ws_intro, ws_series, ws_pic_version, ws_pic, ws_id});
			
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if(cursor != null) {
				cursor.close();
			}
			if(db != null) {
				db.close();
			}
		}
	}

	/**
	 * Stores the version as a string; selectWS reads it back with getInt.
	 */
	public void updateWSVersion(String ws_id, String ws_version) {
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "UPDATE work_series SET ws_version = ? WHERE ws_id = ?";
		db.execSQL(sql, new String[]{ws_version, ws_id});
		db.close();
	}
}
