/*
 * Device-specific hooks that switch on only when detectDevice finds one exact Build.MODEL string;
 * until then, or on any other device, each method does nothing or returns its default. When
 * enabled, intents get an extra boolean flag, audio uses the alarm stream, sound start, sound stop
 * and exit are announced as broadcasts, and getTimeout returns 500 instead of 0.
 */
package hr.zalritro.arthur.common;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

public final class ForYouSupport {
  private static boolean enabled = false;

  public static void detectDevice() {
    if (Build.MODEL.equals("Full AOSP on Mstar Cedric3")) {
      enabled = true;
    }
  }

  public static void addForYouExtra(Intent intent) {
    if (enabled) {
      intent.putExtra("foryouAppFlag", true);
    }
  }

  private static void sendBroadcastAction(String action) {
    App.getInstance().sendBroadcast(new Intent(action));
  }

  public static int getAudioStream() {
    return enabled ? AudioManager.STREAM_ALARM : AudioManager.STREAM_MUSIC;
  }

  public static void startSound() {
    if (enabled) {
      sendBroadcastAction("com.mobilenavigation.sound.start");
    }
  }

  public static void stopSound() {
    if (enabled) {
      sendBroadcastAction("com.mobilenavigation.sound.stop");
    }
  }

  public static void exit() {
    if (enabled) {
      sendBroadcastAction("com.mobilenavigation.exit");
    }
  }

  public static int getTimeout() {
    return enabled ? 500 : 0;
  }
}
