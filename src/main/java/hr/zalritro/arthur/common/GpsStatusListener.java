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
      case 1:
        Natives.setGpsStatus(true);
        break;
      case 2:
        Natives.setGpsStatus(false);
        break;
      default:
        break;
    }
  }
}
