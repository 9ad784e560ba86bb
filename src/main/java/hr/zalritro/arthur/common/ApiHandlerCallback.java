package hr.zalritro.arthur.common;

import android.os.Handler;
import android.os.Message;

import hr.zalritro.arthur.api.ApiNotifications;

/**
 * Runs on the API thread: responses go through the API client, notifications to the
 * notification dispatcher.
 */
final class ApiHandlerCallback implements Handler.Callback {
  final ApiDispatcher dispatcher;

  ApiHandlerCallback(ApiDispatcher dispatcher) {
    this.dispatcher = dispatcher;
  }

  @Override
  public boolean handleMessage(Message msg) {
    ApiRequest request = (ApiRequest) msg.obj;
    switch (msg.what) {
      case 3467258:
        dispatcher.apiClient.handleResponse(request.info);
        return true;
      case 3467277:
        ApiNotifications.getInstance().dispatch(request.requestId, request.info);
        return true;
      default:
        return false;
    }
  }
}
