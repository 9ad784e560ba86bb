package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the push-messaging client's base service (the old com.google.android.gcm client,
 * which no registry serves). It routes the messaging intents to the methods that the app's service
 * overrides, and stores a registration id it receives.
 */
public abstract class GCMBaseIntentService extends IntentService {
	static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	/** The error of a device without the messaging service; the app may try again later. */
	static final String SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	/** The sender ids to register with. */
	protected abstract String[] getSenderIds(Context context);

	/** Registered with this id. */
	protected abstract void onRegistered(String registrationId);

	/** Registration failed for good. */
	protected abstract void onError(String errorId);

	/** Registration failed for now. */
	protected abstract void onRecoverableError(String errorId);

	/** A message arrived. */
	protected abstract void onMessage(Intent intent);

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (REGISTRATION.equals(intent.getAction())) {
			String registrationId = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");
			if (registrationId != null) {
				GCMRegistrar.store(this, registrationId);
				onRegistered(registrationId);
			} else if (SERVICE_NOT_AVAILABLE.equals(error)) {
				onRecoverableError(error);
			} else {
				onError(error);
			}
		} else if (RECEIVE.equals(intent.getAction())) {
			onMessage(intent);
		}
	}
}
