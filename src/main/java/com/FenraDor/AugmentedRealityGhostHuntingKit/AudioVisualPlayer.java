/*
 * Plays one bundled asset through a MediaPlayer and exposes the latest FFT and waveform captures
 * of its audio for drawing. The constructor prepares the player synchronously. start() prepares it
 * again when needed, starts playback and binds a fresh Visualizer to the player's audio session,
 * whose callbacks overwrite the fft and waveform arrays. onCompletion and release() tear that
 * visualizer down, while the prepared and completed flags let callers poll the playback state.
 */
package com.FenraDor.AugmentedRealityGhostHuntingKit;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;

import java.io.IOException;

public class AudioVisualPlayer implements MediaPlayer.OnCompletionListener, Visualizer.OnDataCaptureListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener {

    private Context context;
    /**
     * Latest FFT capture, replaced whole by each callback while the visualizer is enabled; null
     * until the first capture arrives.
     */
    protected byte[] fft;
    /**
     * Latest waveform capture, kept under the same rule as fft.
     */
    protected byte[] waveform;
    /**
     * Recreated on every start(); null before the first start and after completion or release().
     */
    private Visualizer visualizer;
    MediaPlayer player;
    /**
     * Set by onPrepared or by start() after preparing, and cleared by stop(); start() uses it to
     * decide whether prepare() must run again.
     */
    boolean prepared = false;
    /**
     * Set on playback completion and never cleared by this class.
     */
    boolean completed = false;

    /**
     * openFd needs the asset at assetPath to be stored uncompressed. Failures are only
     * printed, which leaves the player unprepared.
     */
    public AudioVisualPlayer(Context c, String assetPath) {
        context = c;

        player = new MediaPlayer();
        player.reset();
        try {
            AssetFileDescriptor assetFileDescriptor = context.getAssets().openFd(assetPath);
            player.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            // The descriptor is closed once setDataSource has taken its file, offset and length.
            assetFileDescriptor.close();
            player.setOnCompletionListener(this);
            player.setOnSeekCompleteListener(this);
            player.setOnPreparedListener(this);
            player.setOnVideoSizeChangedListener(this);
            player.prepare();
            player.setLooping(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void release() {
        if (visualizer != null) {
            visualizer.setEnabled(false);
            visualizer.release();

            visualizer = null;
        }
        if (player.isPlaying()) {
            player.stop();
        }
        player.release();
    }

    public byte[] getFft() {
        if (fft != null) {
            return fft;
        }
        // Callers get an empty array instead of null before any capture has arrived.
        return new byte[0];
    }

    public byte[] getWaveform() {
        if (waveform != null) {
            return waveform;
        }
        return new byte[0];
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isCompleted() {
        return completed;
    }

    /**
     * Does nothing while playing. After completion the player starts again from the beginning;
     * after stop() prepared is false, so the call prepares again.
     */
    public void start() {
        if (player.isPlaying()) {
            return;
        }
        try {
            // prepare() returns once the player is prepared, before onPrepared is delivered
            if (!prepared) { player.prepare(); prepared = true; }
            while (!prepared) {

            }

            player.start();

            // A visualizer left from an earlier start is released before a new one is bound to the
            // current audio session.
            if (visualizer != null) {
                visualizer.setEnabled(false);
                visualizer.release();
                visualizer = null;
            }

            visualizer = new Visualizer(player.getAudioSessionId());
            // Capture size can only be changed while the visualizer is disabled, so it is disabled
            // before setCaptureSize.
            visualizer.setEnabled(false);
            // Index 1 of the range is the largest capture size the device allows.
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            // Requests both waveform and FFT callbacks at half the maximum capture rate, which is
            // given in milliHertz.
            visualizer.setDataCaptureListener(this, Visualizer.getMaxCaptureRate() / 2, true, true);
            visualizer.setEnabled(true);
        } catch (IOException e) {
            return;
        } catch (RuntimeException e) {
            return;
        }
    }

    public void stop() {
        if (player.isPlaying()) { player.stop(); prepared = false; }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A completed player stays prepared, so the next start plays it again. The visualizer is
        // disabled and released here.
        completed = true;
        if (visualizer != null) {
            try {
                visualizer.setEnabled(false);
                visualizer.release();
            } catch (Exception e) {

            }
            visualizer = null;
        }
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
        try {
            // Captures are stored only while this object still holds an enabled visualizer, so
            // callbacks arriving after teardown are ignored.
            if (this.visualizer != null) {
                if (this.visualizer.getEnabled()) {
                    waveform = bytes;
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
        try {
            if (this.visualizer != null) {
                if (this.visualizer.getEnabled()) {
                    fft = bytes;
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    }
}
