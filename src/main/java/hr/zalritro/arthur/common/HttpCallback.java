/*
 * Carries out one HTTP request at a time for a native request object whose pointer is held in
 * _self. The native side reports progress back through Natives.dispatchState using
 * XMLHttpRequest-like states. The call order is open (which builds and configures the
 * HttpURLConnection), then setRequestHeader, then send. send runs HttpRequestTask on a new thread,
 * which uses doSendRequest to write the body and then stream the response to native code in
 * chunks. open and abort stop any running send thread by disconnecting its connection and joining
 * the thread. Every failure path reports DONE with status 0 through disconnected.
 */
package hr.zalritro.arthur.common;

import hr.zalritro.arthur.common.codec.Base64Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class HttpCallback {
	/**
	 * State values passed to native code with each dispatch, in the order a request moves through
	 * them.
	 */
	public static final short HTTP_STATE_UNSENT = 0;
	public static final short HTTP_STATE_OPENED = 1;
	public static final short HTTP_STATE_HEADERS_RECEIVED = 2;
	public static final short HTTP_STATE_LOADING = 3;
	public static final short HTTP_STATE_DONE = 4;

    private boolean _force_data = false;
    /**
     * Pointer to the native peer. While it is 0, send starts nothing and onStateChanged reports
     * nothing.
     */
    private long _self = 0;
    private HttpURLConnection _connection;
    MobileConnection _mobile_conn;
    Thread _sendThread;
    private Map<String, List<String>> _headers;
    private int _status;
    private String _statusText;
    private String _proxy_address;
    private int _proxy_port;

	public static Object create(long ptr) {
		return new HttpCallback(ptr);
	}

	HttpCallback(long ptr) {
		_self = ptr;
	}

	/**
	 * Reports DONE with status 0 even when nothing was opened. A send thread that was started is
	 * stopped and reports DONE itself.
	 */
	public void abort() {
		if (_sendThread != null) {
			waitForThread();
			return;
		}
		if (_connection != null) {
			_connection.disconnect();
		}
		disconnected();
	}

	public void forceData(boolean force) {
		_force_data = force;
	}

	/**
	 * Builds one "Name: value" line per header, each ending in CRLF, and joins repeated values
	 * with ";". For example, Set-Cookie values a and b give "Set-Cookie: a;b\r\n". Returns null
	 * until a response has been read.
	 */
	public String getAllResponseHeaders() {
		if (_headers != null) {
			StringBuffer sb = new StringBuffer();
			for (String key : _headers.keySet()) {
				// The status line is listed under the null key.
				if (key == null)
					continue;
				sb.append(key);
				sb.append(": ");
				List<String> ls = _headers.get(key);
				if (ls.size() == 1) {
					sb.append(ls.get(0));
				} else {
					for (String s : ls) {
						sb.append(s);
						sb.append(";");
					}
					sb.delete(sb.length()-1, sb.length());
				}
				sb.append("\r\n");
			}
			return sb.toString();
		}
		return null;
	}

	/**
	 * Looks the header up by the exact key stored in the header map. A missing header, or a call
	 * before any response, yields an empty string.
	 */
	public String getResponseHeader(String header) {
		String result = "";
		if (_headers != null && _headers.containsKey(header)){
			List<String> ls = _headers.get(header);
			if (ls.size() == 1) {
				result = ls.get(0);
			} else {
				StringBuffer sb = new StringBuffer();
				for (String s : ls) {
					sb.append(s);
					sb.append(';');
				}
				sb.delete(sb.length()-1, sb.length());
				result = sb.toString();
			}
		}
		return result;
	}

	public int getStatus() {
		return _status;
	}

	public String getStatusText() {
		return _statusText;
	}

	/**
	 * Stops any earlier send thread first, so a new request never overlaps the old one, and clears
	 * the previous response state. Returns true after reporting OPENED. On any failure it drops
	 * the connection, reports UNSENT and returns false.
	 */
	public boolean open(String method, String url, boolean async, String username, String password) {
		if (!async) {
			AppLog.warn("Networking in main thread is not allowed in android");
		}

		waitForThread();
		_status = 0;
		_statusText = "";
		_headers = null;

		try {
			URL u = new URL(url);
			// A null or empty proxy address means a direct connection. Otherwise the request goes
			// through an HTTP proxy at the address and port set by setProxy.
			if (_proxy_address == null || _proxy_address.length() == 0) {
				_connection = (HttpURLConnection) u.openConnection();
			} else {
				_connection = (HttpURLConnection)u.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(_proxy_address, _proxy_port)));
			}
			_connection.setRequestMethod(method);

			if (username != null && username.length() > 0) {
				// Basic authentication header built from "username:password" in Base64. It is
				// added only when a non-empty username is given.
				String up = username + ":" + password;
				String encoding = "Basic " + new String(Base64Codec.encode(up.getBytes()));
				_connection.setRequestProperty("Authorization", encoding);
			}

            ConnectionConfigurer.configure(_connection);

			onStateChanged(HTTP_STATE_OPENED, 0);
			return true;
		} catch (Exception e) {
			AppLog.warn(this, e.getMessage());
			if (_connection != null) {
				_connection.disconnect();
				_connection = null;
			}
			onStateChanged(HTTP_STATE_UNSENT, 0);
			return false;
		}
	}

	/**
	 * Does nothing unless open succeeded and a native peer exists. The thread works on the
	 * connection captured here.
	 */
	public void send(String data) {
		if (_connection != null && _self != 0) {
			final HttpURLConnection connection = _connection;
			_sendThread = new Thread(new HttpRequestTask(this, connection, data));
			_sendThread.start();
		}
	}

	/**
	 * Runs on the send thread. It writes the request body first, then reads the whole response
	 * through processResponse.
	 */
	final void doSendRequest(HttpURLConnection connection, String data) {
		connection.setDoInput(true);
		if (data != null && data.length() > 0) {
			connection.setDoOutput(true);
			try {
				OutputStream out = connection.getOutputStream();
				out.write(data.getBytes());
				out.close();
			} catch (IOException e1) {
				// A request without its body is not sent: it ends as a failure.
				e1.printStackTrace();
				connection.disconnect();
				disconnected();
				return;
			}
		}

		// In forced-data mode the response is read over mobile data. If that cannot be forced, it
		// falls back to Wi-Fi. Afterwards it switches back to Wi-Fi.
		if (_force_data) {
			AppLog.info("Forcing mobile connection");
			if (!getMobileConnection().forceMobileData()) {
				AppLog.warn("failed to force data connection");
				getMobileConnection().switchToWifi();
			}
		}

		processResponse(connection);

		if (_force_data) {
			if (!getMobileConnection().switchToWifi()) {
				AppLog.warn("failed to switch to wifi connection");
			}
		}
	}

	public void setProxy(String address, int port) {
		_proxy_address = address;
		_proxy_port = port;
	}

	/**
	 * Expects a "Name: value" string and trims the value. Returns false when called before a
	 * successful open.
	 */
	public boolean setRequestHeader(String header) {
		if (_connection == null) {
			return false;
		}

		// Split only at the first colon so values containing colons stay intact
		String[] headerParts = header.split(":", 2);
		_connection.setRequestProperty(headerParts[0], headerParts[1].trim());
		return true;
	}

	private synchronized MobileConnection getMobileConnection() {
		if (_mobile_conn == null) {
			_mobile_conn = new MobileConnection();
		}
		return _mobile_conn;
	}

	private void onStateChanged(short state, int status) {
		if (_self != 0) {
			Natives.dispatchState(_self, state, null, status);
		}
	}

	/**
	 * Reports HEADERS_RECEIVED, then one LOADING call per chunk read, then DONE with the status
	 * code. An IOException at any point, including while opening the body stream, ends the request
	 * through disconnected, which reports DONE with status 0.
	 */
	private void processResponse(HttpURLConnection connection) {
		try {
			_headers = null;
			int status = connection.getResponseCode();
			InputStream body = connection.getInputStream();
			_status = status;
			_statusText = connection.getResponseMessage();
			_headers = connection.getHeaderFields();

			Natives.dispatchState(_self, HTTP_STATE_HEADERS_RECEIVED, null, 0);

			byte[] buffer = new byte[4096];
			int read;
			// Each chunk holds up to 4096 bytes. The same array is refilled by the next read, so
			// native code must take the bytes within this call.
			while ((read = body.read(buffer)) > 0) {
				Natives.dispatchState(_self, HTTP_STATE_LOADING, buffer, read);
			}
			body.close();

			Natives.dispatchState(_self, HTTP_STATE_DONE, null, status);
		} catch (IOException e) {
			AppLog.warn(this, "onResponse " + e.getMessage());
			connection.disconnect();
			disconnected();
		}
	}

	/**
	 * Disconnecting first unblocks a thread waiting on network I/O, so that join can return.
	 */
	private void waitForThread() {
		// The send thread clears _sendThread when it ends, so it is read once.
		Thread thread = _sendThread;
		if (thread != null && thread.isAlive()) {
			try {
				if (_connection != null) {
					_connection.disconnect();
				}
				thread.join();
			} catch (InterruptedException e) {
				AppLog.info(this, "HTTP thread wait()", e);
			}
			_sendThread = null;
		}
	}

	/**
	 * Reports DONE with status 0 and then clears the status and headers, so getters afterwards
	 * return empty values.
	 */
	private void disconnected() {
		onStateChanged(HTTP_STATE_DONE, 0);
		_headers = null;
		_status = 0;
		_statusText = "";
	}
}
