/*
 * Robolectric tests of Callback: device IDs, volume, SMS fallback, intent URLs, permission URLs,
 * audio, API routing and feature checks. Each test first calls Host.launch and then takes
 * Callback.instance(), so every test starts with a fresh Callback. Results that travel to the
 * engine are checked only after a render surface exists and Host.run has been called, through
 * Host.engineGot. Work that runs on the API thread is polled with waitFor.
 */
package hr.zalritro.arthur.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.media.AudioTrack;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import hr.zalritro.arthur.api.ResponseCallback;
import hr.zalritro.arthur.api.ResponseDispatcher;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class CallbackTest {
	/**
	 * A permission URL for fine location; more permissions can follow, separated by commas.
	 */
	private static final String FINE = "permission://" + Manifest.permission.ACCESS_FINE_LOCATION;

	@Test
	public void deviceIdFollowsTheOrderAndSkipsInvalidIds() {
		Context ctx = RuntimeEnvironment.getApplication();
		// buzz comes first in device_id_order, but eight leading zeros make it invalid: imei is next.
		Settings.System.putString(ctx.getContentResolver(), "read_uuid", "00000000beef");
		shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "00000000a1b2");
		Host.launch();
		Callback cb = Callback.instance();
		assertEquals("356938035643809", cb.getDeviceID());

		// After read_uuid changes, getDeviceID still returns the IMEI.
		Settings.System.putString(ctx.getContentResolver(), "read_uuid", "0000000buzz");
		assertEquals("356938035643809", cb.getDeviceID());
		// Both FACTORY_IMEI and BUZZ_UUID read the read_uuid setting, while the ANDROID_ID with
		// eight leading zeros and an unknown name give "".
		assertEquals("0000000buzz", cb.getSpecificID("FACTORY_IMEI"));
		assertEquals("0000000buzz", cb.getSpecificID("BUZZ_UUID"));
		assertEquals("", cb.getSpecificID("android.provider.Settings.Secure.ANDROID_ID"));
		assertEquals("", cb.getSpecificID("NO_SUCH_ID"));
	}

	@Test
	public void placeholderSerialAndMacAreNoDeviceId() {
		Host.launch();
		// The platform's placeholders: the serial "unknown" and the MAC 02:00:00:00:00:00.
		shadowOf((WifiManager) Host.service.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(ShadowWifiInfo.newInstance());
		assertEquals("", Callback.instance().getDeviceID());
		assertEquals("", Callback.instance().getSpecificID("MAC"));
	}

	@Test
	public void setVolumeThenGetVolume() {
		Host.launch();
		Callback cb = Callback.instance();
		cb.setVolume(50);
		// 50% of the music stream's 15 steps is 7, and 7 of 15 reads back as 46%.
		assertEquals(46, cb.getVolume());
		AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// The notification stream ends at half its maximum, with integer division.
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION) / 2,
				am.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
	}

	@Test
	public void smsFallsBackToTheSecondVariantAndKeepsToIt() throws Exception {
		Host.launch();
		Callback cb = Callback.instance();
		Application ctx = RuntimeEnvironment.getApplication();
		// Activities started by launch are cleared so that the next one comes from sms.
		drainStartedActivities();
		// With this on, starting an intent that no activity resolves fails, so the first SMS
		// variant fails and Callback falls back.
		shadowOf(ctx).checkActivities(true);
		ShadowPackageManager pm = shadowOf(ctx.getPackageManager());
		// At first only an smsto SENDTO handler exists.
		addHandler(pm, "Compose", Intent.ACTION_SENDTO, "smsto", null);

		// Without a number the first variant is a SEND of text/plain, which nothing handles yet.
		cb.sms("hello", "");
		Intent sent = shadowOf(ctx).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sent.getAction());
		assertEquals("hello", sent.getStringExtra("sms_body"));
		// The failed first variant left no started activity behind.
		assertNull(shadowOf(ctx).getNextStartedActivity());

		// The second variant is still used once a SEND handler exists, because Callback keeps the
		// variant that worked.
		addHandler(pm, "Share", Intent.ACTION_SEND, null, "text/plain");
		cb.sms("again", "");
		sent = shadowOf(ctx).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sent.getAction());
		assertNull(shadowOf(ctx).getNextStartedActivity());

		// A new Callback tries the first variant first.
		Host.launch();
		drainStartedActivities();
		Callback.instance().sms("new", "");
		// The first variant carries its text in EXTRA_TEXT, unlike sms_body in SENDTO.
		assertEquals("new", shadowOf(ctx).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void openUrlStartsIntentsWithListExtrasRefusesPrivateOnesAndReturnsResults() {
		App app = Host.launch();
		Callback cb = Callback.instance();
		drainStartedActivities();
		// AS and Ai extras carry JSON arrays that become string and integer list extras.
		assertTrue(cb.openUrl("intent:#Intent;action=hr.test.SHOW;AS.names=%5B%22a%22%5D;Ai.ids=%5B1%2C2%5D;end", ""));
		Intent sent = shadowOf(app).getNextStartedActivity();
		assertEquals("hr.test.SHOW", sent.getAction());
		assertEquals(List.of("a"), sent.getStringArrayListExtra("names"));
		assertEquals(List.of(1, 2), sent.getIntegerArrayListExtra("ids"));

		// A non-exported activity in the app's own package, which openUrl must refuse.
		ActivityInfo hidden = new ActivityInfo();
		hidden.packageName = app.getPackageName();
		hidden.name = app.getPackageName() + ".Hidden";
		hidden.exported = false;
		shadowOf(app.getPackageManager()).addOrUpdateActivity(hidden);
		// The refusal returns false and starts nothing.
		assertFalse(cb.openUrl("intent:#Intent;component=" + app.getPackageName() + "/.Hidden;end", ""));
		assertNull(shadowOf(app).getNextStartedActivity());

		// A non-empty second argument starts the intent for a result, and that result goes to the
		// engine prefixed with the argument.
		assertTrue(cb.openUrl("intent:#Intent;action=hr.test.PICK;end", "pick"));
		ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		ArrayList<String> names = new ArrayList<>(List.of("b"));
		Intent result = new Intent().putExtra("city", "Zagreb").putStringArrayListExtra("names", names);
		shadowOf(app).receiveResult(started.intent, Activity.RESULT_OK, result);
		// The request reaches the engine only after a surface exists and the host runs.
		Host.createSurface(app.renderView);
		Host.run(100);
		// "city" is in the result's URI already; the list extra is added as JSON.
		assertTrue(String.valueOf(Host.engine()),
				Host.engineGot("processRequest(pick/#Intent;S.city=Zagreb;JS.names=%5B%22b%22%5D;end, "));
	}

	@Test
	public void permissionUrlsAndCanOpenUrl() {
		App app = Host.launch();
		Callback cb = Callback.instance();
		String camera = Manifest.permission.CAMERA;
		assertTrue(cb.canOpenUrl(FINE));
		// One ungranted permission in the list makes the whole URL unopenable.
		assertFalse(cb.canOpenUrl(FINE + "," + camera));
		assertTrue(cb.canOpenUrl("geo:45.81,15.98"));
		assertFalse(cb.canOpenUrl("nosuchscheme:thing"));

		// The granted permission is reported at once; only the other one is requested.
		assertTrue(cb.openUrl(FINE + "," + camera, ""));
		ShadowActivity.PermissionsRequest asked = shadowOf(app).getLastRequestedPermission();
		assertArrayEquals(new String[] { camera }, asked.requestedPermissions);
		// Callback asks with request code 125.
		assertEquals(125, asked.requestCode);
		Host.createSurface(app.renderView);
		Host.run(100);
		// The granted permission comes back to the engine with "?granted" appended.
		assertTrue(String.valueOf(Host.engine()), Host.engineGot("processRequest(" + FINE + "?granted, "));
	}

	@Test
	public void audioPlaysAndTonesReachTheTonePlayer() throws Exception {
		Host.launch();
		Callback cb = Callback.instance();
		Object player = cb.audioCreate(22050, 0, 1);
		cb.audioPlay(player);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track(player).getPlayState());

		// A tone runs on the tone looper, so idle() lets it finish; AudioPlayer.append stops the
		// track after writing.
		cb.tonePlay(new byte[0]);
		shadowOf(cb.mToneLooper).idle();
		assertNotEquals(AudioTrack.PLAYSTATE_PLAYING, track(cb.mTonePlayer).getPlayState());
	}

	@Test
	public void toneTakesFocusForItsStreamAndGivesItBack() throws Exception {
		Host.launch();
		Callback cb = Callback.instance();
		ShadowAudioManager audio = shadowOf(cb.mAudioManager);
		// someone else's abandon, so that the tone player's own one shows
		cb.mAudioManager.abandonAudioFocus(change -> {});
		cb.tonePlay(new byte[64]);
		shadowOf(cb.mToneLooper).idle();
		// The tone player asks focus for the music stream.
		assertEquals(AudioManager.STREAM_MUSIC, audio.getLastAudioFocusRequest().streamType);
		// AudioPlayer.stop abandons with a null listener, so the last abandoned listener is null.
		assertNull(audio.getLastAbandonedAudioFocusListener());
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, track(cb.mTonePlayer).getPlayState());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void apiNotificationsAndResponsesReachTheirHandlers() throws Exception {
		Host.launch();
		Callback cb = Callback.instance();
		// Group 1 notifications run on the API thread; the bad JSON's JSONException is logged
		// under "arthur.api", giving exactly one log.
		cb.apiNotification(1, "{\"distance\":1200}");
		cb.apiNotification(1, "{not json");
		waitFor(() -> !ShadowLog.getLogsForTag("arthur.api").isEmpty());
		assertEquals(1, ShadowLog.getLogsForTag("arthur.api").size());

		// pendingRequests is private to ResponseHandler, so reflection gives the test the
		// installed dispatcher's map of callbacks keyed by request id.
		Field field = ResponseHandler.class.getDeclaredField("pendingRequests");
		field.setAccessible(true);
		Map<Long, ResponseCallback> pending = (Map<Long, ResponseCallback>) field.get(ResponseDispatcher.instance);
		AtomicReference<JSONObject> got = new AtomicReference<>();
		pending.put(7L, got::set);
		// No callback waits for id 8, so this response must not disturb entry 7.
		cb.apiResponse(1, "{\"request_id\":8}");
		cb.apiResponse(2, "{\"request_id\":7,\"ok\":true}");
		waitFor(() -> got.get() != null);
		assertTrue(got.get().getBoolean("ok"));
		// After delivery the entry for id 7 is removed from the map.
		waitFor(() -> !pending.containsKey(7L));
	}

	@Test
	public void featureAvailability() {
		Host.launch();
		Callback cb = Callback.instance();
		assertFalse(cb.featureAvailable("weblink"));
		assertFalse(cb.featureAvailable("xyz_analytics"));
		// Analytics counts as available only for the provider named here, so "xyz_analytics"
		// passes and "abc_analytics" does not.
		cb.analyticsInit("UA-1", "xyz", false);
		assertTrue(cb.featureAvailable("xyz_analytics"));
		assertFalse(cb.featureAvailable("abc_analytics"));
	}

	private static void addHandler(ShadowPackageManager pm, String name, String action, String scheme, String type)
			throws Exception {
		ComponentName component = new ComponentName("com.example.sms", "com.example.sms." + name);
		pm.addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(action);
		// Implicit activity starts match only filters with the DEFAULT category, so each fake
		// handler needs it.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		if (scheme != null)
			filter.addDataScheme(scheme);
		if (type != null)
			filter.addDataType(type);
		pm.addIntentFilterForActivity(component, filter);
	}

	private static void drainStartedActivities() {
		// Started activities are popped until none is left.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
	}

	private static AudioTrack track(Object player) throws Exception {
		// The AudioPlayer's track is private, so reflection reads its play state.
		Field field = AudioPlayer.class.getDeclaredField("track");
		field.setAccessible(true);
		return (AudioTrack) field.get(player);
	}

	private static void waitFor(BooleanSupplier condition) {
		// Checks up to 500 times with Host.sleep(10) between, then asserts, so a condition that
		// never holds fails the test.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
			Host.sleep(10);
		assertTrue(condition.getAsBoolean());
	}
}
