/*
 * Keeps purchases that still wait for the game server's answer in an SQLite table of orders. The
 * UNIQUE constraint on orderId, together with inserts that ignore conflicts, makes storing the
 * same order twice a no-op. Lookups return the oldest matching row by _id as a BillingRecord, or
 * null when nothing matches. A row stays until deleteOrder removes it.
 */
package com.es.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Orders waiting for the game's server, one row for each order id.
 */
public class BillingDataBase extends SQLiteOpenHelper {
	private static final String DB_NAME = "billing.db";
	private static final String TABLE = "orders";

	public static class BillingRecord {
		public String userId;
		public String purchaseData;
		public String signature;
		public String orderId;
		public int status;
	}

	public BillingDataBase(Context context) {
		// Schema version 1; onUpgrade is empty, so raising this version leaves the existing table
		// as it is.
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT,"
				+ " purchaseData TEXT, signature TEXT, orderId TEXT UNIQUE, status INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns the new row id, or -1 when the order id is already stored.
	 */
	public long insertData(String userId, String purchaseData, String signature, String orderId, int status) {
		ContentValues values = new ContentValues();
		values.put("userId", userId);
		values.put("purchaseData", purchaseData);
		values.put("signature", signature);
		values.put("orderId", orderId);
		values.put("status", status);
		// With CONFLICT_IGNORE, a second insert of an order id leaves the first row untouched and
		// returns -1 instead of throwing.
		return getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public BillingRecord queryOrder(String orderId) {
		return queryFirst("orderId = ?", new String[] { orderId });
	}

	/**
	 * The first order stored for the user, or for any user when userId is null.
	 */
	public BillingRecord queryUserOrder(String userId) {
		return userId == null ? queryFirst(null, null) : queryFirst("userId = ?", new String[] { userId });
	}

	public void deleteOrder(String orderId) {
		getWritableDatabase().delete(TABLE, "orderId = ?", new String[] { orderId });
	}

	private BillingRecord queryFirst(String selection, String[] args) {
		// Ordered by _id with a limit of "1", so of several matches the earliest inserted row is
		// read; a null selection matches every row.
		Cursor c = getReadableDatabase().query(TABLE, null, selection, args, null, null, "_id", "1");
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			BillingRecord r = new BillingRecord();
			// getColumnIndexOrThrow throws IllegalArgumentException if a column is missing from
			// the table.
			r.userId = c.getString(c.getColumnIndexOrThrow("userId"));
			r.purchaseData = c.getString(c.getColumnIndexOrThrow("purchaseData"));
			r.signature = c.getString(c.getColumnIndexOrThrow("signature"));
			r.orderId = c.getString(c.getColumnIndexOrThrow("orderId"));
			r.status = c.getInt(c.getColumnIndexOrThrow("status"));
			return r;
		} finally {
			// The cursor is closed on every path, the null return included.
			c.close();
		}
	}
}
