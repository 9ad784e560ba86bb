/*
 * Carries out GPS and sensor start and stop requests on the main looper, as messages posted by
 * GpsTracker and OrientationSensor. Code 43 registers location updates and starts the sensors, 44
 * removes them, and 45 and 46 only start or stop the orientation sensors. The tracker's gpsActive
 * flag is the shared state: a repeated 43 or 44 only logs a warning. While an external source is
 * connected, both codes just set that flag and never touch the LocationManager.
 */
package hr.zalritro.arthur.common;

import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;

final class GpsMessageHandler implements Handler.Callback {
  final GpsTracker tracker;

  GpsMessageHandler(GpsTracker tracker) {
    this.tracker = tracker;
  }

  @Override
  public final boolean handleMessage(Message message) {
    // Without a LocationManager, every message is consumed and ignored, including unknown codes.
    if (this.tracker.locationManager != null) {
      switch (message.what) {
        case 43:
          if (this.tracker.locationManager != null) {
            if (GpsTracker.isExternalSourceConnected()) {
              AppLog.warn("doStartGps: using external source");
              this.tracker.gpsActive = true;
              Natives.setGpsStatus(true);
            } else if (this.tracker.gpsActive) {
              AppLog.warn("doStartGps: GPS already started");
            } else {
              // Without both fine and coarse permission the GPS provider is skipped. The network
              // provider and the sensors are still started, and gpsActive is still set.
              if (this.tracker.hasLocationPermission()) {
                this.tracker.locationManager.addGpsStatusListener(this.tracker.statusListener);
                this.tracker.requestUpdates(LocationManager.GPS_PROVIDER, this.tracker.locationListeners[0], 500L);
              } else {
                this.tracker.showGpsDisabledToast();
                Natives.setGpsStatus(false);
              }

              this.tracker.requestUpdates(LocationManager.NETWORK_PROVIDER, this.tracker.locationListeners[1], 1000L);
              this.tracker.sensorListener.startSensors();
              this.tracker.gpsActive = true;
            }
          }
          return true;
        case 44:
          if (this.tracker.locationManager != null) {
            if (GpsTracker.isExternalSourceConnected()) {
              AppLog.warn("doStopGps: external source was connected");
              this.tracker.gpsActive = false;
            } else if (!this.tracker.gpsActive) {
              AppLog.warn("doStopGps: GPS Allready Stopped");
            } else {
              try {
                // Network updates are always removed. GPS updates and the status listener are
                // removed only under the same permission check that guarded adding them.
                this.tracker.locationManager.removeUpdates(this.tracker.locationListeners[1]);
                if (this.tracker.hasLocationPermission()) {
                  this.tracker.locationManager.removeUpdates(this.tracker.locationListeners[0]);
                  this.tracker.locationManager.removeGpsStatusListener(this.tracker.statusListener);
                }
              } catch (SecurityException e) {
                AppLog.exception(this.tracker, "Permission missing:", e);
              } catch (Exception e) {
                AppLog.exception(this.tracker, "Exception", e);
              }
              // Sensors are stopped and gpsActive is cleared even when removing updates threw.
              this.tracker.sensorListener.stopSensors();
              this.tracker.gpsActive = false;
            }
          }
          return true;
        case 45:
          this.tracker.sensorListener.startSensors();
          return true;
        case 46:
          this.tracker.sensorListener.stopSensors();
          return true;
        default:
          return false;
      }
    }
    return true;
  }
}
