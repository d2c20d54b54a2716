/*
 * Checks ComposeActivityWindow under Robolectric. The cases are sending through SmsManager with a
 * copy kept in the sent box, which buttons are enabled and when, the fallback to the messaging
 * app, the sent-report broadcast, clear with and without confirmation, paste at the cursor, and
 * picking a contact. Sends are read from the shadow SmsManager and copies through App.sent. Each
 * test starts from Host.setUp.
 */
package com.renvilio.aloahasms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.Contacts;
import android.telephony.SmsManager;
import android.widget.EditText;

import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ComposeTest {
	/**
	 * Robolectric's shadow records the last single-part and the last multipart send, and the tests
	 * read those records instead of a radio.
	 */
	private final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());

	@Before
	public void setUp() {
		Host.setUp();
	}

	/**
	 * Opens the compose screen directly with phone and body extras rather than through the inbox
	 * menu. setup runs it up to resume, so the fields are already filled from the extras.
	 */
	private static ComposeActivityWindow prefilled(String phone, String body) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComposeActivityWindow.class);
		intent.putExtra("phone", phone);
		intent.putExtra("body", body);
		return Robolectric.buildActivity(ComposeActivityWindow.class, intent).setup().get();
	}

	@Test
	public void sendsPrefilledShortAndLongTextsAndKeepsCopies() {
		ComposeActivityWindow compose = prefilled("+15550100", "Hello");
		assertEquals("+15550100", App.text(compose, R.id.address_et));
		App.click(compose, R.id.send_btn);
		assertEquals("+15550100", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("Hello", sms.getLastSentTextMessageParams().getText());
		assertEquals("Hello", App.sent("+15550100"));

		// 200 characters exceed the 160-character limit of one GSM-7 text, so the send must go out
		// as a multipart message. The copy in the sent box must still hold the whole text.
		String longText = "0123456789".repeat(20);
		App.click(prefilled("+15550200", longText), R.id.send_btn);
		assertTrue(sms.getLastSentMultipartTextMessageParams().getParts().size() > 1);
		assertEquals(longText, App.sent("+15550200"));
		// The service's own sendSMS is expected to return true for the same long text.
		assertTrue(Robolectric.setupService(SmsService.class).sendSMS("+15550300", longText));
	}

	@Test
	public void sendAndClearAreEnabledOnlyWhenFilled() {
		ComposeActivityWindow compose = App.compose().get();
		assertFalse(compose.findViewById(R.id.send_btn).isEnabled());
		assertFalse(compose.findViewById(R.id.imageButton1).isEnabled());
		// With text but no address, only clear (imageButton1) becomes enabled. Send needs both
		// fields to be filled.
		App.field(compose, R.id.editText1).setText("Hi");
		assertFalse(compose.findViewById(R.id.send_btn).isEnabled());
		assertTrue(compose.findViewById(R.id.imageButton1).isEnabled());
		App.field(compose, R.id.address_et).setText("+15550100");
		assertTrue(compose.findViewById(R.id.send_btn).isEnabled());
	}

	@Test
	public void withNoServiceFallsBackToMessagingApp() {
		// Makes binding to SmsService fail, so the send must fall back to opening the messaging
		// app with an smsto: URI for the number.
		shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
				new ComponentName(RuntimeEnvironment.getApplication(), SmsService.class));
		ComposeActivityWindow compose = prefilled("+15550100", "Hi");
		App.click(compose, R.id.send_btn);
		assertEquals(Uri.parse("smsto:+15550100"), shadowOf(compose).getNextStartedActivity().getData());
		// checkActivities(true) makes starting an activity that nothing resolves throw. The
		// fallback then fails too, and the screen must show "Unable to send SMS" and keep no copy
		// in the sent box.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		App.click(compose, R.id.send_btn);
		assertEquals("Unable to send SMS", ShadowToast.getTextOfLatestToast());
		assertNull(App.sent("+15550100"));
	}

	private static void report(int resultCode) {
		// Sends ACTION_SENT as an ordered broadcast whose initial result code is the given one, so
		// a receiver reads that code with getResultCode as it would from a delivery report. Idling
		// the main looper delivers the broadcast before the asserts run.
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(new Intent(SmsService.ACTION_SENT), null, null, null, resultCode, null, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sentReportClosesOnSuccessOnlyAndDiscardCloses() {
		ComposeActivityWindow compose = App.compose().get();
		// A failure code shows an error toast and leaves the screen open. Only RESULT_OK finishes
		// the screen.
		report(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertEquals("Error sending SMS", ShadowToast.getTextOfLatestToast());
		assertFalse(compose.isFinishing());
		report(Activity.RESULT_OK);
		assertEquals("Sent successfully", ShadowToast.getTextOfLatestToast());
		assertTrue(compose.isFinishing());

		compose = App.compose().get();
		// Discard finishes the screen with no report at all.
		App.click(compose, R.id.discard_btn);
		assertTrue(compose.isFinishing());
	}

	@Test
	public void clearAsksFirstWhenConfirmIsOn() {
		ComposeActivityWindow compose = prefilled("+15550100", "Draft");
		App.click(compose, R.id.imageButton1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Clear Message", shadowOf(dialog).getTitle());
		// The negative button must leave the draft exactly as it was.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("Draft", App.text(compose, R.id.editText1));
		App.click(compose, R.id.imageButton1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs any work the dialog posted on the main looper before the field is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", App.text(compose, R.id.editText1));

		// With the confirm preference off, clear empties the text at once and shows no dialog.
		// ShadowAlertDialog.reset drops the earlier dialogs, so the null check sees only dialogs
		// shown after this point.
		RenvilioSMS.sp.edit().putBoolean(RenvilioSMS.CONFIRM_PREF, false).commit();
		ShadowAlertDialog.reset();
		App.field(compose, R.id.editText1).setText("Again");
		App.click(compose, R.id.imageButton1);
		assertEquals("", App.text(compose, R.id.editText1));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void pasteInsertsClipboardAtCursor() {
		ActivityController<ComposeActivityWindow> controller = App.compose();
		// Paste starts disabled while the clipboard is empty. Pausing and resuming lets the screen
		// look at the clipboard again after it has been filled.
		assertFalse(controller.get().findViewById(R.id.imageButton2).isEnabled());
		RenvilioSMS.setClipboardData("big ");
		controller.pause().resume();
		EditText text = App.field(controller.get(), R.id.editText1);
		text.setText("a cat");
		// The cursor sits after "a " at index 2, so pasting "big " there turns "a cat" into "a big
		// cat".
		text.setSelection(2);
		App.click(controller.get(), R.id.imageButton2);
		assertEquals("a big cat", text.getText().toString());
	}

	/**
	 * Plays the contact picker. The screen must start ACTION_PICK for a result, and the result
	 * carries a contacts URI ending in the chosen contact id. The pause before and the resume
	 * after mimic the picker covering the screen.
	 */
	private static void pick(ActivityController<ComposeActivityWindow> controller, long contactId) {
		App.click(controller.get(), R.id.contact_btn);
		Intent pick = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		controller.pause();
		shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId)));
		controller.resume();
	}

	@Test
	public void pickedContactFillsAddressAndNameOrAsksForANumber() {
		App.contact(7, "Alice", "+15550107", null);
		App.contact(8, "Bob", "+15550108", null);
		// Contact 8 has two numbers under one contact id, which is the case where the screen must
		// ask which number to use.
		App.contact(8, "Bob", "+15550109", null);
		ActivityController<ComposeActivityWindow> controller = App.compose();
		pick(controller, 7);
		assertEquals("Alice", App.text(controller.get(), R.id.name_tv));
		assertEquals("+15550107", App.text(controller.get(), R.id.address_et));
		// recreate rebuilds the activity, and the picked name must still be shown afterwards.
		controller.recreate();
		assertEquals("Alice", App.text(controller.get(), R.id.name_tv));

		pick(controller, 8);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Pick a Number", shadowOf(dialog).getTitle());
		// Both numbers of contact 8 are listed, and clicking item 1 must fill in +15550109
		// together with the contact's name.
		assertEquals(2, dialog.getListView().getCount());
		shadowOf(dialog).clickOnItem(1);
		assertEquals("+15550109", App.text(controller.get(), R.id.address_et));
		assertEquals("Bob", App.text(controller.get(), R.id.name_tv));
	}
}
