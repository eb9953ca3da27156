package com.FenraDor.AugmentedRealityGhostHuntingKit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Capture-mode overlay. All positions are in overlay-bitmap pixels and are fixed from the screen
 * size given at construction.
 */
@SuppressLint("DrawAllocation")
public class GhostHuntOverlay {
  private int sweepOffset;
  private int sliderLeft;
  private int sliderY;
  private int sliderWidth;
  private int sliderPad;
  private float[] waveVerts;
  private float[] waveVertsPrev1;
  private float[] waveVertsPrev2;
  private float[] waveVertsPrev3;
  private float[] spectrumVerts;
  private byte[] fftBytes;
  private byte[] pcmSamples;
  public AudioVisualPlayer player;
  private int baseX;
  private int meterX;
  private int controlY;
  private int meterY;
  private int videoX;
  private int meterWidth;
  private int videoY;
  private int meterHeight;
  private int videoWidth;
  private int videoHeight;
  private int spectrumX;
  private int spectrumY;
  private int spectrumWidth;
  private int spectrumHeight;
  private int playX = 20;
  private int playY = 0;
  private int stopX = 20;
  private int stopY = 0;
  private int recordX = 0;
  private int recordY = 155;
  private int torchX = 0;
  private int torchY = 0;
  private int barCount = 15;
  private int barSpacing = 10;
  private int screenWidth;
  private int screenHeight;
  double gain = 0;
  private CanvasDrawer drawer;
  private Context context;
  private int knobX = 0;
  private int volumePercent = 0;
  private int frameCounter = 0;
  private boolean stopPressed = false;
  private boolean playPressed = false;
  private int sweepDirection = 0;
  private int timeX = 0;
  private int timeY = 0;
  private boolean recording = false;
  private Bitmap recordBitmap;
  private Bitmap recordActiveBitmap;
  private int alpha;
  private boolean audioReady = false;
  private Rect videoRect = new Rect();
  private Rect innerRect = new Rect();
  private Bitmap logoBitmap;
  private Bitmap playBitmap;
  private Bitmap playActiveBitmap;
  private Bitmap torchOffBitmap;
  private Bitmap torchOnBitmap;
  private Bitmap stopBitmap;
  private Bitmap stopPressedBitmap;
  private Bitmap stopActiveBitmap;
  private Bitmap knobBitmap;
  private Paint textPaint;
  private int sampleStride = 2;
  private int randomRange = 3000;
  private int randomOffset = 1500;
  private boolean settingsInit = false;
  private boolean initialized = false;
  Random random = new Random();

  @SuppressWarnings("deprecation")
  public GhostHuntOverlay(Context context, int width, int height) {
    this.context = context;
    this.screenWidth = width;
    this.screenHeight = height;
    this.drawer = new CanvasDrawer(context);
    // Every drawer call in this class uses this alpha, including the text colour. The context must
    // be an SG_ARK or this cast throws.
    alpha = ((SG_ARK)this.context).overlayAlpha;

    loadBitmap("logo.png");
    loadBitmap("title.png");

    logoBitmap = loadBitmap("logo3.png");

    recordBitmap = loadBitmap("record1.png");
    recordActiveBitmap = loadBitmap("record2.png");
    playBitmap = loadBitmap("play1.png");
    playActiveBitmap = loadBitmap("play2.png");
    torchOffBitmap = loadBitmap("torchoff.png");
    torchOnBitmap = loadBitmap("torchon.png");
    stopBitmap = loadBitmap("stop1.png");
    stopPressedBitmap = loadBitmap("stop2.png");
    stopActiveBitmap = loadBitmap("stop3.png");
    knobBitmap = loadBitmap("knob.png");

    textPaint = new Paint();
    textPaint.setTextSize(30);
    // Set text alignment
    textPaint.setTextAlign(Paint.Align.LEFT);
    textPaint.setAntiAlias(true);
    textPaint.setColor(Color.argb(alpha, 255, 255, 255));

    // Order matters. layoutOverlay reads meterHeight from computeMeterLayout, and every layout
    // step reads bitmap sizes, so the bitmaps must be loaded first.
    computeMeterLayout();
    layoutPanels();
    layoutOverlay();

    // This is set here, so the one-time layoutOverlay block in draw() never runs after
    // construction.
    initialized = true;
  }

