package com.FenraDor.AugmentedRealityGhostHuntingKit;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import newssite.NewsSite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example, not a test: plays the device for SG_ARK on a 1920 x 1080 landscape display.
 * The user has allowed its permissions, and the news site's stand-in serves stubs/news.txt. It
 * draws 10 s of frames, then plays the user's touches, and writes the screen to a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

  @Test
  public void start() throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
        Manifest.permission.WAKE_LOCK, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET,
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    NewsSite newsSite = new NewsSite(Paths.get("stubs/news.txt"), 0);
    Host.proxyTo(newsSite.port());
    SG_ARK activity = Host.start();
    Host.frames(activity, 600);
    // -Dtouches="x,y;x,y": the user's touches in screen pixels, each followed by 4 s of frames.
    for (String touch : System.getProperty("touches", "").split(";")) {
      if (touch.isEmpty()) continue;
      String[] xy = touch.split(",");
      Host.touch(activity, Float.parseFloat(xy[0].trim()), Float.parseFloat(xy[1].trim()));
      Host.frames(activity, 240);
    }
    newsSite.stop();
    File png = new File("target/screen.png").getAbsoluteFile();
    try (FileOutputStream out = new FileOutputStream(png)) {
      Host.SCREEN.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("The screen: " + png);
  }
}
