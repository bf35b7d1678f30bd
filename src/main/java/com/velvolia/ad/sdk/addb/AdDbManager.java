/*
 * Stores card records in SQLite through a shared AdSQLiteHelper, in two tables matched by the name
 * column. cards_all_info also keeps the isadd flag, while cards_added_info does not. Callers get
 * the single instance from getInstance. Each data method is synchronized on it, gets a database
 * from the helper for one query or write, and returns early, null or false when the helper is
 * null. Most save methods insert a new name or update the existing row, but saveAllCardsData only
 * inserts.
 */
package com.velvolia.ad.sdk.addb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.velvolia.ad.sdk.entity.CardEntity;
import com.velvolia.ad.sdk.util.XLog;

import java.util.ArrayList;

public class AdDbManager {

	/**
	 * Holds the single instance returned by getInstance.
	 */
	private static AdDbManager sDbManager;

	/**
	 * Static and set by the constructor, so any new AdDbManager replaces the helper that all
	 * instances use.
	 */
	private static AdSQLiteHelper sSQLiteHelper;

	/**
	 * A shared handle that each method reassigns before use; the synchronized methods stop one
	 * call from replacing it during another.
	 */
	private SQLiteDatabase mDb;

	public AdDbManager(Context c) throws SQLiteException {
		sSQLiteHelper = AdSQLiteHelper.getInstance(c);
	}

	public static AdDbManager getInstance(Context c) {
		// The first check skips the lock once the instance exists. The second check, made under
		// the lock, stops two threads that both saw null from building two instances.
		if (sDbManager == null) {
			synchronized (AdDbManager.class) {

				if (sDbManager == null) {
					sDbManager = new AdDbManager(c);
				}
			}
		}
		return sDbManager;
	}

	/**
	 * 保存所有卡片数据
	 * 
	 * @param cardEntities
	 *            卡片实体集合
	 */
	public synchronized void saveAllCardsData(ArrayList<CardEntity> cardEntities) {

		if (sSQLiteHelper == null) {
			XLog.e(XLog.getTag(), "sSQLiteHelper is null");
			return;
		}
		// A null or empty batch returns before any database is opened.
		if (cardEntities == null || cardEntities.size() == 0) {
			XLog.e(XLog.getTag(), "cardEntities is null or size is 0");
			return;
		}
		for (CardEntity cardEntity : cardEntities) {
			ContentValues values = new ContentValues();
			values.put("name",
					cardEntity.getName());
			values.put("type",
					cardEntity.getType());
			values.put("url", cardEntity.getUrl());
			values.put("icon_url",
					cardEntity.getIconUrl());
			values.put("isadd", cardEntity.isAdded());
			XLog.e(XLog.getTag(), "is exist :" + isAllCardsExists(cardEntity.getName()));
			mDb = sSQLiteHelper.getWritableDatabase();
			// Only names not yet stored are inserted, and an existing row keeps its old values.
			// For a batch of A and B where A already exists, only B is written.
			if (!isAllCardsExists(cardEntity.getName())) {
				XLog.e(XLog.getTag(), "insert ------");
				mDb.insert("cards_all_info",
						"(name,age,sex)values(?,?,?)", values);

			}
		}
		mDb.close();
	}

	/**
	 * 保存单个卡片数据
	 * 
	 * @param cardEntity
	 *            卡片实体
	 */
	public synchronized void saveAllCardData(CardEntity cardEntity) {

		if (sSQLiteHelper == null) {
			XLog.e(XLog.getTag(), "sSQLiteHelper is null");
			return;
		}
		if (cardEntity == null) {
			XLog.e(XLog.getTag(), "cardEntities is null or size is 0");
			return;
		}
		ContentValues values = new ContentValues();
		values.put("name", cardEntity.getName());
		values.put("type", cardEntity.getType());
		values.put("url", cardEntity.getUrl());
		values.put("icon_url",
				cardEntity.getIconUrl());
		values.put("isadd", cardEntity.isAdded());
		XLog.e(XLog.getTag(), "is exist :" + isAllCardsExists(cardEntity.getName()));
		mDb = sSQLiteHelper.getWritableDatabase();
		// Unlike the batch method, an existing name is updated in place with all five values,
		// including isadd.
		if (!isAllCardsExists(cardEntity.getName())) {
			XLog.e(XLog.getTag(), "insert ------");
			mDb.insert("cards_all_info",
					"(name,age,sex)values(?,?,?)", values);
		} else {
			XLog.e(XLog.getTag(), "replace ------");
			mDb.update("cards_all_info", values,
					"name=?",
					new String[] { cardEntity.getName() });
		}
		mDb.close();
	}

