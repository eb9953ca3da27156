package com.FenraDor.AugmentedRealityGhostHuntingKit;

import android.media.audiofx.Visualizer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * Stands in for the two Visualizer natives that Robolectric leaves unshadowed (they give null and
 * 0 there): the capture size range and the maximum capture rate, with a device's usual values.
 * Registered in robolectric.properties, so the tests and StartApp both load it.
 */
@Implements(Visualizer.class)
public class ShadowVisualizerNatives extends ShadowVisualizer {

  @Implementation
  protected static int[] getCaptureSizeRange() {
    return new int[] {128, 1024};
  }

  @Implementation
  protected static int getMaxCaptureRate() {
    return 20000;
  }
}
