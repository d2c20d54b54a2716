/*
 * Checks the crypto settings screen. It covers showing the app's own public key, copying it to the
 * clipboard, and sending it as a PubKey: text. It also covers exporting the key to external
 * storage and importing it back, with bad key files refused. Host.setUp mounts the external
 * storage that export and import use, and the activity is built fresh for each test.
 */
package com.renvilio.aloahasms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import host.Host;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CryptoSettingsTest {
	private CryptoSettings settings;

	@Before
	public void setUp() {
		Host.setUp();
		settings = Robolectric.setupActivity(CryptoSettings.class);
	}

	@Test
	public void showsCopiesAndSendsOwnKeyUnencrypted() {
		App.click(settings, R.id.copy2clipboard);
		String key = App.text(settings, R.id.PubKey);
		// The length check shows only that a full encoded key is displayed. The exact value must
		// equal the stored PUBLICKEY preference.
		assertTrue(key.length() > 100);
		assertEquals(RenvilioSMS.sp.getString(Crypto.PUBLICKEY, null), key);
		// The clipboard copy carries the PubKey: prefix, which ReadActivity's reply button looks
		// for when it stores a sender's key.
		assertEquals("PubKey:" + key, RenvilioSMS.getClipboardData());
		assertEquals("Key copied to clipboard", ShadowToast.getTextOfLatestToast());

		App.click(settings, R.id.sendkey);
		ComposeActivityWindow compose = App.next(settings, ComposeActivityWindow.class).get();
		assertEquals("PubKey:" + key, App.text(compose, R.id.editText1));
		// A stored key for this number would make compose encrypt other texts, yet the key text
		// must still go out unencrypted.
		RenvilioSMS.sp.edit().putString("PK:+15550100", key).commit();
		App.field(compose, R.id.address_et).setText("+15550100");
		App.click(compose, R.id.send_btn);
		assertEquals("PubKey:" + key, App.sent("+15550100"));
	}

	private static void write(String name, String content) throws Exception {
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), name))) {
			out.write(content.getBytes());
		}
	}

	private void importShows(String toast) {
		App.click(settings, R.id.imbut);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exportedKeysImportBackAndBadFilesAreRefused() throws Exception {
		// Before any export there is no key file, so import must fail.
		importShows("Key not Imported");
		App.click(settings, R.id.exbut);
		assertEquals("Key Exported", ShadowToast.getTextOfLatestToast());
		// Export must write no RenvilioPrivate.key file.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "RenvilioPrivate.key").exists());
		String key = RenvilioSMS.sp.getString(Crypto.PUBLICKEY, null);
		String privateKey = RenvilioSMS.sp.getString(Crypto.PRIVATEKEY, null);
		// Both stored keys are overwritten first, so the import is shown to restore the public and
		// the private key alike.
		RenvilioSMS.sp.edit().putString(Crypto.PUBLICKEY, "other").putString(Crypto.PRIVATEKEY, "other").commit();
		importShows("Key Imported");
		assertEquals(key, RenvilioSMS.sp.getString(Crypto.PUBLICKEY, null));
		assertEquals(privateKey, RenvilioSMS.sp.getString(Crypto.PRIVATEKEY, null));

		// A too short file and a longer text that is not a key must both be refused with the same
		// toast.
		write("RenvilioPublic.key", "short");
		importShows("Key not Imported");
		write("RenvilioPublic.key", "this is not a key at all");
		importShows("Key not Imported");
	}
}
