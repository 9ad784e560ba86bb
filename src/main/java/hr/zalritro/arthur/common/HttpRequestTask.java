/*
 * Runnable that performs one HTTP send through the callback on whichever thread runs it, then sets
 * the callback's _sendThread field to null.
 */
package hr.zalritro.arthur.common;

import java.net.HttpURLConnection;

final class HttpRequestTask implements Runnable {
  final HttpCallback callback;
  final HttpURLConnection connection;
  final String payload;

  HttpRequestTask(HttpCallback callback, HttpURLConnection connection, String payload) {
    this.callback = callback;
    this.connection = connection;
    this.payload = payload;
  }

  @Override
  public final void run() {
    this.callback.doSendRequest(this.connection, this.payload);
    this.callback._sendThread = null;
  }
}
