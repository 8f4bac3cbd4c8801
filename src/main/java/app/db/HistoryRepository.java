/*
 * Stores and reads scan records through HistoryDbHelper, opening a new helper and database on each
 * call and closing it with try-with-resources. addHistory writes to history. addMarkForHistory and
 * addMark write to mark, and the first of these also flags the linked history row through markId
 * and isMark, which removeMark resets. Each insert stores the ResultHandler, Java-serialized, in
 * result_handler. loadMyQrItems turns myqr rows into QrItem objects, newest first, and
 * trimOldEntries keeps the 2000 newest rows of history and of mark. SQL errors are logged and
 * become -1 or no change, never an exception.
 */
package app.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import app.result.ResultHandler;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

public final class HistoryRepository {
	public static final String[] HISTORY_COLUMNS = {"id", "text", "display", "format", "timestamp", "details", "markId", "isMark", "text_type", "result_handler"};
	public static final String[] MARK_COLUMNS = {"id", "text", "display", "format", "timestamp", "details", "historyId", "isMark", "text_type", "result_handler"};
	/**
	 * The order here matters more than the table order: loadMyQrItems reads by position, so index
	 * 2 is display, 3 is format and 9 is the result_handler blob.
	 */
	public static final String[] MY_QR_COLUMNS = {"id", "text", "display", "format", "timestamp", "details", "markId", "isMark", "text_type", "result_handler"};
	/**
	 * trimOldEntries fetches only row ids with this, because ids are all it needs to delete rows.
	 */
	public static final String[] ID_COLUMNS = {"id"};
	private static final Pattern QUOTE = Pattern.compile("\"", Pattern.LITERAL);

	public final Activity activity;
	public final boolean historyEnabled;

	public HistoryRepository(Activity activity) {
		this.activity = activity;
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// The preference is read once, when the repository is built, and is true if it was never
		// set. A later change is not seen by this instance.
		historyEnabled = sharedPrefs.getBoolean("preferences_history", true);
	}

