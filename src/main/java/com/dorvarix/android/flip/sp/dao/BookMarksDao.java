/*
 * Keeps bookmark records in the local database and finds them by name or date, alone or paired
 * with an integer marksPosition. Lookups return an empty list when nothing matches and null on
 * SQLException. Create, delete and clear return true or false. getInstance gives one shared
 * instance that owns its own DataHelper.
 */
package com.dorvarix.android.flip.sp.dao;

import android.content.Context;

import com.dorvarix.android.flip.sp.model.BookMarks;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class BookMarksDao {
	private Context context;
	private static BookMarksDao bookMarksDao;
	private DataHelper dataHelper;

	private BookMarksDao(Context context) {
		this.context = context;
		dataHelper = new DataHelper(context);
	}

	/**
	 * Synchronized so that only one instance is built; the context passed on the first call is the
	 * one kept.
	 */
	public static synchronized BookMarksDao getInstance(Context context) {
		if (bookMarksDao == null) {
			bookMarksDao = new BookMarksDao(context);
		}
		return bookMarksDao;
	}

	public List<BookMarks> getBookMarks() {
		Dao<BookMarks, Integer> dao = dataHelper.getBookMarksDao();
		List<BookMarks> models;
		try {
			models = dao.queryForAll();
		} catch (SQLException e) {

			e.printStackTrace();
			models = null;
		}
		return models;
	}

	public List<BookMarks> getBookMarksByDate(String date) {
		Dao<BookMarks, Integer> dao = dataHelper.getBookMarksDao();
		List<BookMarks> models;
		try {
			models = dao.queryBuilder().where().eq("date", date).query();
		} catch (SQLException e) {

			e.printStackTrace();
			models = null;
		}
		return models;
	}

	public List<BookMarks> getBookMarksByName(String name) {
		Dao<BookMarks, Integer> dao = dataHelper.getBookMarksDao();
		List<BookMarks> models;
		try {
			models = dao.queryBuilder().where().eq("name", name).query();
		} catch (SQLException e) {

			e.printStackTrace();
			models = null;
		}
		return models;
	}

	public List<BookMarks> getBookMarksByNameAndPosition(String name,
			int marksPosition) {
		Dao<BookMarks, Integer> dao = dataHelper.getBookMarksDao();
		List<BookMarks> models;
		try {
			Where<BookMarks, Integer> where = dao.queryBuilder().where();
			// Both conditions must hold. For name "n" and position 3, a bookmark of the same name
			// at position 4 is left out, and marksPosition is compared as an int.
			models = where.eq("name", name).and()
					.eq("marksPosition", marksPosition).query();
		} catch (SQLException e) {

			e.printStackTrace();
			models = null;
		}
		return models;
	}

	public List<BookMarks> getBookMarksByDateAndPosition(String date,
			int marksPosition) {
		Dao<BookMarks, Integer> dao = dataHelper.getBookMarksDao();
		List<BookMarks> models;
		try {
			Where<BookMarks, Integer> where = dao.queryBuilder().where();
			// Pairs the position with date instead of name, under the same and() rule.
			models = where.eq("date", date).and()
					.eq("marksPosition", marksPosition).query();
		} catch (SQLException e) {

			e.printStackTrace();
			models = null;
		}
		return models;
	}

	public boolean deleteBookMarks(BookMarks model) {
		Dao<BookMarks, Integer> dao = dataHelper.getBookMarksDao();
		try {
			// Deletes by the model's id. A model without its stored id matches no row, yet the
			// method still returns true because no exception is thrown.
			dao.delete(model);
			return true;
		} catch (SQLException e) {

			e.printStackTrace();
			return false;
		}
	}

	public boolean createBookMarks(BookMarks model) {
		Dao<BookMarks, Integer> dao = dataHelper.getBookMarksDao();
		try {
			dao.create(model);
			return true;
		} catch (SQLException e) {

			e.printStackTrace();
			return false;
		}
	}

	public boolean clearBookMarks() {
		Dao<BookMarks, Integer> dao = dataHelper.getBookMarksDao();
		try {
			// Loads all bookmarks and deletes them as one collection; any SQLException in either
			// step gives false.
			dao.delete(dao.queryForAll());
			return true;
		} catch (SQLException e) {

			e.printStackTrace();
			return false;
		}
	}
}
