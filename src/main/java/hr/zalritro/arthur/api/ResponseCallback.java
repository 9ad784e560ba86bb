package hr.zalritro.arthur.api;

import org.json.JSONObject;

/**
 * Called with the response to one API request.
 */
public interface ResponseCallback
{
  public void onResponse(JSONObject response);
}
