/*
 * Robolectric tests of the capture screen, driven through Host's frames and touches. They check
 * that capture shows the camera preview under the overlay and releases it on back, that play
 * starts ghost-box parts whose visualizer data draw red spectrum and yellow waveform lines, that
 * the volume knob sets the sweep speed and start delay, and that the motion meter, torch button
 * and time stamp draw as expected. The helpers read the overlay's private fields by reflection and
 * count what the shadow canvas recorded, which covers only the last frame because Host.frames
 * clears that history before drawing.
 */
package com.FenraDor.AugmentedRealityGhostHuntingKit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

// At 1920 x 1080: play (5, 875) and stop (5, 975), 100 x 95; the knob's centre starts at
// (1865, 930) on a slider from x = 1530, 385 wide; record (1810, 5 or 80) and the torch under it.
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

  /**
   * Host finds the GhostView as the layout's second child; its private overlay field is read by
   * reflection.
   */
  private static GhostHuntOverlay overlay(SG_ARK activity) {
    return ReflectionHelpers.getField(Host.ghostView(activity), "overlay");
  }

  private static int volumePercent(SG_ARK activity) {
    return ReflectionHelpers.getField(overlay(activity), "volumePercent");
  }

  /** Drags in 10 px moves, as a finger's move events come, from x1 to x2 at y 930. */
  private static void dragKnob(SG_ARK activity, int x1, int x2) {
    Host.send(activity, MotionEvent.ACTION_DOWN, x1, 930);
    // The step sign follows the direction. From 1865 to 1920, moves go to 1865, 1875 … 1915, and
    // the up event lands at 1920; from 1915 to 1500, the last move is at 1505.
    for (int x = x1; x1 < x2 ? x <= x2 : x >= x2; x += x1 < x2 ? 10 : -10) {
      Host.send(activity, MotionEvent.ACTION_MOVE, x, 930);
    }
    Host.send(activity, MotionEvent.ACTION_UP, x2, 930);
  }

  /** Draws frames until the overlay's player is another than the one given, and playing. */
  private static AudioVisualPlayer framesUntilAnotherPlays(SG_ARK activity, AudioVisualPlayer before) {
    AudioVisualPlayer player = before;
    // Gives up after 300 frames; with before null, any player that is playing ends the loop.
    for (int i = 0; i < 300 && (player == before || player == null || !player.isPlaying()); i++) {
      Host.frames(activity, 1);
      player = overlay(activity).player;
    }
    assertNotSame(before, player);
    assertTrue(player.isPlaying());
    return player;
  }

  private static int lines(SG_ARK activity, int color) {
    // Counts only the last frame's lines, since Host.frames resets this history before each frame.
    ShadowLegacyCanvas canvas = Shadow.extract(activity.overlayCanvas);
    int count = 0;
    for (int i = 0; i < canvas.getLinePaintHistoryCount(); i++) {
      if (canvas.getDrawnLine(i).paint.getColor() == color) count++;
    }
    return count;
  }

  /** The x of the green sweep line in the last frame. */
  private static float sweepX(SG_ARK activity) {
    ShadowLegacyCanvas canvas = Shadow.extract(activity.overlayCanvas);
    for (int i = 0; i < canvas.getLinePaintHistoryCount(); i++) {
      // The first green line is taken as the sweep; its startX is the sweep's position.
      if (canvas.getDrawnLine(i).paint.getColor() == Color.GREEN) return canvas.getDrawnLine(i).startX;
    }
    throw new AssertionError("no sweep line");
  }

  /** The colours of the meter's bars, which stand at y = 15. */
  private static List<Integer> barColors(SG_ARK activity) {
    ShadowLegacyCanvas canvas = Shadow.extract(activity.overlayCanvas);
    List<Integer> colors = new ArrayList<>();
    for (int i = 0; i < canvas.getRectPaintHistoryCount(); i++) {
      if (canvas.getDrawnRect(i).top == 15) colors.add(canvas.getDrawnRect(i).paint.getColor());
    }
    return colors;
  }

  @Test
  public void recordSessionShowsTheCameraPreviewUnderTheOverlayUntilBack() {
    SG_ARK activity = Host.start();
    Host.frames(activity, 300);
    Host.touch(activity, 1440, 470);
    Host.frames(activity, 1);
    assertTrue(activity.isCaptureMode);
    assertEquals(View.VISIBLE, activity.cameraView.getVisibility());
    // Index 0 puts the camera view beneath the GhostView in the FrameLayout.
    assertEquals(0, ((ViewGroup) activity.cameraView.getParent()).indexOfChild(activity.cameraView));
    Camera camera = ReflectionHelpers.getField(activity.cameraView, "camera");
    // Host.frames fired surfaceCreated once the view became visible, and that is what opened this
    // camera.
    assertTrue(shadowOf(camera).isPreviewing());

    activity.onBackPressed();
    // This frame lets Host see the view gone and fire surfaceDestroyed, which releases the camera.
    Host.frames(activity, 1);
    assertEquals(View.GONE, activity.cameraView.getVisibility());
    assertTrue(shadowOf(camera).isReleased());
  }

  @Test
  public void playStartsAPartWhoseCapturesDrawTheSpectrumAndWaveform() {
    SG_ARK activity = Host.startCapture();
    // (55, 920) lies inside the play button, which spans 5 to 105 across and 875 to 970 down.
    Host.touch(activity, 55, 920);
    // The part starts once it is prepared and volumePercent + 1 frames have passed (91 % at first).
    AudioVisualPlayer player = framesUntilAnotherPlays(activity, null);

    ShadowVisualizer visualizer = Shadow.extract(ReflectionHelpers.<Visualizer>getField(player, "visualizer"));
    // Replaces the captured data with fixed bytes so the line counts below do not depend on the
    // audio.
    visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
      @Override
      public int getWaveForm(byte[] waveform) {
        Arrays.fill(waveform, (byte) 64);
        return Visualizer.SUCCESS;
      }

      @Override
      public int getFft(byte[] fft) {
        Arrays.fill(fft, (byte) 10);
        return Visualizer.SUCCESS;
      }
    });
    visualizer.triggerDataCapture();
    Host.frames(activity, 1);
    // 1024 capture bytes: a spectrum line per (real, imaginary) pair and a waveform line per byte.
    assertEquals(512, lines(activity, Color.RED));
    assertEquals(1024, lines(activity, Color.YELLOW));

    // With both flags down, the next frame draws neither trace.
    activity.showSpectrum = false;
    activity.showWaveform = false;
    Host.frames(activity, 1);
    assertEquals(0, lines(activity, Color.RED) + lines(activity, Color.YELLOW));
  }

  @Test
  public void aFinishedPartIsFollowedByAnother() {
    SG_ARK activity = Host.startCapture();
    Host.touch(activity, 55, 920);
    AudioVisualPlayer first = framesUntilAnotherPlays(activity, null);
    // The part ends after 1 s; the next one waits the start delay again.
    framesUntilAnotherPlays(activity, first);
  }

  @Test
  public void aPartPlaysAgainAfterItEndsOrIsStopped() {
    SG_ARK activity = Host.start();
    // Builds a part straight from an asset path, outside any screen, so its player can be driven
    // by hand.
    AudioVisualPlayer part = new AudioVisualPlayer(activity, "dds/GhostBox Part 1501 of 9301.mp3");
    // A phone's player throws when it is used in a state that doesn't allow the call.
    shadowOf(part.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
    // Idling the main looper lets the player's prepare finish before start.
    shadowOf(Looper.getMainLooper()).idle();
    part.start();
    // 1100 ms runs past the 1000 ms duration Host's media info gives every part.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    assertTrue(part.isCompleted());
    part.start();
    assertTrue(part.isPlaying());
    part.stop();
    // Under EMULATE an illegal call throws, so reaching playing again after both completion and
    // stop means start never calls the player in a wrong state.
    part.start();
    assertTrue(part.isPlaying());
  }

  @Test
  public void stopStopsAndReleasesThePart() {
    SG_ARK activity = Host.startCapture();
    Host.touch(activity, 55, 920);
    AudioVisualPlayer playing = framesUntilAnotherPlays(activity, null);
    // (55, 1020) lies inside the stop button, 975 to 1070 down.
    Host.touch(activity, 55, 1020);
    // END is the state a MediaPlayer reaches after release.
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing.player).getState());
    // 100 frames is longer than any start delay, yet no new part plays.
    Host.frames(activity, 100);
    assertFalse(overlay(activity).player.isPlaying());
  }

  @Test
  public void theKnobSetsTheVolumeWhichSetsTheSweepSpeedAndStartDelay() {
    SG_ARK activity = Host.startCapture();
    // Dragging past the slider's right end (1530 + 385 = 1915) pins the knob at 100 %.
    dragKnob(activity, 1865, 1920);
    assertEquals(100, volumePercent(activity));
    Host.touch(activity, 55, 920);
    Host.frames(activity, 1);
    float x = sweepX(activity);
    Host.frames(activity, 1);
    // At 100 % the sweep moves 2 px per frame.
    assertEquals(2, sweepX(activity) - x, 0);
    // 100 % waits 101 frames before the part starts.
    Host.frames(activity, 50);
    assertFalse(overlay(activity).player.isPlaying());

    dragKnob(activity, 1915, 1500);
    // The left end gives 10 / 365 of the slider, never 0.
    assertEquals(2, volumePercent(activity));
    Host.frames(activity, 1);
    x = sweepX(activity);
    Host.frames(activity, 1);
    // At 2 % the sweep moves 20 px per frame, in one direction or the other.
    assertEquals(20, Math.abs(sweepX(activity) - x), 0);
    Host.frames(activity, 3);
    // At 2 % the wait is 3 frames, so the part is playing within the 5 frames drawn since the
    // drag.
    assertTrue(overlay(activity).player.isPlaying());
  }

  @Test
  public void theMeterLightsABarPer24OfMagnitude() throws Exception {
    SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
    Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    // The sensor must exist before the activity starts, because onCreate looks up the
    // accelerometer only once.
    shadowOf(sensors).addSensor(accelerometer);
    SG_ARK activity = Host.startCapture();
    // 30, 40, 0 is a magnitude of 50: bars 0 to 2 light.
    shadowOf(sensors).sendSensorEventToListeners(
        SensorEventBuilder.newBuilder(accelerometer, new float[] {30, 40, 0}).setTimestamp(1).build());
    Host.frames(activity, 1);
    int green = Color.rgb(0, 255, 0), dimGreen = Color.rgb(0, 60, 0), dimOrange = Color.rgb(180, 65, 0), dimRed = Color.rgb(100, 0, 0);
    // Fifteen bars: eight green, four orange and three red; unlit bars use the dim shade.
    assertEquals(Arrays.asList(green, green, green, dimGreen, dimGreen, dimGreen, dimGreen, dimGreen,
        dimOrange, dimOrange, dimOrange, dimOrange, dimRed, dimRed, dimRed), barColors(activity));
    // With the meter shown, record sits lower, at y 80.
    Host.assertShows(activity, "record1.png", 1810, 80);
  }

  @Test
  public void withoutASensorThereIsNoMeterAndRecordSitsAtTheTop() throws Exception {
    SG_ARK activity = Host.startCapture();
    // No accelerometer was added, so getDefaultSensor returns null, no listener is registered and
    // no bars are drawn.
    assertTrue(barColors(activity).isEmpty());
    Host.assertShows(activity, "record1.png", 1810, 5);
  }

  @Test
  public void theTorchButtonTurnsTheTorchOnAndOff() throws Exception {
    // Set before start, because CameraPreview reads hasFlash only in its constructor.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    SG_ARK activity = Host.startCapture();
    Camera camera = ReflectionHelpers.getField(activity.cameraView, "camera");
    // (1860, 160) lies in the torch button under record.
    Host.touch(activity, 1860, 160);
    assertTrue(activity.cameraView.torchOn);
    assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
    Host.frames(activity, 1);
    Host.assertShows(activity, "torchon.png", 1810, 110);

    Host.touch(activity, 1860, 160);
    assertFalse(activity.cameraView.torchOn);
    assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
  }

  @Test
  public void withoutAFlashThereIsNoTorch() {
    SG_ARK activity = Host.startCapture();
    Host.touch(activity, 1860, 160);
    assertFalse(activity.cameraView.torchOn);
    // Without a flash nothing is drawn at the torch's place, so the pixel stays fully transparent.
    assertEquals(0, activity.overlayBitmap.getPixel(1860, 120));
  }

  @Test
  public void theOverlayStampsTheTimeAndDate() {
    SG_ARK activity = Host.startCapture();
    String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
    String drawn = Host.texts(activity).toString();
    // Exactly one text is drawn: a hh:mm:ss time, then today's date, placed at (143, 30).
    assertTrue(drawn, drawn.matches("\\[\\d\\d:\\d\\d:\\d\\d " + today + " @143,30\\]"));
  }
}
