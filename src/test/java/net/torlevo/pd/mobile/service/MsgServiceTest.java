/*
 * Checks the message service's location handling under Robolectric. With the GPS provider
 * disabled, the service toasts a prompt when it is created. With the network provider on, it
 * toasts each fix as phone number, provider, latitude and longitude, joined by commas.
 */
package net.torlevo.pd.mobile.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MsgServiceTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

	@Test
	public void withNoLocationItAsksToTurnItOn() {
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// Creating the service is enough to raise the prompt; no fix is simulated in this case.
		Robolectric.setupService(MsgService.class);
		assertEquals("请开启网络或GPS!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachNetworkFixIsToasted() {
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// The phone number is set before the service starts because it leads the toasted text.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13800000000");
		Robolectric.setupService(MsgService.class);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.5);
		fix.setLongitude(121.25);
		shadowOf(lm).simulateLocation(fix);
		// The fix reaches the listener through the main looper, so idling it is what produces the
		// toast.
		shadowOf(Looper.getMainLooper()).idle();
		// The fix above traces to 13800000000, then provider network, then 31.5 and 121.25,
		// printed in plain decimal form.
		assertEquals("13800000000,network,31.5,121.25", ShadowToast.getTextOfLatestToast());
	}
}
