/*
 * Stand-in for the device's contacts provider (authority "com.android.contacts"), which Robolectric
 * does not have: phone rows in an in-memory SQLite table (SqliteProvider), answering the app's
 * three queries (phone_lookup/<number>, data/phones, contacts/<id>/photo) and insert on data/phones.
 */
package host;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

public class ContactsProvider extends SqliteProvider {
	@Override
	public boolean onCreate() {
		super.onCreate();
		db.execSQL("CREATE TABLE phone (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, data1 TEXT, data15 BLOB)");
		db.execSQL("CREATE VIEW phone_lookup AS SELECT contact_id AS _id, display_name, data1 AS number FROM phone");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		switch (path.get(0)) {
			case "phone_lookup":
				// Matches only the exact stored number string, while the device's phone lookup
				// compares numbers loosely and ignores formatting.
				return db.query("phone_lookup", projection, "number = ?", new String[] { path.get(1) }, null, null, null);
			case "data":
				return db.query("phone", projection, selection, selectionArgs, null, null, sortOrder);
			case "contacts":
				return db.query("phone", projection, "contact_id = ? AND data15 IS NOT NULL", new String[] { path.get(1) }, null, null, null, "1");
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert("phone", null, values));
	}
}
