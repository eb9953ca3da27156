package com.FenraDor.AugmentedRealityGhostHuntingKit;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The app's only Activity. It owns the offscreen overlay that every screen draws on, shows
 * GhostView over the camera preview, and joins the recorder, the storage, the motion sensor and
 * the permission chain to the screens.
 */
public class SG_ARK extends Activity implements SensorEventListener {

    private static final int SCREEN_CAPTURE_REQUEST = 1000;

    public Bitmap overlayBitmap;
    public Canvas overlayCanvas;
    // The overlay's drawing alpha, 0 to 255.
    public int overlayAlpha = 255;
    // screenOn off blacks the screen; showWaveform and showSpectrum show those two traces.
    public boolean screenOn = true;
    public boolean showWaveform = true;
    public boolean showSpectrum = true;
    // Mode 0 is the menu, 1 the video gallery, 2 capture.
    public boolean isMenuMode = false;
    public boolean isGalleryMode = false;
    public boolean isCaptureMode = false;
    // Overlay-bitmap pixels per view pixel, for touches.
    public float scaleX = 1;
    public float scaleY = 1;
    // Set while the gallery shows a video's detail, so back returns to the grid.
    public boolean skipNextBack = false;
    public DisplayMetrics displayMetrics;
    public MediaProjectionManager projectionManager;
    public StorageManager storage;
    public MotionSensor sensorState;
    public CameraPreview cameraView;

    // MenuScreen.requestPermissions asks each permission once, while its ask flag is up, and a
    // grant raises its pair of flags below.
    public boolean askAudioPermission = true, askWakeLockPermission = true, askNetworkStatePermission = true,
            askInternetPermission = true, askWriteStoragePermission = true, askCameraPermission = true,
            askReadStoragePermission = true;
    public boolean recordAudioPermission = false, recordAudioGranted = false;
    public boolean wakeLockPermission = false, wakeLockGranted = false;
    public boolean networkStatePermission = false, networkStateGranted = false;
    public boolean internetPermission = false, internetGranted = false;
    public boolean writeStoragePermission = false, writeStorageGranted = false;
    public boolean cameraPermission = false, cameraGranted = false;
    public boolean readStoragePermission = false, readStorageGranted = false;

    private GhostView ghostView;
    private ScreenRecorder screenRecorder;
    private SensorManager sensorManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        overlayBitmap = Bitmap.createBitmap(displayMetrics.widthPixels, displayMetrics.heightPixels, Bitmap.Config.ARGB_8888);
        overlayCanvas = new Canvas(overlayBitmap);

        projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        storage = new StorageManager();
        screenRecorder = new ScreenRecorder(this);

        sensorState = new MotionSensor();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorState.sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensorState.sensor != null) {
            sensorManager.registerListener(this, sensorState.sensor, SensorManager.SENSOR_DELAY_GAME);
        }

        // The screens read the sensor and the camera view when they are built.
        cameraView = new CameraPreview(this);
        ghostView = new GhostView(this);
        ghostView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                scaleX = overlayBitmap.getWidth() / (float) view.getWidth();
                scaleY = overlayBitmap.getHeight() / (float) view.getHeight();
            }
        });

        FrameLayout layout = new FrameLayout(this);
        layout.addView(cameraView);
        layout.addView(ghostView);
        setContentView(layout);

        setMode(0, false);
    }

    /**
     * Switches the screen GhostView draws: 0 menu, 1 gallery, 2 capture. The camera preview shows
     * only when showCamera is set.
     */
    public void setMode(int mode, boolean showCamera) {
        isMenuMode = (mode == 0);
        isGalleryMode = (mode == 1);
        isCaptureMode = (mode == 2);
        cameraView.setVisibility(showCamera ? View.VISIBLE : View.GONE);

        if (isGalleryMode) {
            ghostView.updateGallery();
        }
        if (isMenuMode) {
            ghostView.updateMenu();
        }
    }

    /**
     * Asks the user to allow screen capture; the answer arrives in onActivityResult.
     */
    public void requestScreenCapture() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startActivityForResult(projectionManager.createScreenCaptureIntent(), SCREEN_CAPTURE_REQUEST);
            }
        });
    }

    // Starts recording; the overlay calls it when recording is off.
    public void startRecording() {
        screenRecorder.startRecording();
    }

    // Stops recording and scans the file.
    public void stopRecording() {
        screenRecorder.stopRecording();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCREEN_CAPTURE_REQUEST) {
            if (resultCode == RESULT_OK) {
                screenRecorder.onProjectionResult(resultCode, data);
            }
            if (!screenRecorder.isRecording()) {
                ghostView.setVideoRecording(false);
            }
        }
    }

    /**
     * A granted request raises the same pair of flags that MenuScreen.requestPermissions raises
     * when that permission is already granted; a denied one leaves them down.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        switch (requestCode) {
            case 0:
                readStoragePermission = true;
                readStorageGranted = true;
                break;
            case 1:
                writeStoragePermission = true;
                writeStorageGranted = true;
                break;
            case 2:
                recordAudioPermission = true;
                recordAudioGranted = true;
                break;
            case 3:
                internetPermission = true;
                internetGranted = true;
                break;
            case 4:
                wakeLockPermission = true;
                wakeLockGranted = true;
                break;
            case 5:
                networkStatePermission = true;
                networkStateGranted = true;
                break;
            case 6:
                cameraPermission = true;
                cameraGranted = true;
                break;
        }
    }

    /**
     * From a video's detail back to the gallery grid, from the gallery or capture to the menu,
     * and from the menu out of the app.
     */
    @Override
    public void onBackPressed() {
        if (skipNextBack) {
            skipNextBack = false;
        } else if (!isMenuMode) {
            setMode(0, false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        MotionSensor.accelX = (int) event.values[0];
        MotionSensor.accelY = (int) event.values[1];
        MotionSensor.accelZ = (int) event.values[2];
        sensorState.updateMagnitude();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // The meter uses the values alone.
    }

    @Override
    protected void onDestroy() {
        sensorManager.unregisterListener(this);
        screenRecorder.releaseAll();
        super.onDestroy();
    }
}
