/*
 * Stand-in for the device's SMS provider (authority "sms"), which Robolectric does not have:
 * an in-memory SQLite table (SqliteProvider) answering insert and query on content://sms,
 * content://sms/inbox (type 1) and content://sms/sent (type 2).
 */
package host;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

public class SmsProvider extends SqliteProvider {
	@Override
	public boolean onCreate() {
		super.onCreate();
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, date INTEGER, body TEXT, type INTEGER)");
		return true;
	}

	/**
	 * A URI ending in a row id gets no filter here and lists every row, unlike the device's
	 * provider, which returns that row only.
	 */
	private static int box(Uri uri) {
		String box = uri.getLastPathSegment();
		return "inbox".equals(box) ? 1 : "sent".equals(box) ? 2 : 0;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int box = box(uri);
		if (box != 0) {
			selection = DatabaseUtils.concatenateWhere(selection, "type = ?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { String.valueOf(box) });
		}
		return db.query("sms", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		values = new ContentValues(values);
		if (box(uri) != 0)
			values.put("type", box(uri));
		if (!values.containsKey("date"))
			values.put("date", System.currentTimeMillis());
		return ContentUris.withAppendedId(uri, db.insert("sms", null, values));
	}
}
