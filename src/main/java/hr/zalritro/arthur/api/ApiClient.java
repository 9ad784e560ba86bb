package hr.zalritro.arthur.api;

import android.content.Context;

import org.json.JSONObject;

/**
 * The in-process side of the API: hands the engine's responses to the response dispatcher.
 */
public final class ApiClient
{
  private final Context context;

  public ApiClient(Context context)
  {
    this.context = context;
  }

  public JSONObject handleResponse(Object response)
  {
    return ResponseDispatcher.instance.handleResponse(response);
  }
}
