/*
 * Opens the default camera when the view's surface is created, shows its preview in that surface
 * and releases it when the surface is destroyed, so the camera is held only while a surface
 * exists. The torch methods change the open camera's flash mode through its parameters, and
 * torchOn moves only when a camera was open to take the change.
 */
package com.FenraDor.AugmentedRealityGhostHuntingKit;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The camera preview under the overlay. The camera is open while the surface exists, so hiding
 * the view releases it. The torch is the camera's flash in torch mode.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Fixed at construction from the system's flash feature; nothing in this class changes it
     * later.
     */
    public boolean hasFlash;
    public boolean torchOn = false;
    /**
     * Null before the first surface, after surfaceDestroyed, and when Camera.open throws.
     */
    private Camera camera;

    public CameraPreview(Context context) {
        super(context);
        hasFlash = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // If setPreviewDisplay or startPreview throws after this, camera stays set, so
            // surfaceDestroyed still stops and releases it.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The preview keeps the size the camera chose.
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Clearing the field keeps a second surfaceDestroyed from releasing twice and makes
            // setFlashMode refuse until a new surface opens the camera.
            camera = null;
        }
        // The released camera takes the torch with it, so the flag is reset even when no camera
        // was open.
        torchOn = false;
    }

    public void turnTorchOn() {
        if (setFlashMode(Camera.Parameters.FLASH_MODE_TORCH)) {
            torchOn = true;
        }
    }

    public void turnTorchOff() {
        if (setFlashMode(Camera.Parameters.FLASH_MODE_OFF)) {
            torchOn = false;
        }
    }

    /**
     * Reads the full parameter set, changes only the flash mode and writes it all back; returns
     * false without touching the camera when none is open.
     */
    private boolean setFlashMode(String flashMode) {
        if (camera == null) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(flashMode);
        camera.setParameters(parameters);
        return true;
    }
}
