/*
 * Creates and upgrades the ad card database, held as a process-wide singleton bound to the
 * application context.
 */
package com.velvolia.ad.sdk.addb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 卡片数据库: cards_all_info and cards_added_info, columns in the order AdDbManager reads them.
 */
public class AdSQLiteHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "ad_cards.db";
	/**
	 * Raising this number runs onUpgrade on existing installs.
	 */
	private static final int DB_VERSION = 1;

	private static AdSQLiteHelper sInstance;

	private AdSQLiteHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized AdSQLiteHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AdSQLiteHelper(context.getApplicationContext());
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// cards_all_info carries an isadd flag that cards_added_info lacks; both tables key their
		// rows by an autoincrement _id.
		db.execSQL("CREATE TABLE cards_all_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "name TEXT, type INTEGER, url TEXT, icon_url TEXT, isadd INTEGER)");
		db.execSQL("CREATE TABLE cards_added_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "name TEXT, type INTEGER, url TEXT, icon_url TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A raised version drops both tables and recreates them, so every stored card is lost on
		// upgrade.
		db.execSQL("DROP TABLE IF EXISTS cards_all_info");
		db.execSQL("DROP TABLE IF EXISTS cards_added_info");
		onCreate(db);
	}
}
