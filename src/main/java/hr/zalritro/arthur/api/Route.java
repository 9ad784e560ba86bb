package hr.zalritro.arthur.api;

import org.json.JSONObject;

/**
 * A route notification from the engine, kept as it was parsed.
 */
public final class Route
{
  public final JSONObject json;

  private Route(JSONObject json)
  {
    this.json = json;
  }

  public static Route fromJson(JSONObject json)
  {
    return new Route(json);
  }
}
