/*
 * Sends one text through the default SmsManager without status intents; SendSMS returns true when
 * that call returns and false on any exception.
 */
package com.renvilio.aloahasms;

import android.telephony.SmsManager;

public class SMS {

	/*
	 * Method to send sms messages this method takes 2 parameters
	 * 
	 * @param phoneNo use full phone number
	 * 
	 * @param message
	 */
	public static boolean SendSMS(String phoneNo, String message) {
		boolean res = false ;
		try {
			SmsManager smsManager = SmsManager.getDefault();
			smsManager.sendTextMessage(phoneNo, null, message, null, null);
			res = true ;
			} catch (Exception ex) {
		}
		return res ;
	}
	

}
