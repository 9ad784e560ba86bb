package hr.zalritro.arthur.common;

import android.app.Application;

import hr.zalritro.arthur.api.ApiRegistry;

/**
 * Application class that holds application wide state.
 */
public class AppClass extends Application
{
  static
  {
    System.loadLibrary("Arthur");

    // Register internal API methods
    ApiRegistry.register(CommonBase.class);
  }

  /**
   * Retrieve the current application active instance
   */
  public static AppClass getInstance()
  {
    return instance;
  }

  public final StateProvider getOrientationState()
  {
    return orientationState;
  }

  /**
   * Keep the native window of the first GL screen, which later screens reuse.
   *
   * @param window Native window handle
   */
  public final void setFirstScreen(long window)
  {
    firstScreen = window;
  }

  /**
   * Checks if the orientation state provider is available.
   *
   * @return True if provider is available, false otherwise
   */
  public final boolean hasOrientationState()
  {
    return orientationState != null;
  }

  /**
   * Checks if the car display module is installed, which sets the state provider.
   *
   * @return True if a provider is installed, false otherwise
   */
  public final boolean isBoschAvailable()
  {
    return hasOrientationState();
  }

  /**
   * Checks if current orientation is locked or not.
   *
   * @return True if orientation is locked, false otherwise.
   */
  public final boolean isOrientationLocked()
  {
    return hasOrientationState() && orientationState.hasSurfaceSize();
  }

  /**
   * Get the native window of the first GL screen.
   *
   * @return Native window handle, 0 if there is none yet
   */
  public final long getFirstScreen()
  {
    return firstScreen;
  }

  /**
   * Checks whether the application is in foreground or in background.
   *
   * @return True if app is running in foreground, false otherwise
   */
  public final boolean isInForeground()
  {
    return inForeground;
  }

  /**
   * Set the flag to indicate entering the application foreground.
   */
  public final void markForeground()
  {
    inForeground = true;
  }

  /**
   * Set the flag to indicate entering the application background.
   */
  public final void markBackground()
  {
    inForeground = false;
  }

  /**
   * Get the current application name
   *
   * @return App name string
   */
  public final String getAppName()
  {
    return appName;
  }

  /**
   * Get the current application label
   *
   * @return App label string
   */
  public final String getAppLabel() { return appLabel; }

  /**
   * Global instance of self, for singleton pattern retrieval
   */
  protected static AppClass instance = null;

  /**
   * Run initialization procedures like static variable setup etc.
   */
  @Override
  public void onCreate()
  {
    super.onCreate();
    instance = this;
    appName = getText(R.string.app_name).toString();
    appLabel= getText(R.string.app_label).toString();
  }

  /**
   * Native window of the first GL screen, which later GL screens reuse.
   */
  protected long firstScreen;

  /**
   * Flag that represents current state of the application.
   */
  protected boolean inForeground;

  /**
   * Orientation state provider, may be null.
   */
  protected StateProvider orientationState;

  private String appName   = "gm";
  private String appLabel = "";

  public AppClass()
  {
    super();

    firstScreen = 0;
  }
}
