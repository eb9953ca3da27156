package com.FenraDor.AugmentedRealityGhostHuntingKit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import newssite.NewsSite;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

  // MenuScreen's request code for each permission is its index here.
  private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
      Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.INTERNET,
      Manifest.permission.WAKE_LOCK, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CAMERA};

  /**
   * Gives each test its own empty news file, which is deleted after the test.
   */
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void startsInTheMenuAndItsButtonsSlideIntoPlace() throws Exception {
    SG_ARK activity = Host.start();
    assertTrue(activity.isMenuMode);
    assertEquals(1920, activity.overlayBitmap.getWidth());
    assertEquals(1080, activity.overlayBitmap.getHeight());

    // 300 frames let the slide finish; erasing and drawing one more frame means only that frame's
    // drawing is checked.
    Host.frames(activity, 300);
    activity.overlayBitmap.eraseColor(0);
    Host.frames(activity, 1);
    Host.assertShows(activity, "title.png", 460, 50);
    Host.assertShows(activity, "recordsession.png", 1240, 400);
    Host.assertShows(activity, "filemanager.png", 1240, 600);
  }

  @Test
  public void setModeSwitchesTheScreenGhostViewDraws() throws Exception {
    SG_ARK activity = Host.start();
    // Mode 2 shows the camera view and the record button at the top right; modes 1 and 0 below
    // hide the camera again.
    activity.setMode(2, true);
    Host.frames(activity, 1);
    assertEquals(View.VISIBLE, activity.cameraView.getVisibility());
    Host.assertShows(activity, "record1.png", 1810, 5);

    activity.setMode(1, false);
    activity.overlayBitmap.eraseColor(0);
    Host.frames(activity, 1);
    assertEquals(View.GONE, activity.cameraView.getVisibility());
    Host.assertShows(activity, "filemanager.png", 760, 10);
    Host.assertShows(activity, "first1.png", 410, 988);

    activity.setMode(0, false);
    Host.frames(activity, 40);
    activity.overlayBitmap.eraseColor(0);
    Host.frames(activity, 1);
    Host.assertShows(activity, "title.png", 460, 50);
  }

  /**
   * Answers one request as the system would, naming its permission by index: request code 2
   * answers RECORD_AUDIO.
   */
  private static void answer(SG_ARK activity, int requestCode, int result) {
    activity.onRequestPermissionsResult(requestCode, new String[] {PERMISSIONS[requestCode]}, new int[] {result});
  }

  /**
   * The shadow keeps the latest request made, so this checks both its code and that it asked for
   * exactly that one permission.
   */
  private static void assertAskedLast(SG_ARK activity, int requestCode) {
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    assertEquals(requestCode, request.requestCode);
    assertArrayEquals(new String[] {PERMISSIONS[requestCode]}, request.requestedPermissions);
  }

  @Test
  public void eachGrantedPermissionLetsTheNextBeAsked() {
    SG_ARK activity = Host.start();
    Host.frames(activity, 1);
    // The first frame asks the four that wait on nothing: audio, wake lock, network state, internet.
    assertAskedLast(activity, 3);
    // Grants the first four, in the order audio, wake lock, network state, internet.
    for (int requestCode : new int[] {2, 4, 5, 3}) {
      answer(activity, requestCode, PackageManager.PERMISSION_GRANTED);
    }
    // Each remaining permission shows up only on the frame after the one before it is granted:
    // write storage, then camera, then read storage.
    for (int requestCode : new int[] {1, 6, 0}) {
      Host.frames(activity, 1);
      assertAskedLast(activity, requestCode);
      answer(activity, requestCode, PackageManager.PERMISSION_GRANTED);
    }
    Host.frames(activity, 1);
    assertTrue(activity.recordAudioPermission && activity.recordAudioGranted && activity.wakeLockPermission
        && activity.wakeLockGranted && activity.networkStatePermission && activity.networkStateGranted
        && activity.internetPermission && activity.internetGranted && activity.writeStoragePermission
        && activity.writeStorageGranted && activity.cameraPermission && activity.cameraGranted
        && activity.readStoragePermission && activity.readStorageGranted);
  }

  @Test
  public void aDeniedPermissionStopsTheChain() {
    SG_ARK activity = Host.start();
    Host.frames(activity, 1);
    answer(activity, 2, PackageManager.PERMISSION_DENIED);
    // Five frames give the chain every chance to move on past the denied audio request.
    Host.frames(activity, 5);
    assertFalse(activity.recordAudioGranted || activity.recordAudioPermission);
    // Write storage waits on audio, so nothing was asked after internet.
    assertAskedLast(activity, 3);
  }

  @Test
  public void theNewsPanelListsTheSitesRecordsUpToAShortOne() throws Exception {
    Path news = folder.newFile().toPath();
    // Records are split by $$$ and fields by **; the third record has only two fields, and the
    // panel must stop there.
    Files.write(news, ("4:12**Full moon**a.mp3**/news/a.mp3$$$2:47**Old mill**b.mp3**/news/b.mp3"
        + "$$$0:30**Short$$$1:00**After the short one**c.mp3**/news/c.mp3").getBytes("UTF-8"));
    NewsSite site = new NewsSite(news, 0);
    try {
      Host.proxyTo(site.port());
      SG_ARK activity = Host.start();
      // Each text comes back as "content @x,y"; a record's title row sits at y 399 and its path 35
      // px lower, with the next record 95 px further down at 494.
      List<String> texts = Host.framesUntil(activity, "Full moon a.mp3");
      assertTrue(texts.toString(), texts.containsAll(Arrays.asList(
          "Full moon a.mp3 @68,399", "/news/a.mp3 @68,434", "Old mill b.mp3 @68,494", "/news/b.mp3 @68,529")));
      assertFalse(texts.toString().contains("After the short one"));
    } finally {
      site.stop();
    }
  }

  @Test
  public void checkingShowsUntilTheSiteFailsToAnswer() throws Exception {
    SG_ARK activity;
    // With a backlog of 1 the socket takes the connection but never reads or answers, so the app's
    // check stays pending.
    try (ServerSocket silentSite = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      Host.proxyTo(silentSite.getLocalPort());
      activity = Host.start();
      Host.framesUntil(activity, "Checking for Internet Connection @68,399");
      // Twenty more frames show that the message stays up while no answer comes.
      Host.frames(activity, 20);
      assertTrue(Host.texts(activity).toString().contains("Checking for Internet Connection"));
    }
    // Leaving the try closes the socket, which ends the pending request and makes the app report
    // that there is no connection.
    Host.framesUntil(activity, "Internet Connection Not available @68,399");
  }

  @Test
  public void followMeButtonsOpenTheirPages() {
    SG_ARK activity = Host.start();
    Host.frames(activity, 450);
    String[] pages = {"http://www.facebook.com/PhantomFinder", "http://www.twitter.com/PhantomFinder",
        "http://www.youtube.com/PhantomFinder", "http://www.phantomfinder.example"};
    // The four 160 px buttons stand 210 px apart from x = 1010, centred at y = 911.
    for (int i = 0; i < pages.length; i++) {
      // Touches each button's centre: 1010 + 80 = 1090, then 1300, 1510 and 1720.
      Host.touch(activity, 1090 + 210 * i, 911);
      // Taking the next started activity removes it, so each pass sees only the intent from its
      // own touch.
      Intent intent = shadowOf(activity).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, intent.getAction());
      assertEquals(pages[i], intent.getDataString());
    }
  }
}