	/**
	 * 获取全部数据
	 * 
	 * @return 全部卡片实体数据
	 */
	public synchronized ArrayList<CardEntity> getAllCards() {

		if (sSQLiteHelper == null) {
			XLog.e(XLog.getTag(), "sSQLiteHelper is null");
			return null;
		}

		mDb = sSQLiteHelper.getReadableDatabase();
		Cursor cursor = mDb.query("cards_all_info", null,
				null, null, null, null, null);

		// Returns null only when there is no cursor or it has no columns; a table with no rows
		// yields an empty list.
		if (cursor == null || cursor.getColumnCount() == 0) {
			XLog.e(XLog.getTag(), "cursor is :" + cursor);
			return null;
		}
		XLog.e(XLog.getTag(), "size: " + cursor.getCount());
		ArrayList<CardEntity> cardEntities = new ArrayList<CardEntity>();
		while (cursor.moveToNext()) {
			CardEntity c = new CardEntity();
			// Columns are read by position, with 1 to 5 as name, type, url, icon_url and isadd, so
			// the table's column order must match. Index 0 is never read.
			c.setName(cursor.getString(1));
			c.setType(cursor.getInt(2));
			c.setUrl(cursor.getString(3));
			c.setIconUrl(cursor.getString(4));
			c.setAdded(cursor.getInt(5));
			XLog.e(XLog.getTag(), "getCards---" + cursor.getInt(5));
			cardEntities.add(c);
		}
		mDb.close();
		cursor.close();
		return cardEntities;
	}
	/**
	 * 按卡片名字删除全部卡片中的数据
	 * @param name 卡片名字
	 * @return 是否删除成功
	 */
	public synchronized boolean deleteALLCardsData(String name) {
		if (sSQLiteHelper == null) {
			XLog.e(XLog.getTag(), "sSQLiteHelper is null");
			return false;
		}
		mDb = sSQLiteHelper.getWritableDatabase();
		int deleteCount = mDb.delete("cards_all_info",
				"name=?",
				new String[] { name });
		mDb.close();

		// True when at least one row had this name; a missing name gives false without raising an
		// error.
		return deleteCount > 0;
	}

	/**
	 * 按卡片名字更新全部卡片中的数据
	 * @param c 卡片实体
	 */
	public synchronized void updateAllCardsData(CardEntity c) {
		if (sSQLiteHelper == null || c == null) {
			XLog.e(XLog.getTag(), "sSQLiteHelper is null");
			return;
		}

		ContentValues values = new ContentValues();
		values.put("name", c.getName());
		values.put("type", c.getType());
		values.put("url", c.getUrl());
		values.put("icon_url", c.getIconUrl());
		values.put("isadd", c.isAdded());
		mDb = sSQLiteHelper.getWritableDatabase();
		// Only updates: if no row has this name, nothing is written.
		mDb.update("cards_all_info", values,
				"name=?",
				new String[] { c.getName() });
		mDb.close();
	}

	/**
	 * 判断全部卡片中卡片是否存在
	 * @param name 卡片名字
	 * @return 是否存在
	 */
	public synchronized boolean isAllCardsExists(String name) {
		if (sSQLiteHelper == null) {
			return false;
		}
		mDb = sSQLiteHelper.getReadableDatabase();
		Cursor cursor = mDb.query("cards_all_info",
				new String[] { "name" }, "name=?",
				new String[] { name }, null, null, null);
		XLog.e(XLog.getTag(), "cursor: " + cursor + " size: "
				+ cursor.getCount());
		// Any count above zero counts as present, so duplicate names also return true.
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		return exists;
	}

	/**
	 * 保存已添加的卡片数据
	 * 
	 * @param cardEntities
	 *            已添加的卡片实体集合
	 */
	 public synchronized void saveAddDatas(ArrayList<CardEntity> cardEntities) {
		 if (sSQLiteHelper == null) {
				XLog.e(XLog.getTag(), "sSQLiteHelper is null");
				return;
			}
			if (cardEntities == null || cardEntities.size() == 0) {
				XLog.e(XLog.getTag(), "sSQLiteHelper is null");
				return;
			}
			// Follows the all-cards save but writes to cards_added_info with no isadd value, and
			// it updates existing names instead of skipping them.
			for (CardEntity cardEntity : cardEntities) {
				ContentValues values = new ContentValues();
				values.put("name",
						cardEntity.getName());
				values.put("type",
						cardEntity.getType());
				values.put("url", cardEntity.getUrl());
				values.put("icon_url",
						cardEntity.getIconUrl());
				XLog.e(XLog.getTag(), "is exist :" + isExists(cardEntity.getName()));
				if (!isExists(cardEntity.getName())) {
					XLog.e(XLog.getTag(), "insert ------");
					mDb = sSQLiteHelper.getWritableDatabase();
					mDb.insert("cards_added_info",
							"(name,age,sex)values(?,?,?)", values);
				} else {
					XLog.e(XLog.getTag(), "replace ------");
					mDb.update("cards_added_info", values,
							"name=?",
							new String[] { cardEntity.getName() });
				}
			}
		 mDb.close();
     }

