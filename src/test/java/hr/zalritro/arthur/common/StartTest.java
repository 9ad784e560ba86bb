/*
 * Launches App under Robolectric and follows start-up from end to end: data unpacking, engine
 * init, the surface and frame loop, incoming links turned into engine requests, permission
 * dialogs, location, system broadcasts, and the engine asking to exit or restart. Most tests start
 * from launchWithSurface, which grants permissions, launches with an intent, creates the surface
 * and runs 100 ms. view() builds a VIEW intent aimed at App. Results are read from the Host.engine
 * lines, from Robolectric shadows of system services, and from whether the activity is finishing.
 */
package hr.zalritro.arthur.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private static App launchWithSurface(Intent intent) {
		// Permissions are granted before launch so that no permission dialog holds back the render
		// view that createSurface needs.
		Host.grantPermissions();
		App app = Host.launch(intent);
		Host.createSurface(app.renderView);
		Host.run(100);
		return app;
	}

	private static Intent view(String url) {
		// setClass makes the intent explicit for App while keeping the VIEW action and the data
		// URI that the link handling reads.
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(RuntimeEnvironment.getApplication(), App.class);
	}

	@Test
	public void launchUnpacksInitialisesAndDrawsFrames() {
		App app = Host.launch();
		assertNotNull(app.renderView);
		// The unpacked files lie under the service's dataPath, and needsUnpack turning false shows
		// the unpack step has completed.
		assertTrue(new File(Host.service.dataPath, "maps/README").isFile());
		assertFalse(Host.service.needsUnpack());
		// Only the start of the init line is given, so its later arguments are not checked.
		assertTrue(Host.engineGot("init(" + Host.service.dataPath + ", "));

		Host.createSurface(app.renderView);
		// Frames need a surface, so prepareFrame and paintFrame are checked only after
		// createSurface and a 200 ms run.
		Host.run(200);
		assertTrue(Host.engineGot("prepareFrame("));
		assertTrue(Host.engineGot("paintFrame("));
	}

	@Test
	public void linksBecomeCommandsAndApiLinksAreLeftToTheService() {
		App app = launchWithSurface(view("geo:45.81,15.98"));
		assertTrue(Host.engineGot("processRequest(gm://geo_url?geo:45.81,15.98, "));

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 7 is posted so that the route link's GCM_NOTIFICATION_ID extra can be seen
		// to clear it; after the run, the size check expects no notifications left.
		notifications.notify(7, new Notification());
		app.onNewIntent(view("arthur://route?to=home").putExtra("GCM_NOTIFICATION_ID", 7));
		app.onNewIntent(view("https://messaging.example/m?id=1"));
		app.onNewIntent(view("https://shop.example/?referrer=utm_source%3Dmail"));
		// Of the two shop links, only the one whose referrer carries utm_source becomes a command;
		// the expected list leaves out referrer=other.
		app.onNewIntent(view("https://shop.example/?referrer=other"));
		app.onNewIntent(view("fb://login?code=2").setAction("com.facebook.application.LOGIN"));
		Host.run(100);
		assertEquals(0, shadowOf(notifications).size());
		List<String> commands = new ArrayList<String>();
		for (String line : Host.engine())
			if (line.startsWith("processRequest("))
				commands.add(line.substring(15, line.indexOf(", ")));
		// Six links went in and five commands come out, in the order the intents arrived.
		assertEquals(List.of("gm://geo_url?geo:45.81,15.98", "gm://route?to=home", "https://messaging.example/m?id=1",
				"https://shop.example/?referrer=utm_source%3Dmail", "fb://login?code=2"), commands);

		// After this launch, the earlier processRequest lines no longer count, as the assertFalse
		// below needs; a gm:/api link given to the activity is not turned into a command.
		launchWithSurface(view("gm:/api?cmd=route"));
		assertFalse(Host.engineGot("processRequest("));
		Host.service.onStartCommand(view("gm:/api?cmd=route"), 0, 2);
		// The loop lets real time pass with sleep and also advances the looper with run, for up to
		// 100 rounds of 10 ms plus 20 ms, and stops as soon as the line appears.
		for (int i = 0; i < 100 && !Host.engineGot("processRequest("); i++) {
			Host.sleep(10);
			Host.run(20);
		}
		assertTrue(Host.engineGot("processRequest(gm:/api?cmd=route, "));
	}

	@Test
	public void apiLinkFromAnotherAppReachesTheEngineWhilePermissionsAreAsked() {
		Context context = RuntimeEnvironment.getApplication();
		App app = Host.launch(new Intent(Intent.ACTION_MAIN).setClass(context, App.class));
		Intent api = new Intent(Intent.ACTION_VIEW, Uri.parse("gm:/api?cmd=route")).setPackage(context.getPackageName());
		// The manifest must route a package-scoped VIEW of gm:/api to AppService, which is how
		// another app would reach it.
		assertEquals(AppService.class.getName(), context.getPackageManager().resolveService(api, 0).serviceInfo.name);
		// A fresh AppService is built and started straight from the API intent, with no activity
		// involved.
		Robolectric.buildService(AppService.class, api).create().startCommand(0, 1);
		// Up to 500 rounds of a 10 ms run and a 10 ms sleep.
		for (int i = 0; i < 500 && !Host.engineGot("processRequest("); i++) {
			Host.run(10);
			Host.sleep(10);
		}
		assertTrue(Host.engineGot("processRequest(gm:/api?cmd=route, "));
		// The render view is still null because no permissions were granted, yet the service has
		// already passed the request to the engine.
		assertNull(app.renderView);
	}

	@Test
	public void permissionRationaleThenDeniedRequiredPermissionFinishes() {
		Host.reset();
		Context context = RuntimeEnvironment.getApplication();
		// With a rationale to show for fine location, launch shows the rationale dialog first and
		// creates no render view.
		shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
		App app = Host.launch(new Intent(Intent.ACTION_MAIN).setClass(context, App.class));
		assertNull(app.renderView);

		AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.permission_message), shadowOf(rationale).getMessage());
		// The permission request goes out only after the positive button is clicked, with fine
		// location asked first.
		rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.run(10);
		String[] asked = shadowOf(app).getLastRequestedPermission().requestedPermissions;
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);

		int code = shadowOf(app).getLastRequestedPermission().requestCode;
		// An optional permission denied: the main flow starts.
		int[] results = new int[asked.length];
		results[java.util.Arrays.asList(asked).indexOf(Manifest.permission.READ_PHONE_STATE)] = PackageManager.PERMISSION_DENIED;
		app.onRequestPermissionsResult(code, asked, results);
		// With only an optional permission denied, the service is started.
		assertNotNull(shadowOf(app).getNextStartedService());

		// Denying fine location as well brings up the denied dialog, and its button finishes the
		// activity.
		results[0] = PackageManager.PERMISSION_DENIED;
		app.onRequestPermissionsResult(code, asked, results);
		AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.permission_denied_message), shadowOf(denied).getMessage());
		denied.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.run(10);
		assertTrue(app.isFinishing());
	}

	@Test
	public void gpsFixesAndDisabledProviderReachTheEngine() {
		// geo:1,1 is only a link to launch with; the location comes from the simulated GPS fix.
		App app = launchWithSurface(view("geo:1,1"));
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(45.81);
		fix.setLongitude(15.98);
		fix.setAltitude(120);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(fix);
		Host.run(100);
		// The engine line prints the fix fields with six decimals; if the check fails, the message
		// shows the whole log.
		assertTrue(Host.engine().toString(), Host.engineGot("setLocation(altitude=120.000000, latitude=45.810000, "));
		// Bearing and speed were never set on the fix, so they come through as 0.
		assertTrue(Host.engineGot("setLocation(altitude=120.000000, latitude=45.810000, timeStamp=" + fix.getTime()
				+ ", accuracy=5.000000, bearing=0.000000, speed=0.000000, longitude=15.980000, "));

		// Switching the GPS provider off shows the gpsDisabled toast and sends status 0.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Host.run(10);
		assertEquals(Strings.gpsDisabled, ShadowToast.getTextOfLatestToast());
		assertTrue(Host.engineGot("setGpsStatus(0)"));
	}

	@Test
	public void remoteGpsBroadcastIsTakenOnlyFromAHolderOfItsPermission() {
		App app = launchWithSurface(view("geo:1,1"));
		Intent remote = new Intent("hr.zalritro.arthur.remote_gps").putExtra("hr.zalritro.arthur.location", new Location("remote"));
		app.sendBroadcast(remote);
		Host.run(10);
		// Without the REMOTE_GPS permission granted, the broadcast changes nothing; after the
		// grant, the same broadcast sets status 1.
		assertFalse(Host.engineGot("setGpsStatus(1)"));
		shadowOf(app.getApplication()).grantPermissions("hr.zalritro.arthur.permission.REMOTE_GPS");
		app.sendBroadcast(remote);
		Host.run(10);
		assertTrue(Host.engineGot("setGpsStatus(1)"));
	}

	@Test
	public void screenAndNetworkChangesReachTheApp() {
		App app = launchWithSurface(view("geo:1,1"));
		// Screen off hides the render view, and USER_PRESENT makes it visible again.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Host.run(10);
		assertEquals(View.INVISIBLE, app.renderView.getVisibility());
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		Host.run(10);
		assertEquals(View.VISIBLE, app.renderView.getVisibility());

		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Having no active network reaches the engine as state 0.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.run(10);
		assertTrue(Host.engineGot("setNetworkState(0)"));
	}

	@Test
	public void engineExitFinishesTheAppAndRestartSetsAnAlarm() {
		App app = launchWithSurface(view("geo:1,1"));
		ComponentName plugin = new ComponentName(app, "hr.zalritro.arthur.common.Plugin");
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(plugin);
		shadowOf(app.getPackageManager()).addIntentFilterForService(plugin, new IntentFilter("hr.zalritro.arthur.plugins.STOP"));
		// The plugin service with the STOP filter is registered first, so a STOP intent has
		// somewhere to go. With processInputs returning -1, the frames in the next 50 ms finish
		// the activity, stop the service, call exit and send STOP to the plugin.
		EngineStandIn.setProcessInputsResult(-1);
		Host.run(50);
		assertTrue(app.isFinishing());
		assertTrue(shadowOf(Host.service).isStoppedBySelf());
		assertTrue(Host.engineGot("exit()"));
		Intent stop = shadowOf(Host.service).getNextStartedService();
		assertEquals(plugin, stop.getComponent());
		assertEquals("hr.zalritro.arthur.plugins.STOP", stop.getAction());

		app = launchWithSurface(view("geo:1,1"));
		// With -2 instead, an alarm is scheduled whose pending intent starts App again, and the
		// activity still finishes.
		EngineStandIn.setProcessInputsResult(-2);
		Host.run(50);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(App.class.getName(), restart.getComponent().getClassName());
		assertTrue(app.isFinishing());
	}
}
