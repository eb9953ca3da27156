/*
 * Robolectric tests of the video gallery. They write small files into StorageManager.videosDir,
 * then check the listing, the paging buttons, a video's detail with play, share and delete, and
 * how back leaves one screen at a time. Every test starts the activity before writing files,
 * because videosDir is set only when SG_ARK builds its StorageManager.
 */
package com.FenraDor.AugmentedRealityGhostHuntingKit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

// At 1920 x 1080: thumbnails 583 x 324 from (35, 170), 633 px and 374 px apart, names 25 px
// under them; first, previous, next and last are 80 px buttons at x = 410, 510, 1330, 1430,
// y = 988; the detail's play, share and delete stand at x = 1290, y = 345, 520 and 695.
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

  /** Writes videos v0 (oldest) to v(count-1), a minute apart, each with a frame the decoder can read. */
  private static File[] writeVideos(int count) throws Exception {
    // Null until Host.start has built a StorageManager.
    File folder = new File(StorageManager.videosDir);
    folder.mkdirs();
    File[] videos = new File[count];
    for (int i = 0; i < count; i++) {
      // Base time plus i minutes, so v7 is newest among eight; the file times set the listing
      // order.
      videos[i] = writeFile(folder, "v" + i + ".mp4", 1_700_000_000_000L + i * 60_000);
      // Registers a decodable frame at time 1 for this path; a file without one counts as
      // unreadable.
      ShadowMediaMetadataRetriever.addFrame(videos[i].getPath(), 1, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
    }
    return videos;
  }

  private static File writeFile(File folder, String name, long modified) throws Exception {
    File file = new File(folder, name);
    try (FileOutputStream out = new FileOutputStream(file)) {
      // Three bytes keep the file non-empty, which sets it apart from a zero-length file.
      out.write(new byte[] {1, 2, 3});
    }
    file.setLastModified(modified);
    return file;
  }

  /** Touches delete and answers "Are you sure?" with the button given. */
  private static void answerDelete(SG_ARK activity, int button) {
    // (1440, 700) lies in the detail's delete button.
    Host.touch(activity, 1440, 700);
    Host.frames(activity, 1);
    AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Are you sure?", shadowOf(sure).getMessage().toString());
    // Clicks the dialog's button directly, the way the user's choice would.
    sure.getButton(button).performClick();
    Host.frames(activity, 1);
  }

  @Test
  public void fileManagerListsTheVideosNewestFirstAndDeletesUnreadableOnes() throws Exception {
    SG_ARK activity = Host.start();
    writeVideos(8);
    File folder = new File(StorageManager.videosDir);
    // Newest of all, but it has no registered frame, so it can't be decoded.
    File unreadable = writeFile(folder, "broken.mp4", 1_800_000_000_000L);
    File empty = new File(folder, "empty.mp4");
    empty.createNewFile();
    Host.frames(activity, 300);
    // (1440, 660) is the menu entry that opens the gallery.
    Host.touch(activity, 1440, 660);
    assertTrue(activity.isGalleryMode);
    Host.frames(activity, 1);
    Dialog loading = ShadowDialog.getLatestDialog();
    assertEquals("Loading Videos", shadowOf(loading).getTitle().toString());

    // The list loads over real time, so framesUntil sleeps between frames; the count of 8 leaves
    // out both the broken and the empty file.
    List<String> texts = Host.framesUntil(activity, "Videos 1 to 6 of 8");
    assertFalse(loading.isShowing());
    // Columns start at 35, 668 and 1301 (633 px apart); names sit at 170 + 324 + 25 = 519, and the
    // second row 374 px lower, at 893.
    assertTrue(texts.toString(), texts.containsAll(Arrays.asList("v7.mp4 @35,519", "v6.mp4 @668,519",
        "v5.mp4 @1301,519", "v4.mp4 @35,893", "v3.mp4 @668,893", "v2.mp4 @1301,893")));
    assertFalse(unreadable.exists());
    assertTrue(empty.exists());
  }

  @Test
  public void pagingMovesOneVideoAtATimeAndStopsAtBothEnds() throws Exception {
    SG_ARK activity = Host.start();
    writeVideos(8);
    activity.setMode(1, false);
    Host.framesUntil(activity, "Videos 1 to 6 of 8");
    // Each pair is a touch x and the first index expected after it: next, next, next at the last
    // page (8 − 6 + 1 = 3, so it stays), previous, last, first, then previous at the first page
    // (stays 1).
    int[][] steps = {{1370, 2}, {1370, 3}, {1370, 3}, {550, 2}, {1470, 3}, {450, 1}, {550, 1}};
    for (int[] step : steps) {
      // y 1028 is the middle of the 80 px buttons that start at 988.
      Host.touch(activity, step[0], 1028);
      Host.frames(activity, 1);
      String label = "Videos " + step[1] + " to " + (step[1] + 5) + " of 8";
      assertTrue(label + " in " + Host.texts(activity), Host.texts(activity).toString().contains(label));
    }
  }

  @Test
  public void aThumbnailOpensItsVideoToPlayShareOrDelete() throws Exception {
    SG_ARK activity = Host.start();
    File[] videos = writeVideos(2);
    activity.setMode(1, false);
    Host.framesUntil(activity, "Videos 1 to 2 of 2");
    // (300, 300) falls in the first thumbnail, which holds the newest video, v1.
    Host.touch(activity, 300, 300);
    assertTrue(activity.skipNextBack);
    Host.frames(activity, 1);
    assertTrue(Host.texts(activity).contains("v1.mp4 @960,220"));

    // Play and share are touched at the same x, 1440, at y 415 and 590.
    Host.touch(activity, 1440, 415);
    Intent play = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, play.getAction());
    // A player can open only a Uri with a scheme; the provider's content Uri lends it the file.
    assertEquals("content://com.FenraDor.AugmentedRealityGhostHuntingKit.provider/videos/v1.mp4", play.getDataString());
    assertEquals("video/mp4", play.getType());
    assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

    Host.touch(activity, 1440, 590);
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals(Uri.parse("content://com.FenraDor.AugmentedRealityGhostHuntingKit.provider/videos/v1.mp4"),
        send.getParcelableExtra(Intent.EXTRA_STREAM));

    // Cancelling keeps the file and leaves the detail open, so skipNextBack stays up.
    answerDelete(activity, DialogInterface.BUTTON_NEGATIVE);
    assertTrue(videos[1].exists());
    assertTrue(activity.skipNextBack);

    // Confirming deletes the file and returns to the grid, which reloads with one video.
    answerDelete(activity, DialogInterface.BUTTON_POSITIVE);
    assertFalse(videos[1].exists());
    assertFalse(activity.skipNextBack);
    Host.framesUntil(activity, "Videos 1 to 1 of 1");
  }

  @Test
  public void backStepsOutOneScreenAtATime() throws Exception {
    SG_ARK activity = Host.start();
    writeVideos(1);
    activity.setMode(1, false);
    Host.framesUntil(activity, "Videos 1 to 1 of 1");
    Host.touch(activity, 300, 300);
    assertTrue(activity.skipNextBack);

    // The first back only clears skipNextBack and stays in the gallery; the next back goes to the
    // menu.
    activity.onBackPressed();
    assertFalse(activity.skipNextBack);
    assertTrue(activity.isGalleryMode);
    activity.onBackPressed();
    assertTrue(activity.isMenuMode);
    activity.setMode(2, true);
    // Back from capture goes to the menu without finishing; only back from the menu finishes the
    // activity.
    activity.onBackPressed();
    assertTrue(activity.isMenuMode);
    assertFalse(activity.isFinishing());
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }
}
