/*
 * Puts the device's part in place under Robolectric for the start and the tests: the SMS and
 * contacts stand-ins, the telephony service "isms", SmsService's own binder for bindService
 * (Robolectric binds a service only when told), and external storage mounted.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.telephony.SubscriptionManager;

import com.android.internal.telephony.ISms;
import com.renvilio.aloahasms.SmsService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

public class Host {
	/* The telephony service as far as SmsManager.divideMessage asks it. */
	static class Isms extends ISms.Default {
		private final Binder binder = new Binder();

		/**
		 * Every other ISms call returns ISms.Default's zero, false or null, unlike the device's
		 * telephony service.
		 */
		@Override
		public int getPreferredSmsSubscription() {
			return SubscriptionManager.getDefaultSmsSubscriptionId();
		}

		@Override
		public IBinder asBinder() {
			return binder;
		}
	}

	public static void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		ShadowServiceManager.addBinderService("isms", ISms.class, new Isms());
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SmsService.class),
				Robolectric.setupService(SmsService.class).onBind(null));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}
}
