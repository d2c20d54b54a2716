/*
 * Bound service that sends SMS, first encrypting the text with the recipient's stored public key
 * when Crypto allows it, and then records what was sent in RenvilioSMS.SENT_URI. Clients bind to
 * it and get the instance from SmsBinder.getService. Keys are read from RenvilioSMS.sp under "PK:"
 * plus the number; encrypted text gets the prefix "encr:", and messages starting with "PubKey:"
 * stay plain. Sending runs in a finally block, so any failure while encrypting still sends the
 * message in its current form.
 */
package com.renvilio.aloahasms;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.SmsManager;

import java.util.ArrayList;

public class SmsService extends Service {
	private static final String TAG = "SmsService";

	public class SmsBinder extends Binder {
		SmsService getService() {
			return SmsService.this;
		}
	}

	public static final String ACTION_SENT = "com.renvilio.aloahasms.SENT";
	private final IBinder binder = new SmsBinder();


	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public boolean sendSMS(String phoneNumber, String message) {
		String mheader = "";
		SmsManager manager = SmsManager.getDefault();

		try {
			// An empty number or Crypto.AllowCrypto returning false leaves the message as plain
			// text.
			if (!phoneNumber.equals("") && Crypto.AllowCrypto()) {
				if (message != "") {
					// Only messages longer than seven characters get a header, so a message that
					// is exactly "PubKey:" keeps an empty header and goes down the encryption
					// path.
					if (message.length()>7)
						mheader = message.substring(0, 7);
					// public key messages are sent unencrypted
					if (!mheader.equals("PubKey:")) {
						String PK = RenvilioSMS.sp.getString("PK:" + phoneNumber, "");
						if (PK != "") {
							String NewMessage = Crypto.rsaEncrypt(PK, message);
							if (NewMessage != "") {
								message = "encr:" + NewMessage;
							}
						}
					}
				}
			}
		} catch (Throwable t) {

		} finally {
			// divideMessage splits the text into SMS-sized parts; a single part uses the plain
			// send.
			ArrayList<String> parts = manager.divideMessage(message);
			try {
				if (parts.size() == 1) {
					// Regular size message
					PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_SENT), 0);
					manager.sendTextMessage(phoneNumber, null, message, sentIntent, null);
					return true;
				} else {
					// Large message -> requires multiple texts
					int numParts = parts.size();
		
					ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
					for (int i = 0; i < numParts; ++i) {
						// Every part gets its own PendingIntent for the same ACTION_SENT
						// broadcast.
						sentIntents.add(PendingIntent.getBroadcast(this, 0, new Intent(ACTION_SENT), 0));
					}
		
					manager.sendMultipartTextMessage(phoneNumber, null, parts, sentIntents, null);
				}
				} finally {
					// Runs even if sending throws, and stores the message as sent, which means the
					// "encr:" form when it was encrypted.
					storeMessage(phoneNumber, message);
				}
		}
		// Reached after a multipart send; the method otherwise either returns true after a single
		// send or throws from the send step.
		return true;
	}

	private void storeMessage(String phoneNumber, String message) {
		ContentValues values = new ContentValues();
		values.put("address", phoneNumber);
		values.put("body", message);
		getContentResolver().insert(RenvilioSMS.SENT_URI, values);
	}
	
}
