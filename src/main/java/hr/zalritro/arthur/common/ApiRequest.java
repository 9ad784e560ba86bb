package hr.zalritro.arthur.common;

import android.content.Context;

/**
 * A response or notification from the engine on its way to the API thread.
 */
final class ApiRequest {
  final Context context;
  final int requestId;
  final String info;

  ApiRequest(Context context, int requestId, String info) {
    this.context = context;
    this.requestId = requestId;
    this.info = info;
  }
}