  /**
   * Called once per drawn frame from drawGrid. Gain is volumePercent/1000 clamped to 0..0.09, so
   * 50% gives 0.05 and 100% gives 0.09.
   */
  private void updateVolume() {
    gain = volumePercent / 1000.0;
    if (gain > .09) {
      gain = .09;
    }// ends the if (gain)
    if (gain < 0) {
      gain = 0;
    }// ends the if (gain)

    int baseSpeed = 10;
    // Higher volume gives a slower sweep. 0% gives 10, 50% gives 5, and 95% or more is clamped to
    // 1. The line moves 2*speed px per frame.
    int speed = baseSpeed - volumePercent / 10;
    if (speed < 1) {
      speed = 1;
    }// ends the if (speed)
    // The sweep bounces between 0 and spectrumWidth-4 and only advances while play is on.
    if (playPressed) {
      if (sweepDirection == 0) {
        sweepOffset += speed * 2;
        if (sweepOffset > spectrumWidth - 4) {
          sweepDirection = 1;
          sweepOffset = spectrumWidth - 4;
        }// ends the if (sweepOffset)
      } // ends the if (sweepDirection)
      else {
        sweepOffset -= speed * 2;
        if (sweepOffset < 0) {
          sweepOffset = 0;
          sweepDirection = 0;
        }// ends the if (sweepOffset)
      } // ends the if else (sweepDirection)
    } // ends the if (playPressed)

  }// ends the updateVolume()

  /**
   * Runs every frame before anything is drawn. It keeps one player alive and holds back playback
   * until audioReady.
   */
  private void updatePlayback() {
    // The first frame re-runs layoutPanels. That resets the knob, volumePercent and sweepOffset to
    // their starting values.
    if (!settingsInit) {
      layoutPanels();
      settingsInit = true;
    } // ends the if (settingsInit)

    if (player == null) {
      // run() is called directly, so the player is built on the drawing thread and no new thread
      // is made.
      new Runnable() {
        @Override
        public void run() {
          player = new AudioVisualPlayer(
              context,
              getPartFileName());
        }// ends the run()
      }.run();

    } else {
      // A finished track is dropped, so the next frame builds a new player on another random part.
      // audioReady is cleared so the frame delay applies again.
      if (player.isCompleted()) {
        player.release();
        player = null;

        audioReady = false;
        spectrumVerts = null;
        waveVerts = null;
        pcmSamples = null;
        fftBytes = null;

      }// ends the if (isCompleted)
    }// ends the if (player == null)

    // The audio becomes ready once more frames than the volume percentage have passed
    if (!audioReady) {
      frameCounter++;

      // The delay is volumePercent+1 frames. At 40% that is 41 frames, and at 0% it is one frame.
      if (frameCounter > volumePercent) {
           frameCounter = 0;

           random.nextInt(25);
        audioReady = true;
      }// ends the if (frameCounter)

    } else {
      // Starts only if play was pressed, the player is prepared and it is not already playing, so
      // this check can repeat every frame.
      if ((player != null) && playPressed) {
        if ((player.isPrepared()) && (!player.isPlaying())) {
          // if playPressed = true, play
          // if playpressed =false, dont play, even if noise starts
          // if noisestarts after playPressed = true, play
          new Runnable() {
            public void run() {
              player.start();

            }// ends the run()
          }.run();
        }// ends the if (isPrepared)
      }// ends the if (player != null)
    }// ends the if (audioReady)

  }


