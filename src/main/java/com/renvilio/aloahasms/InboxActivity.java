/*
 * Lists the inbox texts newest first, each as a two-line row of sender and body, and opens the
 * tapped text in ReadActivity. An options menu starts the compose screen or the crypto settings.
 * The cursor queried in onCreate feeds the list adapter directly. Each row's _id becomes the id
 * that onListItemClick passes on, together with the inbox URI it came from.
 */
package com.renvilio.aloahasms;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class InboxActivity extends ListActivity {
	static final int MENU_COMPOSE = 1;
	static final int MENU_CRYPTO = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// _id must be in the projection because SimpleCursorAdapter, as a CursorAdapter, needs
		// that column. Its value is the id handed to onListItemClick.
		String[] projection = new String[] { "_id", "address", "body" };
		Cursor c = getContentResolver().query(RenvilioSMS.INBOX_URI, projection, null, null, "date DESC");
		// startManagingCursor ties the cursor to the activity's lifecycle, so the cursor is
		// deactivated and closed along with the activity.
		startManagingCursor(c);
		setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, c,
				new String[] { "address", "body" }, new int[] { android.R.id.text1, android.R.id.text2 }, 0));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, ReadActivity.class);
		// The id goes out as a String, not a long, so the receiver must read it with
		// getStringExtra.
		intent.putExtra("id", String.valueOf(id));
		intent.putExtra("uri", RenvilioSMS.INBOX_URI);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_COMPOSE, 0, "Compose");
		menu.add(0, MENU_CRYPTO, 0, "Crypto settings");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_COMPOSE:
				startActivity(new Intent(this, ComposeActivityWindow.class));
				return true;
			case MENU_CRYPTO:
				startActivity(new Intent(this, CryptoSettings.class));
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
