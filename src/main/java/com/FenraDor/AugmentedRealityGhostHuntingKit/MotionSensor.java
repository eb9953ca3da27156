/*
 * Keeps accelerometer readings in static fields shared by every instance and reduces them to one
 * magnitude, so other code reads it straight from the class.
 */
package com.FenraDor.AugmentedRealityGhostHuntingKit;

import android.hardware.Sensor;

public class MotionSensor {

  public Sensor sensor;
  public static int accelX = 0;
  public static int accelY = 0;
  public static int accelZ = 0;
  public static double magnitude = 0;

  /**
   * Creating any instance zeroes the shared readings and magnitude.
   */
  public MotionSensor() {
    accelX = 0;
    accelY = 0;
    accelZ = 0;
    magnitude = 0;
  }// ends the MotionSensor()

  /**
   * Euclidean length of the three readings: 3, 4 and 0 give 5.
   */
  public void updateMagnitude() {
    magnitude = Math.sqrt(accelX * accelX +
                          accelY * accelY +
                          accelZ * accelZ);
  }// ends the updateMagnitude()

}// ends the MotionSensor class