  private void updateWaveform() {
    if (player != null) {
      // Cloned so later edits here never touch the arrays the player returned.
      fftBytes = player.getFft().clone();
      pcmSamples = player.getWaveform().clone();
    }// ends the if (player)


    if ((player != null) && (player.isPlaying())) {
      if (fftBytes != null) {
        if (audioReady) {
          try {
            // The buffer only grows, so a shorter FFT reuses a larger array and its tail keeps old
            // values.
            if (  (spectrumVerts == null) ||
                  (spectrumVerts.length < (fftBytes.length / sampleStride) * 4)) {
              // each line needs 4 pos
              spectrumVerts = new float[(fftBytes.length / sampleStride) * 4];
            }// ends the if (spectrumVerts)

            // Bytes are read in pairs (real, imaginary) at stride 2. Each pair becomes one
            // vertical line, spaced 2 px apart.
            for (int i = 0; i < fftBytes.length / sampleStride; i++) {
              int rfk = sampleStride * i;
              int ifk = sampleStride * i + 1;

              byte r = fftBytes[rfk];
              byte j = fftBytes[ifk];
              int magnitude = (r * r + j * j);

              // Example: r=10, j=0 gives magnitude 100, log10 gives 2, and dbValue is 16. The line
              // then rises 64 px from the bottom.
              int dbValue = (int) (Math.log10(magnitude) * 8.0);

              spectrumVerts[i * 4 + 0] = i*2;
              spectrumVerts[i * 4 + 2] = i*2;
              spectrumVerts[i * 4 + 1] = videoRect.height() - 1;
              // The top end is kept at or above height-2, so every line is at least 1 px tall.
              spectrumVerts[i * 4 + 3] =
                  ((videoRect.height() - 1 - dbValue * 4) <
                       videoRect.height() - 2) ?
                  videoRect.height() - 1 - dbValue * 4
                  : videoRect.height() - 2;
            }// ends the for (i)
          } catch (Exception err) {// TODO: handle exception
          }
        }// ends the if (audioReady)
      }// ends the if (fftBytes)
    }// ends the if isPlaying

    if ((player != null) &&
        (player.isPlaying()) &&
        (pcmSamples != null)) {

      if (audioReady) {
        try {
          // History shifts oldest first (prev2 to prev3, then prev1 to prev2, then current to
          // prev1). Any other order would copy the same frame twice.
          if (waveVertsPrev2 != null) {
            waveVertsPrev3 = new float[waveVertsPrev2.length];
            for (int m = 0; m < waveVertsPrev2.length; m++) {
              waveVertsPrev3[m] = waveVertsPrev2[m];
            }// ends the for (m)
          }// ends the if (waveVertsPrev2)
          if (waveVertsPrev1 != null) {
            waveVertsPrev2 = new float[waveVertsPrev1.length];
            for (int m = 0; m < waveVertsPrev1.length; m++) {
              waveVertsPrev2[m] = waveVertsPrev1[m];
            }// ends the for (m)
          }// ends the if (waveVertsPrev1)
          if (waveVerts != null) {
            waveVertsPrev1 = new float[waveVerts.length];
            for (int m = 0; m < waveVerts.length; m++) {
              waveVertsPrev1[m] = waveVerts[m];
            }// ends the for (m)
          }// ends the if (waveVerts)

          if ((waveVerts == null) ||
              (waveVerts.length < pcmSamples.length * 4)) {
            // each line needs 4 pos
            waveVerts = new float[pcmSamples.length * 4];
          }// ends the if (waveVerts)

          // Draws n-1 segments between neighbouring samples. With fewer than two samples the loop
          // never runs, so there is no divide by zero.
          for (int k = 0; k < pcmSamples.length - 1; k++) {
            waveVerts[k * 4 + 0] =
                ((innerRect.width() * k) / (pcmSamples.length - 1));
            // (byte)(128+s) flips the sign bit. Byte -128 maps to the middle, byte 0 to the top,
            // and byte -1 to about height-1.
            waveVerts[k * 4 + 1] =
                innerRect.height() / 2 +
                (byte) (128 + pcmSamples[k]) * (innerRect.height() / 2) / 128;
            waveVerts[k * 4 + 2] =
                ((innerRect.width() * (k + 1)) / (pcmSamples.length - 1));
            waveVerts[k * 4 + 3] =
                innerRect.height() / 2 +
                (byte) (128 + pcmSamples[k + 1]) *
                (innerRect.height() / 2) / 128;
          }// ends the for (k)
        }// ends the try
        catch (Exception err) {// TODO: handle exception
        }// ends the catch
      }// ends the if (audioReady)

    }// ends the if isPlaying

  }// ends the updateWaveform()
  @SuppressLint("DrawAllocation")
  public Bitmap loadBitmap(String filename) {
    return drawer.loadBitmapFromAssets(filename);
  }// ends the loadBitmap()


