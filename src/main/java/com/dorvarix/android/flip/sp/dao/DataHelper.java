/*
 * Opens the SQLite file sp.db through ORMLite, creates the five entity tables the first time, and
 * hands out one ORMLite Dao per entity. The daoMaps field caches these by string key, so each
 * getter fetches a Dao once and reuses it until close clears the map. Each DAO class builds its
 * own DataHelper and calls its getters on every operation. Raising DATABASE_VERSION makes
 * onUpgrade drop and recreate every table.
 */
package com.dorvarix.android.flip.sp.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorvarix.android.flip.sp.model.BookInfoItem;
import com.dorvarix.android.flip.sp.model.BookLastView;
import com.dorvarix.android.flip.sp.model.BookMarks;
import com.dorvarix.android.flip.sp.model.Email;
import com.dorvarix.android.flip.sp.model.SupplementInfoItem;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DataHelper extends OrmLiteSqliteOpenHelper {
	/**
	 * 数据库名称
	 */
	private static final String DATABASE_NAME = "sp.db";
	/**
	 * 数据库版本号
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TAG = "DataHelper";
	/**
	 * 管理器映射
	 */
	Map<String, Dao> daoMaps = null;

	public DataHelper(Context context) {
		// The Android open helper compares this version with the one stored in the file, and a
		// higher value leads it to call onUpgrade.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		initDaoMaps();
	}

	private void initDaoMaps() {//初始化Dao映射
		if (daoMaps == null)
			daoMaps = new HashMap<String, Dao>();
	}

	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
		try {
			// An exception stops creation at the failing table, leaves the earlier tables in
			// place, and is only logged.
			TableUtils.createTable(connectionSource, BookInfoItem.class);
			TableUtils.createTable(connectionSource, SupplementInfoItem.class);
			TableUtils.createTable(connectionSource, BookMarks.class);
			TableUtils.createTable(connectionSource, BookLastView.class);
			TableUtils.createTable(connectionSource, Email.class);
			Log.i(TAG, "create database sucessfully");
		} catch (Exception e) {
			Log.i(TAG, "create database error", e);
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// The true flag ignores errors, so tables that do not exist are skipped. Every stored
			// row is lost, because onCreate then builds the tables empty.
			TableUtils.dropTable(connectionSource, BookInfoItem.class, true);
			TableUtils.dropTable(connectionSource, SupplementInfoItem.class,
					true);
			TableUtils.dropTable(connectionSource, BookMarks.class, true);
			TableUtils.dropTable(connectionSource, BookLastView.class, true);
			TableUtils.dropTable(connectionSource, Email.class, true);
			onCreate(database, connectionSource);
			Log.e(TAG, "update database sucessfully");
		} catch (SQLException e) {
			Log.e(TAG, "update database error", e);
			e.printStackTrace();
		}
	}

	@Override
	public void close() {
		super.close();
		// Clearing the cache means the next getter asks getDao again instead of reusing a Dao tied
		// to the closed helper.
		daoMaps.clear();
	}

	public Dao<SupplementInfoItem, Integer> getSupplementInfoDao() {
		// If getDao throws, null is cached and returned. The next call then finds null and tries
		// again.
		Dao dao = daoMaps.get("supplementInfoManager");
		if (dao == null) {
			try {
				dao = getDao(SupplementInfoItem.class);
			} catch (SQLException e) {

				e.printStackTrace();
			}

			daoMaps.put("supplementInfoManager", dao);
		}
		return dao;
	}

	/**
	 * book marks
	 */
	public Dao<BookMarks, Integer> getBookMarksDao() {
		Dao dao = daoMaps.get("bookMarksManager");
		if (dao == null) {
			try {
				dao = getDao(BookMarks.class);
			} catch (SQLException e) {

				e.printStackTrace();
			}

			daoMaps.put("bookMarksManager", dao);
		}
		return dao;
	}

	public Dao<BookLastView, Integer> getBookLastViewDao() {
		Dao dao = daoMaps.get("bookLastViewManager");
		if (dao == null) {
			try {
				dao = getDao(BookLastView.class);
			} catch (SQLException e) {

				e.printStackTrace();
			}

			daoMaps.put("bookLastViewManager", dao);
		}
		return dao;
	}

	/**
	 * 欄目管理器
	 */
	public Dao<BookInfoItem, Integer> getBookInfoDao() {
		Dao dao = daoMaps.get("bookInfoManager");
		if (dao == null) {
			try {
				dao = getDao(BookInfoItem.class);
			} catch (SQLException e) {

				e.printStackTrace();
			}

			daoMaps.put("bookInfoManager", dao);
		}
		return dao;
	}

	public Dao<Email, Integer> getEmailDao() {
		// Same lazy caching as the other getters, under its own key, so each entity's Dao is
		// stored separately.
		Dao dao = daoMaps.get("emailManager");
		if (dao == null) {
			try {
				dao = getDao(Email.class);
			} catch (SQLException e) {

				e.printStackTrace();
			}

			daoMaps.put("emailManager", dao);
		}
		return dao;
	}
}
