/*
 * Singleton that paces rendering and background work for the app's screens on the main looper.
 * Each attached FrameTarget gets a code-4 message about every 16 ms; a frame reads native input,
 * handles the result (first-init flag, screen-change permission, restart alarm, queued commands,
 * second-screen task) and asks the target to draw. When a built-in view detaches, the service goes
 * foreground with a notification, and a background tick repeated about once a second while no
 * screen is attached keeps native running. getInstance returns null until create has been called.
 */
package hr.zalritro.arthur.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Manages the frame drawing loop across all screen contexts
 */
public class FrameLoop {
	/**
	 * Static, so commands queued before create are still sent; handleInputResult sends at most one
	 * per call in FIFO order.
	 */
	private static LinkedList<ActionEvent> pendingCommands = new LinkedList<ActionEvent>();
	/**
	 * Set only by create.
	 */
	private static FrameLoop instance = null;
	
	Handler handler;
	/**
	 * Guards secondScreenTask and deferredAction, which are run and cleared while holding it.
	 */
	Object lock;
	
	/**
	 * Set when a screen attaches or resumes; while true, background ticks also refresh the GPS
	 * location.
	 */
	private boolean suspended;
	
	
	Runnable secondScreenTask;
	Runnable deferredAction;

	/**
	 * When set, background work and GPS keep going after native reports stop, and deferredAction
	 * is allowed to run.
	 */
	boolean keepAlive;

	/**
	 * Attached targets; empty means the app is rendering nothing and runs only background ticks.
	 */
	ArrayList<FrameTarget> screens = new ArrayList<FrameTarget>();
	private final AppService service;
	final GpsTracker gpsTracker;
	
	/**
	 * Becomes true once native reports initialization; only after that are queued commands sent.
	 */
	boolean initialized = false;
	private boolean screenChangeAllowed = false;

	/**
	 * Result of the last prepareFrame; onBackgroundTick resets it, and handler code 2 runs
	 * deferred work while it is false.
	 */
	boolean frameReady;
	long frameStartTime;

	/**
	 * Returns -2 unchanged when native asks for a restart and 0 for every other result, so onFrame
	 * shuts down only for -2.
	 */
	private int handleInputResult(int result) {
		if (!this.initialized && Natives.initialized()) {
			// Saves the version code once, the first time native reports initialization, under a
			// fixed key in prefs named after App.
			final SharedPreferences prefs = service.getSharedPreferences(App.class.getName(), Context.MODE_PRIVATE);
			if (prefs != null) {
				final SharedPreferences.Editor e = prefs.edit();
				e.putString("hr.zalritro.dp.common.app_initialized", App.getVersionCode(service));
				e.commit();
			}
			initialized = true;
		}
		// Runs once: the flag is set even when no App instance exists to apply the orientation
		// change.
		if ((!this.screenChangeAllowed) && Natives.allowScreenChange()) {
			this.screenChangeAllowed = true;
			App instance = App.getInstance();
			if (instance != null)
				instance.runOnUiThread(new OrientationRunnable(this, instance));
		}
		
		if (result == -2) {
			// restart the app with an alarm
			final AlarmManager mgr = (AlarmManager)service.getSystemService(Context.ALARM_SERVICE);
			final Intent intent = new Intent(service, App.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			final PendingIntent pIntent = PendingIntent.getActivity(service, 0, intent, 0);
			// The alarm relaunches App as a new task about one second later, after the shutdown
			// onFrame performs for -2.
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pIntent);
		} else {
			if (this.initialized) {

				// send next command
				final ActionEvent command = pendingCommands.peek();
				
				// The command is removed only after processRequest returns, so it stays queued if
				// that call throws.
				if (command != null) {
					Natives.processRequest(command.url, command.extra, command.option);
					pendingCommands.remove();
				}
			}
			
			synchronized (this.lock) {
				// execute pending screen task
				if (this.secondScreenTask != null) {
					this.secondScreenTask.run();
					this.secondScreenTask = null;
				}
				// Every non-restart result becomes 0 here.
				result = 0;
			}
		}
		
		return result;
	}

	private FrameLoop(AppService service) {
		this.service = service;
		this.lock = new Object();

		this.gpsTracker = new GpsTracker(this.service);
		// The handler is bound to the main looper, so frames and ticks run on the main thread.
		this.handler = new Handler(Looper.getMainLooper(), new FrameHandler(this));
	}

	public static FrameLoop getInstance() {
		return instance;
	}

	
	public static FrameLoop create(AppService service) {
		// Replaces any earlier instance.
		return instance = new FrameLoop(service);
	}

	public static void enqueueCommand(ActionEvent cmd) {
		pendingCommands.add(cmd);
	}

	// ////////////////////////////////////////////////////////////////////////////
	// Application state handlers
	// ////////////////////////////////////////////////////////////////////////////

	final void shutdown() {
		// shutdown geolocation
		this.gpsTracker.unregisterRemoteReceiver();

		// Requires a running App instance; the activity is finished before the service terminates.
		App.getInstance().finish();

		// shutdown background service
		this.service.terminate();
	}

	/**
	 * Without keepAlive the deferred action stays pending.
	 */
	final void runDeferred() {
		synchronized (this.lock) {
			if (this.keepAlive && this.deferredAction != null) {
				this.deferredAction.run();
				this.deferredAction = null;
			}
		}
	}


	// ////////////////////////////////////////////////////////////////////////////
	// Frame processing
	// ////////////////////////////////////////////////////////////////////////////

