package hr.zalritro.arthur.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as a phone does, with Robolectric as the Android host: the launcher's intent, or a
 * VIEW intent for -Durl=..., the service the app asks for, its render view's surface, then a few
 * seconds of the main looper. Prints what shows; the engine stand-in prints what reached it.
 * Run: mvn -q test -Dtest=Launch [-Durl=geo:45.81,15.98]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() {
		Context context = RuntimeEnvironment.getApplication();
		String url = System.getProperty("url", "");
		Intent intent = url.isEmpty() ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
				: new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(context, App.class);
		Host.grantPermissions();
		App app = Host.launch(intent);
		if (app.renderView != null)
			Host.createSurface(app.renderView);
		Host.run(3000);

		for (Dialog dialog : ShadowDialog.getShownDialogs())
			System.out.println("dialog: " + (dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getTitle()
					+ " - " + shadowOf((AlertDialog) dialog).getMessage() : shadowOf(dialog).getTitle())
					+ (dialog.isShowing() ? " (showing)" : " (dismissed)"));
		if (ShadowToast.shownToastCount() > 0)
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("activity " + (app.isFinishing() ? "finishing" : "running") + ", render view "
				+ (app.renderView == null ? "none" : app.renderView.getClass().getSimpleName()));
	}
}
