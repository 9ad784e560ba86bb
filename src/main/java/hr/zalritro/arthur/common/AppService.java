package hr.zalritro.arthur.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's background service: it holds the engine's Java side (Callback, FrameLoop), unpacks the
 * app's assets into the data path and initialises the engine.
 */
public class AppService extends Service {
  /**
   * Preferences key of the version code whose assets were unpacked, beside FrameLoop's
   * "initialized" key.
   */
  private static final String UNPACKED_KEY = "hr.zalritro.dp.common.app_unpacked";

  /**
   * Where the assets are unpacked; UnpackTask chooses it. Always ends with "/".
   */
  String dataPath;
  boolean mailChecked = false;

  /**
   * Finishes a notification of the app's: its small icon.
   */
  static void decorateNotification(Context context, NotificationCompat.Builder builder) {
    builder.setSmallIcon(context.getApplicationInfo().icon);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    Callback.create(this);
    FrameLoop.create(this);
  }

  @SuppressWarnings("unchecked")
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    new UnpackTask(this, intent).execute();
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  private SharedPreferences preferences() {
    return getSharedPreferences(App.class.getName(), Context.MODE_PRIVATE);
  }

  final boolean needsUnpack() {
    return !App.getVersionCode(this).equals(preferences().getString(UNPACKED_KEY, null));
  }

  final void handleUnpackWorkingSet() {
    try {
      unpack(getAssets(), "", new File(dataPath));
    } catch (IOException e) {
      AppLog.exception(this, "Unpacking the assets failed", e);
    }
  }

  /**
   * Copies the asset file or folder at path to target, keeping the paths below it.
   */
  private static void unpack(AssetManager assets, String path, File target) throws IOException {
    InputStream in;
    try {
      in = assets.open(path);
    } catch (FileNotFoundException e) {
      // a folder
      for (String name : assets.list(path))
        unpack(assets, path.length() == 0 ? name : path + "/" + name, new File(target, name));
      return;
    }
    target.getParentFile().mkdirs();
    OutputStream out = new FileOutputStream(target);
    try {
      byte[] buffer = new byte[8192];
      int read;
      while ((read = in.read(buffer)) > 0)
        out.write(buffer, 0, read);
    } finally {
      out.close();
      in.close();
    }
  }

  final void handleMarkUnpacked() {
    preferences().edit().putString(UNPACKED_KEY, App.getVersionCode(this)).commit();
  }

  final void handleCheckMail() {
    mailChecked = true;
    GCMIntentService.initialize(this);
  }

  /**
   * Initialises the engine once, queues an API link that the intent carries and, on App's own
   * start, has the running activity attach its render view.
   */
  final void processIntent(Intent intent) {
    String data = intent == null ? null : intent.getDataString();
    if (!Natives.initialized())
      Natives.init(dataPath, getFilesDir().getAbsolutePath(), data == null ? "" : data);

    if (data != null && data.contains(":/api?")) {
      ActionEvent command = new ActionEvent();
      command.url = data;
      FrameLoop.enqueueCommand(command);
      // Without a screen no frame sends it: a single background tick does.
      if (FrameLoop.getInstance().noScreens())
        FrameLoop.getInstance().handler.sendEmptyMessage(2);
    }

    final App app = App.getInstance();
    if (app != null && intent != null && Intent.ACTION_MAIN.equals(intent.getAction())) {
      app.runOnUiThread(new Runnable() {
        public void run() {
          app.initRenderView();
        }
      });
    }
  }

  /**
   * Shuts the app down: the engine, the plugin services and this service.
   */
  final void terminate() {
    Callback.destroy();
    Natives.exit();
    PluginServiceController.stop(this);
    ForYouSupport.exit();
    stopForeground(true);
    stopSelf();
  }
}
