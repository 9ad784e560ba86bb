package hr.zalritro.arthur.common;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.WindowManager;

final class OrientationSensor implements SensorEventListener {
  final GpsTracker tracker;
  private final Sensor accelerometer;
  private final Sensor magneticSensor;
  private final SensorManager sensorManager;
  private float[] inclinationMatrix;
  private float[] magneticValues;
  private float[] accelerometerValues;
  private float[] rotationMatrix;
  private float[] remappedMatrix;
  private float[] orientationAngles;
  private double azimuthDegrees;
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
    this.sensorManager = (SensorManager) context.getSystemService("sensor");
    this.magneticSensor = this.sensorManager.getDefaultSensor(2);
    this.accelerometer = this.sensorManager.getDefaultSensor(1);
  }

  private static float[] lowPass(float[] input, float[] output) {
    if (output != null) {
      for (int i = 0; i < input.length; ++i) {
        output[i] += 0.4f * (input[i] - output[i]);
      }
      input = output;
    }
    return input;
  }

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

    this.accelerometerValues = null;
    this.magneticValues = null;
    if (this.magneticSensor != null && this.sensorManager.registerListener(this, this.magneticSensor, 2)) {
      if (this.accelerometer != null && this.sensorManager.registerListener(this, this.accelerometer, 2)) {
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
      case 1:
        this.accelerometerValues = lowPass(event.values.clone(), this.accelerometerValues);
        break;
      case 2:
        this.magneticValues = lowPass(event.values.clone(), this.magneticValues);
        break;
      default:
        break;
    }

    if (this.accelerometerValues != null && this.magneticValues != null) {
      if (SensorManager.getRotationMatrix(this.rotationMatrix, this.inclinationMatrix, this.accelerometerValues, this.magneticValues)) {
        WindowManager windowManager = (WindowManager) this.windowContext.getSystemService("window");
        int rotation = windowManager.getDefaultDisplay().getRotation();
        if (rotation == 1) {
          SensorManager.remapCoordinateSystem(this.rotationMatrix, 2, 129, this.remappedMatrix);
          System.arraycopy(this.remappedMatrix, 0, this.rotationMatrix, 0, 9);
        } else if (rotation == 3) {
          SensorManager.remapCoordinateSystem(this.rotationMatrix, 130, 1, this.remappedMatrix);
          System.arraycopy(this.remappedMatrix, 0, this.rotationMatrix, 0, 9);
        }

        SensorManager.getOrientation(this.rotationMatrix, this.orientationAngles);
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
