/*
 * Creates the SQLite database under the given name with one acb_favorite table for saved items;
 * the version is fixed at 1 and onUpgrade leaves the schema unchanged.
 */
package com.e5e.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final int VERSION = 1;

	public DatabaseHelper(Context context, String name) {
		super(context, name, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Columns match Favorite's fields; SQLite assigns id, and times is INTEGER so it can hold
		// Favorite's long value.
		db.execSQL("CREATE TABLE acb_favorite (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "csid TEXT, cid TEXT, csname TEXT, cname TEXT, price TEXT, "
				+ "pic TEXT, times INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
