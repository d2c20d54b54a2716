package com.renvilio.aloahasms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Test
	public void defaultsComeFromSettingsXml() {
		assertTrue(RenvilioSMS.showFullText());
		assertEquals(3, RenvilioSMS.getDefaultSort());
		assertEquals(50f, RenvilioSMS.getFontSize(), 0);
		assertTrue(RenvilioSMS.showConfirmDialog());
		assertTrue(RenvilioSMS.useDefaultApp());
		assertEquals(0, RenvilioSMS.getDefaultView());
		assertEquals(RenvilioSMS.res.getStringArray(R.array.date_format_arr)[3], RenvilioSMS.getDateFormat(true));
		assertEquals(RenvilioSMS.res.getStringArray(R.array.date_pattern_arr)[3], RenvilioSMS.getDateFormat(false));
	}
}
