/*
 * Persists Email records in the local database through ORMLite. It gives a capped newest-first
 * listing, a lookup by status, and single-row create, update and delete. Failures are printed and
 * reported as null or false.
 */
package com.dorvarix.android.flip.sp.dao;

import android.content.Context;

import com.dorvarix.android.flip.sp.model.Email;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class EmailDao {
	private Context context;
	private static EmailDao emailDao;
	private DataHelper dataHelper;

	private EmailDao(Context context) {
		this.context = context;
		dataHelper = new DataHelper(context);
	}

	public static synchronized EmailDao getInstance(Context context) {
		if (emailDao == null) {
			emailDao = new EmailDao(context);
		}
		return emailDao;
	}

	public List<Email> getEmail() {
		Dao<Email, Integer> dao = dataHelper.getEmailDao();
		List<Email> models;
		try {
			// Sorts by id descending and keeps 50 rows. With ids 1 to 120 stored, it returns ids
			// 120 down to 71.
			models = dao.queryBuilder().limit(50).orderBy("id", false).query();
		} catch (SQLException e) {
			e.printStackTrace();
			models = null;
		}
		return models;
	}

	public List<Email> getEmailByStatus(String status) {
		Dao<Email, Integer> dao = dataHelper.getEmailDao();
		List<Email> models;
		try {
			// The status is matched as an exact string; no match gives an empty list.
			models = dao.queryBuilder().where().eq("status", status).query();
		} catch (SQLException e) {

			e.printStackTrace();
			models = null;
		}
		return models;
	}

	public boolean createEmail(Email model) {
		Dao<Email, Integer> dao = dataHelper.getEmailDao();
		try {
			dao.create(model);
			return true;
		} catch (SQLException e) {

			e.printStackTrace();
			return false;
		}
	}

	public boolean updateEmail(Email model) {
		Dao<Email, Integer> dao = dataHelper.getEmailDao();
		try {
			// The row is found by the model's id; a model without a stored id updates nothing.
			dao.update(model);
			return true;
		} catch (SQLException e) {

			e.printStackTrace();
			return false;
		}
	}

	public boolean deleteEmail(Email model) {
		Dao<Email, Integer> dao = dataHelper.getEmailDao();
		try {
			dao.delete(model);
			return true;
		} catch (SQLException e) {

			e.printStackTrace();
			return false;
		}
	}

	public boolean clearEmail() {
		Dao<Email, Integer> dao = dataHelper.getEmailDao();
		try {
			// Reads all rows and deletes them together; a failure in either step gives false.
			dao.delete(dao.queryForAll());
			return true;
		} catch (SQLException e) {

			e.printStackTrace();
			return false;
		}
	}
}
