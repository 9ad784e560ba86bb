package hr.zalritro.arthur.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

/**
 * Routes this process's connections through mobile data, and back to the default route.
 */
final class MobileConnection {
	private final ConnectivityManager manager =
			(ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

	/**
	 * @return True if a cellular network with internet access is up and now carries the connections
	 */
	boolean forceMobileData() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return false;

		for (Network network : manager.getAllNetworks()) {
			NetworkCapabilities caps = manager.getNetworkCapabilities(network);
			if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
					&& caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
				return manager.bindProcessToNetwork(network);
		}
		return false;
	}

	/**
	 * @return True if the connections went back to the default route
	 */
	boolean switchToWifi() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && manager.bindProcessToNetwork(null);
	}
}
