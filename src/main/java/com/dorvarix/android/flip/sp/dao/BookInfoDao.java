/*
 * Reads and writes BookInfoItem rows in the local SQLite database through the ORMLite Dao cached
 * by this instance's own DataHelper. Each operation catches SQLException, prints it and reports
 * failure as null or false instead of throwing.
 */
package com.dorvarix.android.flip.sp.dao;

import android.content.Context;

import com.dorvarix.android.flip.sp.model.BookInfoItem;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class BookInfoDao {
	private Context context;
	private static BookInfoDao bookInfoDao;
	private DataHelper dataHelper;

	private BookInfoDao(Context context) {
		this.context = context;
		dataHelper = new DataHelper(context);
	}

	public static synchronized BookInfoDao getInstance(Context context) {
		if (bookInfoDao == null) {
			bookInfoDao = new BookInfoDao(context);
		}
		return bookInfoDao;
	}

	/**
	 * Returns every stored row, an empty list when the table is empty, or null when the query
	 * fails.
	 */
	public List<BookInfoItem> getBookInfoModel() {
		Dao<BookInfoItem, Integer> dao = dataHelper.getBookInfoDao();
		List<BookInfoItem> models;
		try {
			models = dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
			models = null;
		}
		return models;
	}

	public boolean createBookInfoModel(BookInfoItem model) {
		Dao<BookInfoItem, Integer> dao = dataHelper.getBookInfoDao();
		try {
			dao.create(model);
			return true;
		} catch (SQLException e) {

			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 用事務的方式插入新欄目數據
	 */
	public boolean createBookInfoItems(List<BookInfoItem> models) {
		Dao<BookInfoItem, Integer> dao = dataHelper.getBookInfoDao();
		boolean flag = false;
		try {
			// With auto-commit off, all inserts take effect together at the commit. An empty list
			// inserts nothing, commits and still returns true.
			dao.setAutoCommit(false);
			for (BookInfoItem model : models) {
				dao.create(model);
			}
			dao.commit(dao.getConnectionSource().getReadWriteConnection());
			flag = true;
		} catch (SQLException e) {

			e.printStackTrace();
			try {
				// The rollback runs only while auto-commit is still off, and it discards the rows
				// inserted before the failing one. If the rollback itself throws, that error is
				// printed and false is returned.
				if (!dao.isAutoCommit()) {
					dao.rollBack(dao.getConnectionSource().getReadWriteConnection());
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
		return flag;
	}

	public boolean clearBookInfoModel() {
		Dao<BookInfoItem, Integer> dao = dataHelper.getBookInfoDao();
		try {
			// Reads all rows into memory and then deletes them as a collection; an exception in
			// either step gives false.
			dao.delete(dao.queryForAll());
			return true;
		} catch (SQLException e) {

			e.printStackTrace();
			return false;
		}
	}
}
