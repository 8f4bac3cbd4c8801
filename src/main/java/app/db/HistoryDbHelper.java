/*
 * Creates and versions the SQLite database behind the scan records, with three tables: history,
 * mark and myqr. All three have the same columns, except that mark links back to a history row
 * through historyId where the other two hold markId. On any version change, onUpgrade drops every
 * table and recreates it, so all stored rows are lost.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class HistoryDbHelper extends SQLiteOpenHelper {
	/**
	 * When this number is raised, SQLiteOpenHelper calls onUpgrade on existing databases, and that
	 * wipes all three tables.
	 */
	private static final int DB_VERSION = 7;
	private static final String DB_NAME = "qr_scanner.db";

	public HistoryDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		// A markId of -1 and an isMark of 0 are the defaults for a row that is not marked, and
		// removeMark restores these values. The result_handler column holds the Java-serialized
		// bytes written by HistoryRepository.
		sqLiteDatabase.execSQL("CREATE TABLE history (" +
				"id INTEGER PRIMARY KEY, " +
				"text TEXT, " +
				"format TEXT, " +
				"display TEXT, " +
				"timestamp INTEGER, " +
				"details TEXT," +
				"markId INTEGER default -1, " +
				"isMark INTEGER default 0, " +
				"text_type TEXT , " +
                                "result_handler BLOB " +
				");");

		sqLiteDatabase.execSQL("CREATE TABLE mark (" +
				"id INTEGER PRIMARY KEY, " +
				"text TEXT, " +
				"format TEXT, " +
				"display TEXT, " +
				"timestamp INTEGER, " +
				"details TEXT," +
				"historyId INTEGER default -1, " +
				"isMark INTEGER default 0, " +
				"text_type TEXT , " +
                                "result_handler BLOB " +
				");");
		sqLiteDatabase.execSQL("CREATE TABLE myqr (" +
				"id INTEGER PRIMARY KEY, " +
				"text TEXT, " +
				"format TEXT, " +
				"display TEXT, " +
				"timestamp INTEGER, " +
				"details TEXT," +
				"markId INTEGER default -1, " +
				"isMark INTEGER default 0, " +
				"text_type TEXT , " +
                                "result_handler BLOB " +
				");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		// The drops must come before onCreate, because its plain CREATE TABLE statements would
		// fail on tables that still exist.
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS history");
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS mark");
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS myqr");
		onCreate(sqLiteDatabase);
	}
}
