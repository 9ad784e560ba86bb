/*
 * Keeps the latest fix from one location source along with when it arrived, and reports GPS
 * provider state changes to Natives and to the tracker's toast. GpsTracker holds three of these,
 * for GPS, network and remote fixes, and reads them back through getLocation and
 * getTimeSinceUpdate.
 */
package hr.zalritro.arthur.common;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.SystemClock;

final class GpsLocationListener implements LocationListener {
  final GpsTracker tracker;
  private long lastUpdateTime;
  private Location lastLocation;

  public GpsLocationListener(GpsTracker tracker) {
    this.tracker = tracker;
    this.lastUpdateTime = 0L;
    this.lastLocation = null;
  }

  public final Location getLocation() {
    return this.lastLocation;
  }

  /**
   * The age uses uptimeMillis. Before any fix lastUpdateTime is 0, so the age equals the whole
   * uptime and reads as stale.
   */
  public final long getTimeSinceUpdate() {
    return SystemClock.uptimeMillis() - this.lastUpdateTime;
  }

  @Override
  public final void onLocationChanged(Location location) {
    // A fix at exactly 0,0 latitude and longitude is ignored, and the previous location and time
    // are kept.
    if (location.getLatitude() != 0.0 || location.getLongitude() != 0.0) {
      this.lastLocation = location;
      this.lastUpdateTime = SystemClock.uptimeMillis();
    }
  }

  @Override
  public final void onProviderDisabled(String provider) {
    // Only GPS provider changes matter here; when GPS is disabled, the toast is shown and the
    // status is reported as off.
    if (provider.equals(LocationManager.GPS_PROVIDER)) {
      this.tracker.showGpsDisabledToast();
      Natives.setGpsStatus(false);
    }
  }

  @Override
  public final void onProviderEnabled(String provider) {
    if (provider.equals(LocationManager.GPS_PROVIDER)) {
      Natives.setGpsStatus(true);
    }
  }

  @Override
  public final void onStatusChanged(String provider, int status, Bundle extras) {
    // TEMPORARILY_UNAVAILABLE drops the stored fix but still reports GPS as on; OUT_OF_SERVICE
    // also drops the fix, shows the toast and reports GPS as off.
    if (provider.equals(LocationManager.GPS_PROVIDER)) {
      if (status == LocationProvider.OUT_OF_SERVICE) {
        this.lastLocation = null;
        this.tracker.showGpsDisabledToast();
      } else if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
        this.lastLocation = null;
      }

      Natives.setGpsStatus(status != LocationProvider.OUT_OF_SERVICE);
    }
  }
}
