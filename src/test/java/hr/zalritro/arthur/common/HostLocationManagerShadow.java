package hr.zalritro.arthur.common;

import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The host's GPS status listeners: a device keeps them for an app that targets SDK 25, where
 * Robolectric refuses them on every app above SDK 30.
 */
@Implements(LocationManager.class)
public class HostLocationManagerShadow extends ShadowLocationManager {
	final Set<GpsStatus.Listener> statusListeners = new HashSet<GpsStatus.Listener>();

	@Implementation
	@Override
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		return statusListeners.add(listener) || true;
	}

	@Implementation
	@Override
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		statusListeners.remove(listener);
	}
}
