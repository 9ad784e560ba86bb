/*
 * Mirrors the GPS engine's start and stop events into Natives.setGpsStatus; all other status
 * events, such as satellite updates, are ignored.
 */
package hr.zalritro.arthur.common;

import android.location.GpsStatus;

final class GpsStatusListener implements GpsStatus.Listener {
  final GpsTracker tracker;

  GpsStatusListener(GpsTracker tracker) {
    this.tracker = tracker;
  }

  @Override
  public final void onGpsStatusChanged(int event) {
    switch (event) {
      case GpsStatus.GPS_EVENT_STARTED:
        Natives.setGpsStatus(true);
        break;
      case GpsStatus.GPS_EVENT_STOPPED:
        Natives.setGpsStatus(false);
        break;
      default:
        break;
    }
  }
}
