/*
 * Keeps the bought product ids in a local SQLite table, so purchases can be checked without the
 * billing service. insert adds a sku, and contains reports whether a sku is there.
 */
package com.alrono.dictionary.thfree;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The items bought, one row per product id (sku).
 */
public class PurchaseDatabase {
	private static final String TABLE = "purchased";
	private static final String COLUMN_SKU = "sku";

	private final SQLiteOpenHelper helper;

	public PurchaseDatabase(Context context) {
		helper = new SQLiteOpenHelper(context, "purchase.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// The primary key allows each sku only once.
				db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_SKU + " TEXT PRIMARY KEY)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * Records a bought item; the billing side calls it when a purchase is confirmed.
	 */
	public void insert(String sku) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_SKU, sku);
		// Buying the same sku again keeps the one row and raises no error.
		helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
				SQLiteDatabase.CONFLICT_IGNORE);
	}

	public boolean contains(String sku) {
		Cursor c = helper.getReadableDatabase().query(TABLE, null, COLUMN_SKU + " = ?",
				new String[] { sku }, null, null, null);
		try {
			// True when at least one row matches.
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	public void close() {
		helper.close();
	}
}
