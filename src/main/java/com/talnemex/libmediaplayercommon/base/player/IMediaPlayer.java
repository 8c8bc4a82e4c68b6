/*
 * Declares the engine operations (setting a source, preparing, transport control, seeking, binding
 * a surface or display, volume and scaling) plus position, buffering and track queries, and one
 * callback interface per event. Each callback receives the player that raised it, so one listener
 * object can serve several players.
 */
package com.talnemex.libmediaplayercommon.base.player;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileDescriptor;

/**
 * The player engine contract that MediaPlayerProxy and the concrete players implement.
 */
public interface IMediaPlayer {

    /** DRM systems a stream may use; MediaPlayerProxy takes their ordinals as its drm* constants. */
    enum DRMType {
        /**
         * Order matters: the ordinal is the code, so DRM_TYPE_NONE is 0 and DRM_TYPE_ADOBEDRM is
         * 7. Inserting or reordering entries shifts every later code, while appending keeps them.
         */
        DRM_TYPE_NONE,
        DRM_TYPE_CENC,
        DRM_TYPE_WIDEVINE,
        DRM_TYPE_PLAYREADY,
        DRM_TYPE_VMX,
        DRM_TYPE_MARLIN,
        DRM_TYPE_CLEARKEY,
        DRM_TYPE_ADOBEDRM
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height);
    }

    interface OnTimedTextListener {
        void onTimedText(IMediaPlayer mp, String text);
    }

    boolean isPlaying();

    int getAudioSessionId();

    int getBufferPercentage();

    int getCurrentPosition();

    int getDuration();

    long getTimestamp();

    int getPlayerType();

    PlayerTrackInfo[] getTrackInfo();

    boolean canPause();

    boolean canSeekBackward();

    boolean canSeekForward();

    void onSeekRangeChanged(int beginTime, int endTime);

    void prepareAsync();

    void start();

    void pause();

    void stop();

    void seekTo(int msec);

    void reset();

    void release();

    void setMediaSource(MediaSource mediaSource);

    void setDataSourceUrl(String url);

    /**
     * This is the only source setter that declares a checked exception, so callers must catch or
     * pass on IOException.
     */
    void setDataSource(FileDescriptor fd) throws java.io.IOException;

    void setHeader(String name, String value);

    void setUserAgent(String userAgent);

    void setAudioStreamType(int type);

    void setDisplay(SurfaceHolder sh);

    void setSurface(Surface surface);

    boolean setSurfaceView(SurfaceView surfaceView);

    void setLooping(boolean looping);

    void setScreenOnWhilePlaying(boolean screenOn);

    void setVideoScalingMode(int mode);

    void setVolume(float leftVolume, float rightVolume);

    /**
     * Each setter takes a single listener for its event, not a list, unlike the registration in
     * PlayerEventDispatcher.
     */
    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnTimedTextListener(OnTimedTextListener listener);
}
