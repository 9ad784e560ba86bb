package hr.zalritro.arthur.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the engine the network level on each connectivity change: 0 no connection, 1 mobile data,
 * 2 Wi-Fi or another network.
 */
public class NetworkStateReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    updateState(context);
  }

  static void updateState(Context context) {
    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
    int level = 0;
    if (info != null && info.isConnected())
      level = info.getType() == ConnectivityManager.TYPE_MOBILE ? 1 : 2;
    Natives.setNetworkState(level);
  }
}