	final void onFrame(FrameTarget view) {
		// Frame messages for a detached view are dropped instead of drawn.
		if (!this.screens.contains(view)) {
			AppLog.warn(this, "onFrame() when in background!");
			return;
		}

		this.frameStartTime = System.currentTimeMillis();

		// we can't render frames if we don't have the surface width and height
		if (!view.hasSurfaceSize()) {
			// Retries after 16 ms, about one 60 Hz frame, until the view has a width and height.
			this.scheduleFrame(view, 16);
			return;
		}

		this.gpsTracker.updateLocation();
		// Negative results other than -2 shut down at once; -2 continues so handleInputResult can
		// set the restart alarm.
		int result = Natives.processInputs();

		// exit if the app is closing down; -2 goes on to handleInputResult, which schedules the restart
		if (result < 0 && result != -2) {
			this.shutdown();
			return;
		}
		// 3 finishes only the activity; the service keeps running and no next frame is scheduled.
		if (result == 3) {
			App.getInstance().finish();
			return;
		}

		result = this.handleInputResult(result);
		// Only -2 reaches this branch, after the restart alarm has been set.
		if (result < 0) {
			this.shutdown();
			return;
		}

		// The next frame aims to start 16 ms after this one began: a 10 ms frame waits 6 ms, a 20
		// ms frame gives -4 and is posted at once.
		view.drawFrame();
		// schedule next frame
		this.scheduleFrame(view, 16 - (System.currentTimeMillis() - this.frameStartTime));
	}

	/**
	 * mtx is the SurfaceView's bitmap, or null when called from GLRenderer.
	 */
	public final void paintFrame(long handle, Object mtx) {
		// run deferred tasks before painting
		runDeferred();
		// now render the frame
		Natives.paintFrame(handle, mtx);
	}

	// ////////////////////////////////////////////////////////////////////////////
	// Screen attach / detach logic
	// ////////////////////////////////////////////////////////////////////////////

	public final void attachScreen(FrameTarget view) {
		assert !this.screens.contains(view);
		if (!this.screens.contains(view))
			this.screens.add(view);
		// Clears pending frame and background messages, leaves foreground mode and takes native
		// out of background before the first frame is posted immediately.
		this.handler.removeMessages(4, view);
		this.handler.removeMessages(1);
		this.handler.removeMessages(2);
		this.service.stopForeground(true);
		this.suspended = true;
		this.gpsTracker.startGps();
		Natives.background(false);
		this.scheduleFrame(view, 0);
	}

	/**
	 * Each view has at most one pending frame message; a delay of zero or less posts it now.
	 */
	public final void scheduleFrame(FrameTarget view, long millis) {
		// make sure we never double-schedule
		this.handler.removeMessages(4, view);

		final Message msg = this.handler.obtainMessage(4, view);

		if (millis > 0)
			this.handler.sendMessageDelayed(msg, millis);
		else
			this.handler.sendMessage(msg);
	}

	public final boolean prepareFrame(long windowId) {
		// When native has nothing to draw, deferred work runs instead and callers skip drawing.
		this.frameReady = Natives.prepareFrame(windowId);
		if (!this.frameReady)
			// run any deferred tasks
			runDeferred();

		return this.frameReady;
	}

	public final void detachScreen(FrameTarget view) {
		assert this.screens.contains(view);
		if (this.screens.contains(view))
			this.screens.remove(view);
		this.handler.removeMessages(4, view);

		// -1 shuts down; 1 starts the background loop and stops GPS unless keepAlive; other values
		// start the loop only when no screen remains.
		switch (Natives.background(true)) {
			case -1:
				shutdown();
				return;
			case 1:
				if (!this.keepAlive) {
					this.gpsTracker.stopGps();
					this.suspended = false;
				}
				this.handler.sendEmptyMessage(1);
				break;
			default:
				if (this.noScreens())
					this.handler.sendEmptyMessage(1);
				break;
		}

		// Only the two built-in views trigger the notification; the service stays foreground until
		// attachScreen calls stopForeground.
		if (view instanceof ArthurGLView || view instanceof ArthurSurfaceView) {
			// keep running in the foreground with a notification that reopens the app
			final AppService service = this.service;
			final Intent intent = new Intent(service, App.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setComponent(new ComponentName(service, App.class));
			final PendingIntent pIntent = PendingIntent.getActivity(service.getApplicationContext(), 0, intent, 0);
			final NotificationCompat.Builder builder = new NotificationCompat.Builder(service)
					.setContentTitle(service.getText(R.string.notification_title))
					.setContentText(service.getText(R.string.notification_text))
					.setContentIntent(pIntent)
					.setAutoCancel(false);
			AppService.decorateNotification(service, builder);
			// Notification id 43 is reused on every detach.
			service.startForeground(43, builder.build());
		}
	}

	/**
	 * Refreshes GPS when suspended, resets frameReady, runs input-result handling with 1 so queued
	 * commands and second-screen tasks go out, then a native background frame; returns false only
	 * when native reports stop without keepAlive.
	 */
	public final boolean onBackgroundTick() {
		if (suspended)
			this.gpsTracker.updateLocation();

		frameReady = false;

		handleInputResult(1);
		boolean stop = (Natives.backgroundFrame() < 0);

		if (stop && !keepAlive) {
			this.suspended = false;
			return false;
		}
		
		return true;
	}


	public final void resumeScreen(FrameTarget view) {
		// Native is switched to background and back so it sees a resume; -1 from the first call
		// shuts down instead.
		if (Natives.background(true) == -1) {
			shutdown();
			return;
		}

		this.handler.removeMessages(4, view);
		this.handler.removeMessages(1);
		this.handler.removeMessages(2);
		this.suspended = true;
		Natives.background(false);
		
		this.scheduleFrame(view, 0);
	}

	public final boolean noScreens() {
		return screens.size() == 0;
	}
}