	/**
	 * 添加历史记录
	 *
	 * @param qrRecord      描述二维码的记录类
	 * @param resultHandler 二维码扫码后的 ui 业务
	 * @param text_type     用于标记二维码的类型
	 * @return 该记录的 id
	 */
	public long addHistory(Result qrRecord, ResultHandler resultHandler, String text_type) {
		// The launching intent can turn off saving with SAVE_HISTORY set to false. In that case,
		// and for secure contents, disabled history or a failed insert, the caller gets -1.
		if (!activity.getIntent().getBooleanExtra("SAVE_HISTORY", true)) {
			return -1;
		}
		if (resultHandler.areContentsSecure() || !historyEnabled) {
			return -1;
		}
		// A null barcode format is stored as QR_CODE, so this row's format holds a name that
		// BarcodeFormat.valueOf can read back.
		ContentValues values = new ContentValues();
		// Insert the new entry into the DB.
		BarcodeFormat format = qrRecord.getBarcodeFormat() == null ? BarcodeFormat.QR_CODE : qrRecord.getBarcodeFormat();
		values.put("text", qrRecord.getText());
		values.put("format", format.toString());
		values.put("display", resultHandler.getDisplayContents().toString());
		values.put("timestamp", System.currentTimeMillis());
		values.put("text_type", text_type);

		ByteArrayOutputStream bos = null;
		try {
			bos = new ByteArrayOutputStream();
			ObjectOutputStream os = new ObjectOutputStream(bos);
			// writeObject needs the handler and everything it refers to to be Serializable. If it
			// is not, the IOException is printed and the row is inserted without result_handler.
			os.writeObject(resultHandler);
			byte[] bytes = bos.toByteArray();
			values.put("result_handler", bytes);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != bos) {
					bos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		long rowId;
		SQLiteOpenHelper helper = new HistoryDbHelper(activity);
		try (SQLiteDatabase db = helper.getWritableDatabase()) {
			// The returned row id is the value that addMarkForHistory later expects as its
			// historyId.
			rowId = db.insert("history", "timestamp", values);
		} catch (SQLException sqle) {
			android.util.Log.w("b", sqle);
			rowId = -1;
		}
		return rowId;
	}


	/**
	 * Copies the record into mark, linked to historyId, then sets markId and isMark on that
	 * history row, so that removeMark(markId, historyId) can undo both steps. A null resultHandler
	 * makes display fall back to the raw text, and writeObject then stores a serialized null
	 * reference.
	 */
	public int addMarkForHistory(Result qrRecord, ResultHandler resultHandler, int historyId, String text_type) {
		// Insert the new entry into the DB.
		ContentValues values = new ContentValues();
		values.put("text", qrRecord.getText());
		values.put("format", qrRecord.getBarcodeFormat().toString());
		if (resultHandler != null) {
			values.put("display", resultHandler.getDisplayContents().toString());
		} else {
			values.put("display", qrRecord.getText());
		}

		values.put("timestamp", System.currentTimeMillis());
		values.put("isMark", 1);
		values.put("historyId", historyId);
		values.put("text_type", text_type);

        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            ObjectOutputStream os = new ObjectOutputStream(bos);
            os.writeObject(resultHandler);
            byte[] bytes = bos.toByteArray();
            values.put("result_handler", bytes);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != bos) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

		ContentValues historyValues = new ContentValues();
		long rowId;
		SQLiteOpenHelper helper = new HistoryDbHelper(activity);
		try (SQLiteDatabase db = helper.getWritableDatabase()) {
			db.insert("mark", "timestamp", values);
			Cursor cursor = db.rawQuery("select last_insert_rowid() frommark", null);
			rowId = -1;
			if (cursor.moveToFirst()) {
				rowId = cursor.getInt(0);
			}
			// The mark row id is narrowed to int, to fit the int return value and the QrItem
			// fields.
			historyValues.put("markId", (int) rowId);
			historyValues.put("isMark", 1);
			// If no history row has this id, for example -1 from addHistory, no row is updated and
			// the mark row stays anyway.
			db.update("history", historyValues, "id = ?", new String[]{String.valueOf(historyId)});
			cursor.close();
		} catch (SQLException sqle) {
			android.util.Log.w("b", sqle);
			rowId = -1;
		}
		return (int) rowId;
	}

	/**
	 * Adds a mark with no history row behind it: historyId is -1 and the history table is not
	 * touched.
	 */
	public int addMark(Result qrRecord, ResultHandler resultHandler, String text_type) {
		// Insert the new entry into the DB.
		ContentValues values = new ContentValues();
		values.put("text", qrRecord.getText());
		values.put("format", qrRecord.getBarcodeFormat().toString());
		values.put("display", resultHandler.getDisplayContents().toString());
		values.put("timestamp", System.currentTimeMillis());
		values.put("isMark", 1);
		values.put("historyId", -1);
		values.put("text_type", text_type);

        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            ObjectOutputStream os = new ObjectOutputStream(bos);
            os.writeObject(resultHandler);
            byte[] bytes = bos.toByteArray();
            values.put("result_handler", bytes);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != bos) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

