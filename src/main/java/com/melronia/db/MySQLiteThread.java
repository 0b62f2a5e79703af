package com.melronia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melronia.bean.ThreadBean;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite数据库操作(版块内容)
 *
 */
public class MySQLiteThread {
	private GugubabyHelper gugubabyHelper;
	private SQLiteDatabase sqLiteDatabase;
	/**
	 * Thread pages use their own database file, apart from the board and smile files.
	 */
	private static final String DB_NAME = "gugubaby1";
	private int version = 1;
	private Context context;

	public MySQLiteThread(Context context) {
		this.context = context;
	}

	/**
	 * If opening for writing fails, the read-only handle is used instead, so insertData and delete
	 * then fail.
	 */
	public void openDB() {
		gugubabyHelper = new GugubabyHelper(context, DB_NAME, null, version);
		try {
			sqLiteDatabase = gugubabyHelper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
			sqLiteDatabase = gugubabyHelper.getReadableDatabase();
		}
	}

	public void closeDB() {
		if (sqLiteDatabase != null) {
			sqLiteDatabase.close();
			sqLiteDatabase = null;
		}
	}

	/**
	 * Reads one cached page, selected by the exact text of fid and current. fid and current on
	 * each bean are copied from the arguments, not the row. baseurl, heatlevel, authorid, typeid
	 * and adsid are stored but not read here, so those bean fields stay unset. Returns an
	 * empty list when the page is not cached.
	 */
	public List<ThreadBean> selectByPage(String fid, String current) {
		List<ThreadBean> listThread = new ArrayList<ThreadBean>();
		Cursor cursor = sqLiteDatabase.query("thread", new String[] { "total",
				"type", "iconurl", "views", "lastposter", "lastpost",
				"dateline", "subject", "author", "tid", "typename", "adsurl",
				"adsimg", "sheight", "unitid" }, "fid=? and current=?", new String[] { fid,
				current }, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				ThreadBean threadBean = new ThreadBean();
				int totalColumn = cursor.getColumnIndex("total");
				int typeColumn = cursor.getColumnIndex("type");
				int iconurlColumn = cursor.getColumnIndex("iconurl");
				int viewsColumn = cursor.getColumnIndex("views");
				int lastposterColumn = cursor.getColumnIndex("lastposter");
				int lastpostColumn = cursor.getColumnIndex("lastpost");
				int datelineColumn = cursor.getColumnIndex("dateline");
				int subjectColumn = cursor.getColumnIndex("subject");
				int authorColumn = cursor.getColumnIndex("author");
				int tidColumn = cursor.getColumnIndex("tid");
				int typenameColumn = cursor.getColumnIndex("typename");
				int adsurlColumn = cursor.getColumnIndex("adsurl");
				int adsimgColumn = cursor.getColumnIndex("adsimg");
				int sheightColumn = cursor.getColumnIndex("sheight");
				int unitidColumn = cursor.getColumnIndex("unitid");

				threadBean.setTotal(cursor.getString(totalColumn));
				threadBean.setCurrent(current);
				threadBean.setType(cursor.getString(typeColumn));
				threadBean.setIconurl(cursor.getString(iconurlColumn));
				threadBean.setViews(cursor.getString(viewsColumn));
				threadBean.setLastposter(cursor.getString(lastposterColumn));
				threadBean.setLastpost(cursor.getString(lastpostColumn));
				threadBean.setDateline(cursor.getString(datelineColumn));
				threadBean.setSubject(cursor.getString(subjectColumn));
				threadBean.setAuthor(cursor.getString(authorColumn));
				threadBean.setFid(fid);
				threadBean.setTid(cursor.getString(tidColumn));
				threadBean.setTypename(cursor.getString(typenameColumn));
				threadBean.setAdsurl(cursor.getString(adsurlColumn));
				threadBean.setAdsimg(cursor.getString(adsimgColumn));
				threadBean.setSheight(cursor.getString(sheightColumn));
				threadBean.setUnitid(cursor.getString(unitidColumn));

				listThread.add(threadBean);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return listThread;
	}

	/**
	 * Each row is filed under its own bean's fid and current. Those must match the strings later
	 * passed to selectByPage and delete, or the rows are never found. Rows are inserted one by
	 * one, with no transaction.
	 */
	public void insertData(List<ThreadBean> listThread) {
		for (int i = 0; i < listThread.size(); i++) {
			ContentValues values = new ContentValues();

			values.put("baseurl", listThread.get(i).getBaseurl());
			values.put("total", listThread.get(i).getTotal());
			values.put("current", listThread.get(i).getCurrent());
			values.put("type", listThread.get(i).getType());
			values.put("iconurl", listThread.get(i).getIconurl());
			values.put("heatlevel", listThread.get(i).getHeatlevel());
			values.put("views", listThread.get(i).getViews());
			values.put("lastposter", listThread.get(i).getLastposter());
			values.put("lastpost", listThread.get(i).getLastpost());
			values.put("dateline", listThread.get(i).getDateline());
			values.put("subject", listThread.get(i).getSubject());
			values.put("author", listThread.get(i).getAuthor());
			values.put("authorid", listThread.get(i).getAuthorid());
			values.put("fid", listThread.get(i).getFid());
			values.put("tid", listThread.get(i).getTid());
			values.put("typename", listThread.get(i).getTypename());
			values.put("typeid", listThread.get(i).getTypeid());
			values.put("adsurl", listThread.get(i).getAdsurl());
			values.put("adsimg", listThread.get(i).getAdsimg());
			values.put("adsid", listThread.get(i).getAdsid());
			values.put("sheight", listThread.get(i).getSheight());
			values.put("unitid", listThread.get(i).getUnitid());

			sqLiteDatabase.insert("thread", null, values);
		}
	}

	/**
	 * Clear a page before storing it again; otherwise insertData appends, and selectByPage returns
	 * every copy.
	 */
	public void delete(String fid, String current) {
		sqLiteDatabase.delete("thread", "fid=? and current=?", new String[] {
				fid, current });
	}

	private static class GugubabyHelper extends SQLiteOpenHelper {
		/**
		 * Every column is text, including counts such as total and views, so any comparison or
		 * ordering in SQL is by string.
		 */
		private String CREATE_TABLE = "create table thread"
				+ "(_id integer primary key autoincrement," + "baseurl text,"
				+ "total text," + "current text," + "type text,"
				+ "iconurl text," + "heatlevel text," + "views text,"
				+ "lastposter text," + "lastpost text," + "dateline text,"
				+ "subject text," + "author text," + "authorid text,"
				+ "fid text," + "tid text," + "typename text,"
				+ "typeid text," + "adsurl text," + "adsimg text,"
				+ "adsid text," + "sheight text," + "unitid text)";

		public GugubabyHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}
}
