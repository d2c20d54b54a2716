/*
 * Checks that the inbox lists texts newest first, that a tap opens exactly the tapped message with
 * its id and URI, and that the options menu reaches compose and the crypto settings.
 */
package com.renvilio.aloahasms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class InboxTest {
	@Before
	public void setUp() {
		Host.setUp();
	}

	@Test
	public void listsNewestFirstAndTapOpensThatMessage() {
		String older = App.receive("+15550101", "First");
		String newer = App.receive("+15550102", "Second");
		InboxActivity inbox = App.inbox();
		ListView list = inbox.getListView();
		assertEquals(2, list.getCount());
		// The text received later has the larger date, so it must sit at position 0, and the item
		// ids must equal the provider's _id values.
		assertEquals(Long.parseLong(newer), list.getItemIdAtPosition(0));
		assertEquals(Long.parseLong(older), list.getItemIdAtPosition(1));
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		// peek leaves the intent in place, so App.next can still consume it and open ReadActivity.
		Intent intent = shadowOf(inbox).peekNextStartedActivity();
		assertEquals(older, intent.getStringExtra("id"));
		assertEquals(RenvilioSMS.INBOX_URI, intent.getParcelableExtra("uri"));
		ReadActivity read = App.next(inbox, ReadActivity.class).get();
		assertEquals("First", App.text(read, R.id.textView1));
	}

	@Test
	public void menuOpensComposeAndCryptoSettings() {
		InboxActivity inbox = App.inbox();
		shadowOf(inbox).clickMenuItem(InboxActivity.MENU_COMPOSE);
		App.next(inbox, ComposeActivityWindow.class);
		shadowOf(inbox).clickMenuItem(InboxActivity.MENU_CRYPTO);
		CryptoSettings settings = App.next(inbox, CryptoSettings.class).get();
		// RoboMenu serves as the options menu, so the settings screen's own menu can be created
		// and its action_settings item selected.
		RoboMenu menu = new RoboMenu(settings);
		assertTrue(settings.onCreateOptionsMenu(menu));
		assertTrue(settings.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
	}
}
