/*
 * Checks ReadActivity. The sender is shown by contact name and photo when a contact matches. The
 * text size buttons work within their bounds and the size is kept. Copy and share work. Reply
 * stores a key from a PubKey: text under PK:<number> and opens compose for the sender.
 */
package com.renvilio.aloahasms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReadTest {
	@Before
	public void setUp() {
		Host.setUp();
	}

	@Test
	public void showsTextWithContactNameAndPhoto() {
		App.contact(3, "Carol", "+15550103", "photo".getBytes());
		App.receive("+15550103", "Hi");
		ReadActivity read = App.readNewest();
		assertEquals("Hi", App.text(read, R.id.textView1));
		assertEquals("Carol", App.text(read, R.id.address_tv));
		assertEquals(View.VISIBLE, read.findViewById(R.id.contact_iv).getVisibility());

		// An unknown number must show the raw number and hide the photo view.
		App.receive("+15550199", "Who is this?");
		read = App.readNewest();
		assertEquals("+15550199", App.text(read, R.id.address_tv));
		assertEquals(View.GONE, read.findViewById(R.id.contact_iv).getVisibility());
	}

	@Test
	public void textSizeGrowsAndShrinksWithinBoundsAndIsKept() {
		App.receive("+15550100", "Sized");
		ReadActivity read = App.readNewest();
		TextView text = (TextView) read.findViewById(R.id.textView1);
		// 50 is the default font size, as SettingsTest shows.
		assertEquals(50f, text.getTextSize(), 0);
		App.click(read, R.id.imageButton2);
		// One press of imageButton2 grows the size from 50 to 53, and the new size is saved
		// through RenvilioSMS as well as shown.
		assertEquals(53f, text.getTextSize(), 0);
		assertEquals(53f, RenvilioSMS.getFontSize(), 0);
		for (int i = 0; i < 20; i++)
			App.click(read, R.id.imageButton1);
		// Twenty shrink presses from 53 would go well below 20, but the size must stop at 20, the
		// lower bound.
		assertEquals(20f, text.getTextSize(), 0);
		assertEquals(20f, RenvilioSMS.getFontSize(), 0);

		// With 999 stored, one grow press must end at 20, so a size out of bounds is not kept.
		RenvilioSMS.setFontSize(999);
		read = App.readNewest();
		App.click(read, R.id.imageButton2);
		assertEquals(20f, RenvilioSMS.getFontSize(), 0);
	}

	@Test
	public void copiesAndShares() {
		App.receive("+15550100", "Share me");
		ReadActivity read = App.readNewest();
		App.click(read, R.id.imageButton3);
		assertEquals("Share me", RenvilioSMS.getClipboardData());
		assertEquals("Copied to Clipboard", ShadowToast.getTextOfLatestToast());
		App.click(read, R.id.imageButton4);
		// Share goes through a chooser titled "Share via" that wraps a send intent carrying the
		// text.
		Intent chooser = shadowOf(read).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Share me", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void replyKeepsAPublicKeyAndOpensCompose() {
		App.receive("+15550100", "Plain reply");
		ReadActivity read = App.readNewest();
		App.click(read, R.id.imageButton5);
		// Replying to a plain text stores no key.
		assertFalse(RenvilioSMS.sp.contains("PK:+15550100"));
		App.receive("+15550100", "PubKey:KEYDATA");
		read = App.readNewest();
		App.click(read, R.id.imageButton5);
		// Only the part after "PubKey:" is kept, stored under "PK:" plus the sender's number. That
		// is the same key CryptoTest stores so that compose encrypts.
		assertEquals("KEYDATA", RenvilioSMS.sp.getString("PK:+15550100", null));
		ComposeActivityWindow compose = App.next(read, ComposeActivityWindow.class).get();
		assertEquals("+15550100", App.text(compose, R.id.address_et));
	}
}
