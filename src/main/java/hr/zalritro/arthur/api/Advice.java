package hr.zalritro.arthur.api;

import org.json.JSONObject;

/**
 * A advice notification from the engine, kept as it was parsed.
 */
public final class Advice
{
  public final JSONObject json;

  private Advice(JSONObject json)
  {
    this.json = json;
  }

  public static Advice fromJson(JSONObject json)
  {
    return new Advice(json);
  }
}
