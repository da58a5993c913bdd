/*
 * Tests the plugin's actions against an MQTT broker on localhost:1883 under Robolectric. startMQ
 * must turn each published JSON message into a notification that opens NotifActivity, stopMQ must
 * disconnect and post nothing more, toast must show its text, and unknown actions must answer
 * false. Helpers publish or pre-subscribe through a separate blocking client, poll conditions
 * while draining the main looper, and replay a notification's content intent as a tap.
 */
package net.torlevo.pd.mobile.plugins;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import net.torlevo.pd.mobile.Contants;
import net.torlevo.pd.mobile.NotifActivity;
import net.torlevo.pd.mobile.R;

import org.apache.cordova.CallbackContext;
import org.fusesource.mqtt.client.BlockingConnection;
import org.fusesource.mqtt.client.FutureConnection;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.QoS;
import org.fusesource.mqtt.client.Topic;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HdPluginTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	private final HdPlugin plugin = new HdPlugin();
	/**
	 * A nanoTime suffix gives each test its own client id, so broker sessions kept from earlier
	 * runs don't collide with it.
	 */
	private final String device = "test-" + System.nanoTime();

	@After
	public void stop() throws Exception {
		// Runs after every test so the static task and connection in Contants don't carry into the
		// next test.
		plugin.execute("stopMQ", new JSONArray(), new CallbackContext());
	}

	private void run(String action, Object... args) throws Exception {
		// Set on each call because the plugin needs a host activity before it executes any action.
		plugin.cordova = () -> activity;
		CallbackContext page = new CallbackContext();
		assertTrue(plugin.execute(action, new JSONArray(args), page));
		// The page counts as answered only once success() has been called on the context.
		assertTrue(page.isFinished());
	}

	/** Connects as the device, or as anyone when device is null, subscribes it for good or publishes json. */
	private static void broker(String device, String json) throws Exception {
		MQTT mqtt = new MQTT();
		mqtt.setHost("localhost", 1883);
		// A named device gets a persistent session, so its subscription outlives the disconnect
		// and the broker queues messages for that client id; anonymous publishers use a clean
		// session.
		mqtt.setCleanSession(device == null);
		if (device != null) mqtt.setClientId(device);
		BlockingConnection c = mqtt.blockingConnection();
		c.connect();
		if (json == null) c.subscribe(new Topic[] { new Topic("HD/MSG/ALL/PTP", QoS.AT_LEAST_ONCE) });
		else c.publish("HD/MSG/ALL/PTP", json.getBytes("utf-8"), QoS.AT_LEAST_ONCE, false);
		c.disconnect();
	}

	private static void await(BooleanSupplier done) throws Exception {
		// Polls at most 200 times with 50 ms sleeps (about 10 s), idling the main looper each
		// round so posted work runs; the final assert fails if the condition never held.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private Notification posted(int count) throws Exception {
		// Waits for exactly count active notifications and returns the last posted one: count 2
		// gives index 1.
		await(() -> nm.getActiveNotifications().length == count);
		return shadowOf(nm).getAllNotifications().get(count - 1);
	}

	private static NotifActivity tap(Notification n) {
		return Robolectric.buildActivity(NotifActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void startMQPostsEachMessageAsANotificationThatOpensIt() throws Exception {
		// Pre-subscribing the id makes the broker queue the messages published below for it, even
		// before the task's own subscription is in place.
		broker(device, null);
		run("startMQ", device + "-old");
		await(() -> Contants.isAmqRunning);
		run("startMQ", device); // replaces the running task
		await(() -> Contants.isAmqRunning);
		// An invalid payload must post nothing: posted(1) below requires exactly one active
		// notification, so an extra one fails it.
		broker(null, "not json");
		broker(null, "{\"messagetype\":\"notice\",\"title\":\"T1\",\"author\":\"A1\",\"content\":\"C1\"}");
		Notification n = posted(1);
		assertEquals("新消息", n.tickerText);
		assertEquals(R.drawable.notify_icon, n.icon);
		assertEquals("notice:T1-A1", shadowOf(n).getContentTitle().toString());
		assertEquals("C1", shadowOf(n).getContentText().toString());
		NotifActivity screen = tap(n);
		assertEquals("notice:T1-A1", text(screen, R.id.title));
		assertEquals("C1", text(screen, R.id.content));
		// The JSON has no jumpUrl, so the web view is never given a URL.
		assertNull(shadowOf((WebView) screen.findViewById(R.id.web)).getLastLoadedUrl());

		broker(null, "{\"messagetype\":\"news,http://localhost/n/2\",\"title\":\"T2\",\"author\":\"A2\",\"content\":\"C2\"}");
		n = posted(2);
		assertEquals("news:T2-A2", shadowOf(n).getContentTitle().toString());
		screen = tap(n);
		assertEquals("news:T2-A2", text(screen, R.id.title));
		assertEquals("http://localhost/n/2", shadowOf((WebView) screen.findViewById(R.id.web)).getLastLoadedUrl());
	}

	@Test
	public void stopMQEndsTheTaskAndPostsNothingAfter() throws Exception {
		broker(device, null);
		run("startMQ", device);
		// Waits for the connection itself as well as the flag, so the reference captured below is
		// a live one.
		await(() -> Contants.isAmqRunning && Contants.connection.isConnected());
		// Kept locally because the disconnect is checked after stopMQ has run.
		FutureConnection connection = Contants.connection;
		run("stopMQ");
		// stopMQ must clear the shared task reference.
		assertNull(Contants.task);
		await(() -> !connection.isConnected());
		broker(null, "{\"messagetype\":\"notice\",\"title\":\"T\",\"author\":\"A\",\"content\":\"C\"}");
		// Gives a late delivery one second plus a looper drain to post something, and none may
		// appear.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, nm.getActiveNotifications().length);
	}

	@Test
	public void toastShowsTheText() throws Exception {
		run("toast", "你好");
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unknownActionAnswersFalse() throws Exception {
		plugin.cordova = () -> activity;
		// Unknown actions answer false without any check on the callback.
		assertFalse(plugin.execute("fly", new JSONArray(), new CallbackContext()));
	}
}
