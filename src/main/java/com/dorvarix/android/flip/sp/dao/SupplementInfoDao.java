/*
 * Reads and writes SupplementInfoItem rows through an ORMLite Dao taken from a DataHelper that is
 * built once, with the singleton. Each method catches SQLException itself and reports failure
 * through its return value: null from the query, false from the writes. createSupplementInfoItems
 * groups its inserts under one commit, while clearSupplementInfo removes rows by loading them
 * first.
 */
package com.dorvarix.android.flip.sp.dao;

import android.content.Context;

import com.dorvarix.android.flip.sp.model.SupplementInfoItem;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.DatabaseConnection;

import java.sql.SQLException;
import java.util.List;

public class SupplementInfoDao {
	private static SupplementInfoDao instance;

	private DataHelper dataHelper;
	private Context context;

	private SupplementInfoDao(Context context) {
		this.context = context;
		dataHelper = new DataHelper(context);
	}

	public static synchronized SupplementInfoDao getInstance(Context context) {
		if (instance == null) {
			instance = new SupplementInfoDao(context);
		}
		return instance;
	}
	
	/**
	 * Returns null, not an empty list, when the query throws, so callers must check before
	 * iterating.
	 */
	public List<SupplementInfoItem> getSupplementInfo() {
		Dao<SupplementInfoItem, Integer> supplementInfoDao = dataHelper.getSupplementInfoDao();
		List<SupplementInfoItem> bookInfos = null;
		try {
			bookInfos = supplementInfoDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return bookInfos;
	}
	
	
	public boolean createSupplementInfo(SupplementInfoItem supplementInfoItem) {
		boolean isSuccess = true;
		Dao<SupplementInfoItem, Integer> supplementInfoDao = dataHelper.getSupplementInfoDao();
		try {
			supplementInfoDao.create(supplementInfoItem);
		} catch (SQLException e) {
			isSuccess = false;
			e.printStackTrace();
		}
		return isSuccess;
	}
	
	public boolean createSupplementInfoItems(List<SupplementInfoItem> supplementInfoItems) {
		Dao<SupplementInfoItem, Integer> supplementInfoDao = dataHelper.getSupplementInfoDao();
		boolean isSuccess = false;
		try {
			// Turning autocommit off holds the inserts for the explicit commit below, so rollBack
			// can discard earlier inserts when a later create throws. An empty list commits
			// nothing and still returns true.
			supplementInfoDao.setAutoCommit(false);
			for (SupplementInfoItem supplementInfoItem : supplementInfoItems) {
				supplementInfoDao.create(supplementInfoItem);
			}
			DatabaseConnection conn = supplementInfoDao.getConnectionSource().getReadWriteConnection();
			supplementInfoDao.commit(conn);
			isSuccess = true;
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				// rollBack is only tried while autocommit is still off; a failure inside rollBack
				// is printed and the method still returns false.
				if (!supplementInfoDao.isAutoCommit()) {
					supplementInfoDao.rollBack(supplementInfoDao.getConnectionSource().getReadWriteConnection());
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
		return isSuccess;
	}
	
	public boolean clearSupplementInfo() {
		boolean isSuccess = true;
		Dao<SupplementInfoItem, Integer> supplementInfoDao = dataHelper.getSupplementInfoDao();
		try {
			// Rows are deleted by the loaded objects, so an empty table deletes nothing and the
			// method returns true.
			List<SupplementInfoItem> supplementInfoItems = supplementInfoDao.queryForAll();
			supplementInfoDao.delete(supplementInfoItems);
		} catch (SQLException e) {
			isSuccess = false;
			e.printStackTrace();
		}
		return isSuccess;
	}
}
