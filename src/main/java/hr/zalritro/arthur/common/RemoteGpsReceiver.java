/*
 * Receives location fixes broadcast under a dedicated action and stores them in the tracker's
 * third listener, which updateLocation reads while an external source is connected. The receiver
 * registers itself in its constructor and accepts only senders that hold the named permission.
 * Each broadcast that carries a location also marks GPS as on.
 */
package hr.zalritro.arthur.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;

final class RemoteGpsReceiver extends BroadcastReceiver {
  final GpsTracker tracker;

  public RemoteGpsReceiver(GpsTracker tracker, Context context) {
    this.tracker = tracker;
    IntentFilter filter = new IntentFilter();
    filter.addAction("hr.zalritro.arthur.remote_gps");
    context.registerReceiver(this, filter, "hr.zalritro.arthur.permission.REMOTE_GPS", null);
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    if (intent.getAction().equals("hr.zalritro.arthur.remote_gps")) {
      Location location = intent.getParcelableExtra("hr.zalritro.arthur.location");
      if (location != null) {
        Natives.setGpsStatus(true);
        this.tracker.locationListeners[2].onLocationChanged(location);
      }
    }
  }
}
