/*
 * Wraps Android Canvas calls for the app's drawing: loading asset bitmaps, drawing plain or
 * alpha-blended lines, filled rectangles, images, scaled bitmap regions and text. The bevel-box
 * methods build a sunken panel from a black fill plus two-pixel dark gray top and left edges and
 * light gray right and bottom edges. Except drawLine, each line and fill helper builds a new Paint
 * per call and stores it in the shared paint field, so that field only holds the latest call's
 * settings.
 */
package com.FenraDor.AugmentedRealityGhostHuntingKit;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

public class CanvasDrawer {

    private Context context;
    /**
     * Overwritten by drawTranslucentBox, drawColoredLine, drawTranslucentLine, fillRect and
     * fillTranslucentRect on each call, and nothing reads it before it is replaced, so it carries
     * no settings from one draw to the next.
     */
    Paint paint;

    /**
     * This is the constructor
     *
     * @param context context of our project
     */
    public CanvasDrawer(Context context) {
        this.context = context;
    }

    /**
     * Opens the named file under the app's assets and decodes it. An open failure is only logged,
     * and the null stream still goes to decodeStream, so a missing or undecodable asset comes back
     * as a null bitmap rather than an exception here.
     */
    public Bitmap loadBitmapFromAssets(String assetPath){                      
        AssetManager assetManager = context.getAssets();
        InputStream istr = null;
        try {
            istr = assetManager.open(assetPath);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        // The stream is closed only after decoding; a close failure is ignored because the bitmap
        // is already built.
        if (istr != null) {
            try {
                istr.close();
            } catch (IOException ex) {}
        }
        return bitmap;
    }

    /**
     * Draws a black fill, then two-pixel dark gray lines on the top and left and light gray lines
     * on the right and bottom. The light lines come last, so they cover the dark ones at the
     * top-right and bottom-left corners. For x=0, y=0, dx=10, dy=10 the fill spans (0,0)-(9,9),
     * the dark lines run along rows 0 and 1 and columns 0 and 1, and the light ones along column
     * 9, row 10, column 8 and row 8.
     */
    public void drawBevelBox(Canvas canvas, int x, int y, int dx, int dy) {

        //inside
        fillRect(canvas, x, y, dx, dy, Color.BLACK);

        //outside
        drawColoredLine(canvas, x, y, x, y+dy, Color.DKGRAY);
        drawColoredLine(canvas, x, y, x+dx, y, Color.DKGRAY);

        drawColoredLine(canvas, x+1, y+1, x+dx-2, y+1, Color.DKGRAY);
        drawColoredLine(canvas, x+1, y+1, x+1, y+dy-1, Color.DKGRAY);

        drawColoredLine(canvas, x+dx-1, y , x+dx-1, y+dy, Color.LTGRAY);
        drawColoredLine(canvas, x, y+dy , x+dx-1, y+dy, Color.LTGRAY);

        drawColoredLine(canvas, x+dx-2, y+1 , x+dx-2, y+dy-1, Color.LTGRAY);
        drawColoredLine(canvas, x+1, y+dy-2 , x+dx-2, y+dy-2, Color.LTGRAY);
    }

    /**
     * Same layout as drawBevelBox, but the fill and every line use the given alpha (0 transparent
     * to 255 opaque), so the scene behind shows through; pixels where lines overlap are blended
     * more than once and look less transparent.
     */
    public void drawTranslucentBevelBox(Canvas canvas, int alpha, int x, int y, int dx, int dy) {

        //inside
        fillTranslucentRect(canvas, alpha, x, y, dx, dy, Color.BLACK);

        //outside
        drawTranslucentLine(canvas, alpha, x, y, x, y+dy, Color.DKGRAY);
        drawTranslucentLine(canvas, alpha, x, y, x+dx, y, Color.DKGRAY);

        drawTranslucentLine(canvas, alpha, x+1, y+1, x+dx-2, y+1, Color.DKGRAY);
        drawTranslucentLine(canvas, alpha, x+1, y+1, x+1, y+dy-1, Color.DKGRAY);

        drawTranslucentLine(canvas, alpha, x+dx-1, y , x+dx-1, y+dy, Color.LTGRAY);
        drawTranslucentLine(canvas, alpha, x, y+dy , x+dx-1, y+dy, Color.LTGRAY);

        drawTranslucentLine(canvas, alpha, x+dx-2, y+1 , x+dx-2, y+dy-1, Color.LTGRAY);
        drawTranslucentLine(canvas, alpha, x+1, y+dy-2 , x+dx-2, y+dy-2, Color.LTGRAY);
    }

    /**
     * Draws only a one-color outline, leaving the inside untouched. The top and bottom rows span
     * the full width while the sides run from y+1 to y+dy-2, so no corner pixel is blended twice
     * and comes out darker.
     */
    public void drawTranslucentBox(Canvas canvas, int alpha, int x, int y, int dx, int dy, int color) {
        paint = new Paint();
        paint.setColor(color);
        // setAlpha must follow setColor, because setColor also replaces the alpha with the color's
        // own alpha byte.
        paint.setAlpha(alpha);
        paint.setStyle(Paint.Style.FILL);
        drawLine(canvas, x, y, x+dx-1, y, paint);
        drawLine(canvas, x, y+1, x, y+dy-2, paint);
        drawLine(canvas, x+dx-1, y+1, x+dx-1, y+dy-2, paint);
        drawLine(canvas, x, y+dy-1, x+dx-1, y+dy-1, paint);
    }

    //draws a line on canvas with given co-ordinates and color
    public void drawLine(Canvas canvas, int x1, int y1, int x2, int y2, Paint paint) {
        // Uses the caller's Paint, which shadows the shared field and leaves it unchanged.
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    //draws the passed image on the canvas at (x,y)
    public void drawImage(Canvas canvas, Bitmap bitmap, int x, int y) {
        // A null Paint draws the bitmap unscaled and at full opacity, with its top-left corner at
        // (x,y).
        canvas.drawBitmap(bitmap, x, y, null);
    }

    //draws the passed image on the canvas at (x,y) with transparency
    public void drawImageWithAlpha(Canvas canvas, Bitmap bitmap, int x, int y, int alpha) {
        // A local Paint used only for its alpha (0 to 255); the shared paint field is left as it
        // is.
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        canvas.drawBitmap(bitmap, x, y, paint);
    }

    /**
     * Here dx and dy are a destination position, not sizes. The source rectangle
     * (sx,sy)-(sx+sw,sy+sh) is scaled into (dx,dy)-(dx+dw,dy+dh). For example, a 1920x1080 frame
     * with sw=1920 and sh=1080 shrinks into a thumbnail with dw=583 and dh=324.
     */
    public void drawBitmapRegion(Canvas canvas, Bitmap bitmap, int dx, int dy, int dw, int dh, int sx, int sy, int sw, int sh){
        Rect srcRect = new Rect();
        Rect destRect = new Rect();
        srcRect.left = sx;
        srcRect.top = sy;
        srcRect.right = sx+sw;
        srcRect.bottom = sy+sh;
        destRect.left = dx;
        destRect.top = dy;
        destRect.right = dx+dw;
        destRect.bottom = dy+dh;
        canvas.drawBitmap(bitmap, srcRect, destRect, null);
    }

    public void drawText(Canvas canvas, String text, int x, int y, Paint paint) {
        // (x,y) is the text's baseline origin; where the text sits around x follows the paint's
        // alignment, such as centered for a CENTER-aligned paint.
        canvas.drawText(text, x, y, paint);
    }

    public void drawColoredLine(Canvas canvas, int x1, int y1, int x2, int y2, int color) {
        // The line is opaque unless the color itself carries alpha.
        paint = new Paint();
        paint.setColor(color);
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    public void drawTranslucentLine(Canvas canvas, int alpha, int x1, int y1, int x2, int y2, int color) {
        paint = new Paint();
        paint.setColor(color);
        paint.setAlpha(alpha);
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    //draws a filled rectangle on canvas with given co-ordinates and color
    public void fillRect(Canvas canvas, int x1, int y1, int dx, int dy, int color) {
        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        // The right and bottom edges are passed as x1+dx-1 and y1+dy-1, so fillRect(c, 20, 10,
        // 100, 6, BLACK) calls drawRect(20, 10, 119, 15).
        canvas.drawRect(x1, y1, x1+dx-1, y1+dy-1, paint);
    }

    public void fillTranslucentRect(Canvas canvas, int alpha, int x1, int y1, int dx, int dy, int color) {
        // Same rectangle as fillRect, blended at the given alpha; drawTranslucentBevelBox uses it
        // for its body.
        paint = new Paint();
        paint.setColor(color);
        paint.setAlpha(alpha);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x1, y1, x1+dx-1, y1+dy-1, paint);
    }

}
