/*
 * Registers the device with Google Cloud Messaging and reports the outcome to native code through
 * Natives.setMessagingDeviceToken. The status codes are 0 with a token, -1 for an unsupported
 * device, -2 for a bad manifest, -3 for a recoverable error and -4 for an error. initialize runs
 * the device and manifest checks, loads the sender project ID from the service's meta-data, and
 * then either starts registration or reports the token it already has. The base class later calls
 * the overridden callbacks with the new token, with errors, or with incoming messages. Messages go
 * straight to the running activity when the app is in the foreground, and become a status-bar
 * notification otherwise.
 */
package hr.zalritro.arthur.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import hr.zalritro.arthur.common.codec.Base64Codec;
import hr.zalritro.arthur.common.codec.Base64DecodeException;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {
	/**
	 * Cached sender ID shared by initialize and getSenderIds. It is filled lazily from the
	 * "GCM_PROJECT_ID" meta-data entry and stays null while that entry cannot be read.
	 */
	private static String gcmProjectId = null;
	
	public static void initialize(Context context) {
		try {
			int sdkVersion = Build.VERSION.SDK_INT;
			// GCM requires Android API Level 8 or later
			if (sdkVersion < Build.VERSION_CODES.FROYO) {
				throw new UnsupportedOperationException(
					"Device must be at least API Level 8 (instead of " + sdkVersion + ")");
			}
			// GCM does not work if Google Services are missing
			PackageManager pm = context.getPackageManager();
			try {
				pm.getPackageInfo("com.google.android.gsf", 0);
			} catch (NameNotFoundException e) {
				throw new UnsupportedOperationException(
					"Device does not have package com.google.android.gsf");
			}
		} catch (UnsupportedOperationException e) {
			AppLog.error("GCM init failed: GCM not supported on this device");
			Natives.setMessagingDeviceToken(-1, "GCM not supported on this device");
			return;
		}

		try {
			GCMRegistrar.checkManifest(context);
		} catch (IllegalStateException e) {
			AppLog.error("GCM init failed: manifest not properly configured");
			Natives.setMessagingDeviceToken(-2, "manifest not properly configured");
			return;
		}

		loadProjectId(context);

		final String currentToken = GCMRegistrar.getRegistrationId(context);
		// Registration starts only when there is no stored token and a project ID is known.
		// Otherwise the stored token is reported with code 0, and that token is empty when the
		// project ID is missing.
		if (currentToken.length() == 0 && gcmProjectId != null) {
			// The device does not have registration id
			GCMRegistrar.register(context, gcmProjectId);
		} else {
			Natives.setMessagingDeviceToken(0, currentToken);
		}
	}

	/**
	 * Reads the meta-data only while the cached ID is still null. A failed or empty lookup leaves
	 * it null, so the next call tries again.
	 */
	private static void loadProjectId(Context context) {
		if (gcmProjectId == null) {
			final ComponentName cn = new ComponentName(context, GCMIntentService.class);
			try {
				final PackageManager pm = context.getPackageManager();
				final ServiceInfo si = pm.getServiceInfo(cn, PackageManager.GET_META_DATA);

				String projectId = si.metaData == null ? null : si.metaData.getString("GCM_PROJECT_ID");
				if (projectId != null) {
					gcmProjectId = projectId;
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
	}

	@Override
	protected final String[] getSenderIds(Context context) {
		loadProjectId(context);
		return new String[] { gcmProjectId };
	}

	@Override
	protected final void onRegistered(String registrationId) {
		Natives.setMessagingDeviceToken(0, registrationId);
	}

	@Override
	protected final void onError(String errorId) {
		AppLog.error("GCM error: " + errorId);
		Natives.setMessagingDeviceToken(-4, errorId);
	}

	@Override
	protected final void onRecoverableError(String errorId) {
		Natives.setMessagingDeviceToken(-3, errorId);
	}

	@Override
	protected final void onMessage(Intent intent) {
		final String encodedMsg = intent.getStringExtra("message_data");
		if (encodedMsg == null) {
			return;
		} else {
			try {
				final byte[] payload = Base64Codec.decode(encodedMsg);
				final String jsonString = new String(payload);
				final JSONObject json = new JSONObject(jsonString);
				final JSONObject aps = json.optJSONObject("aps");
				if (aps != null) {
					final String alert = aps.optString("alert", "Updates available!");
					final int badge = aps.optInt("badge", 1);
					final JSONObject objAction = json.optJSONObject("action");
					final boolean actionIsJSON = (objAction != null);
					final String incomingMsg = actionIsJSON ? objAction.toString() : json.optString("action");
					if (incomingMsg == null || incomingMsg.length() == 0) {
						return;
					}
					final Intent notificationIntent = new Intent(this, App.class);
					// Reuse the existing activity instead of starting a new one
					notificationIntent.setFlags(
							Intent.FLAG_ACTIVITY_CLEAR_TOP |
							Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// Pass the action as the intent data
					if (actionIsJSON) {
						notificationIntent.setData(Uri.parse("json://"));
						notificationIntent.putExtra("json", incomingMsg);
					} else {
						notificationIntent.setData(Uri.parse(incomingMsg));
					}
					notificationIntent.setComponent(new ComponentName(this, App.class));
					// In the foreground, the intent is handed to the activity's onNewIntent at
					// once and no notification is posted.
					if (AppClass.getInstance().isInForeground()) {
						// Deliver the intent to the running activity
						App.getInstance().onNewIntent(notificationIntent);
					} else {
						// A fixed ID makes each new message replace the previous notification.
						// FLAG_UPDATE_CURRENT makes the existing PendingIntent take this intent's
						// new extras.
						final int notificationID = 819891;
						notificationIntent.putExtra("GCM_NOTIFICATION_ID", notificationID);
						final PendingIntent contentIntent = PendingIntent.getActivity(this,
								0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						final NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
							.setContentTitle(getText(R.string.notification_title))
							.setContentText(alert)
							.setContentIntent(contentIntent)
							.setNumber(badge)
							.setAutoCancel(false);
						AppService.decorateNotification(this, builder);
						final String sound = aps.optString("sound");
						// Only the exact value "default" turns on the system sound and vibration.
						// Any other sound name leaves the notification silent.
						if (sound != null && sound.equals("default")) {
							builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
						}
						final NotificationManager notificationManager = (NotificationManager)
						        getSystemService(Context.NOTIFICATION_SERVICE);
						notificationManager.notify(notificationID, builder.build());
					}
				}
			} catch (JSONException e) {
				AppLog.warn(e.getLocalizedMessage());
			} catch (Base64DecodeException e) {
				AppLog.warn(e.getLocalizedMessage());
			}
		}
	}
}
