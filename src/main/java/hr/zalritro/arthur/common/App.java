package hr.zalritro.arthur.common;

import static hr.zalritro.arthur.common.ApiLevelMatch.*;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.opengl.EGL14;
import android.os.Build;
import android.os.Bundle;
import android.os.PatternMatcher;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gcm.GCMRegistrar;

import hr.zalritro.arthur.common.analytics.Analytics;
import hr.zalritro.arthur.common.inapp.BillingManager;
import hr.zalritro.arthur.common.inapp.PurchaseResultHandler;
import hr.zalritro.arthur.common.weblink.WeblinkLoader;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entry point to the application, handles Activity messages,
 * acts as View handler and information manager.
 */
public class App extends Activity
{
	public static int getScreenDpi(View view) {
		Display display;
		if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			display = view.getDisplay();
		else
			display = instance.getWindowManager().getDefaultDisplay();

		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int dpi = Math.round(metrics.ydpi);
		// Fall back to the density bucket when ydpi is out of range or too far off
		if (dpi < 60 || dpi > 600 || Math.abs(dpi - metrics.densityDpi) * 10.0F / metrics.densityDpi > 25.0F)
			dpi = metrics.densityDpi;
		return dpi;
	}

  /**
   * List of devices that do not support OpenGL rendering for Surface
   */
  static List<BlacklistEntry> blacklist;
  static
  {
    blacklist = new ArrayList<BlacklistEntry>();

    // List of manually added manufacturer/model that has problems with OpenGL renderer
    blacklist.add(new BlacklistEntry("GT-I910.*", 14, ApiLevelMatch.MODE_API_LESS_THAN));
    blacklist.add(new BlacklistEntry("GT-I9082.*", 13, ApiLevelMatch.MODE_API_LESS_THAN));
    blacklist.add(new BlacklistEntry("MediaPad 7 Lite", 14, ApiLevelMatch.MODE_API_LESS_THAN));
  }

  /**
   * Static instance needed for the main service
   */
  public static App getInstance()
  {
    return instance;
  }

  /**
   * The application context, for the parts that outlive the activity.
   */
  public static Context getAppContext()
  {
    return AppClass.getInstance().getApplicationContext();
  }

  // Cached package version information
  private static String versionCode = "";
  private static String versionName = "";

  /**
   * Gets the application version code as a string.
   *
   * @param context Context that is used to access the Android package manager
   */
  public static String getVersionCode(Context context)
  {
    loadVersionInfo(context);
    return versionCode;
  }

  /**
   * Encode object as JSON string
   * @param obj Object which to encode
   * @return JSON string
   */
	private static String encodeAsJson(Object obj) {
		Object json = null;
		try {
			if(obj instanceof Collection) {
				json = new JSONArray((Collection<?>) obj);
			}
			else if (obj.getClass().isArray()) {
				json = new JSONArray();
				int length = Array.getLength(obj);
				for (int i=0; i < length; ++i) {
					Object arrayElement = Array.get(obj, i);
					((JSONArray) json).put(arrayElement);
				}
			}
			else {
				json = new JSONObject();
				Class<?> objectClass = obj.getClass();
				Field[] declaredFields = objectClass.getDeclaredFields();
				for (Field field : declaredFields) {
					field.setAccessible(true);
					String name = field.getName();
					Object value = field.get(obj);
					((JSONObject) json).put(name, value);
				}
			}
		} catch (Exception e) {
			json = e.getMessage();
		}
		return Uri.encode(json.toString());
	}

