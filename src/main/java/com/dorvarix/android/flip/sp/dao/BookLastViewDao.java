/*
 * Stores and looks up BookLastView records in the local database, matching on the date, name, code
 * and setsId columns through ORMLite query builders. Lookups return a list: empty when nothing
 * matches, null when SQLException is thrown. Writes return true or false on the same terms.
 * getInstance gives one shared instance that owns its own DataHelper.
 */
package com.dorvarix.android.flip.sp.dao;

import android.content.Context;

import com.dorvarix.android.flip.sp.model.BookLastView;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class BookLastViewDao {
	private Context context;
	private static BookLastViewDao bookLastViewDao;
	private DataHelper dataHelper;

	private BookLastViewDao(Context context) {
		this.context = context;
		dataHelper = new DataHelper(context);
	}

	/**
	 * Synchronized lazy creation; only the context passed on the first call is kept.
	 */
	public static synchronized BookLastViewDao getInstance(Context context) {
		if (bookLastViewDao == null) {
			bookLastViewDao = new BookLastViewDao(context);
		}
		return bookLastViewDao;
	}

	public List<BookLastView> getBookLastView() {
		Dao<BookLastView, Integer> dao = dataHelper.getBookLastViewDao();
		List<BookLastView> models;
		try {
			models = dao.queryForAll();
		} catch (SQLException e) {

			e.printStackTrace();
			models = null;
		}
		return models;
	}

	public List<BookLastView> getBookLastViewByDate(String date) {
		Dao<BookLastView, Integer> dao = dataHelper.getBookLastViewDao();
		List<BookLastView> models;
		try {
			// The column name given must match the column in BookLastView. A mismatch shows up as
			// SQLException, so the method returns null.
			models = dao.queryBuilder().where().eq("date", date).query();
		} catch (SQLException e) {

			e.printStackTrace();
			models = null;
		}
		return models;
	}

	public List<BookLastView> getBookLastViewByName(String name) {
		Dao<BookLastView, Integer> dao = dataHelper.getBookLastViewDao();
		List<BookLastView> models;
		try {
			models = dao.queryBuilder().where().eq("name", name).query();
		} catch (SQLException e) {

			e.printStackTrace();
			models = null;
		}
		return models;
	}

	public List<BookLastView> getBookLastViewByDateAndCode(String date,
			String code) {
		Dao<BookLastView, Integer> dao = dataHelper.getBookLastViewDao();
		List<BookLastView> models;
		try {
			Where<BookLastView, Integer> where = dao.queryBuilder().where();
			// The conditions are chained with and(), so a row must match both values. For example,
			// date "d1" with code "c1" leaves out a row that has date "d1" and code "c2".
			models = where.eq("date", date).and().eq("code", code).query();
		} catch (SQLException e) {
			e.printStackTrace();
			models = null;
		}

		return models;
	}

	public List<BookLastView> getBookLastViewByDateCodeAndSetsId(String date, String code, String setsId) {
		Dao<BookLastView, Integer> dao = dataHelper.getBookLastViewDao();
		List<BookLastView> models;
		try {
			Where<BookLastView, Integer> where = dao.queryBuilder().where();
			// All three equalities must hold, and setsId is compared as a string.
			models = where.eq("date", date).and().eq("code", code).and().eq("setsId", setsId).query();
		} catch (SQLException e) {
			e.printStackTrace();
			models = null;
		}

		return models;
	}

	public boolean updateBookLastView(BookLastView model) {
		Dao<BookLastView, Integer> dao = dataHelper.getBookLastViewDao();
		try {
			// ORMLite finds the row to update by the model's id field, so the model must keep the
			// id it was read with.
			dao.update(model);
			return true;
		} catch (SQLException e) {

			e.printStackTrace();
			return false;
		}
	}

	public boolean deleteBookLastView(BookLastView model) {
		Dao<BookLastView, Integer> dao = dataHelper.getBookLastViewDao();
		try {
			// Returns true even when no row matched, because only an exception gives false.
			dao.delete(model);
			return true;
		} catch (SQLException e) {

			e.printStackTrace();
			return false;
		}
	}

	public boolean createBookLastView(BookLastView model) {
		Dao<BookLastView, Integer> dao = dataHelper.getBookLastViewDao();
		try {
			dao.create(model);
			return true;
		} catch (SQLException e) {

			e.printStackTrace();
			return false;
		}
	}

	public boolean clearBookLastView() {
		Dao<BookLastView, Integer> dao = dataHelper.getBookLastViewDao();
		try {
			// Reads every row and then deletes that collection, so the whole table is loaded
			// first.
			dao.delete(dao.queryForAll());
			return true;
		} catch (SQLException e) {

			e.printStackTrace();
			return false;
		}
	}
}
