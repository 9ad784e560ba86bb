/*
 * Turns accelerometer and magnetometer readings into a compass azimuth in degrees for GpsTracker,
 * where -1 means no heading. onSensorChanged smooths both vectors, builds a rotation matrix,
 * adjusts it for screen rotation and stores the azimuth. getHeadingForSpeed returns that azimuth
 * and posts message 46 or 45 to the tracker's handler, which calls stopSensors or startSensors as
 * the speed changes. The running flag guards against registering or unregistering twice.
 */
package hr.zalritro.arthur.common;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.content.Context;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

final class OrientationSensor implements SensorEventListener {
  final GpsTracker tracker;
  private final Sensor accelerometer;
  private final Sensor magneticSensor;
  private final SensorManager sensorManager;
  /**
   * Scratch arrays reused on every sensor event; the 9-element ones are 3x3 matrices, and
   * orientationAngles holds azimuth, pitch and roll in radians.
   */
  private float[] inclinationMatrix;
  /**
   * Smoothed sensor vectors, which stay null until each sensor's first event after a start; until
   * then no azimuth is computed.
   */
  private float[] magneticValues;
  private float[] accelerometerValues;
  private float[] rotationMatrix;
  private float[] remappedMatrix;
  private float[] orientationAngles;
  /**
   * Latest azimuth in 0..360, or -1 when none is available.
   */
  private double azimuthDegrees;
  /**
   * Counts consecutive getHeadingForSpeed calls above the speed threshold; the first slower call
   * resets it to 0.
   */
  private int stableCount;
  private boolean running;
  private final AppService windowContext;

  public OrientationSensor(GpsTracker tracker, AppService context) {
    this.tracker = tracker;
    this.accelerometerValues = null;
    this.magneticValues = null;
    this.rotationMatrix = new float[9];
    this.remappedMatrix = new float[9];
    this.inclinationMatrix = new float[9];
    this.orientationAngles = new float[3];
    this.azimuthDegrees = -1.0;
    this.stableCount = 0;
    this.running = false;
    this.windowContext = context;
    this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    this.magneticSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
  }

  /**
   * Exponential low-pass filter: each output value moves 40% of the way toward the new reading, so
   * old 10 and new 20 give 14. With no previous output, the input array itself is returned and
   * becomes the filter state.
   */
  private static float[] lowPass(float[] input, float[] output) {
    if (output != null) {
      for (int i = 0; i < input.length; ++i) {
        output[i] += 0.4f * (input[i] - output[i]);
      }
      input = output;
    }
    return input;
  }

  /**
   * Once more than five consecutive calls exceed 2.777778, the azimuth is cleared and a stop
   * message is posted while the sensors run. The first slower call restarts stopped sensors only
   * if the count is still above five, then resets the count. For example, six fast calls followed
   * by one slow call stop and then restart the sensors, while three fast calls change nothing.
   */
  public final double getHeadingForSpeed(float speed) {
    if (speed > 2.777778f) {
      ++this.stableCount;
      if (this.running && this.stableCount > 5) {
        this.azimuthDegrees = -1.0;
        this.tracker.handler.sendEmptyMessage(46);
      }
    } else {
      if (!this.running && this.stableCount > 5) {
        this.azimuthDegrees = -1.0;
        this.tracker.handler.sendEmptyMessage(45);
      }
      this.stableCount = 0;
    }
    return this.azimuthDegrees;
  }

  public final void startSensors() {
    AppLog.debug("Sensor receiver onResume()");
    if (this.running) {
      AppLog.warn("Already running");
      return;
    }

    // Clearing the vectors makes the filter start again from fresh readings instead of stale ones.
    this.accelerometerValues = null;
    this.magneticValues = null;
    // running becomes true only when both sensors register; otherwise the azimuth is set to -1.
    if (this.magneticSensor != null && this.sensorManager.registerListener(this, this.magneticSensor, SensorManager.SENSOR_DELAY_UI)) {
      if (this.accelerometer != null && this.sensorManager.registerListener(this, this.accelerometer, SensorManager.SENSOR_DELAY_UI)) {
        this.running = true;
      } else {
        this.azimuthDegrees = -1.0;
      }
    } else {
      this.azimuthDegrees = -1.0;
    }
  }

  public final void stopSensors() {
    AppLog.debug("Sensor receiver onPause()");
    if (!this.running) {
      AppLog.warn("Already stopped");
      return;
    }

    this.running = false;
    this.accelerometerValues = null;
    this.magneticValues = null;
    this.azimuthDegrees = -1.0;
    if (this.magneticSensor != null) {
      this.sensorManager.unregisterListener(this, this.magneticSensor);
    }
    if (this.accelerometer != null) {
      this.sensorManager.unregisterListener(this, this.accelerometer);
    }
  }

  @Override
  public final void onAccuracyChanged(Sensor sensor, int accuracy) {}

  @Override
  public final void onSensorChanged(SensorEvent event) {
    switch (event.sensor.getType()) {
      case Sensor.TYPE_ACCELEROMETER:
        // The values array is cloned because the platform may reuse the event's array.
        this.accelerometerValues = lowPass(event.values.clone(), this.accelerometerValues);
        break;
      case Sensor.TYPE_MAGNETIC_FIELD:
        this.magneticValues = lowPass(event.values.clone(), this.magneticValues);
        break;
      default:
        break;
    }

    // A heading needs both vectors, so the azimuth stays -1 until each sensor has reported at
    // least once.
    if (this.accelerometerValues != null && this.magneticValues != null) {
      // When getRotationMatrix fails, for example in free fall, the previous azimuth is kept.
      if (SensorManager.getRotationMatrix(this.rotationMatrix, this.inclinationMatrix, this.accelerometerValues, this.magneticValues)) {
        WindowManager windowManager = (WindowManager) this.windowContext.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        // For landscape displays the matrix is remapped so the azimuth follows the screen;
        // portrait and upside-down use it unchanged.
        if (rotation == Surface.ROTATION_90) {
          SensorManager.remapCoordinateSystem(this.rotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, this.remappedMatrix);
          System.arraycopy(this.remappedMatrix, 0, this.rotationMatrix, 0, 9);
        } else if (rotation == Surface.ROTATION_270) {
          SensorManager.remapCoordinateSystem(this.rotationMatrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, this.remappedMatrix);
          System.arraycopy(this.remappedMatrix, 0, this.rotationMatrix, 0, 9);
        }

        SensorManager.getOrientation(this.rotationMatrix, this.orientationAngles);
        // getOrientation gives the azimuth in -pi..pi radians, so a negative angle is shifted into
        // 0..360; for example, -90 becomes 270.
        this.azimuthDegrees = Math.toDegrees(this.orientationAngles[0]);
        if (this.azimuthDegrees < 0.0) {
          this.azimuthDegrees += 360.0;
        }
      }
    } else {
      this.azimuthDegrees = -1.0;
    }
  }
}