  /**
   * Process the action if user manually launched the application from the icon
   * or by clicking a link.
   *
   * @param intent Source intent object
   */
  private void handleIntent(Intent intent)
  {
    if (intent == null)
      return;

    Uri data = intent.getData();
    if (data != null)
    {
      AppLog.info(this, "processURLRequest " + data);

      String scheme = data.getScheme() == null ? "" : data.getScheme();
      if (scheme.length() > 0 && scheme.equals(AppClass.getInstance().getAppLabel()))
      {
        Uri.Builder builder = Uri.parse(intent.getDataString()).buildUpon();
        builder.scheme(AppClass.getInstance().getAppName());
        data = builder.build();
        scheme = data.getScheme();
      }

      ActionEvent result = new ActionEvent();
      if (data != null)
      {
        String host = data.getHost();

        if (host != null && host.equals("messaging.example"))
        {
          result.url = intent.getDataString();
        }
        else if (scheme.equals(AppClass.getInstance().getAppName()))
        {
          result.url = data.toString();
          if (result.url.contains(":/api?"))
          {
            // Api should be processes in service not in activity
            AppLog.warn(this, "API should be processes in service not in activity");
            return;
          }
        }
        else if (scheme.equals("geo")) {
        	result.url = AppClass.getInstance().getAppName() + "://geo_url?" + intent.getDataString();
        }
        else if (scheme.equals("json") ) {
        	result.url = intent.getStringExtra("json");
        	result.extra = "";
        }
        else
        {
          String action = intent.getAction();
          if (action != null && action.startsWith("com.facebook"))
          {
            result.url = intent.getDataString();
          }
          else
          {
            String utmSource = data.getQueryParameter("referrer");
            if (utmSource != null && utmSource.contains("utm_source"))
              result.url = intent.getDataString();
          }
        }
      }

      if (result.url != null && result.url.length() > 0)
      {
        FrameLoop.enqueueCommand(result);
      }

      if (intent.hasExtra("GCM_NOTIFICATION_ID"))
      {
        int idx = intent.getIntExtra("GCM_NOTIFICATION_ID", -1);
        if (idx > 0)
        {
          ((android.app.NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(idx);
        }
      }
    }
  }

  /**
   * Contribute to permission/rationale array when a permission is not granted yet.
   *
   * @param permissions Array of permissions to contribute
   * @param name Permission name to add
   * @return True if user need to be asked about request rationale
   */
  private boolean addPermissionIfMissing(List<String> permissions, final String name)
  {
    if (ContextCompat.checkSelfPermission(this, name) != PackageManager.PERMISSION_GRANTED)
    {
      permissions.add(name);
      return ActivityCompat.shouldShowRequestPermissionRationale(this, name);
    }
    return false;
  }

  /**
   * Gets the application version name.
   *
   * @param context Context that is used to access the Android package manager
   */
  public static String getVersionName(Context context)
  {
    loadVersionInfo(context);
    return versionName;
  }

  /**
   * Gets the application build number as a string.
   *
   * @param context Application context object
   * @return Stringized build number
   */
  public static String getBuildNumber(Context context)
  {
    String versionId = "0";
    try
    {
      PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      versionId = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ? Integer.toString(info.versionCode) :
              Long.toString(info.lastUpdateTime);
    }
    catch (PackageManager.NameNotFoundException e) { }
    return versionId;
  }

  /**
   * Retrieves the version name and version code by accessing
   * package manager
   *
   * @param context Context to be used to query package manager
   */
  private static void loadVersionInfo(Context context)
  {
    if (versionCode.length() == 0 || versionName.length() == 0)
    {
      try
      {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        versionCode = Integer.toString(packageInfo.versionCode);
        versionName = packageInfo.versionName;
      }
      catch (PackageManager.NameNotFoundException e)
      {
        // Invalid state, set flag to something
        versionCode = "0";
        versionName = "";
      }
    }
  }

  /**
   * Simple helper method to return application identifier
   * @return Application identifier
   */
	public static String getAppIdentifier() {
		return AppClass.getInstance().getAppName();
	}

  /**
   * Cached OpenGL support state: -1 unknown, 1 supported, 0 not supported
   */
  private static int glSupportState = -1;

  /**
   * Static instance of self, for singleton pattern
   */
  private static App instance;

  static final int permissionRequestCode = 124;
  static final int permissionResultCode  = 125;

  /**
   * Check OpenGL support of the device.
   *
   * @return True if OpenGL is present and software renderer is not requested
   */
  private boolean supportsOpenGl()
  {
    if (glSupportState != -1)
      return glSupportState == 1;

    if (glSupportState == -1)
    {
      boolean invalid = false;
      for (BlacklistEntry entry : blacklist)
      {
        String currentDevice = Build.MODEL;
        int currentApi = Build.VERSION.SDK_INT;
        boolean matchFound = false;

        PatternMatcher pm = new PatternMatcher(entry.model, PatternMatcher.PATTERN_SIMPLE_GLOB);
        if (pm.match(currentDevice))
        {
          switch (entry.mode)
          {
            case MODE_API_EQUAL:
              matchFound = (currentApi == entry.apiLevel);
              break;
            case MODE_API_LESS_THAN:
              matchFound = (currentApi < entry.apiLevel);
              break;
            case MODE_API_GREATER_THAN:
              matchFound = (currentApi > entry.apiLevel);
              break;
          }
        }

        if (!matchFound)
          continue;

        invalid = true;
        AppLog.debug(this, "device is blacklisted for OpenGL - " + Build.MODEL + " API: " + Build.VERSION.SDK_INT);
        break;
      }

      glSupportState = !invalid && !Natives.isSoftwareRenderingForced()
              && ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000 ? 1 : 0;
    }

    if (glSupportState == 1)
    {
      // Try to ensure driver configuration
      try
      {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        egl.eglInitialize(display, version);

        int[] config = {
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_STENCIL_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
        };

        EGLConfig[] configs = new EGLConfig[10];
        int[] count = new int[1];
        egl.eglChooseConfig(display, config, configs, 10, count);
        glSupportState = count[0] > 0 ? 1 : 0;

        egl.eglTerminate(display);
      }
      catch (Exception e)
      {
        glSupportState = 0;
      }
    }
    return glSupportState == 1;
  }

  /**
   * Start main application flow: process the launch intent,
   * set up the root layout and start the application service.
   */
  private void startMainFlow()
  {
    Intent intent = getIntent();
    if (intent != null)
      handleIntent(intent);

    rootLayout = new RelativeLayout(this);
    setContentView(rootLayout);

    Intent serviceIntent = new Intent(this, AppService.class);
    serviceIntent.setAction(Intent.ACTION_MAIN);
    startService(serviceIntent);
  }

  private ArrayList<Runnable> startupTasks = new ArrayList<Runnable>();

  private RelativeLayout rootLayout;

  private BillingManager billing;

  /**
   * Start screen rotation for activity
   */
  private void unlockOrientation()
  {
    if (!AppClass.getInstance().hasOrientationState())
      return;

    if (Natives.allowScreenChange() && !AppClass.getInstance().isOrientationLocked())
    {
      AppLog.info(this, "Unlock screen orientation");
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
  }

  private boolean rendererAttaching = false;

  /**
   * Initialize the renderer and add it to the view
   */
  public final void initRenderView()
  {
    if (renderView != null)
    {
      rendererAttaching = false;
      return;
    }

    if (AppClass.getInstance().isOrientationLocked())
    {
      int rotationVal = getWindowManager().getDefaultDisplay().getRotation();
      if (rotationVal != Surface.ROTATION_0)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    else if (!Natives.allowScreenChange())
    {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    rendererAttaching = true;
    NetworkStateReceiver.updateState(this);

    if (supportsOpenGl())
      renderView = new ArthurGLView(this);
    else
      renderView = new ArthurSurfaceView(this);
    
    rootLayout.addView(renderView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    for (Runnable task : startupTasks)
      task.run();

    rendererAttaching = false;

    this.billing = new BillingManager(this);
  }

  /**
   * Shows render view and sets visibility flag to VISIBLE
   */
  public final void showRenderView()
  {
    if (renderView != null)
      renderView.setVisibility(SurfaceView.VISIBLE);
  }

  /**
   * Hides render view and sets visibility flag to INVISIBLE.
   */
  public final void hideRenderView()
  {
    if (renderView != null)
      renderView.setVisibility(SurfaceView.INVISIBLE);
  }

  SurfaceView renderView;

  /**
   * Helper function to dismiss the progress dialog.
   */
  ProgressDialog progressDialog;
  public final void dismissProgress()
  {
    if (progressDialog != null && progressDialog.isShowing())
      progressDialog.dismiss();

    progressDialog = null;
  }

  /**
   * Dispatches the activity result as a command built from
   * the registered response URI and the result intent.
   *
   * @see android.app.Activity#onActivityResult(int, int, Intent)
   * @see hr.zalritro.arthur.common.Callback
   */
  @Override
	public void onActivityResult(final int requestCode, int resultCode, final Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == PurchaseResultHandler.requestCode)
    {
      PurchaseResultHandler.handleResult(requestCode, resultCode, data);
    }
    else if (Callback.response_map.indexOfKey(requestCode) >= 0)
    {
      String uri = Callback.response_map.get(requestCode);
      if (data == null)
      {
        AppLog.warn(this, "data is NULL for response_uri " + uri);

        ActionEvent result = new ActionEvent();
        result.url = uri;

        FrameLoop.enqueueCommand(result);
        return;
      }

      // Get all extra items from the result intent
      String intentUri = data.toUri(Intent.URI_INTENT_SCHEME);
      Bundle extras = data.getExtras();

      if (extras != null)
      {
        Set<String> keys = extras.keySet();
        for (String key : keys)
        {
          if (intentUri.contains(key))
            continue;

          Object value = extras.get(key);
          if (!value.getClass().isPrimitive())
          {
            intentUri = new StringBuilder(intentUri).insert(intentUri.lastIndexOf("end"), "JS." + key + "=" + encodeAsJson(value) + ";").toString();
          }
        }
      }

      ActionEvent result = new ActionEvent();
      result.url = uri + "/" + intentUri.replaceFirst("intent:", "");

      FrameLoop.enqueueCommand(result);
    }
  }

  /**
   * Handle configuration change and optionally change
   * screen orientation state if required.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    AppLog.info(this, "onConfigurationChanged()");
    super.onConfigurationChanged(newConfig);

    boolean needRedraw = true;

    if (AppClass.getInstance().isOrientationLocked())
    {
      if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      else
        needRedraw = false;
    }
    else if (Natives.allowScreenChange())
    {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
      needRedraw = false;
    }
    else if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT)
    {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    else
    {
      needRedraw = false;
    }

    if (!needRedraw && rendererAttaching)
      initRenderView();
  }

  /**
   * Handle initial creation of the activity.
   * Called when the activity is first created.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    AppLog.info(this, "onCreate()");
    super.onCreate(savedInstanceState);
    ForYouSupport.detectDevice();

    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    instance = this;
    renderView = null;

    // Create the state provider instances
    startupTasks.add(new WeblinkStarter(this));


    // Start updates for orientation change if application supports it
    if (AppClass.getInstance().hasOrientationState())
      startupTasks.add(new RefreshRunnable(this));

    // for volume controls to adjust the corresponding stream type
    setVolumeControlStream(ForYouSupport.getAudioStream());

    // Request dangerous permissions
    List<String> permissions = new ArrayList<String>();
    boolean shouldRequest = addPermissionIfMissing(permissions, android.Manifest.permission.ACCESS_FINE_LOCATION) |
            addPermissionIfMissing(permissions, android.Manifest.permission.ACCESS_COARSE_LOCATION) |

            addPermissionIfMissing(permissions, android.Manifest.permission.GET_ACCOUNTS) |
            addPermissionIfMissing(permissions, android.Manifest.permission.READ_PHONE_STATE);

    if (permissions.size() > 0)
    {
      if (shouldRequest)
      {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.permission_message));
        builder.setPositiveButton(android.R.string.ok, new PermissionRequestClick(this, permissions));
        builder.setCancelable(false);
        builder.show();
      }
      else
      {
        ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), permissionRequestCode);
      }
    }
    else
    {
      startMainFlow();
    }

    WeblinkLoader.getInstance();
  }

  /**
   * This method is called when the activity is about to die.
   */
  @Override
  public void onDestroy()
  {
    AppLog.info(this, "onDestroy()");
    WeblinkLoader.getInstance();

    if (AppClass.getInstance().hasOrientationState())
    {
      AppClass.getInstance().getOrientationState();
    }

    // Destroy rendering and empty all objects
    if (renderView != null)
    {
      renderView = null;
    }

    if (billing != null)
    {
      billing.destroy();
      billing = null;
    }

    dismissProgress();
    instance = null;

    super.onDestroy();
    try
    {
      GCMRegistrar.onDestroy(this);
    }
    catch (Exception ignored)
    {
    }
  }

  /**
   * Handle key events; the back key is not passed on to the default handling.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      return AppClass.getInstance().isOrientationLocked();
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Called by the system when the device is running low on memory.
   */
  @Override
  public void onLowMemory()
  {
    AppLog.debug("App: onLowMemory()");
    super.onLowMemory();
  }

  /**
   * This is called for activities that are set as the singleTask or singleTop
   * launchMode. It will be called if user clicks on URL link.
   */
  @Override
  public void onNewIntent(Intent intent)
  {
    AppLog.info(this, "onNewIntent()");
    super.onNewIntent(intent);
    handleIntent(intent);
  }

  private NetworkStateReceiver networkReceiver;

  /**
   * Dispatched as part of the activity lifecycle when the activity
   * goes into the background.
   */
  @Override
  public void onPause()
  {
    AppLog.info(this, "onPause()");
    Analytics.getInstance().pause(this);

    try
    {
      unregisterReceiver(networkReceiver);
    }
    catch (Exception e) { }
    networkReceiver = null;

    unlockOrientation();
    AppClass.getInstance().markBackground();
    super.onPause();
  }

  /**
   * Method called when new permissions are granted by the user.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    switch (requestCode)
    {
      case permissionRequestCode:
      {
        boolean canExit = true;
        boolean hasOptional = true;

        for (int i = 0; i < grantResults.length; i++)
        {
          if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
          {
            if (permissions[i].equals(android.Manifest.permission.GET_ACCOUNTS) |
                permissions[i].equals(android.Manifest.permission.READ_PHONE_STATE))
              canExit = false;
            else
              hasOptional = canExit = false;
          }
        }

        if (canExit || hasOptional)
        {
          startMainFlow();
        }
        else
        {
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setMessage(getString(R.string.permission_denied_message));
          builder.setPositiveButton(android.R.string.ok, new FinishOnClickListener(this));
          builder.setCancelable(false);
          builder.show();

        }
        break;
      }

      case permissionResultCode:
      {
        for (int i = 0; i < grantResults.length; i++)
        {
          ActionEvent result = new ActionEvent();
          result.url = "permission://" + permissions[i];
          if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
            result.url += "?granted";
          else
            result.url += "?denied";

          FrameLoop.enqueueCommand(result);
        }
        break;
      }

      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  /**
   * The activity comes to the foreground.
   */
  @Override
  public void onResume()
  {
    AppLog.info(this, "onResume()");
    super.onResume();
    
    Analytics.getInstance().resume(this);

    // Rerun startup tasks on activity resume
    if (renderView != null)
    {
      for (Runnable task : startupTasks)
        task.run();
    }

    AppClass.getInstance().markForeground();

    networkReceiver = new NetworkStateReceiver();
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    registerReceiver(networkReceiver, intentFilter);

    dismissProgress();
    showRenderView();

    sendBroadcast(new Intent("com.visteon.gal.ACTION_NAVIGATION_FOCUS").putExtra(
            "focus", true), "com.visteon.gal.permissions.NATIVE_NAVIGATION");

    unlockOrientation();
  }

  private ScreenStateReceiver screenReceiver;

  /**
   * Register the screen receiver for screen off and user present events.
   */
  @Override
  public void onStart()
  {
    AppLog.info(this, "onStart()");
    super.onStart();

    screenReceiver = new ScreenStateReceiver(this);
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
    intentFilter.addAction(Intent.ACTION_USER_PRESENT);
    registerReceiver(screenReceiver, intentFilter);
  }

  /**
   * Release navigation focus and unregister the screen receiver
   * when this activity is no longer visible.
   */
  @Override
  public void onStop()
  {
    AppLog.info(this, "onStop()");

    // Announce that navigation no longer has focus
    sendBroadcast(new Intent("com.visteon.gal.ACTION_NAVIGATION_FOCUS").putExtra(
            "focus", false), "com.visteon.gal.permissions.NATIVE_NAVIGATION");

    try
    {
      unregisterReceiver(screenReceiver);
    }
    catch (Exception e) { }
    screenReceiver = null;

    super.onStop();
  }
}
