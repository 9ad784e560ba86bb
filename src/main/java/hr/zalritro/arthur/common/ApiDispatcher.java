/*
 * Routes API work onto one background thread: the lazily created singleton starts a HandlerThread,
 * binds a Handler with an ApiHandlerCallback to its looper, and each enqueue method wraps its
 * arguments in an ApiRequest that it posts as a message. The two enqueue methods differ only in
 * the message code, and all messages reach the callback in posting order on that one thread.
 */
package hr.zalritro.arthur.common;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import hr.zalritro.arthur.api.ApiClient;

public final class ApiDispatcher {
  private static ApiDispatcher instance = null;
  private HandlerThread handlerThread = new HandlerThread("ApiHandler");
  ApiClient apiClient = new ApiClient(App.getAppContext());
  private Handler handler;

  /**
   * ResponseHandler.install runs first, and the Handler is only built after start(), because
   * getLooper has a looper to return only once the thread runs.
   */
  private ApiDispatcher() {
    ResponseHandler.install();
    this.handlerThread.start();
    this.handler = new Handler(this.handlerThread.getLooper(), new ApiHandlerCallback(this));
  }

  public static ApiDispatcher getInstance() {
    if (instance == null) {
      instance = new ApiDispatcher();
    }
    return instance;
  }

  public final void enqueueResponse(Context context, int requestId, String info) {
    Message msg = this.handler.obtainMessage(3467258);
    msg.obj = new ApiRequest(context, requestId, info);
    msg.sendToTarget();
  }

  public final void enqueueNotification(Context context, int requestId, String info) {
    Message msg = this.handler.obtainMessage(3467277);
    msg.obj = new ApiRequest(context, requestId, info);
    msg.sendToTarget();
  }
}
