package hr.zalritro.arthur.api;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simple dispatcher used for handling API commands.
 */
public final class ApiNotifications
{
  private ArrayList<Object> listeners;

  private Availability availability;

  /**
   * Static instance of self.
   */
  private static ApiNotifications instance = null;

  /**
   * Private constructor because this object cannot be instantiated
   * from the outside - it has to be requested via static method.
   */
  private ApiNotifications()
  {
    this.listeners    = new ArrayList<Object>();
    this.availability = null;
  }

  /**
   * Getter for the dispatcher instance.
   * @return Singleton API dispatcher object.
   */
  public static ApiNotifications getInstance()
  {
    if (instance == null)
      instance = new ApiNotifications();
    return instance;
  }

  /**
   * Dispatches the call to proper callbacks.
   * @param group        Identifier of the result group
   * @param jsonResponse JSON string with response data
   */
  final public void dispatch(long group, String jsonResponse)
  {
    try
    {
      if (group == 1L)
      {
        Route.fromJson(new JSONObject(jsonResponse));
        for (int i = 0; i < listeners.size(); i++)
          listeners.get(i);
        return;
      }
      if (group == 2L)
      {
        Advice.fromJson(new JSONObject(jsonResponse));
        for (int i = 0; i < listeners.size(); i++)
          listeners.get(i);
        return;
      }
      if (group == 4096L || group == 8192L)
      {
        for (int i = 0; i < listeners.size(); i++)
          listeners.get(i);
        return;
      }
      if (group == 8L)
      {
          JSONObject jsonObject = new JSONObject(jsonResponse);
          CameraSettings cameraSettings = new CameraSettings();
          cameraSettings.cameraLimit = jsonObject.optInt("camera_limit");
          cameraSettings.cameraDistance = jsonObject.optInt("camera_distance");

          for (int i = 0; i < listeners.size(); i++)
            listeners.get(i);
        return;
      }
      if (group == 4L) {

          JSONObject jsonObject = new JSONObject(jsonResponse);
          jsonObject.optInt("speed_limit");

          for (int i = 0; i < listeners.size(); i++)
            listeners.get(i);

      }
    }
    catch (JSONException e)
    {
      Log.e("arthur.api", e.getLocalizedMessage());
    }
  }

  /**
   * Checks if the Arthur API support exists or not.
   *
   * @return True if API can be called/used, false otherwise
   */
  final public boolean isAvailable()
  {
    return this.availability == null ? false : this.availability.isAvailable();
  }
}
