package hr.zalritro.arthur.common;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Does the Android host's part for tests and the launcher: starts the app as the launcher does,
 * creates the service it asks for, gives the render view its surface, runs the main looper, and
 * reads what reached the engine stand-in.
 */
final class Host {
	static final File ENGINE_LOG = new File(System.getenv("ARTHUR_NATIVES_LOG"));

	static ActivityController<App> activity;
	static AppService service;

	/**
	 * Forgets the engine stand-in's earlier lines and the app's objects that outlive a test.
	 */
	static void reset() {
		Callback.destroy();
		Natives.exit();
		EngineStandIn.setProcessInputsResult(0);
		ENGINE_LOG.delete();
	}

	static void grantPermissions() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE);
	}

	/**
	 * Starts App with the intent, then the service it asked for, and waits for the render view.
	 */
	static App launch(Intent intent) {
		reset();
		activity = Robolectric.buildActivity(App.class, intent).setup();
		App app = activity.get();
		Intent serviceIntent = shadowOf(app).getNextStartedService();
		if (serviceIntent == null)
			return app;
		service = Robolectric.buildService(AppService.class, serviceIntent).create().startCommand(0, 1).get();
		for (int i = 0; i < 500 && app.renderView == null; i++) {
			run(10);
			sleep(10);
		}
		return app;
	}

	static App launch() {
		grantPermissions();
		return launch(new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), App.class));
	}

	/**
	 * Creates the view's surface as a device does once the view is laid out.
	 */
	static void createSurface(SurfaceView view) {
		run(50);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		holder.emitSurfaceChanged(PixelFormat.RGB_565, view.getWidth(), view.getHeight());
	}

	static void destroySurface(SurfaceView view) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceDestroyed(holder);
	}

	/**
	 * Runs the main looper for the given time of its clock.
	 */
	static void run(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The calls that reached the engine stand-in since the last reset.
	 */
	static List<String> engine() {
		try {
			return ENGINE_LOG.exists() ? Files.readAllLines(ENGINE_LOG.toPath()) : List.of();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	static boolean engineGot(String prefix) {
		for (String line : engine())
			if (line.startsWith(prefix))
				return true;
		return false;
	}
}
