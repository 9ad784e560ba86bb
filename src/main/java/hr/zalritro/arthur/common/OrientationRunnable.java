package hr.zalritro.arthur.common;

import android.content.pm.ActivityInfo;

/**
 * Allows changing the screen orientation and starts the plugin services
 */
final class OrientationRunnable implements Runnable {
	final FrameLoop frameLoop;
	final App app;

	OrientationRunnable(FrameLoop loop, App app) {
        // frameLoop is stored but run does not use it.
        this.frameLoop = loop;
        this.app = app;
    }

	public void run() {
		// Posted to the UI thread once native allows screen changes. Plugins start at most once.
		app.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		PluginServiceController.start(app);
    }
}