  /**
   * The record button sits 110 px from the right edge, below the meter when a sensor exists,
   * otherwise at the top. The torch button goes under it.
   */
  public void layoutOverlay() {

    recordX = (screenWidth - 110);
    timeX = logoBitmap.getWidth();



    timeX += 15;

    if (((SG_ARK)context)
      .sensorState.sensor != null) {
        recordY = (meterHeight + 5);
        timeY = (meterHeight + 30);
    } // ends the if (sensor)
    else{
        recordY = (5);
        timeY = (30);
    }// ends the if ELSE (sensor)

    if (((SG_ARK)context)
        .cameraView.hasFlash) {
      torchX = (recordX);
      torchY = (recordY + recordBitmap.getHeight()+5);
    }// ends the if (flash)
  }// ends the layoutOverlay()


  /**
   * Play is only ever turned on here and off by a stop release. The stop highlight lasts only
   * while the touch starts on it.
   */
  public void handleTouchDown(float x, float y) {

    if (x >= playX && x <= playX + playBitmap.getWidth()) {
      if (y >= playY && y <= playY + playBitmap.getHeight()) {
        playPressed = true;
      }// ends the if (y)
    }// ends the if (x)
    if (x >= stopX && x <= stopX + stopBitmap.getWidth()) {
      if (y >= stopY && y <= stopY + stopBitmap.getHeight()) {
        stopPressed = true;
      } else {
        stopPressed = false;
      }// ends the if (y)
    } else {
      stopPressed = false;
    }// ends the if (x)
    updateKnobFromTouch(x, y);
  }// ends the handleTouchDown()

  @SuppressLint("DrawAllocation")
  public void draw(Canvas overlayCanvas) {

    // Playback and buffers update before drawing, so each frame shows the latest data.
    updatePlayback();
    updateWaveform();


    // Initialize only once
    if (!initialized) {
      layoutOverlay();
      initialized = true;
    }// ends the if (initialized)

    drawBitmap(overlayCanvas,logoBitmap,  0, 0);
    drawBitmap(
        overlayCanvas,
        (recording)?recordActiveBitmap:recordBitmap,
        recordX, recordY);
    drawText(
        overlayCanvas, getTimeString(),
        timeX, timeY, textPaint);

   if (((SG_ARK)
       context).cameraView.hasFlash) {

     drawBitmap(
         overlayCanvas,
           (
              (((SG_ARK)context)
                  .cameraView.torchOn)?torchOnBitmap:torchOffBitmap
           ), torchX, torchY);

   }// ends the if (flash)

   drawMeterBars(overlayCanvas);



   drawControls(overlayCanvas);

  }// ends the draw()

  public void drawRect(Canvas canvas, int alphaPercent, int left, int top, int width, int height) {
    drawer.drawTranslucentBevelBox(canvas, alpha, left, top, width, height);
  }// ends the drawRect

  /**
   * The alphaPercent argument is not passed on. The overlay-wide alpha is used instead, as in the
   * other draw helpers here.
   */
  public void drawRectWithAlpha(Canvas canvas, int alphaPercent, int left, int top, int width, int height, int color) {
    drawer.drawTranslucentBox(canvas, alpha, left, top, width, height, color);
  }// ends the drawRectWithAlpha