		long rowId;
		SQLiteOpenHelper helper = new HistoryDbHelper(activity);
		try (SQLiteDatabase db = helper.getWritableDatabase()) {
			db.insert("mark", "timestamp", values);
			Cursor cursor = db.rawQuery("select last_insert_rowid() frommark", null);
			rowId = -1;
			if (cursor.moveToFirst()) {
				rowId = cursor.getInt(0);
			}
			cursor.close();
		} catch (SQLException sqle) {
			android.util.Log.w("b", sqle);
			rowId = -1;
		}
		return (int) rowId;
	}

	/**
	 * Only CursorIndexOutOfBoundsException is caught here. If it is thrown, the items read before
	 * the failure are returned instead of an empty list.
	 */
	public List<QrItem> loadMyQrItems() {
		SQLiteOpenHelper helper = new HistoryDbHelper(activity);
		List<QrItem> qrItems = new ArrayList<>();

		try (SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.query("myqr", MY_QR_COLUMNS, null, null, null, null, "timestamp DESC")) {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(0);
				String text = cursor.getString(1);
				String display = cursor.getString(2);
				String format = cursor.getString(3);
				long timestamp = cursor.getLong(4);
				String details = cursor.getString(5);

				int markId = cursor.getInt(6);
				int isMark = cursor.getInt(7);
				String text_type = cursor.getString(8);

				byte[] result_handler = cursor.getBlob(9);
				// The stored blob becomes the Result's raw bytes and the stored timestamp its
				// timestamp, while result points stays null.
				Result qrRecord = new Result(text, result_handler, null, BarcodeFormat.valueOf(format), timestamp);
				QrItem item = new QrItem(qrRecord, display,
						details, id, markId, isMark,text_type);
				qrItems.add(item);
            }
            return qrItems;
		} catch (CursorIndexOutOfBoundsException cioobe) {
			android.util.Log.w("b", cioobe);
            return qrItems;
        }

	}

	/**
	 * 删除收藏数据
	 */
	public void removeMark(int markId, int historyId) {
		// The mark row is deleted by markId, then the linked history row gets markId -1 and isMark
		// 0 again. Both steps use the same open database.
		SQLiteOpenHelper helper = new HistoryDbHelper(activity);
		try (SQLiteDatabase db = helper.getWritableDatabase()) {
			db.delete("mark", "id =?", new String[]{String.valueOf(markId)});
			ContentValues values = new ContentValues();
			values.put("markId", -1);
			values.put("isMark", 0);
			db.update("history", values, "id =?", new String[]{String.valueOf(historyId)});
		} catch (SQLException sqle) {
			android.util.Log.w("b", sqle);
		}
	}

	public void trimOldEntries() {
		SQLiteOpenHelper helper = new HistoryDbHelper(activity);
		try (SQLiteDatabase db = helper.getWritableDatabase();
		// Delete all but the most recent items.
		     Cursor cursor = db.query("history", ID_COLUMNS, null, null, null, null,
				     "timestamp DESC")) {
			// From the position before the first row, move(2000) lands on the 2000th newest row,
			// so moveToNext visits the 2001st and older ones. With 2005 rows, five are deleted.
			// With 1500 rows, the move goes past the end and the loop never runs.
			cursor.move(2000/* MAX_ITEMS */);
			while (cursor.moveToNext()) {
				String id = cursor.getString(0);
				android.util.Log.i("b","Deleting scan history ID " + id);
				db.delete("history", "id=" + id, null);
			}
		} catch (SQLException sqle) {
			android.util.Log.w("b", sqle);
		}

		// The same cap of 2000 rows is applied to mark, through a second database handle from the
		// same helper.
		try (SQLiteDatabase db = helper.getWritableDatabase();
		// Delete all but the most recent items.
		     Cursor cursor = db.query("mark", ID_COLUMNS, null, null, null, null,
				     "timestamp DESC")) {
			cursor.move(2000/* MAX_ITEMS */);
			while (cursor.moveToNext()) {
				String id = cursor.getString(0);
				android.util.Log.i("b","Deleting scan history ID " + id);
				db.delete("mark", "id=" + id, null);
			}
		} catch (SQLException sqle) {
			android.util.Log.w("b", sqle);
		}
	}



	/**
	 * Only the myqr row with id 1 is changed: true stores 1 in isMark and false stores -1.
	 */
	public void updateMyQrMark(boolean isMark) {
		SQLiteOpenHelper helper = new HistoryDbHelper(activity);
		try (SQLiteDatabase db = helper.getWritableDatabase()) {
			ContentValues values = new ContentValues();
			values.put("isMark", isMark ? 1 : -1);
			db.update("myqr", values, "id = ?", new String[]{String.valueOf(1)});
		} catch (SQLException sqle) {
            android.util.Log.w("b", sqle);
        }
    }
}
