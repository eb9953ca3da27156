package com.FenraDor.AugmentedRealityGhostHuntingKit;

import static org.junit.Assert.*;

import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

  @Test
  public void startsInTheMenuAndItsButtonsSlideIntoPlace() throws Exception {
    SG_ARK activity = Host.start();
    assertTrue(activity.isIdleMode);
    assertEquals(1920, activity.overlayBitmap.getWidth());
    assertEquals(1080, activity.overlayBitmap.getHeight());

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
}