  public void drawBitmap(Canvas canvas, Bitmap bitmap, int left, int top) {
    drawer.drawImage(canvas, bitmap, left, top);
  }// ends the drawBitmap

  public void drawText(Canvas overlayCanvas, String text, int x, int y, Paint paint) {
    drawer.drawText(overlayCanvas, text, x, y, paint);
  }// ends the drawText


  public void setRecording(boolean b) {
    recording = b;

  }// ends the setRecording()


  /**
   * newPart+1 is always 1501..4500, so p is always four digits. The padding only matters if
   * randomRange or randomOffset change.
   */
  public String getPartFileName() {
     int newPart = random.nextInt(randomRange) + randomOffset;

    String p = (newPart + 1) + "";

   if (p.length() == 1) {
     p = "000" + p;
   }// ends the if (p)
   else if (p.length() == 2) {
     p = "00" + p;
   }// ends the if (p)
   else if (p.length() == 3) {
     p = "0" + p;
   }// ends the if (p)

   return   "dds/GhostBox Part " + p + " of 9301.mp3";
  }// ends the getPartFileName()

  public void handleTouchMove(float x, float y) {
    updateVolumeFromTouch(x, y);
  }// ends the handleTouchMove()

  public void drawMeterBars(Canvas canvas) {
    if (((SG_ARK)
        context).sensorState.sensor != null) {

      // 360/15 gives 24, and bar i lights when magnitude > 24*i. Bar 0 lights above 0, and all 15
      // light above 336.
      int increment = 360 / barCount;
      int magnitude = (int) MotionSensor.magnitude;
      for (int i = 0; i < barCount; i++) {
        int barColor = Color.rgb(100, 0, 0);
        // Bars 0-7 are green, 8-11 orange and 12-14 red. Each has a dim colour when unlit.
        if (i < 8) {
          barColor = Color.rgb(0, 60, 0);
          if (magnitude > i * increment) {
            barColor = Color.rgb(0, 255, 0);
          }// ends the if (magnitude)
        }// ends the if (i)
        else if (i < 12) {
          barColor = Color.rgb(180, 65, 0);
          if (magnitude > i * increment) {
            barColor = Color.rgb(255, 165, 0);
          }// ends the if (magnitude)

        }// ends the if (i)
        else {
          barColor = Color.rgb(100, 0, 0);
          if (magnitude > i * increment) {
            barColor = Color.rgb(255, 0, 0);
          }// ends the if (magnitude)
        }// ends the if (i)

        drawFilledRect(
            canvas, 70,
            meterX + 12 + i * barSpacing, meterY + 10,
            barSpacing - 10, meterHeight - 20, barColor);
      }// ends the for (i)

    }// ends the if (sensor)
  }// ends the drawMeterBars()

  public void drawLine(Canvas canvas, int alphaPercent, int x1, int y1, int x2, int y2, int color) {
    drawer.drawTranslucentLine(canvas, alpha, x1, y1, x2, y2, color);
  }// ends the drawLine

  public String getTimeString() {
    // Uses a 24-hour format with the default locale and time zone. A new formatter is built each
    // frame.
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss dd-MM-yyyy");
    return sdf.format(new Date());
  }// ends the getTimeString()

