package hr.zalritro.arthur.api;

import org.json.JSONObject;

/**
 * Receives the engine's responses to API requests.
 */
public abstract class ResponseDispatcher
{
  /**
   * The dispatcher in use; the app installs its own.
   */
  public static ResponseDispatcher instance = null;

  /**
   * @param response The response as the engine sent it
   * @return The parsed response
   */
  public abstract JSONObject handleResponse(Object response);
}
