/*
 * Runs the whole message path once inside Robolectric. It creates the message service with a faked
 * network fix, then starts MQ through the plugin for a device id. It waits for the requested
 * number of notifications, opens each one in NotifActivity and prints what it shows, and finally
 * stops MQ. The device id, the message count and the coordinates come from system properties, with
 * defaults.
 */
package net.torlevo.pd.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.TextView;

import net.torlevo.pd.mobile.plugins.HdPlugin;
import net.torlevo.pd.mobile.service.MsgService;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: plays the host's part, Cordova's, Android's and the phone's, and no more.
 * mvn test -Dtest=Example -Ddevice=phone1 -Dcount=2 -Dlat=31.23 -Dlon=121.47
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The main looper's shadow is used both to run queued callbacks and to tell whether any
		// are pending.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());

		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13800000000");
		// The service must exist before the fix is simulated, so that its location listener is
		// registered to receive it.
		Robolectric.setupService(MsgService.class);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(Double.parseDouble(System.getProperty("lat", "31.23")));
		fix.setLongitude(Double.parseDouble(System.getProperty("lon", "121.47")));
		shadowOf(lm).simulateLocation(fix);
		// Runs the queued location callback, so the service's toast is posted before it is read.
		looper.idle();
		System.out.println("MsgService toast: " + ShadowToast.getTextOfLatestToast());

		HdPlugin plugin = new HdPlugin();
		// CordovaInterface has the single method getActivity, so this lambda hands the plugin the
		// test activity as its host.
		plugin.cordova = () -> activity;
		plugin.execute("startMQ", new JSONArray().put(System.getProperty("device", "phone1")), new CallbackContext());
		// startMQ finishes its start asynchronously, and the volatile flag lets this thread see it
		// turn true.
		while (!Contants.isAmqRunning) {
			Thread.sleep(100);
		}
		int count = Integer.getInteger("count", 2);
		System.out.println("Waiting for " + count + " messages on HD/MSG/ALL/PTP");
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// shown counts the notifications already handled and only grows when a new one appears.
		// Until then, each pass runs one pending main-looper task, or sleeps 100 ms when none is
		// queued; with count 2 the loop ends after the second notification.
		for (int shown = 0; shown < count; ) {
			if (nm.getActiveNotifications().length == shown) {
				if (looper.isIdle()) {
					Thread.sleep(100);
				} else {
					looper.runOneTask();
				}
				continue;
			}
			// Index shown is the oldest notification not yet handled, e.g. 0 on the first pass.
			Notification n = shadowOf(nm).getAllNotifications().get(shown++);
			System.out.println("Notification: " + n.tickerText + " | " + shadowOf(n).getContentTitle() + " | " + shadowOf(n).getContentText());
			// The pending intent's saved intent carries the "msg" extra, so building the activity
			// from it reproduces a tap on the notification.
			NotifActivity screen = Robolectric.buildActivity(NotifActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
			System.out.println("NotifActivity: " + ((TextView) screen.findViewById(R.id.title)).getText() + " | "
					+ ((TextView) screen.findViewById(R.id.content)).getText() + " | WebView: "
					+ shadowOf((WebView) screen.findViewById(R.id.web)).getLastLoadedUrl());
		}
		plugin.execute("stopMQ", new JSONArray(), new CallbackContext());
		System.out.println("stopMQ done");
	}
}