  /**
   * Hit-tests the knob, then centres it on the finger. Keep this in step with
   * updateVolumeFromTouch, which repeats the same logic for moves.
   */
  public void updateKnobFromTouch(float x, float y) {
    //Knob
    if (x > knobX - 2 &&
        x < knobX + knobBitmap.getWidth() &&
        y > sliderY - knobBitmap.getHeight() / 2 + 5 &&
        y < sliderY - knobBitmap.getHeight() / 2 + 5 + knobBitmap.getHeight()) {
      knobX = ((int) (x)) - knobBitmap.getWidth() / 2;
      if (knobX < (sliderLeft + 10 - knobBitmap.getWidth() / 2)) {
        knobX = sliderLeft + 10 - knobBitmap.getWidth() / 2;
      }// ends the if (knobX)

      if (knobX > sliderLeft + sliderWidth - knobBitmap.getWidth() / 2) {
        knobX = sliderLeft + sliderWidth - knobBitmap.getWidth() / 2;
      }// ends the if (knobX)


      int valueRelativeToSliderLeft =
          knobX - sliderLeft +
          knobBitmap.getWidth() / 2;
      // Uses the knob centre. With sliderWidth 300 and a knob 40 wide, the right end gives
      // 300/280, which caps at 100. The left end gives about 3%, so 0 is never reached.
      volumePercent = (int)((valueRelativeToSliderLeft /
          (double)(sliderWidth - knobBitmap.getWidth() / 2)) * 100);


      if(volumePercent > 100){
        volumePercent = 100;
      }
    }// ends the if (y)

  }// ends the updateKnobFromTouch()

  public void drawGrid(Canvas canvas) {
    updateVolume();

    drawRect(
        canvas, 70, spectrumX, spectrumY,
        spectrumWidth, spectrumHeight);


    // Grid lines are every 15 px, starting at i=1 so the box edges are not drawn twice.
    for (int i = 1; i < spectrumWidth / 15; i++) {
      drawLine(
          canvas, 100,
          spectrumX + 15 * i, spectrumY + 2,
          spectrumX + 15 * i, spectrumY + spectrumHeight - 2,
          Color.rgb(0, 80, 0));
    }// ends the for (i)
    for (int i = 1; i < spectrumHeight / 15; i++) {
      drawLine(
          canvas, 100,
          spectrumX + 2, spectrumY + 15 * i,
          spectrumX + spectrumWidth - 2,
          spectrumY + 15 * i, Color.rgb(0, 80, 0));
    }// ends the for (i)


    // Sweep line at the current sweepOffset
      drawLine(
          canvas, 150,
          spectrumX + 2 + sweepOffset, spectrumY + 3,
          spectrumX + 2 + sweepOffset, spectrumY + spectrumHeight - 4,
          Color.GREEN);
   }// ends the drawGrid

  public void drawFilledRect(Canvas canvas, int alphaPercent, int left, int top, int width, int height, int color) {
    drawer.fillTranslucentRect(canvas, alpha, left, top, width, height, color);
  }// ends the drawFilledRect

  public void computeMeterLayout() {
     meterX = 133;
     meterY = 5;
    meterWidth = (screenWidth - 10 - meterX);

    meterHeight = 75;

    // Example: a 1280 px screen gives meterWidth 1137 and barSpacing 75. Each bar is then 65 px
    // wide.
    barSpacing = (meterWidth - 10) / barCount;
  }// ends the computeMeterLayout()

  public void drawWaveform(Canvas canvas) {

    drawRectWithAlpha(canvas, 70, videoX, videoY, videoWidth, videoHeight, Color.GREEN);

    if (audioReady) {
      if (((SG_ARK) context).showSpectrum) {
        try {
          if (spectrumVerts != null) {
            for (int k = 0; k < spectrumVerts.length / 4; k++) {
              // Lines past the box width are skipped so the spectrum stays inside the video box.
              if (((int) spectrumVerts[k * 4 + 0]) < videoRect.width() - 6) {
               drawLine(
                    canvas, 100,
                   videoX + 3 + (int) (spectrumVerts[k * 4 + 0]),
                   videoY + 3 + (int) (spectrumVerts[k * 4 + 1]),
                   videoX + 3 + (int) (spectrumVerts[k * 4 + 2]),
                   videoY + 3 + (int) (spectrumVerts[k * 4 + 3]),
                   Color.rgb(255, 0, 0));
              }// ends the if (<width)
            }// ends the for (k)
          }// ends the if (verts)
        }// ends the try
        catch (Exception err) {// TODO: handle exception
        }
      }// ends the if (showSpectrum)
    }// ends the if (audioReady)
    if (audioReady) {

      if (((SG_ARK) context).showWaveform) {
        try {
          if (waveVerts != null) {
            for (int k = 0; k < waveVerts.length / 4; k++) {
              drawLine(
                  canvas, 100,
                  videoX + 3 + (int) (waveVerts[k * 4 + 0]),
                  videoY + (int) (waveVerts[k * 4 + 1]),
                  videoX + 3 + (int) (waveVerts[k * 4 + 2]),
                  videoY + (int) (waveVerts[k * 4 + 3]),
                  Color.rgb(255, 255, 0));
            }// ends the for (k)
          }// ends the if (verts)
        }// ends the try
        catch (Exception err) {// TODO: handle exception
        }// ends the catch
      }// ends the if (showWaveform)
    }// ends the if (audioReady)
  }// ends the drawWaveform()

