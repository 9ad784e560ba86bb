package hr.zalritro.arthur.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.util.Base64;

import hr.zalritro.arthur.common.inapp.PurchaseResultHandler;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
	/**
	 * Action names of the intents GCMIntentService is started with.
	 */
	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	/**
	 * Waits until the engine got the line the given number of times.
	 */
	private static void awaitEngine(String line, int times) {
		// Polls for up to about 5 seconds; the count must then match exactly, so an extra line
		// also fails, and the message shows the whole log.
		for (int i = 0; i < 500 && Collections.frequency(Host.engine(), line) < times; i++)
			Host.sleep(10);
		assertEquals(Host.engine().toString(), times, Collections.frequency(Host.engine(), line));
	}

	/**
	 * Starts GCMIntentService with the intent, as the system does for a started service.
	 */
	private static ServiceController<GCMIntentService> deliver(Intent intent) {
		// Create followed by startCommand with start id 1 mirrors the system's first start.
		return Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	private static Intent message(Context context, String data) {
		// The payload travels in the "message_data" extra.
		return new Intent(RECEIVE).setClass(context, GCMIntentService.class).putExtra("message_data", data);
	}

	@Test
	public void registrationReportsErrorTokenAndStoredToken() {
		App app = Host.launch();
		// The service's start asked once already.
		Callback.instance().startMessagingRegistration();
		// With no services framework package installed, each request reports error -1 with a text.
		awaitEngine("setMessagingDeviceToken(-1, GCM not supported on this device)", 2);

		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		// Once a package with that name is installed, registration starts GCMIntentService with
		// its request instead of failing.
		shadowOf(app.getPackageManager()).installPackage(gsf);
		Callback.instance().startMessagingRegistration();
		Intent answer = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), answer.getComponent().getClassName());
		GCMIntentService service = deliver(answer).get();
		assertArrayEquals(new String[] {"123456789012"}, service.getSenderIds(app));
		// Delivering that request with no answer yet is reported as -3.
		awaitEngine("setMessagingDeviceToken(-3, SERVICE_NOT_AVAILABLE)", 1);

		// A REGISTRATION intent carrying registration_id brings the token, reported with code 0.
		deliver(new Intent(REGISTRATION).setClass(app, GCMIntentService.class).putExtra("registration_id", "token-1"));
		awaitEngine("setMessagingDeviceToken(0, token-1)", 1);
		// A later registration reports the stored token again without starting any service.
		Callback.instance().startMessagingRegistration();
		awaitEngine("setMessagingDeviceToken(0, token-1)", 2);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void serviceWithoutMetaDataLeavesTheProjectIdUnset() throws Exception {
		App app = Host.launch();
		ServiceInfo info = app.getPackageManager().getServiceInfo(new ComponentName(app, GCMIntentService.class), 0);
		// Removing the meta-data and clearing the static field keeps an earlier test's value from
		// being used; the sender list then holds one null.
		info.metaData = null;
		shadowOf(app.getPackageManager()).addOrUpdateService(info);
		ReflectionHelpers.setStaticField(GCMIntentService.class, "gcmProjectId", null);
		assertArrayEquals(new String[] {null}, deliver(new Intent(app, GCMIntentService.class)).get().getSenderIds(app));
	}

	@Test
	public void messageNotifiesInBackgroundAndQueuesInForeground() {
		App app = Host.launch();
		// NO_WRAP keeps the encoded payload free of line breaks.
		String data = Base64.encodeToString("{\"aps\":{\"alert\":\"Road closed\"},\"action\":\"gm://something\"}".getBytes(), Base64.NO_WRAP);
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

		// Pausing puts the app in the background, where a message becomes a notification.
		Host.activity.pause();
		// A bad payload is dropped, and the worker lives on to post the good one.
		ServiceController<GCMIntentService> service = deliver(message(app, "not base64!"));
		for (int i = 0; i < 500 && !shadowOf(service.get()).isStoppedBySelf(); i++)
			Host.sleep(10);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertTrue(notifications.getAllNotifications().isEmpty());
		// Start id 2 reuses the running service, as a second start by the system would.
		service.withIntent(message(app, data)).startCommand(0, 2);
		for (int i = 0; i < 500 && notifications.getAllNotifications().isEmpty(); i++)
			Host.sleep(10);
		List<Notification> posted = notifications.getAllNotifications();
		assertEquals(1, posted.size());
		// The notification opens App with the message's action as its data.
		Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(App.class.getName(), open.getComponent().getClassName());
		assertEquals("gm://something", open.getDataString());

		Host.activity.resume();
		Host.createSurface(app.renderView);
		deliver(message(app, data));
		// Runs the main looper as well as sleeping, so work posted to it can go ahead between
		// polls.
		for (int i = 0; i < 500 && !Host.engineGot("processRequest(gm://something, "); i++) {
			Host.run(20);
			Host.sleep(10);
		}
		assertTrue(Host.engine().toString(), Host.engineGot("processRequest(gm://something, "));
		// In the foreground the message reaches the engine and no second notification is posted.
		assertEquals(1, notifications.getAllNotifications().size());
	}

	@Test
	public void billingFollowsActivityAndReportsPurchases() {
		App app = Host.launch();
		// Launch already handed the billing manager to the engine.
		assertTrue(Host.engineGot("initBilling(hr.zalritro.arthur.common.inapp.BillingManager)"));

		app.onActivityResult(PurchaseResultHandler.requestCode, Activity.RESULT_CANCELED, null);
		assertTrue(Host.engineGot("setPaymentResult(0, "));
		app.onActivityResult(PurchaseResultHandler.requestCode, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 1));
		// Fields as seen in the log: success flag, purchase data, signature, product id from the
		// data, then a text.
		assertEquals("setPaymentResult(0, , , , response code 1)", last());
		app.onActivityResult(PurchaseResultHandler.requestCode, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"p1\"}").putExtra("INAPP_DATA_SIGNATURE", "sig"));
		assertEquals("setPaymentResult(1, {\"productId\":\"p1\"}, sig, p1, OK)", last());

		// Destroying the activity withdraws the billing manager from the engine.
		Host.activity.pause().stop().destroy();
		assertTrue(Host.engineGot("initBilling(null)"));
	}

	@Test
	public void incompletePurchaseIsAFailure() {
		App app = Host.launch();
		// Each missing piece of the result gives a failure naming what is absent.
		app.onActivityResult(PurchaseResultHandler.requestCode, Activity.RESULT_OK, new Intent());
		assertEquals("setPaymentResult(0, , , , no response code)", last());
		app.onActivityResult(PurchaseResultHandler.requestCode, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0));
		assertEquals("setPaymentResult(0, , , , no purchase data)", last());
		app.onActivityResult(PurchaseResultHandler.requestCode, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"p1\"}"));
		assertEquals("setPaymentResult(0, {\"productId\":\"p1\"}, , p1, no signature)", last());
	}

	@Test
	public void eachNotificationOpensItsOwnAction() {
		App app = Host.launch();
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		Host.activity.pause();
		for (String cmd : List.of("shop", "settings")) {
			String data = "{\"aps\":{\"alert\":\"" + cmd + "\"},\"action\":{\"cmd\":\"" + cmd + "\"}}";
			ServiceController<GCMIntentService> service = deliver(message(app, Base64.encodeToString(data.getBytes(), Base64.NO_WRAP)));
			for (int i = 0; i < 500 && !shadowOf(service.get()).isStoppedBySelf(); i++)
				Host.sleep(10);
		}
		// Looking up this id finds the later message's notification, whose open intent carries
		// that message's action JSON under "json".
		Intent open = shadowOf(notifications.getNotification(819891).contentIntent).getSavedIntent();
		assertEquals("{\"cmd\":\"settings\"}", open.getStringExtra("json"));
	}

	/**
	 * Last line of the engine log; an empty log throws.
	 */
	private static String last() {
		List<String> lines = Host.engine();
		return lines.get(lines.size() - 1);
	}
}
