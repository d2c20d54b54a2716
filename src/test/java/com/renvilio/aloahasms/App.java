/*
 * Test helpers that play the device's side and drive the app's screens under Robolectric. receive
 * files a text into the inbox provider, contact adds a phone row, and sent reads back the newest
 * copy in the sent box. inbox, readNewest and compose open screens the way a user reaches them.
 * Host.setUp must have installed the providers first, since every insert and query here goes
 * through the application's ContentResolver.
 */
package com.renvilio.aloahasms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/* Test helpers: the device's side (texts arriving, contacts, the sent box) and the app's screens as the launcher opens them. */
class App {
	/**
	 * Each receive bumps this value before using it, so every text gets a date one higher than the
	 * last. The inbox's date DESC order then puts the latest received text first, even when two
	 * calls fall in the same millisecond.
	 */
	private static long date = System.currentTimeMillis();

	static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	static String receive(String address, String body) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		values.put("date", ++date);
		// Returns the new row's _id as a string, taken from the last path segment of the inserted
		// URI. This is the same form InboxActivity puts in the id extra.
		return resolver().insert(RenvilioSMS.INBOX_URI, values).getLastPathSegment();
	}

	static void contact(long id, String name, String number, byte[] photo) {
		ContentValues values = new ContentValues();
		values.put(Phone.CONTACT_ID, id);
		values.put(Phone.DISPLAY_NAME, name);
		values.put(Phone.NUMBER, number);
		values.put(Photo.PHOTO, photo);
		resolver().insert(Phone.CONTENT_URI, values);
	}

	static String sent(String address) {
		// _id DESC with moveToFirst picks the copy inserted last for that address. The method
		// returns null when nothing was sent to it.
		try (Cursor c = resolver().query(RenvilioSMS.SENT_URI, new String[] { "body" }, "address = ?", new String[] { address }, "_id DESC")) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static EditText field(Activity activity, int id) {
		return (EditText) activity.findViewById(id);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		// getNextStartedActivity consumes the intent, so each started screen can be followed only
		// once. A wrong target fails the assertion before any activity is built.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup takes the activity through create, start, resume and visible using the very intent
		// that was fired, so its extras reach the new screen.
		return Robolectric.buildActivity(type, intent).setup();
	}

	static InboxActivity inbox() {
		return Robolectric.setupActivity(InboxActivity.class);
	}

	static ReadActivity readNewest() {
		InboxActivity inbox = inbox();
		ListView list = inbox.getListView();
		// Position 0 holds the newest text because the inbox sorts by date DESC. The id passed
		// along is that row's _id, as a real tap would pass it.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		return next(inbox, ReadActivity.class).get();
	}

	static ActivityController<ComposeActivityWindow> compose() {
		InboxActivity inbox = inbox();
		shadowOf(inbox).clickMenuItem(InboxActivity.MENU_COMPOSE);
		return next(inbox, ComposeActivityWindow.class);
	}
}
