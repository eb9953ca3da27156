/*
 * Records the screen and microphone to an MP4 file by mirroring a MediaProjection onto a
 * MediaRecorder's input surface. startRecording() rebuilds the recorder through prepareRecorder().
 * With no projection it asks the SG_ARK activity for screen-capture permission, and
 * onProjectionResult() then creates the projection and virtual display and starts the recorder.
 * stopRecording() stops the recorder, registers the file with the media scanner and releases the
 * display and projection, so each recording needs a fresh grant.
 */
package com.FenraDor.AugmentedRealityGhostHuntingKit;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScreenRecorder {

    /**
     * Cast to SG_ARK for display metrics, the projection manager, storage and the capture request,
     * so it must be that activity.
     */
    private final Context context;
    private MediaRecorder recorder;
    private boolean recording = false;
    private File recordDir;
    private VirtualDisplay virtualDisplay;
    private MediaProjection projection;
    /**
     * Taken from the activity's videos directory on each prepareRecorder() call.
     */
    private String outputDir;

    public ScreenRecorder(Context context) {
        this.context = context;
        // This recorder is replaced by prepareRecorder() before any recording uses it.
        recorder = new MediaRecorder();
    }

    private VirtualDisplay makeVirtualDisplay() {
        // The display uses the same full pixel width and height that prepareRecorder() gives
        // setVideoSize, so frames match the encoder size.
        DisplayMetrics metrics = ((SG_ARK)context).displayMetrics;
        int density = metrics.densityDpi;
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        Log.e("RECORDER", "Getting virtual display: width: " + width + ", height: " + height);

        VirtualDisplay vd = null;
        try {
            // AUTO_MIRROR copies the default display onto the recorder's surface; getSurface()
            // needs a prepared recorder, and any failure leaves this returning null.
            vd = projection.createVirtualDisplay(getClass().getSimpleName(), width, height, density, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    recorder.getSurface(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vd;
    }

    /**
     * Each teardown step has its own try so one failing call does not skip the later releases.
     */
    public void releaseAll() {
        if (recorder != null) {
            try {
                Log.e("RECORDER", "stopping media recorder");
                // stop() throws when nothing is recording; the exception is ignored so reset and
                // release still run.
                recorder.stop();
            } catch (Exception e) {

            }
            try {
                Log.e("RECORDER", "resetting media recorder");
                recorder.reset();
            } catch (Exception e) {}

            try {
                Log.e("RECORDER", "releasing media recorder");
                recorder.release();
            } catch (Exception e) {}
        }
        if (virtualDisplay != null) {
            try {
                Log.e("RECORDER", "releasing virtual display");
                virtualDisplay.release();
            } catch (Exception e) {}
        }
        destroyProjection();
    }

    public void onProjectionResult(int resultCode, Intent data) {
        Log.e("RECORDER", "setting media project from activity result");
        // The grant turns into a projection here, and a virtual display is made only if none
        // exists yet.
        projection = ((SG_ARK)context).projectionManager.getMediaProjection(resultCode, data);
        if (virtualDisplay == null) {
            Log.e("RECORDER", "setting up null virtual display in activity result");
            virtualDisplay = makeVirtualDisplay();
        }
        try {
            Log.e("RECORDER", "starting recording from activity result");
            recorder.start();
            recording = true;
        } catch (Exception e) {}
    }

    public void destroyProjection() {
        if (projection != null) {
            Log.e("RECORDER", "Destroying media projection");
            projection.stop();
            projection = null;
        }
    }

    /**
     * Formats the current local time as year-month-day_hour-minute-second, with dashes and an
     * underscore so it can sit in a file name.
     */
    public String createTimestamp() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Releases any old recorder and builds a new one; on a storage failure it returns early with
     * recorder left null.
     */
    public void prepareRecorder() {
        if (recorder != null) {
            try {
                Log.e("RECORDER", "Prepare: stopping media recorder");
                recorder.stop();
            } catch (Exception e) {

            }
            try {
                Log.e("RECORDER", "Prepare: resetting media recorder");
                recorder.reset();
            } catch (Exception e) {}

            try {
                Log.e("RECORDER", "Prepare: releasing media recorder");
                recorder.release();
            } catch (Exception e) {}

            recorder = null;
        }

        Log.e("RECORDER", "Preparing recording");



        String state = Environment.getExternalStorageState();
        outputDir = ((SG_ARK)context).storage.videosDir;

        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Toast.makeText(context, "Failed to get External Storage", Toast.LENGTH_SHORT).show();
            return;
        } else {
            recordDir = new File(outputDir);

            // Create the storage directory if it does not exist
            if (!recordDir.exists()){
                // mkdir() creates only the last directory level, so the parent must already exist.
                if (!recordDir.mkdir()) {
                    Toast.makeText(context, "Failed to create Recordings directory", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        // The timestamp keeps names unique per second, so two recordings started within one second
        // share a name.
        String filename = "SG_ARK_" + createTimestamp() + ".mp4" ;
        outputPath = outputDir + File.separator + filename;

        DisplayMetrics metrics = ((SG_ARK)context).displayMetrics;
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        //init the recording object
        recorder = new MediaRecorder();
        // MediaRecorder needs sources set before the output format, and the format before
        // encoders, size, frame rate and output file.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // Two bits per pixel per second, so a 1080 by 1920 screen gives 4,147,200 bits per second.
        recorder.setVideoEncodingBitRate(width*height*2);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setVideoSize(width, height);
        recorder.setVideoFrameRate(30);

        //save the output mp4 to the output path
        Log.e("RECORDER", "Filepath: " + outputPath);
        recorder.setOutputFile(outputPath);

        try {
            // prepare() must succeed before getSurface() and start() can be used.
            recorder.prepare();
            Thread.sleep(1000);
            Log.e("RECORDING", "Prepared");
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Full path of the latest output file, which stopRecording() passes to the media scanner.
     */
    private String outputPath;

    public void startRecording() {
        try {
            prepareRecorder();
            // Without a projection, recording starts later in onProjectionResult once the user
            // grants screen capture.
            if (projection == null) {
                ((SG_ARK) context).requestScreenCapture();
            } else {
                Log.e("RECORDER", "getting virtual display");
                virtualDisplay = makeVirtualDisplay();
                Log.e("RECORDER", "start recording");
                recorder.start();
                recording = true;
            }
        } catch (Exception e) {}
    }

    public void stopRecording() {
        // The flag drops first, so isRecording() reports false even if the stop calls below fail.
        recording = false;
        Log.e("RECORDER", "stopping recording");
        if (recorder != null) {
            try {
                // Errors from stop and reset are ignored so the scan and display release still
                // happen.
                recorder.stop();
            } catch (Exception e) {}
            try {
                recorder.reset();
            } catch (Exception e) {}
        }

        Log.e("RECORDER", "Done");

        if (outputPath != null) {
            // Scanning registers the new MP4 so media apps can list it.
            MediaScannerConnection.scanFile(context, new String[]{outputPath}, new String[] {"video/mp4"}, null);
        }
        // The released display is dropped, so the next grant makes a new one for the new recorder.
        if (virtualDisplay != null) {
            try {
                virtualDisplay.release();
            } catch (Exception e) {}
            virtualDisplay = null;
        }
        // Dropping the projection makes the next startRecording() request permission again.
        destroyProjection();
    }
}
