package hr.zalritro.arthur.api;

/**
 * Interface used by Arthur Core to check if the API can be executed
 */
public interface Availability
{
  /**
   * Checks if the Arthur API is available or not.
   * @return True if API is available, false otherwise
   */
  public boolean isAvailable();
}
