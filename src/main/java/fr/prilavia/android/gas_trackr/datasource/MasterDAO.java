package fr.prilavia.android.gas_trackr.datasource;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import fr.prilavia.android.gas_trackr.sqlhelper.MySQLiteHelper;

/**
 * Base of the DAOs: holds the helper and the database opened from it.
 */
public class MasterDAO {

	protected SQLiteDatabase database;
	private MySQLiteHelper dbHelper;

	public MasterDAO(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}
}
