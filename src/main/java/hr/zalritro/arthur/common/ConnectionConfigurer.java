/*
 * Applies the fixed connect and read timeouts to an HttpURLConnection before it is used.
 */
package hr.zalritro.arthur.common;

import java.net.HttpURLConnection;

/**
 * The settings every engine connection gets.
 */
final class ConnectionConfigurer {
	/**
	 * HttpURLConnection timeouts are in milliseconds: 15 s to connect, 30 s per read.
	 */
	static final int CONNECT_TIMEOUT = 15000;
	static final int READ_TIMEOUT = 30000;

	static void configure(HttpURLConnection connection) {
		connection.setConnectTimeout(CONNECT_TIMEOUT);
		connection.setReadTimeout(READ_TIMEOUT);
	}
}
