/*
 * Collects locations from GPS, the network and a remote broadcast source, and passes one fix at a
 * time, with a compass heading, to Natives.setLocation. Start and stop requests go as messages 43
 * and 44 to a main-looper handler backed by GpsMessageHandler, which registers the listeners and
 * sets gpsActive. updateLocation is the polling entry point: it requests a start while inactive;
 * otherwise it uses the remote fix when an external source is connected, or else the GPS fix,
 * falling back to a fresher network fix. OrientationSensor supplies the heading, and the remote
 * receiver registered in the constructor is released by unregisterRemoteReceiver.
 */
package hr.zalritro.arthur.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.GeomagneticField;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

public final class GpsTracker {
  private final AppService service;
  private RemoteGpsReceiver remoteGpsReceiver = null;
  Handler handler;
  final LocationManager locationManager;
  boolean gpsActive;
  final OrientationSensor sensorListener;
  /**
   * Index 0 holds GPS fixes, index 1 network fixes, and index 2 fixes delivered by
   * RemoteGpsReceiver.
   */
  GpsLocationListener[] locationListeners = new GpsLocationListener[]{new GpsLocationListener(this), new GpsLocationListener(this), new GpsLocationListener(this)};
  GpsStatus.Listener statusListener = new GpsStatusListener(this);

  public GpsTracker(AppService service) {
    this.service = service;
    this.handler = new Handler(Looper.getMainLooper(), new GpsMessageHandler(this));
    this.locationManager = (LocationManager) this.service.getSystemService(Context.LOCATION_SERVICE);
    // Construction continues without a LocationManager, and the message handler then ignores start
    // and stop requests.
    if (this.locationManager == null) {
      AppLog.error(this, "Location manager is not available!");
      Natives.setGpsStatus(false);
    }

    this.remoteGpsReceiver = new RemoteGpsReceiver(this, this.service);
    this.sensorListener = new OrientationSensor(this, this.service);
  }

  private void processLocation(Location location) {
    // A missing speed or altitude counts as 0, and a missing accuracy is reported as 70.
    float speed = location.hasSpeed() ? location.getSpeed() : 0.0f;
    double altitude = location.hasAltitude() ? location.getAltitude() : 0.0;

    // With an external source the compass heading is driven as if moving
    float headingSpeed = isExternalSourceConnected() ? 3.277778f : speed;

    // getHeadingForSpeed also switches the sensors off or back on depending on the speed, and
    // returns -1 when no heading is known.
    float heading = (float) this.sensorListener.getHeadingForSpeed(headingSpeed);
    float accuracy = location.hasAccuracy() ? location.getAccuracy() : 70.0f;
    // Magnetic heading becomes true heading by adding the local declination and is then wrapped
    // into 0..360. For example, 355 plus a declination of 8 gives 363, which becomes 3, and 2
    // minus 5 gives -3, which becomes 357. A heading of -1 is passed on unchanged.
    if (heading != -1.0f) {
      heading += new GeomagneticField((float) location.getLatitude(), (float) location.getLongitude(),
              (float) altitude, location.getTime()).getDeclination();
      if (heading < 0.0f) {
        heading += 360.0f;
      } else if (heading > 360.0f) {
        heading -= 360.0f;
      }
    }

    float bearing = location.hasBearing() ? location.getBearing() : 0.0f;
    Natives.setLocation(altitude, location.getLatitude(), location.getTime(), accuracy, bearing, speed, location.getLongitude(), heading);
  }

  /**
   * Registers for updates with no minimum distance, then feeds the provider's last known fix
   * straight to the listener so a position exists before the first new fix. Permission and other
   * errors are logged and swallowed, which leaves that provider without updates.
   */
  final void requestUpdates(String provider, GpsLocationListener listener, long minTime) {
    try {
      this.locationManager.requestLocationUpdates(provider, minTime, 0.0f, listener);
      Location lastLocation = this.locationManager.getLastKnownLocation(provider);
      if (lastLocation != null) {
        listener.onLocationChanged(lastLocation);
      }
    } catch (SecurityException e) {
      AppLog.exception(this, "Permission is missing", e);
    } catch (Exception e) {
      AppLog.exception(this, "Exception", e);
    }
  }

  /**
   * True only while AppClass has its orientation locked and its orientation state reports a
   * connection.
   */
  static boolean isExternalSourceConnected() {
    return AppClass.getInstance().isOrientationLocked() && AppClass.getInstance().getOrientationState().isConnected();
  }

  final void showGpsDisabledToast() {
    // The toast is suppressed while an external source supplies positions.
    if (!isExternalSourceConnected()) {
      Toast.makeText(this.service, Strings.gpsDisabled, Toast.LENGTH_LONG).show();
    }
  }

  final boolean hasLocationPermission() {
    return ActivityCompat.checkSelfPermission(this.service, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(this.service, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * A second call does nothing because the field is cleared, and errors from unregistering are
   * ignored.
   */
  public final void unregisterRemoteReceiver() {
    if (this.remoteGpsReceiver != null) {
      try {
        this.service.unregisterReceiver(this.remoteGpsReceiver);
      } catch (Exception ignored) {
        // Ignore
      }
      this.remoteGpsReceiver = null;
    }
  }

  public final void updateLocation() {
    if (this.gpsActive) {
      if (isExternalSourceConnected()) {
        Location remoteLocation = this.locationListeners[2].getLocation();
        if (remoteLocation != null) {
          this.processLocation(remoteLocation);
        }
      } else {
        Location gpsLocation = this.locationListeners[0].getLocation();
        Location networkLocation = this.locationListeners[1].getLocation();
        long gpsAge = this.locationListeners[0].getTimeSinceUpdate();
        long networkAge = this.locationListeners[1].getTimeSinceUpdate();
        // The GPS fix is replaced only when it is missing or at least 10000 ms old, and only by a
        // network fix younger than it. For example, with the GPS fix 12000 ms old and the network
        // fix 3000 ms old the network fix wins, while a GPS fix 5000 ms old is always kept.
        if (gpsLocation == null || gpsAge >= 10000L) {
          if (networkLocation != null && networkAge < gpsAge) {
            gpsLocation = networkLocation;
          }
        }

        if (gpsLocation != null) {
          this.processLocation(gpsLocation);
        }
      }
    } else {
      // No fix is processed this round; a start request is posted instead.
      AppLog.debug("checkForGps GPS is not active");
      this.startGps();
    }
  }

  public final void startGps() {
    AppLog.debug("START_GPS");
    // A start message that is still pending is not duplicated, so repeated polls during startup
    // queue at most one.
    if (!this.handler.hasMessages(43)) {
      AppLog.debug("...really start");
      if (!this.handler.sendEmptyMessage(43)) {
        AppLog.error(this, "Cannot send START_GPS Message");
      }
    }
  }

  public final void stopGps() {
    // A stop is only requested while gpsActive is set, so a stop that arrives before the start
    // message was handled is skipped.
    if (this.gpsActive) {
      AppLog.debug("STOP_GPS");
      if (!this.handler.hasMessages(44)) {
        AppLog.debug("...really stop");
        if (!this.handler.sendEmptyMessage(44)) {
          AppLog.error(this, "Cannot send STOP_GPS Message");
        }
      }
    }
  }
}
