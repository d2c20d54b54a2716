/*
 * Checks Crypto's RSA helpers and how compose and read use them. A text to a number with a kept
 * key goes out with an encr: prefix and reads back decrypted. Both happen only while
 * Crypto.AllowCrypto() is true, so the assertions branch on it. SMS.SendSMS is checked to report
 * whether the send went through.
 */
package com.renvilio.aloahasms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {
	/**
	 * A fresh Crypto supplies its own key pair for encrypting and decrypting in these tests.
	 */
	private final Crypto own = new Crypto();

	@Before
	public void setUp() {
		Host.setUp();
	}

	@Test
	public void textsWithAKeptKeyGoAndReadEncryptedWhileAllowed() {
		String key = own.getPUBLICKEY();
		RenvilioSMS.sp.edit().putString("PK:+15550100", key).commit();
		ComposeActivityWindow compose = App.compose().get();
		App.field(compose, R.id.address_et).setText("+15550100");
		App.field(compose, R.id.editText1).setText("secret");
		App.click(compose, R.id.send_btn);
		String sent = App.sent("+15550100");
		if (Crypto.AllowCrypto()) {
			assertTrue(sent.startsWith("encr:"));
			// substring(5) strips the five-character "encr:" prefix before decrypting.
			assertEquals("secret", Crypto.rsaDeCrypt(own.getPRIVATEKEY(), sent.substring(5)));
		} else {
			assertEquals("secret", sent);
		}

		String body = "encr:" + Crypto.rsaEncrypt(key, "secret");
		App.receive("+15550100", body);
		// The newest inbox row is this encrypted text, so the reader shows it decrypted only while
		// crypto is allowed.
		assertEquals(Crypto.AllowCrypto() ? "secret" : body, App.text(App.readNewest(), R.id.textView1));
	}

	@Test
	public void rsaRoundTripsAndRefusesBadInput() {
		String encrypted = Crypto.rsaEncrypt(own.getPUBLICKEY(), "Grüße");
		assertEquals("Grüße", Crypto.rsaDeCrypt(own.getPRIVATEKEY(), encrypted));
		// Failures come back as an empty string rather than an exception. That holds for an empty
		// or malformed key and for cipher text that does not fit the key.
		assertEquals("", Crypto.rsaEncrypt("", "secret"));
		assertEquals("", Crypto.rsaEncrypt("bad key", "secret"));
		assertEquals("", Crypto.rsaDeCrypt(own.getPRIVATEKEY(), "AAAA"));
		assertFalse(own.LoadKeyPair("bad", "key"));
		assertTrue(own.LoadKeyPair(own.getPUBLICKEY(), own.getPRIVATEKEY()));
	}

	@Test
	public void sendSmsSaysWhetherItWasSent() {
		assertTrue(SMS.SendSMS("+15550100", "Hi"));
		assertEquals("Hi", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		// An empty destination must give false.
		assertFalse(SMS.SendSMS("", "Hi"));
	}
}
