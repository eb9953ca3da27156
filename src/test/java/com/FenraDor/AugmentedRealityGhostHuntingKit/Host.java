package com.FenraDor.AugmentedRealityGhostHuntingKit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** Plays the device for tests and the start example: starts SG_ARK, draws its frames, touches it. */
final class Host {
  static final Bitmap SCREEN = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
  private static final Canvas SCREEN_CANVAS = new Canvas(SCREEN);
  private static boolean surfaceCreated;
  static ActivityController<SG_ARK> controller;

  private Host() {}

  /** A phone's networks carry type names, which Robolectric's lack; its decoder knows the ghost-box parts last 1 s. */
  static SG_ARK start() {
    ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.State.CONNECTED);
    shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", NetworkInfo.State.DISCONNECTED));
    shadowOf(connectivity).setActiveNetworkInfo(wifi);
    surfaceCreated = false;
    controller = Robolectric.buildActivity(SG_ARK.class).setup();
    return controller.get();
  }

  /** Starts SG_ARK straight in capture mode and draws its first frame. */
  static SG_ARK startCapture() {
    SG_ARK activity = start();
    activity.setMode(2, true);
    frames(activity, 1);
    return activity;
  }

  private static NetworkInfo network(int type, String name, NetworkInfo.State state) {
    NetworkInfo.DetailedState detail = state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
    NetworkInfo info = ShadowNetworkInfo.newInstance(detail, type, 0, true, state);
    ReflectionHelpers.setField(info, "mTypeName", name);
    return info;
  }

  static View ghostView(SG_ARK activity) {
    return ((ViewGroup) activity.cameraView.getParent()).getChildAt(1);
  }

  /**
   * Draws frames 16 ms apart on a black screen (no camera image shows through the overlay); the
   * camera's surface exists while its view is shown.
   */
  static void frames(SG_ARK activity, int count) {
    for (int i = 0; i < count; i++) {
      boolean shown = activity.cameraView.getVisibility() == View.VISIBLE;
      if (shown != surfaceCreated) {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(activity.cameraView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
          if (shown) callback.surfaceCreated(holder);
          else callback.surfaceDestroyed(holder);
        }
        surfaceCreated = shown;
      }
      Object canvas = Shadow.extract(activity.overlayCanvas);
      if (canvas instanceof ShadowLegacyCanvas) {
        ((ShadowLegacyCanvas) canvas).resetCanvasHistory();
      }
      SCREEN.eraseColor(Color.BLACK);
      ghostView(activity).draw(SCREEN_CANVAS);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }
  }

  /** The texts the last frame drew, with their places. */
  static List<String> texts(SG_ARK activity) {
    ShadowLegacyCanvas canvas = Shadow.extract(activity.overlayCanvas);
    List<String> texts = new ArrayList<>();
    for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
      ShadowCanvas.TextHistoryEvent event = canvas.getDrawnTextEvent(i);
      texts.add(event.text + " @" + (int) event.x + "," + (int) event.y);
    }
    return texts;
  }

  /** Draws frames, a few ms of real time apart, until one draws the text; returns that frame's texts. */
  static List<String> framesUntil(SG_ARK activity, String text) throws InterruptedException {
    for (int i = 0; i < 1000; i++) {
      frames(activity, 1);
      List<String> texts = texts(activity);
      if (texts.toString().contains(text)) return texts;
      Thread.sleep(5);
    }
    throw new AssertionError("never drawn: " + text + " in " + texts(activity));
  }

  /**
   * Points the JVM's HTTP at a proxy on this machine, as the news site's stand-in is reached. Like
   * a phone, it refuses the network on the main thread, which draws the frames.
   */
  static void proxyTo(int port) {
    ProxySelector.setDefault(new ProxySelector() {
      @Override
      public List<Proxy> select(URI uri) {
        if (Looper.getMainLooper().isCurrentThread()) throw new IllegalStateException("network on the main thread: " + uri);
        return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
      }

      @Override
      public void connectFailed(URI uri, SocketAddress address, IOException e) {}
    });
  }

  static void touch(SG_ARK activity, float x, float y) {
    send(activity, MotionEvent.ACTION_DOWN, x, y);
    send(activity, MotionEvent.ACTION_UP, x, y);
  }

  static void send(SG_ARK activity, int action, float x, float y) {
    long now = SystemClock.uptimeMillis();
    ghostView(activity).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
  }

  /** The overlay shows the asset with its top-left corner at x, y (checked near its top middle). */
  static void assertShows(SG_ARK activity, String asset, int x, int y) throws IOException {
    Bitmap image = BitmapFactory.decodeStream(activity.getAssets().open(asset));
    int u = image.getWidth() / 2;
    assertEquals(asset, image.getPixel(u, 10), activity.overlayBitmap.getPixel(x + u, y + 10));
  }
}