  /**
   * Controls sit 205 px above the bottom. The video box is screenWidth-505 wide, and the spectrum
   * and slider take the rest to its right.
   */
  public void layoutPanels() {
    // Play Stop Button
    baseX = 5;
    controlY = screenHeight - 205;

    playX = baseX;
    playY = (controlY);

    stopX = playX;
    stopY = controlY + playBitmap.getHeight() + 5;

    // Video

    videoX = playX + playBitmap.getWidth() + 5;
    videoY = controlY;
    int totalGap = 105;
    videoWidth = screenWidth - totalGap - 400;


    videoHeight = 200;

    spectrumX = videoX + videoWidth + 5;
    spectrumY = (controlY + 100);
    spectrumWidth = (screenWidth - spectrumX - 5);

    spectrumHeight = 100;

   // videoRect and innerRect are the same 3 px inset. Spectrum heights use the first and waveform
   // sizes the second.
   videoRect.set(
       videoX + 3, videoY + 3,
       videoX + videoWidth - 3, videoY + videoHeight - 3);
    innerRect.set(
        videoX + 3, videoY + 3,
        videoX + videoWidth - 3, videoY + videoHeight - 3);

    // Grid, Video, and Knob

    //The sweepOffset is at the middle of spectrum width
    sweepOffset = spectrumWidth / 2 -1;


     sliderLeft = spectrumX;
     sliderY = (controlY + 50);
     sliderPad = 10;
     sliderWidth = spectrumWidth;

    // Initial knob position
    knobX = (sliderLeft +
             spectrumWidth - knobBitmap.getWidth() / 2) - 50;


    volumePercent = (int)(((knobX - sliderLeft +
        knobBitmap.getWidth() / 2) /
        (double) (sliderWidth - knobBitmap.getWidth() / 2)) * 100);

  }// ends the layoutPanels()

