package com.melronia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melronia.bean.BoardsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite数据库操作(板块)
 *
 */
public class MySQLiteBoard {
	private GugubabyHelper gugubabyHelper;
	private SQLiteDatabase sqLiteDatabase;
	/**
	 * Board rows get their own database file, apart from the thread ("gugubaby1") and smile
	 * ("gugubaby2") files.
	 */
	private static final String DB_NAME = "gugubaby";
	private int version = 1;
	private Context context;

	public MySQLiteBoard(Context context) {
		this.context = context;
	}

	/**
	 * Call this before any query, insert or delete; after closeDB the handle is null and those
	 * methods throw. If opening for writing fails, the read-only handle is used instead, so later
	 * writes fail.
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
	 * Returns an empty list for an empty table. With no ORDER BY, row order is not defined.
	 */
	public List<BoardsBean> selectAll() {
		List<BoardsBean> listForum = new ArrayList<BoardsBean>();
		Cursor cursor = sqLiteDatabase.query("board", new String[] { "name",
				"flag", "fid", "pos" }, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				BoardsBean boardsBean = new BoardsBean();
				int nameColumn = cursor.getColumnIndex("name");
				int flagColumn = cursor.getColumnIndex("flag");
				int fidColumn = cursor.getColumnIndex("fid");
				int posColumn = cursor.getColumnIndex("pos");

				String name = cursor.getString(nameColumn);
				String flag = cursor.getString(flagColumn);
				String fid = cursor.getString(fidColumn);
				int pos = cursor.getInt(posColumn);

				boardsBean.setName(name);
				boardsBean.setFlag(flag);
				boardsBean.setFid(fid);
				boardsBean.setPos(pos);
				listForum.add(boardsBean);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return listForum;
	}

	/**
	 * Every bean becomes a new row, and only _id is unique. Call deleteData first to replace the
	 * stored list rather than add duplicates.
	 */
	public void insertData(List<BoardsBean> listForum) {
		for (int i = 0; i < listForum.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("name", listForum.get(i).getName());
			values.put("flag", listForum.get(i).getFlag());
			values.put("fid", listForum.get(i).getFid());
			// The pos column is text, so the int is stored as its decimal string. selectAll reads
			// it back with getInt.
			values.put("pos", String.valueOf(listForum.get(i).getPos()));

			sqLiteDatabase.insert("board", null, values);
		}
	}

	public void deleteData() {
		sqLiteDatabase.delete("board", null, null);
	}

	private static class GugubabyHelper extends SQLiteOpenHelper {
		private String CREATE_TABLE = "create table board"
				+ "(_id integer primary key autoincrement,"
				+ "name text," + "flag text," + "fid text,"
				+ "pos text)";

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
