/*
 * Stores alarms in one SQLite table and serves query, insert, update and delete on it through the
 * ContentProvider interface. The uri argument is not consulted, so every call reaches that same
 * table. The helper is made in onCreate, and each call opens the database through it when it first
 * needs it. Column names come from Alarms, and rows read with Alarms.ALARM_QUERY_COLUMNS arrive in
 * that order.
 */
package call.alarm2.clock;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The alarms in SQLite, one row each. Callers select rows with their own selection and its
 * arguments.
 */
public class AlarmProvider extends ContentProvider {

	private static final String TABLE = "alarms";

	private SQLiteOpenHelper openHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, "alarms.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Thanks to the defaults, a row inserted with only hour and minutes is enabled,
			// one-shot, vibrating, talking and unlocked. Alarms.addAlarm also always sets enabled,
			// days, talking and lock.
			db.execSQL("CREATE TABLE " + TABLE + " (" + Alarms._ID + " INTEGER PRIMARY KEY, "
					+ Alarms.ENABLED + " INTEGER NOT NULL DEFAULT 1, "
					+ Alarms.HOUR + " INTEGER NOT NULL, "
					+ Alarms.MINUTES + " INTEGER NOT NULL, "
					+ Alarms.DAYS_OF_WEEK + " INTEGER NOT NULL DEFAULT 0, "
					+ Alarms.VIBRATE + " INTEGER NOT NULL DEFAULT 1, "
					+ Alarms.MESSAGE + " TEXT NOT NULL DEFAULT '', "
					+ Alarms.ALERT + " TEXT, "
					+ Alarms.TALKING + " INTEGER NOT NULL DEFAULT 1, "
					+ Alarms.LOCK + " INTEGER NOT NULL DEFAULT 0)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		openHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return openHelper.getReadableDatabase().query(TABLE, projection, selection,
				selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/alarms";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// rowId is the INTEGER PRIMARY KEY value SQLite chose, and Alarms.addAlarm reads it back
		// as the alarm id. If the insert fails it returns -1, and that value is appended as is.
		long rowId = openHelper.getWritableDatabase().insert(TABLE, null, values);
		return ContentUris.withAppendedId(Alarms.CONTENT_URI, rowId);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return openHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return openHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
	}
}
