/*
 * Keeps favorite items in a local SQLite table, acb_favorite, reached through a DatabaseHelper
 * opened on the database named by dbName. getList reads every row into Favorite objects, and add
 * inserts one row stamped with the current time. Each call opens its own database handle and
 * closes it before returning, so the methods can be called in any order.
 */
package com.e5e.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.e5e.db.DatabaseHelper;
import com.e5e.model.Favorite;

import java.util.ArrayList;
import java.util.List;

public class FavoriteService {
	
	private static final String dbName = "mcb";
	/**
	 * Scratch reference used only inside getList; each row gets a fresh instance, so the returned
	 * list never holds the same object twice.
	 */
	private Favorite favorite = null;
	private DatabaseHelper dbHelper = null;
	
	public FavoriteService(Context context) {
		dbHelper = new DatabaseHelper(context, dbName);
	}

	public List<Favorite> getList() {
		List<Favorite> favList = new ArrayList<Favorite>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			// With no helper the method skips the query and returns an empty list.
			if (dbHelper != null) {
				db = dbHelper.getReadableDatabase();
				cursor = db.query("acb_favorite", new String[] { "id",
						"csid", "cid", "csname", "cname", "price", "pic",
						"times" }, null, null, null, null, null);

				// No selection or ordering is passed, so every row comes back in SQLite's own
				// order; an empty table yields an empty list.
				while (cursor.moveToNext()) {
					favorite = new Favorite();
					favorite.setId(cursor.getInt(cursor.getColumnIndex("id")));
					favorite.setCsid(cursor.getString(cursor
							.getColumnIndex("csid")));
					favorite.setCid(cursor.getString(cursor
							.getColumnIndex("cid")));
					favorite.setCname(cursor.getString(cursor
							.getColumnIndex("cname")));
					favorite.setCsname(cursor.getString(cursor
							.getColumnIndex("csname")));
					favorite.setPrice(cursor.getString(cursor
							.getColumnIndex("price")));
					favorite.setPic(cursor.getString(cursor
							.getColumnIndex("pic")));
					favorite.setTimes(cursor.getLong(cursor
							.getColumnIndex("times")));
					favList.add(favorite);
				}
			}
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			// Any failure returns null rather than a partial list, so callers must treat null
			// apart from empty.
			return null;
		} finally {
			// Runs on the null-return path too, closing the cursor before the database it came
			// from.
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return favList;
	}
	
	public boolean add(Favorite obj){
		boolean res = false;
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cvs = new ContentValues();
		cvs.put("csid", obj.getCsid());
		cvs.put("cid", obj.getCid());
		cvs.put("csname", obj.getCsname());
		cvs.put("cname", obj.getCname());
		cvs.put("price", obj.getPrice());
		cvs.put("pic", obj.getPic());
		// The stored time always comes from the clock; any times value already on obj is ignored.
		cvs.put("times", System.currentTimeMillis());
		
		// SQLiteDatabase.insert returns the new row id, or -1 on failure, so a positive id counts
		// as success.
		if(db.insert("acb_favorite", null, cvs) > 0){
			res = true;
		}
		
		db.close();
		
		return res;
	}
}
