package com.FenraDor.AugmentedRealityGhostHuntingKit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

@SuppressLint("WrongCall")
public class GhostView extends View {


private GhostHuntOverlay overlay;
private VideoGalleryView gallery;
private MenuScreen menu;

private int width,height;

private Context context;
 private CanvasDrawer drawer;

@SuppressWarnings("deprecation")
public GhostView(Context context) {
	super(context);
		   
	this.context = context;

	// Sizes come from the shared offscreen canvas, not this view, so all screens lay out in bitmap
	// pixels.
	width = ((SG_ARK)context).overlayCanvas.getWidth();
	height = ((SG_ARK)context).overlayCanvas.getHeight();
	this.drawer = new CanvasDrawer(context);

	overlay = new GhostHuntOverlay(context,width,height);
	gallery = new VideoGalleryView(context,width,height);
	menu = new MenuScreen(context,width,height);
}// ends the GhostView()



public void updateGallery() {
	gallery.resetLoading();

}// ends the updateGallery()

public void drawRect(Canvas canvas, int left, int top, int width, int height, int color) {
	drawer.fillRect(canvas, left, top, width, height, color);

}// ends the drawRect()


public void updateMenu() {
	menu.resetNewsLoaded();
}// ends the updateMenu()



/* (non-Javadoc)
 * @see android.view.View#onDraw(android.graphics.Canvas)
 */
@Override
protected void onDraw(Canvas canvas) {

	((SG_ARK)context).overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

   Rect canvasMetrics = new Rect();
  
   // The mode flags are checked on their own, so more than one screen can draw in the same frame.
   // When screenOn is off, the whole area is black.
   if (((SG_ARK)context).screenOn) {
     if (((SG_ARK)context).isMenuMode) {
       menu.onDraw(((SG_ARK)context).overlayCanvas);
     }// ends the if (menu)

     if (((SG_ARK)context).isCaptureMode) {
       overlay.draw(((SG_ARK)context).overlayCanvas);
     } // ends the if (capture)

     if (((SG_ARK)context).isGalleryMode) {
       gallery.draw(((SG_ARK)context).overlayCanvas);
     } // ends the if (gallery)
   } // ends the if (screenOn)
   else {
     drawRect(((SG_ARK)context).overlayCanvas, 0, 0, width, height, Color.BLACK);
   } // ends the if ELSE (screenOn)


  canvas.getClipBounds(canvasMetrics);
  // Scales the overlay bitmap to the clip bounds. That is why touches are scaled back in
  // onTouchEvent.
  canvas.drawBitmap(((SG_ARK)context).overlayBitmap,null, canvasMetrics, null);

  super.onDraw(canvas);
  // Asks for another frame right away, so drawing and playback updates run every frame while the
  // view is shown.
  invalidate();
}// ends the onDraw()



/* (non-Javadoc)
 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
 */
@Override
public boolean onTouchEvent(MotionEvent event) {

	// Converts view coordinates into overlay-bitmap pixels to match the layout in each screen.
	float x = event.getX() * ((SG_ARK)context).scaleX;
	float y = event.getY() * ((SG_ARK)context).scaleY;



      int action = event.getAction();
            switch (action) {
            case MotionEvent.ACTION_DOWN:

            	// Exceptions from any screen are swallowed so a bad touch never stops event
            	// delivery.
            	try {
                  if (((SG_ARK)context).isMenuMode) {
                    menu.onTouch(x, y);
                  }// ends the if (menu)
                  if (((SG_ARK)context).isGalleryMode) {
                    gallery.onTouchDown(x,  y);
                  }// ends the if (gallery)
                  if (((SG_ARK)context).isCaptureMode) {
                    overlay.handleTouchDown(x, y);
                  }// ends the if (capture)
            	}
            	catch(Exception err){//TODO: handle exception
            	}
                break;
            case MotionEvent.ACTION_MOVE:
            	try {
                  if (((SG_ARK)context).isCaptureMode) {
                    overlay.handleTouchMove(x, y);
                  }// ends the if (capture)

             	}
              	catch(Exception err){//TODO: handle exception
             	}

                break;
            case MotionEvent.ACTION_UP:
            	try {
                  if (((SG_ARK)context).isMenuMode) {
                    menu.handleTouch(x, y);
                  }// ends the if (menu)
                  if (((SG_ARK)context).isGalleryMode) {
                    gallery.onTouchUp(x, y);
                  }// ends the if (gallery)
                  if (((SG_ARK)context).isCaptureMode) {
                    overlay.handleTouchUp(x, y);
                  }// ends the if (capture)

            	}
              	catch(Exception err){//TODO: handle exception
             }


                break;
             }

            // Always consuming the event keeps MOVE and UP events coming for this gesture.
            return true;
}// ends the onTouchEvent()

public void setVideoRecording(boolean b) {
	overlay.setRecording(b);
	
}// ends the setVideoRecording()

}// ends the GhostView
