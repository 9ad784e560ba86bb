/*
 * Writes log lines under one fixed tag, each method fixing the priority and optionally naming a
 * source and a throwable. Every public method funnels into log, which builds the text and hands it
 * to Log.println, so format changes belong there.
 */
package hr.zalritro.arthur.common;

import android.util.Log;

/**
 * The app's logger. A source object, where given, names the class that logs.
 */
public final class AppLog {
  private static final String TAG = "arthur";

  public static void debug(String message) {
    log(Log.DEBUG, null, message, null);
  }

  public static void debug(Object source, String message) {
    log(Log.DEBUG, source, message, null);
  }

  public static void info(String message) {
    log(Log.INFO, null, message, null);
  }

  public static void info(Object source, String message) {
    log(Log.INFO, source, message, null);
  }

  public static void info(Object source, String message, Throwable e) {
    log(Log.INFO, source, message, e);
  }

  public static void warn(String message) {
    log(Log.WARN, null, message, null);
  }

  public static void warn(Object source, String message) {
    log(Log.WARN, source, message, null);
  }

  public static void error(String message) {
    log(Log.ERROR, null, message, null);
  }

  public static void error(Object source, String message) {
    log(Log.ERROR, source, message, null);
  }

  public static void exception(Object source, String message, Throwable e) {
    log(Log.ERROR, source, message, e);
  }

  private static void log(int priority, Object source, String message, Throwable e) {
    // The source contributes only its runtime simple class name, e.g. an AppService source and
    // message "x" give "AppService: x"; a null source leaves the message bare.
    String text = (source == null ? "" : source.getClass().getSimpleName() + ": ") + message;
    // A throwable's full stack trace follows on new lines, so one call writes both message and
    // trace.
    if (e != null)
      text += '\n' + Log.getStackTraceString(e);
    // println takes the priority directly, which is why each wrapper passes a Log constant instead
    // of calling Log.d or Log.e.
    Log.println(priority, TAG, text);
  }
}
