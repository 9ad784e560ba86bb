package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Stand-in for the push-messaging client's GCMRegistrar: the manifest check, the stored
 * registration id, the registration request and the release on the activity's destroy. No
 * messaging server can be had here, so a registration request is answered, as on a device without
 * the messaging service, with SERVICE_NOT_AVAILABLE.
 */
public final class GCMRegistrar {
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String REGISTRATION_ID = "regId";

	/**
	 * Checks that the manifest defines the app's messaging permission.
	 *
	 * @throws IllegalStateException when it does not
	 */
	public static void checkManifest(Context context) {
		String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			context.getPackageManager().getPermissionInfo(permission, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
	}

	/**
	 * @return The stored registration id, "" when there is none
	 */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(REGISTRATION_ID, "");
	}

	static void store(Context context, String registrationId) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString(REGISTRATION_ID, registrationId).commit();
	}

	/**
	 * Asks to register with the sender; the answer reaches the app's GCMIntentService.
	 */
	public static void register(Context context, String senderId) {
		Intent answer = new Intent(GCMBaseIntentService.REGISTRATION);
		answer.setClassName(context, context.getPackageName() + ".GCMIntentService");
		answer.putExtra("error", GCMBaseIntentService.SERVICE_NOT_AVAILABLE);
		context.startService(answer);
	}

	/**
	 * Releases what the client holds for the activity: nothing here, since the stand-in holds no
	 * receiver.
	 */
	public static void onDestroy(Context context) {
	}
}
