package com.google.android.gcm;

import android.content.Context;

/**
 * Stand-in for the push-messaging client's GCMRegistrar: only the release on the activity's
 * destroy, which has nothing to release here, since the stand-in holds no receiver.
 */
public final class GCMRegistrar {
	public static void b(Context context) {
	}
}