  public void handleTouchUp(float x, float y) {
    Log.e("XY", "X: " + x + " , Y: " + y);
    Log.e("XYCHECK", "VX: " + recordX + ", VY: " + recordY);

    if (x >= recordX && x <= recordX + recordBitmap.getWidth()) {
      if (y >= recordY && y <= recordY + recordBitmap.getHeight()) {
        Log.e("XYCHECK", "VX: " + recordX + ", VY: " + recordY + ", Inside video recorder button");

        // Stopping runs on this thread, while starting runs on a new thread.
        if (recording) {
          recording = false;
          ((SG_ARK)context).stopRecording();
        } // ends the recording check
        else {
          recording = true;

          // Runs on a separate thread
          new Thread() {
            public void run() {
            ((SG_ARK)
                context).startRecording();
            }// ends the run()
          }.start();

        }// ends the recording check part 2
      }// ends the if (y)
    }// ends the if (x)
    if (((SG_ARK)
        context).cameraView.hasFlash) {
      if (x >= torchX && x <= torchX + torchOnBitmap.getWidth()) {
        if (y >= torchY && y <= torchY + torchOnBitmap.getHeight()) {
          boolean torchOn = ((SG_ARK)
                             context).cameraView.torchOn;
          if (torchOn) {
            ((SG_ARK)
                context).cameraView.turnTorchOff();
          }// ends the if (boolean)
          else {
            ((SG_ARK)
                context).cameraView.turnTorchOn();
          }// ends the if else (boolean)
        }// ends the if (y)
      }// ends the if (x)
    }// ends the if (flash)

    if (x >= stopX && x <= stopX + stopBitmap.getWidth()) {
      if (y >= stopY && y <= stopY + stopBitmap.getHeight()) {
        stopPressed = false;

        playPressed = false;


        // Errors from stop and release are ignored so the player and buffers are always cleared.
        // audioReady is left as is, so the next play skips the frame delay.
        if (player != null) {
          try {
            player.stop();
          } catch (Exception err) {// TODO: handle exception
          }// ends  catch

          try {
            player.release();
          } catch (Exception err) {// TODO: handle exception
          }// ends  catch

        player = null;
        spectrumVerts = null;
        fftBytes = null;
        pcmSamples = null;
        waveVerts = null;
        waveVertsPrev1 = null;
        waveVertsPrev2 = null;
        waveVertsPrev3 = null;


        }// ends the if (player)
      }// ends the if (y)
    }// ends the if (x)

  }// ends the handleTouchUp()

  public void drawControls(Canvas canvas) {

    drawGrid(canvas);
    drawWaveform(canvas);
    drawKnob(canvas);
    drawButtons(canvas);

  }// ends the drawControls()

  public void drawButtons(Canvas canvas) {
    drawBitmap(
        canvas, (playPressed)?playActiveBitmap : playBitmap,
        playX, playY);
    drawBitmap(
        canvas,
        (stopPressed)?stopPressedBitmap:
                     (playPressed)?stopActiveBitmap:stopBitmap,
        stopX, stopY);

  }// ends the drawButtons()

  public void drawKnob(Canvas canvas) {
    // Slider track (black bar)
    drawFilledRect(
        canvas, 70, sliderLeft, sliderY,
        sliderWidth, sliderPad,Color.BLACK);
    // Knob
    drawBitmap(
        canvas, knobBitmap, knobX,
        sliderY - knobBitmap.getHeight() / 2 + 5);
  }// ends drawKnob()



  public void updateVolumeFromTouch(float x, float y) {
  // Slider knob drag handling
      if (x > knobX - 2 &&
          x < knobX + knobBitmap.getWidth() &&
          y > sliderY - knobBitmap.getHeight() / 2 + 5 &&
          y < sliderY - knobBitmap.getHeight() / 2 + 5 + knobBitmap.getHeight()) {

        knobX = ((int) (x)) - knobBitmap.getWidth() / 2;
        if (knobX < (sliderLeft + 10 -
                     knobBitmap.getWidth() / 2)) {
          knobX = sliderLeft + 10 -
                  knobBitmap.getWidth() / 2;
        }// ends the if (knobX)

        if (knobX > sliderLeft + sliderWidth -
                    knobBitmap.getWidth() / 2) {
          knobX = sliderLeft + sliderWidth -
                  knobBitmap.getWidth() / 2;
        }// ends the if (knobX)

      Log.e("TAG","Volnumb: " +
          (double) (knobX - sliderLeft + knobBitmap.getWidth() / 2));
      double perc =
          (knobX - sliderLeft + knobBitmap.getWidth() / 2) /
          (double) (sliderWidth - knobBitmap.getWidth() / 2) *
          100.0;
      Log.e("TAG","percent: " + perc);

        volumePercent = (int) (perc);



        if (volumePercent > 100) {
          volumePercent = 100;
        }// ends the if (volumePercent)

      Log.e("TAG","sweep: " + volumePercent);
      } // ends the if (y)

  }// ends the updateVolumeFromTouch()

}// ends the GhostHuntOverlay
