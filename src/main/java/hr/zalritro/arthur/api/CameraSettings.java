package hr.zalritro.arthur.api;

/**
 * A speed camera notification.
 */
public final class CameraSettings
{
  public int cameraLimit;
  public int cameraDistance;
}
