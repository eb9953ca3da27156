/*
 * Tests the record button's screen-capture flow. pressRecord touches the button and polls the main
 * looper until the capture request made from the recorder's thread appears. allowCapture answers
 * that request with a projection token, and ShadowCaptureProjection stands in for the system's
 * capture by noting each surface a virtual display mirrors onto. recorder reads the activity's
 * MediaRecorder through reflection so its Robolectric state and output path can be checked.
 */
package com.FenraDor.AugmentedRealityGhostHuntingKit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.display.DisplayManagerGlobal;
import android.hardware.display.IVirtualDisplayCallback;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;
import android.view.Display;
import android.view.Surface;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

// The record button stands at (1810, 5), 100 x 100, on a device without a motion sensor.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingTest.ShadowCaptureProjection.class)
public class RecordingTest {

  @Before
  public void mountStorage() {
    // Each test starts with external storage mounted, which is the state in which the tests expect
    // the video file and its directory to be created.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
  }

  /** Touches record and waits for the screen-capture request that the recorder's thread makes. */
  private static ShadowActivity.IntentForResult pressRecord(SG_ARK activity) throws InterruptedException {
    // The centre of the 100 x 100 record button at (1810, 5).
    Host.touch(activity, 1860, 55);
    // Up to 500 polls, about 5 s of sleeps; idling the main looper each time runs anything the
    // recorder's thread has posted to it.
    for (int i = 0; i < 500; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
      if (request != null) return request;
      Thread.sleep(10);
    }
    throw new AssertionError("no screen-capture request");
  }

  private static ShadowMediaRecorder recorder(SG_ARK activity) {
    // Goes through the private fields screenRecorder and its recorder, so renaming either field
    // breaks these tests.
    Object screenRecorder = ReflectionHelpers.getField(activity, "screenRecorder");
    return shadowOf(ReflectionHelpers.<MediaRecorder>getField(screenRecorder, "recorder"));
  }

  @Test
  public void anAllowedCaptureRecordsAnMp4UntilRecordIsPressedAgain() throws Exception {
    SG_ARK activity = Host.startCapture();
    allowCapture(activity);
    Host.frames(activity, 1);
    Host.assertShows(activity, "record2.png", 1810, 5);
    ShadowMediaRecorder recorder = recorder(activity);
    assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
    String path = recorder.getOutputPath();
    // The file must sit in StorageManager.videosDir and be named SG_ARK_, then a four-digit year
    // and five two-digit date and time fields, then .mp4.
    assertTrue(path, path.matches(Pattern.quote(StorageManager.videosDir + "/SG_ARK_") + "\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.mp4"));
    assertTrue(new File(StorageManager.videosDir).isDirectory());

    Host.touch(activity, 1860, 55);
    Host.frames(activity, 1);
    Host.assertShows(activity, "record1.png", 1810, 5);
    assertNotEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
    // Stopping hands the finished file's path to the media scanner.
    assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));

    // The recorder is released only when the activity is destroyed, not when the recording stops.
    Host.controller.pause().stop().destroy();
    assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
  }

  /** The phone's capture service: its projections mirror the screen onto the surfaces listed here. */
  @Implements(MediaProjection.class)
  public static class ShadowCaptureProjection {
    /**
     * Static and appended in order, so index 1 is the surface used by the second display created.
     */
    static final List<Surface> mirroredOnto = new ArrayList<>();

    @Implementation
    protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
        Surface surface, VirtualDisplay.Callback callback, Handler handler) {
      mirroredOnto.add(surface);
      // Returns a VirtualDisplay built around the given surface, with the display manager, display
      // and callback left null.
      return ReflectionHelpers.callConstructor(VirtualDisplay.class, ClassParameter.from(DisplayManagerGlobal.class, null),
          ClassParameter.from(Display.class, null), ClassParameter.from(IVirtualDisplayCallback.class, null),
          ClassParameter.from(Surface.class, surface));
    }
  }

  /** Allows the capture that record asked for, handing back a projection token as the phone does. */
  private static void allowCapture(SG_ARK activity) throws InterruptedException {
    // The token carries a proxy IMediaProjection whose asBinder returns the token itself and whose
    // other methods return null.
    Binder token = new Binder();
    token.attachInterface((IInterface) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
        new Class<?>[] {IMediaProjection.class}, (proxy, method, args) -> method.getName().equals("asBinder") ? token : null),
        IMediaProjection.class.getName());
    Bundle extras = new Bundle();
    // The extra under which the capture result hands back its projection token.
    extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
    // Presses record and then returns RESULT_OK with the token to the request that pressing it
    // started.
    shadowOf(activity).receiveResult(pressRecord(activity).intent, Activity.RESULT_OK, new Intent().putExtras(extras));
  }

  @Test
  public void aSecondRecordingMirrorsTheScreenOntoItsOwnRecorder() throws Exception {
    // The shared static list is emptied so that the count below covers only this test's displays.
    ShadowCaptureProjection.mirroredOnto.clear();
    SG_ARK activity = Host.startCapture();
    allowCapture(activity);
    Host.frames(activity, 1);
    // Stops the first recording before a second one is allowed.
    Host.touch(activity, 1860, 55);
    Host.frames(activity, 1);

    allowCapture(activity);
    Object screenRecorder = ReflectionHelpers.getField(activity, "screenRecorder");
    Surface second = ReflectionHelpers.<MediaRecorder>getField(screenRecorder, "recorder").getSurface();
    assertEquals(2, ShadowCaptureProjection.mirroredOnto.size());
    assertNotNull(second);
    // The second display must mirror onto the new recorder's surface, not the surface of the first
    // recorder.
    assertSame(second, ShadowCaptureProjection.mirroredOnto.get(1));
    assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder(activity).getState());
  }

  @Test
  public void aRefusedCaptureLeavesNothingRecording() throws Exception {
    SG_ARK activity = Host.startCapture();
    ShadowActivity.IntentForResult request = pressRecord(activity);
    // A refusal comes back as RESULT_CANCELED with no data.
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
    Host.frames(activity, 1);
    // The button falls back to its idle image.
    Host.assertShows(activity, "record1.png", 1810, 5);
    assertNotEquals(ShadowMediaRecorder.STATE_RECORDING, recorder(activity).getState());
  }
}
