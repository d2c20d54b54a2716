/*
 * Checks the preference defaults RenvilioSMS reads from the settings XML, and that MmsReceiver is
 * declared for MMS WAP push broadcasts. Host.setUp is not called, since nothing here touches the
 * providers.
 */
package com.renvilio.aloahasms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Test
	public void defaultsComeFromSettingsXml() {
		assertTrue(RenvilioSMS.showFullText());
		assertEquals(3, RenvilioSMS.getDefaultSort());
		assertEquals("50", RenvilioSMS.sp.getString(RenvilioSMS.FONT_SIZE, null));
		assertTrue(RenvilioSMS.showConfirmDialog());
		assertTrue(RenvilioSMS.useDefaultApp());
		assertEquals(0, RenvilioSMS.getDefaultView());
		// Index 3 of both arrays is the default. getDateFormat(true) reads the format array, and
		// getDateFormat(false) reads the pattern array.
		assertEquals(RenvilioSMS.res.getStringArray(R.array.date_format_arr)[3], RenvilioSMS.getDateFormat(true));
		assertEquals(RenvilioSMS.res.getStringArray(R.array.date_pattern_arr)[3], RenvilioSMS.getDateFormat(false));
	}

	@Test
	public void mmsReceiverIsRegisteredForWapPush() {
		// WAP_PUSH_DELIVER with the MMS type is the broadcast a default SMS app must receive. The
		// first receiver found must be MmsReceiver.
		Intent push = new Intent("android.provider.Telephony.WAP_PUSH_DELIVER").setType("application/vnd.wap.mms-message");
		List<ResolveInfo> receivers = RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(push, 0);
		assertEquals(MmsReceiver.class.getName(), receivers.get(0).activityInfo.name);
	}
}