	/**
	 * 保存单个已添加的卡片数据
	 * 
	 * @param cardEntity
	 *            单个已添加的卡片实体
	 */
	public synchronized void saveAddData(CardEntity cardEntity) {
		if (sSQLiteHelper == null || cardEntity == null) {
			XLog.e(XLog.getTag(), "sSQLiteHelper is null");
			return;
		}
		ContentValues values = new ContentValues();
		values.put("name", cardEntity.getName());
		values.put("type", cardEntity.getType());
		values.put("url", cardEntity.getUrl());
		values.put("icon_url",
				cardEntity.getIconUrl());
		XLog.e(XLog.getTag(), "is exist :" + isExists(cardEntity.getName()));
		// Inserts a name that is not yet present; otherwise it overwrites the row with that name.
		if (!isExists(cardEntity.getName())) {
			XLog.e(XLog.getTag(), "insert ------");
			mDb = sSQLiteHelper.getWritableDatabase();
			mDb.insert("cards_added_info",
					"(name,age,sex)values(?,?,?)", values);
		} else {
			XLog.e(XLog.getTag(), "replace ------");
			mDb.update("cards_added_info", values,
					"name=?",
					new String[] { cardEntity.getName() });
		}
		mDb.close();
	}

	/**
	 * 获取全部已添加的卡片数据
	 * 
	 * @return 已添加的卡片实体数据
	 */
	public synchronized ArrayList<CardEntity> getAllAddCards() {

		if (sSQLiteHelper == null) {
			XLog.e(XLog.getTag(), "sSQLiteHelper is null");
			return null;
		}

		mDb = sSQLiteHelper.getReadableDatabase();
		Cursor cursor = mDb.query("cards_added_info", null,
				null, null, null, null, null);

		if (cursor == null || cursor.getColumnCount() == 0) {
			XLog.e(XLog.getTag(), "cursor is :" + cursor);
			return null;
		}
		XLog.e(XLog.getTag(), "size: " + cursor.getCount());
		ArrayList<CardEntity> cardEntities = new ArrayList<CardEntity>();
		while (cursor.moveToNext()) {
			CardEntity c = new CardEntity();
			// Reads positions 1 to 4 only. isadd is never read here, so the added flag on the
			// returned entities is not set from the table.
			c.setName(cursor.getString(1));
			c.setType(cursor.getInt(2));
			c.setUrl(cursor.getString(3));
			c.setIconUrl(cursor.getString(4));
			cardEntities.add(c);
		}
		mDb.close();
		cursor.close();
		return cardEntities;
	}

	/**
	 * 删除全部已添加的卡片数据
	 * 
	 * @return 是否删除成功
	 */
	public synchronized boolean deleteAllAddData() {
		if (sSQLiteHelper == null) {
			XLog.e(XLog.getTag(), "sSQLiteHelper is null");
			return false;
		}
		mDb = sSQLiteHelper.getWritableDatabase();
		// A null where clause deletes every row; the result is false when the table was already
		// empty.
		int deleteCount = mDb.delete("cards_added_info",
				null, null);
		mDb.close();
		return deleteCount > 0;
	}

	/**
	 * 按照名字删除已添加的卡片数据
	 * 
	 * @param name 卡片名字
	 * @return 是否删除成功
	 */
	public synchronized boolean deleteAddData(String name) {
		if (sSQLiteHelper == null) {
			XLog.e(XLog.getTag(), "sSQLiteHelper is null");
			return false;
		}
		mDb = sSQLiteHelper.getWritableDatabase();
		int deleteCount = mDb.delete("cards_added_info",
				"name=?",
				new String[] { name });
		mDb.close();

		return deleteCount > 0;
	}

	/**
	 * 更新已添加的卡片数据
	 * 
	 * @param c
	 *            已添加的卡片实体
	 */
	public synchronized void updateData(CardEntity c) {
		if (sSQLiteHelper == null || c == null) {
			XLog.e(XLog.getTag(), "sSQLiteHelper is null");
			return;
		}

		ContentValues values = new ContentValues();
		values.put("name", c.getName());
		values.put("type", c.getType());
		values.put("url", c.getUrl());
		values.put("icon_url", c.getIconUrl());
		// Only updates, so an unknown name changes nothing; isadd is not among this table's
		// values.
		mDb = sSQLiteHelper.getWritableDatabase();
		mDb.update("cards_added_info", values,
				"name=?",
				new String[] { c.getName() });
		mDb.close();
	}

	/**
	 * 在已添加的卡片中，按卡片名字判断数据是否存在
	 * 
	 * @param name 卡片名字
	 * @return 是否存在
	 */
	public synchronized boolean isExists(String name) {
		if (sSQLiteHelper == null) {
			return false;
		}
		mDb = sSQLiteHelper.getReadableDatabase();
		// Performs the same check as isAllCardsExists, against cards_added_info.
		Cursor cursor = mDb.query("cards_added_info",
				new String[] { "name" }, "name=?",
				new String[] { name }, null, null, null);
		XLog.e(XLog.getTag(), "cursor: " + cursor + " size: "
				+ cursor.getCount());
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		return exists;
	}

}
