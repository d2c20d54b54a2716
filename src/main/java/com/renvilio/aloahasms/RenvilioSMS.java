/*
 * Application class that sets up the static SharedPreferences and Resources used across the app,
 * with typed getters and setters for its settings. onCreate must run before any static accessor,
 * because sp and res are null until then. Most settings are stored as strings and parsed to
 * numbers when read, so a stored value that is not numeric makes those getters throw
 * NumberFormatException.
 */
package com.renvilio.aloahasms;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;

public class RenvilioSMS extends Application {
	
	public static final String CLIPBOARD = "clipboard";
	public static final String FULL_SMS = "full_sms";
	public static final String DEFAULT_SORT = "default_sort";
	public static final String DATE_FORMAT = "date_format";
	public static final String TIME_FORMAT = "time_format";
	public static final String FONT_SIZE = "font_size";
	public static final String CONFIRM_PREF = "confirm_pref";
	public static final String DRAFT_MSG = "draft_msg";
	public static final String USE_DEFAULT = "use_default";
	public static final String INIT_VIEW = "init_view";
	public static final String DEFAULT_VIEW = "0";
	public static final String DEFAULT_DATE_FORMAT = "3";
	public static final String DEFAULT_FONT_SIZE = "50";
	public static Resources res;
	/**
	 * Shared by the whole app, including Crypto, which keeps its keys here, and the compose
	 * screen.
	 */
	public static SharedPreferences sp;
	
	public static final Uri inboxUri = Uri.parse("content://sms/inbox");
	public static final Uri INBOX_URI = Uri.parse("content://sms/inbox");
	public static final Uri SENT_URI = Uri.parse("content://sms/sent");
	public static final Uri ALL_URI = Uri.parse("content://sms");
	public static final Uri Undelivered_URI = Uri.parse("content://sms/undelivered");
	public static final Uri OUTBOX_URI = Uri.parse("content://sms/outbox");
	public static final Uri Queued_URI = Uri.parse("content://sms/queued");
	public static final Uri Failed_URI = Uri.parse("content://sms/failed");
	
	@Override
	public void onCreate() {
		super.onCreate();
		// With false, the defaults from R.xml.settings are written only the first time, so values
		// the user has changed are not reset on later launches.
		PreferenceManager.setDefaultValues(this, R.xml.settings, false);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		res = getResources();
	}
	
	/**
	 * The app's own clipboard is a preference string, read by the compose screen's paste button.
	 * It defaults to empty text, which disables paste.
	 */
	public static String getClipboardData() {
		return sp.getString(CLIPBOARD, "");
	}
	
	public static void setClipboardData(final String data) {
		sp.edit().putString(CLIPBOARD, data).commit();
	}
	
	public static boolean showFullText() {
		return sp.getBoolean(RenvilioSMS.FULL_SMS, true);
	}
	
	public static int getDefaultSort() {
		// The default string "3" parses to 3.
		return Integer.parseInt(sp.getString(RenvilioSMS.DEFAULT_SORT, RenvilioSMS.DEFAULT_DATE_FORMAT));
	}
	
	public static String getDateFormat(final boolean full) {
		// The stored value is an index into two parallel string arrays. With the default "3", full
		// returns date_format_arr[3] and short returns date_pattern_arr[3].
		int pos = Integer.parseInt(sp.getString(RenvilioSMS.DATE_FORMAT, RenvilioSMS.DEFAULT_DATE_FORMAT));
		return full ? res.getStringArray(R.array.date_format_arr)[pos] : res.getStringArray(R.array.date_pattern_arr)[pos];
	}
	
	public static boolean is24Hours() {
		return sp.getBoolean(RenvilioSMS.TIME_FORMAT, false);
	}
	
	public static float getFontSize() {
		return Float.parseFloat(sp.getString(RenvilioSMS.FONT_SIZE, DEFAULT_FONT_SIZE));
	}
	
	public static void setFontSize(final float fontSize) {
		// Values of zero or less are ignored. 18.5f is stored as "18.5", and getFontSize gives
		// 50.0 until a size has been set.
		if (fontSize > 0)
			sp.edit().putString(RenvilioSMS.FONT_SIZE, String.valueOf(fontSize)).commit();
	}
	
	public static boolean showConfirmDialog() {
		return sp.getBoolean(CONFIRM_PREF, true);
	}
	
	public static boolean useDefaultApp() {
		return sp.getBoolean(USE_DEFAULT, true);
	}
	
	public static int getDefaultView() {
		// The default "0" parses to view 0.
		return Integer.parseInt(sp.getString(INIT_VIEW, DEFAULT_VIEW));
	}
}
