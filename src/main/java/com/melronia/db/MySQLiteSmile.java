package com.melronia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melronia.bean.SmileBean;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite数据库操作(表情)
 *
 */
public class MySQLiteSmile {
	/**
	 * The handle is public, so callers may query it directly. It is null until openDB and again
	 * after closeDB.
	 */
	public SQLiteDatabase sqLiteDatabase;
	private GugubabyHelper gugubabyHelper;
	/**
	 * Smiles use their own database file, separate from the board and thread files.
	 */
	private static final String DB_NAME = "gugubaby2";
	private int version = 1;
	private Context context;

	public MySQLiteSmile(Context context) {
		this.context = context;
	}

	/**
	 * If opening for writing fails, the read-only handle is used instead, so insert and delete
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
	 * Returns an empty list when nothing is stored. Row order is not defined.
	 */
	public List<SmileBean> select() {
		List<SmileBean> listSmile = new ArrayList<SmileBean>();
		Cursor cursor = sqLiteDatabase.query("smile", new String[] {"key","link","name"}, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				SmileBean smileBean = new SmileBean();
				int keyColumn = cursor.getColumnIndex("key");
				int linkColumn = cursor.getColumnIndex("link");
				int nameColumn = cursor.getColumnIndex("name");

				smileBean.setKey(cursor.getString(keyColumn));
				smileBean.setLink(cursor.getString(linkColumn));
				smileBean.setName(cursor.getString(nameColumn));

				listSmile.add(smileBean);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return listSmile;
	}

	/**
	 * Rows are appended, and an existing row with the same key stays. Call delete() first to
	 * replace the whole set.
	 */
	public void insert(List<SmileBean> listSmile) {
		for (int i = 0; i < listSmile.size(); i++) {
			ContentValues values = new ContentValues();

			values.put("key", listSmile.get(i).getKey());
			values.put("link", listSmile.get(i).getLink());
			values.put("name", listSmile.get(i).getName());

			sqLiteDatabase.insert("smile", null, values);
		}
	}


	public void delete() {
		sqLiteDatabase.delete("smile", null, null);
	}

	private static class GugubabyHelper extends SQLiteOpenHelper {
		private String CREATE_TABLE = "create table smile"
				+ "(_id integer primary key autoincrement," + "key text,"
				+ "link text," + "name text)";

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
