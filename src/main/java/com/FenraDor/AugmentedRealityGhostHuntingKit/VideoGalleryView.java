/*
 * Renders a video gallery onto a Canvas and turns touches into paging, selection, and play, share
 * or delete actions. The owning SG_ARK's skipNextBack flag picks the mode: false shows a
 * three-by-two thumbnail grid with four navigation buttons, and true shows one selected video with
 * play, share and delete buttons. The first grid-mode draw shows a progress dialog and starts a
 * thread that scans StorageManager.videosDir, sorts files oldest first, grabs a frame from each
 * and sets videosLoaded; grid touches are ignored until then. The visible page is the index window
 * (firstVideoIndex, lastVideoIndex] walked downward, and draw and onTouchUp must walk it the same
 * way so taps land on the drawn thumbnails.
 */
package com.FenraDor.AugmentedRealityGhostHuntingKit;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Draws the video gallery on a canvas and handles its touches.
 */
public class VideoGalleryView {

    
    /**
     * Set by onTouchDown when a touch lands on the matching button and all cleared together by
     * onTouchUp; draw only uses them to choose the pressed bitmap.
     */
    private boolean firstPressed = false;
    private boolean nextPressed = false;
    private boolean previousPressed = false;
    private boolean lastPressed = false;
    /**
     * Cast to SG_ARK wherever the mode flag skipNextBack is read or written; it is also used to
     * show dialogs and start activities.
     */
    private Context context;

    private int screenWidth;
    private int screenHeight;

    /**
     * Filled by loadVideos on the loader thread, oldest first by modification time, and cleared at
     * the start of each reload.
     */
    private ArrayList<SavedImage> videos = new ArrayList<SavedImage>();

    /**
     * Three columns and pageSize's six give two rows; the rule and button positions in the
     * constructor and draw are computed for exactly two rows of thumbnails.
     */
    private int columnCount = 3;
    private int thumbWidth = 0;
    private int thumbHeight = 0;
    private int gridLeft = 0;
    private int gridTop = 0;
    /**
     * The page covers indices from firstVideoIndex+1 up to lastVideoIndex, inclusive;
     * firstVideoIndex may drop to -1 so that index 0 can be shown. With 10 videos the newest page
     * is last=9, first=3, which shows indices 9 down to 4.
     */
    private int lastVideoIndex = 0;
    private int firstVideoIndex = 0;
    private int pageSize = 6;

    /**
     * Lets draw start the loader thread only once; resetLoading and a confirmed delete clear it to
     * force a rescan.
     */
    private boolean loadStarted = false;
    /**
     * Set together with selectedIndex when a thumbnail is tapped and reset by clearSelection; null
     * and -1 mean nothing is selected.
     */
    private String selectedPath = null;
    private int selectedIndex = -1;

    private Bitmap menuBitmap, fileManagerBitmap;
    private Bitmap firstBitmap, firstPressedBitmap;
    private Bitmap lastBitmap, lastPressedBitmap;
    private Bitmap nextBitmap, nextPressedBitmap;
    private Bitmap previousBitmap, previousPressedBitmap;
    private Bitmap shareBitmap, playBitmap, deleteBitmap;

    private CanvasDrawer drawer;
    private Paint labelPaint, boldTitlePaint, countPaint;

    //button locations
    private int firstButtonY, previousButtonY, nextButtonY, lastButtonY;
    /**
     * Top-left corners of the four navigation buttons, fixed in the constructor and shared by draw
     * and both touch handlers.
     */
    private int firstButtonX, previousButtonX, nextButtonX, lastButtonX;

    /**
     * Set by the loader thread only after the list, page window and deletions are done; draw and
     * the grid touch handling wait for it before walking videos.
     */
    private boolean videosLoaded = false;
    /**
     * Created by showLoadingDialog when loading starts and dismissed at the end of loadVideos.
     */
    private ProgressDialog loadingDialog;

