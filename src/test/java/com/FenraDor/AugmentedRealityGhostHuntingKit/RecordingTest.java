package com.FenraDor.AugmentedRealityGhostHuntingKit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import java.io.File;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

// The record button stands at (1810, 5), 100 x 100, on a device without a motion sensor.
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

  @Before
  public void mountStorage() {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
  }

  /** Touches record and waits for the screen-capture request that the recorder's thread makes. */
  private static ShadowActivity.IntentForResult pressRecord(SG_ARK activity) throws InterruptedException {
    Host.touch(activity, 1860, 55);
    for (int i = 0; i < 500; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
      if (request != null) return request;
      Thread.sleep(10);
    }
    throw new AssertionError("no screen-capture request");
  }

  private static ShadowMediaRecorder recorder(SG_ARK activity) {
    Object screenRecorder = ReflectionHelpers.getField(activity, "screenRecorder");
    return shadowOf(ReflectionHelpers.<MediaRecorder>getField(screenRecorder, "recorder"));
  }

  @Test
  public void anAllowedCaptureRecordsAnMp4UntilRecordIsPressedAgain() throws Exception {
    SG_ARK activity = Host.startCapture();
    ShadowActivity.IntentForResult request = pressRecord(activity);
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
    Host.frames(activity, 1);
    Host.assertShows(activity, "record2.png", 1810, 5);
    ShadowMediaRecorder recorder = recorder(activity);
    assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
    String path = recorder.getOutputPath();
    assertTrue(path, path.matches(Pattern.quote(StorageManager.videosDir + "/SG_ARK_") + "\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.mp4"));
    assertTrue(new File(StorageManager.videosDir).isDirectory());

    Host.touch(activity, 1860, 55);
    Host.frames(activity, 1);
    Host.assertShows(activity, "record1.png", 1810, 5);
    assertNotEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
    assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));

    Host.controller.pause().stop().destroy();
    assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
  }

  @Test
  public void aRefusedCaptureLeavesNothingRecording() throws Exception {
    SG_ARK activity = Host.startCapture();
    ShadowActivity.IntentForResult request = pressRecord(activity);
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
    Host.frames(activity, 1);
    Host.assertShows(activity, "record1.png", 1810, 5);
    assertNotEquals(ShadowMediaRecorder.STATE_RECORDING, recorder(activity).getState());
  }
}
