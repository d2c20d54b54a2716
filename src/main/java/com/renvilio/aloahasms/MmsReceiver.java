/*
 * Receives broadcasts and does nothing with them, since onReceive is empty; DATA_TYPE holds an MMS
 * MIME type string.
 */
package com.renvilio.aloahasms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MmsReceiver extends BroadcastReceiver {
	private static final String DATA_TYPE = "application/vnd.wap.mms-message";

	@Override
	public void onReceive(Context context, Intent intent) {
	}
	}