    /**
     * Returns a representative frame of the video at path for use as its thumbnail, or null when
     * the retriever can't read the file or yields no frame; both catch blocks only log. The
     * retriever is released in finally on every path, and errors from release itself are ignored.
     */
    public static Bitmap extractVideoFrame(String path) {
        Bitmap image = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(path);
            image = retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
            }
        }

        return image;
    }

    /**
     * Runs on the loader thread that draw starts. It pairs each directory entry with its
     * modification time, sorts them oldest first, copies the order back, then keeps each non-empty
     * regular file whose frame can be extracted. Files that give no frame are deleted after the
     * scan, while empty files and directories are skipped but kept. It ends by setting the newest
     * page, dismissing the dialog and marking the list loaded.
     */
    private void loadVideos(){

        videos.clear();
        ArrayList<File> toDelete = new ArrayList<File>();
        File storageDir = new File(StorageManager.videosDir);
        // listFiles returns null when the directory is missing or can't be read, which leaves the
        // list empty.
        File[] files = storageDir.listFiles();

        if (files != null){
            
            ModifiedFile[] sorter = new ModifiedFile[files.length];

            for(int i=0; i<files.length; i++){
                File thisFile = files[i];
                ModifiedFile fileItem = new ModifiedFile(thisFile);
                sorter[i] = fileItem;
            }

            // Sorts ascending by the cached lastModified; because Arrays.sort on objects is
            // stable, files with equal times keep their listFiles order.
            Arrays.sort(sorter);

            //now copy to original
            for(int i=0; i<files.length; i++){
                files[i] = sorter[i].file;
            }

            for (int i=0; i<files.length; i++) {
                if(files[i].isFile() && (files[i].length()>0)){
                    // Appending the empty string passes the File's path text as the data source.
                    Bitmap bitmap = extractVideoFrame(files[i]+"");
                    if (bitmap != null){
                        SavedImage video = new SavedImage(files[i], bitmap);
                        videos.add(video);
                    }else{
                        //this is a bad file
                        toDelete.add(files[i]);
                    }
                }
            }

        }

        // Starts on the newest page. With 4 videos, last=3 and first=3-6=-3 is clamped to -1,
        // which shows indices 3 to 0; with no videos, last=-1 and first=-1, so the page is empty.
        lastVideoIndex = videos.size()-1;
        firstVideoIndex = lastVideoIndex-pageSize;
        if (firstVideoIndex < -1){
            firstVideoIndex = -1;
        }

        // Bad files are removed from disk only now, after the list is final; the boolean result of
        // delete is not checked.
        for (int i=0; i<toDelete.size(); i++){
            toDelete.get(i).delete();
        }

        loadingDialog.dismiss();
        videosLoaded = true;

    }

    /**
     * This is the constructor of the object we'll create for the image drawing on the screen.
     *
     * @param context the context of our project
     */
    public VideoGalleryView(Context context, int screenWidth, int screenHeight) {
        

        // The context must be an SG_ARK, since it is cast to that type throughout. The
        // asset bitmaps must load, because their sizes are read below and when drawing.
        this.context = context;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;

        drawer = new CanvasDrawer(this.context);

        menuBitmap = loadAsset("menu.png");
        fileManagerBitmap = loadAsset("filemanager.png");

        firstBitmap = loadAsset("first1.png");
        firstPressedBitmap = loadAsset("first2.png");

        lastBitmap = loadAsset("last1.png");
        lastPressedBitmap = loadAsset("last2.png");

        nextBitmap = loadAsset("next1.png");
        nextPressedBitmap = loadAsset("next2.png");

        previousBitmap = loadAsset ("previous1.png");
        previousPressedBitmap = loadAsset ("previous2.png");

        shareBitmap = loadAsset ("share.png");
        playBitmap = loadAsset ("play.png");
        deleteBitmap = loadAsset ("delete.png");

        //size our thumbnails
        thumbWidth = ((this.screenWidth - 20)/columnCount) - 50;
        // The three columns share the width minus a 20-pixel margin, each less 50 pixels of gap;
        // the height is 16:9 with the division done first. For screenWidth 1920 this gives
        // (1900/3)-50 = 583, and (583/16)*9 = 36*9 = 324.
        thumbHeight = (thumbWidth / 16) * 9;

        labelPaint = new Paint();
        labelPaint.setTextSize(30);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(Color.BLACK);

        boldTitlePaint = new Paint();
        boldTitlePaint.setTextSize(40);
        boldTitlePaint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        boldTitlePaint.setTextAlign(Paint.Align.CENTER);
        boldTitlePaint.setAntiAlias(true);
        boldTitlePaint.setColor(Color.RED);

        countPaint = new Paint();
        countPaint.setTextSize(50);
        countPaint.setTextAlign(Paint.Align.CENTER);
        countPaint.setAntiAlias(true);
        countPaint.setColor(Color.RED);

        // Grid origin; draw and onTouchUp place cell (column,row) at
        // gridLeft+column*(thumbWidth+50), gridTop+row*(thumbHeight+50).
        gridLeft = 35;
        gridTop = 170;

        // The buttons sit 50 pixels below the rule drawn under the two grid rows. With thumbHeight
        // 324 this is 170 + (374*2+20) + 50 = 988.
        firstButtonY = gridTop + (((thumbHeight+50) * 2) + 20)+50;
        previousButtonY = firstButtonY;
        nextButtonY = firstButtonY;
        lastButtonY = firstButtonY;

        // The navigation box is 700 pixels wide and centered; first and previous sit to its left,
        // and next and last to its right, 20 pixels apart. The left pair's offsets use
        // firstBitmap's width, and all four hit tests use firstBitmap's size, so the button images
        // are assumed to share one size.
        firstButtonX = (screenWidth/2)-350-20-firstBitmap.getWidth()-20-firstBitmap.getWidth();
        previousButtonX = firstButtonX + firstBitmap.getWidth()+20;
        nextButtonX = (screenWidth/2)+350+20;
        lastButtonX = nextButtonX + lastBitmap.getWidth()+20;

    }

    public Bitmap loadAsset(String assetPath){
        // Delegates to CanvasDrawer, so the result is null if the asset couldn't be decoded.
        return drawer.loadBitmapFromAssets(assetPath);
    }

    public void resetLoading(){
        // Makes the next grid-mode draw show the dialog and rescan the directory; grid touches are
        // ignored until that reload finishes.
        loadStarted = false;
        videosLoaded = false;
    }

    public void onTouchDown(float x, float y){

        // check the X, Y in relation to the buttons on the screen
        // and update them graphically as "pressed" if the touch is over any one of them

        if (((SG_ARK) context).skipNextBack){
            // Touch-down only marks buttons pressed for drawing, and onTouchUp runs the actions.
            // The bounds are strict, so a touch exactly on a button's edge doesn't count.
            return;
        }

        if (!videosLoaded){
            return;
        }

        //first
        if((x > firstButtonX) && (x < (firstButtonX+firstBitmap.getWidth()))){
            if((y > firstButtonY) && (y < (firstButtonY+firstBitmap.getHeight()))){
                firstPressed = true;
            }
        }

        //next
        if((x > nextButtonX) && (x < (nextButtonX+firstBitmap.getWidth()))){
            if((y > nextButtonY) && (y < (nextButtonY+firstBitmap.getHeight()))){
                nextPressed = true;
            }
        }

        //previous
        if((x > previousButtonX) && (x < (previousButtonX+firstBitmap.getWidth()))){
            if((y > previousButtonY) && (y < (previousButtonY+firstBitmap.getHeight()))){
                previousPressed = true;
            }
        }

        //last
        if((x > lastButtonX) && (x < (lastButtonX+firstBitmap.getWidth()))){
            if((y > lastButtonY) && (y < (lastButtonY+firstBitmap.getHeight()))){
                lastPressed = true;
            }
        }

    }

    /**
     * Stretches the background over the whole screen and centers the title with a 6-pixel black
     * rule under it, then draws either the detail view or the grid, as skipNextBack selects.
     */
    public void draw(Canvas canvas) {

        //draw menu background
        drawBitmapRegion(canvas, menuBitmap, 0, 0, screenWidth, screenHeight, 0, 0, menuBitmap.getWidth(), menuBitmap.getHeight());

        //draw title
        drawBitmap(canvas, fileManagerBitmap, (screenWidth/2)-(fileManagerBitmap.getWidth()/2), 10);
        drawFilledRect(canvas, 20, 10+fileManagerBitmap.getHeight()+10, screenWidth-40, 6, Color.BLACK);

        if (((SG_ARK) context).skipNextBack){

           drawBevelBox(canvas, 20, gridTop - 15, screenWidth-40, 100);

            // Relies on selectedIndex, which onTouchUp sets in the same step that turns
            // skipNextBack on, still indexing videos.
            if (videos.get(selectedIndex) != null){
                File videoFile = videos.get(selectedIndex).getFile();
                Bitmap thisImage = videos.get(selectedIndex).getBitmap();
                if (thisImage != null){
                    drawText(canvas, videoFile.getName(), screenWidth/2, gridTop + 50, boldTitlePaint);
                    // The preview box is half the screen plus 40 pixels each way, and the frame is
                    // scaled to half the screen size, inset by 20 pixels inside it.
                    drawBevelBox(canvas, 20, gridTop + 100, (screenWidth/2)+40, (screenHeight/2)+40);
                    drawBitmapRegion(canvas, thisImage, 20+20, gridTop + 100 + 20, screenWidth/2, screenHeight/2, 0, 0, thisImage.getWidth(), thisImage.getHeight());
                    // The buttons are centered at three quarters of the width, at 75, 250 and 425
                    // pixels below gridTop+100; onTouchUp tests the same rectangles, so these
                    // offsets must change together.
                    drawBitmap(canvas, playBitmap, ((screenWidth/4)*3) - (playBitmap.getWidth()/2),  gridTop + 100 + 75);
                    drawBitmap(canvas, shareBitmap, ((screenWidth/4)*3) - (shareBitmap.getWidth()/2),  gridTop + 100 + 250);
                    drawBitmap(canvas, deleteBitmap, ((screenWidth/4)*3) - (deleteBitmap.getWidth()/2), gridTop + 100 + 425);
                }
            }

        } else {
            
            // The rule under the two grid rows sits at the same y the constructor used to place
            // the buttons, less 50.
            drawFilledRect(canvas, 20, gridTop + (((thumbHeight+50) * 2) + 20), screenWidth-40, 6, Color.BLACK);

            //draw the navigation
            drawBevelBox(canvas, (screenWidth/2)-350, gridTop + (((thumbHeight+50) * 2) + 20)+50, 700, 100);
            // Each button's image follows the pressed flag set by onTouchDown.
            drawBitmap(canvas, firstPressed ? firstPressedBitmap : firstBitmap, firstButtonX, firstButtonY);
            drawBitmap(canvas, previousPressed ? previousPressedBitmap : previousBitmap, previousButtonX, previousButtonY);
            drawBitmap(canvas, nextPressed ? nextPressedBitmap : nextBitmap, nextButtonX, nextButtonY);
            drawBitmap(canvas, lastPressed ? lastPressedBitmap : lastBitmap, lastButtonX, lastButtonY);

            // The first grid-mode draw shows the dialog on this thread, then loads on a new one;
            // loadStarted keeps later frames from starting another loader.
            if (!loadStarted){

                showLoadingDialog();

                Thread myThread = new Thread() {
                    @Override
                    public void run() {
                        loadVideos();
                    }
                };

                myThread.start();

                loadStarted = true;
            }

            if (videosLoaded){

                // column and row only advance for entries that have a bitmap, and onTouchUp's hit
                // test walks the same way, so the two stay aligned. Walking down from
                // lastVideoIndex puts the newest video at the top left.
                int column = 0;
                int row = 0;
                for (int index = lastVideoIndex; index > firstVideoIndex; index--){

                    if (videos.get(index) != null){
                        File videoFile = videos.get(index).getFile();
                        Bitmap thisImage = videos.get(index).getBitmap();
                        if (thisImage != null){
                            drawBitmapRegion(canvas, thisImage, gridLeft+column*(thumbWidth+50), gridTop+row*(thumbHeight+50), thumbWidth, thumbHeight, 0, 0, thisImage.getWidth(), thisImage.getHeight());
                            // The label sits 25 pixels below the thumbnail, left-aligned at its
                            // left edge.
                            drawText(canvas, videoFile.getName(), gridLeft+column*(thumbWidth+50), gridTop+row*(thumbHeight+50)+thumbHeight+25, labelPaint);
                            column++;
                            if (column > columnCount-1){
                                column = 0;
                                row++;
                            }
                        }

                    }
                }

                // firstItem counts from the newest video. With 10 videos, last=9 gives "Videos 1
                // to 6 of 10", and after one Next, last=8 gives "2 to 7 of 10"; with 4 videos it
                // reads "1 to 4 of 4".
                int firstItem = videos.size() - lastVideoIndex;
                drawText(canvas, "Videos " + firstItem + " to " + ((firstItem - 1) + (videos.size() < 6 ? videos.size() : 6)) + " of " + videos.size(), screenWidth / 2, gridTop + (((thumbHeight +50) * 2) + 20) + 50 + 70, countPaint);

            }
        }

    }

    public void drawBevelBox(Canvas canvas, int x, int y, int dx, int dy) {
        drawer.drawBevelBox(canvas, x, y, dx, dy);
    }

    public void drawFilledRect(Canvas canvas, int x, int y, int dx, int dy, int color) {
        drawer.fillRect(canvas, x, y, dx, dy, color);
    }

    public void drawBitmap(Canvas canvas, Bitmap bitmap, int x, int y){
        drawer.drawImage(canvas, bitmap, x, y);
    }

    public void drawBitmapRegion(Canvas canvas, Bitmap bitmap, int dx, int dy, int dw, int dh, int sx, int sy, int sw, int sh){
        drawer.drawBitmapRegion(canvas, bitmap, dx, dy, dw, dh, sx, sy, sw, sh);
    }

    public void drawText(Canvas canvas, String text, int x, int y, Paint paint){
        drawer.drawText(canvas, text, x, y, paint);
    }

    public void clearSelection(){
        // Leaves detail mode by forgetting the selection and setting skipNextBack to false, so the
        // next draw and touches use the grid.
        selectedPath = null;
        selectedIndex = -1;
        ((SG_ARK) context).skipNextBack = false;
    }

    public void onTouchUp(float x, float y){

        /*
         *
         * if the touch came up in a button, perform the button's action
         *
         */

        if (((SG_ARK) context).skipNextBack){

            // In detail mode, a release inside the play, share or delete image runs that action,
            // and a release elsewhere does nothing. This rectangle matches the play image drawn in
            // draw, and the path is rebuilt from videosDir and the selected file's name.
            if((x > (((screenWidth/4)*3) - (playBitmap.getWidth()/2)) && (y > gridTop + 100 + 75) && (x < (((screenWidth/4)*3) - (playBitmap.getWidth()/2)) + playBitmap.getWidth()) && (y < (gridTop + 100 + 75) + playBitmap.getHeight()))){
                //check for play
                final String videoPath = StorageManager.videosDir + File.separator + videos.get(selectedIndex).getFile().getName();
                // The player gets the provider's content Uri, as share does, with permission to read it.
                Uri videoUri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(context, "com.FenraDor.AugmentedRealityGhostHuntingKit.provider", new File(videoPath)) : Uri.fromFile(new File(videoPath));
                Intent intent = new Intent(Intent.ACTION_VIEW,
                videoUri);
                intent.setDataAndType(videoUri, "video/mp4");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            }

            if((x > (((screenWidth/4)*3) - (shareBitmap.getWidth()/2)) && (y > gridTop + 100 + 250) && (x < (((screenWidth/4)*3) - (shareBitmap.getWidth()/2)) + shareBitmap.getWidth()) && (y < (gridTop + 100 + 250) + shareBitmap.getHeight()))){
                //check for share
                Uri fileUri;
                // On API 24 and later the file is handed out as a FileProvider content Uri rather
                // than a file Uri; the authority string must match the provider declared for the
                // app.
                if (Build.VERSION.SDK_INT >= 24) {
                    fileUri = FileProvider.getUriForFile(context, "com.FenraDor.AugmentedRealityGhostHuntingKit.provider", new File(selectedPath));
                } else {
                    fileUri = Uri.fromFile(new File(selectedPath));
                }
                // ACTION_SEND carries the Uri in EXTRA_STREAM and is shown through a chooser, so
                // the user picks the receiving app.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("video/*");
                sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, fileUri);
                context.startActivity(Intent.createChooser(sharingIntent , "Share Video File"));
            }

            //check for delete
            if((x > (((screenWidth/4)*3) - (deleteBitmap.getWidth()/2)) && (y > gridTop + 100 + 425) && (x < (((screenWidth/4)*3) - (deleteBitmap.getWidth()/2)) + deleteBitmap.getWidth()) && (y < (gridTop + 100 + 425) + deleteBitmap.getHeight()))){

                // Posting to the main looper builds and shows the confirmation dialog on the UI
                // thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                            // On Yes, the file is removed, a rescan is forced on
                                            // the next draw and the view returns to the grid; any
                                            // exception silently skips the remaining steps.
                                            try {
                                                File fdelete = new File(selectedPath);
                                                if (fdelete.exists()) {
                                                    fdelete.delete();
                                                }
                                                loadStarted = false;
                                                videosLoaded = false;
                                                clearSelection();
                                            }catch (Exception ex){
                                                //do nothing
                                            }
                                        break;
                                    // No just closes the dialog and stays in detail mode.
                                    case DialogInterface.BUTTON_NEGATIVE:
                                            //do nothing;
                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Delete File").setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();

                    }
                });

            }

        } else {

            // In grid mode, once loading is done, every pressed flag is cleared first, so
            // releasing anywhere un-highlights a pressed button.
            if (videosLoaded){

                //reset the navigation
                firstPressed = false;
                nextPressed = false;
                previousPressed = false;
                lastPressed = false;

                //first
                if((x > firstButtonX) && (x < (firstButtonX+firstBitmap.getWidth()))){
                    // Jumps back to the newest page, the same window loadVideos sets up.
                    if((y > firstButtonY) && (y < (firstButtonY+firstBitmap.getHeight()))){
                        //goto last
                        lastVideoIndex = videos.size()-1;
                        firstVideoIndex = lastVideoIndex-6;
                        if (firstVideoIndex < -1){
                            firstVideoIndex = -1;
                        }
                    }
                }

                //next
                if((x > nextButtonX) && (x < (nextButtonX+firstBitmap.getWidth()))){
                    if((y > nextButtonY) && (y < (nextButtonY+firstBitmap.getHeight()))){
                        // Next moves the window one video toward older ones, not a whole page, and
                        // only when there are more than 6 videos. The clamp at 5 keeps the oldest
                        // page at indices 5 to 0; with 10 videos, last goes 9, 8, 7, 6, 5 and then
                        // stays at 5.
                        if (videos.size() > 6){
                            lastVideoIndex--;
                            if (lastVideoIndex < 5){
                                lastVideoIndex = 5;
                            }
                            firstVideoIndex = lastVideoIndex-6;
                            if (firstVideoIndex < -1){
                                firstVideoIndex = -1;
                            }
                        }
                    }
                }

                //previous
                if((x > previousButtonX) && (x < (previousButtonX+firstBitmap.getWidth()))){
                    if((y > previousButtonY) && (y < (previousButtonY+firstBitmap.getHeight()))){
                        // Previous moves one video toward newer ones, clamped at the newest index;
                        // with 6 or fewer videos the clamp leaves the window where it was.
                        lastVideoIndex++;
                        if (lastVideoIndex > (videos.size()-1)){
                            lastVideoIndex = videos.size()-1;
                        }
                        firstVideoIndex = lastVideoIndex-6;
                        if (firstVideoIndex < -1){
                            firstVideoIndex = -1;
                        }
                    }
                }

                //last
                if((x > lastButtonX) && (x < (lastButtonX+firstBitmap.getWidth()))){
                    if((y > lastButtonY) && (y < (lastButtonY+firstBitmap.getHeight()))){
                        // Last jumps to the oldest page, indices 5 to 0, when there are more than
                        // 6 videos.
                        if (videos.size() > 6){
                            lastVideoIndex=5;
                            if (lastVideoIndex > (videos.size()-1)){
                                lastVideoIndex = videos.size()-1;
                            }
                            firstVideoIndex = lastVideoIndex-6;
                            if (firstVideoIndex < -1){
                                firstVideoIndex = -1;
                            }
                        }
                    }
                }

                // This runs after navigation, so it tests against the window just updated. The
                // first thumbnail containing the touch is selected, skipNextBack switches to
                // detail mode and the method returns.
                if (videos.size() > 0){
                    int column = 0;
                    int row = 0;
                    for (int index = lastVideoIndex; index > firstVideoIndex; index--){
                        if (videos.get(index) != null){
                            Bitmap thisImage = videos.get(index).getBitmap();
                            if (thisImage != null){
                                if((x > gridLeft+column*(thumbWidth+50)) && (x < (gridLeft+column*(thumbWidth+50)+thumbWidth))){
                                    if((y > gridTop+row*(thumbHeight+50)) && (y < (gridTop+row*(thumbHeight+50)+thumbHeight))){
                                        selectedPath = StorageManager.videosDir + File.separator + videos.get(index).getFile().getName();
                                        selectedIndex = index;
                                        ((SG_ARK) context).skipNextBack = true;
                                        return;
                                    }
                                }
                                column++;
                                if (column > columnCount-1){
                                    column = 0;
                                    row++;
                                }
                            }

                        }
                    }
                }

            }
        }

    }

    public void showLoadingDialog(){
        // The dialog can't be cancelled, so it stays up until loadVideos dismisses it.
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setTitle("Loading Videos");
        loadingDialog.setMessage("Please wait...");
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * Pairs a File with its modification time, read once at construction, so sorting compares
     * fixed values instead of asking the file system on each comparison.
     */
    class ModifiedFile implements Comparable {

        public File file;
        public long lastModified;

        public ModifiedFile(File fileItem){
            file = fileItem;
            lastModified = fileItem.lastModified();
        }

        /**
         * Orders by lastModified ascending, so sorting puts the oldest file first; comparing
         * directly instead of subtracting avoids truncating a long difference to int. Comparing
         * with anything other than a ModifiedFile throws ClassCastException.
         */
        @Override
        public int compareTo(Object another) {
            long another_lastModified = ((ModifiedFile)(another)).lastModified;
            if (lastModified < another_lastModified)
                return -1;
            if (lastModified == another_lastModified)
                return 0;
            return 1;
        }
    }

}
