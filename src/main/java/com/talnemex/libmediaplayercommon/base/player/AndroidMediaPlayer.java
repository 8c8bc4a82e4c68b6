/*
 * Adapts one platform MediaPlayer to the BasePlayer interface, wrapping each listener so callers
 * receive this object instead of the platform player. It keeps state the platform lacks: a start
 * position taken from the media source's index or from the position before a URL switch, which is
 * sought once the stream is prepared; the last buffering percentage; and request headers,
 * including the user agent, sent whenever a URI is opened. The calls for track info, playing state
 * and scaling mode catch platform exceptions and give back empty, false or nothing. Headers reach
 * only the URIs opened after they are set.
 */
package com.talnemex.libmediaplayercommon.base.player;

import android.media.MediaPlayer;
import android.media.MediaTimestamp;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.talnemex.utils.DebugLog;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The player engine on the platform's android.media.MediaPlayer.
 */
public class AndroidMediaPlayer extends BasePlayer {

    /**
     * Created with this object and owned by it; after release the platform player cannot be used
     * again.
     */
    private final MediaPlayer player = new MediaPlayer();
    /**
     * Sent by openUri only when not empty; never cleared, so they go with every later URL as well.
     */
    private final Map<String, String> headers = new HashMap<>();
    private MediaSource mediaSource;
    /**
     * Milliseconds to seek to on the next prepared callback; cleared to 0 once used.
     */
    private int startPosition;
    /**
     * The last value from the buffering listener; reset clears it.
     */
    private int bufferPercentage;
    /**
     * Kept so that start can report its own info event to the same listener.
     */
    private OnInfoListener infoListener;

    public AndroidMediaPlayer() {
    }

    @Override public boolean isPlaying() {
        try {
            return player.isPlaying();
        } catch (IllegalStateException e) {
            // The platform throws here in some states, for example after release; that counts as
            // not playing.
            return false;
        }
    }

    @Override public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    @Override public int getBufferPercentage() {
        return bufferPercentage;
    }

    @Override public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override public int getDuration() {
        // A live stream has no duration: the platform reports -1 for it.
        return player.getDuration();
    }

    @Override public long getTimestamp() {
        MediaTimestamp timestamp = player.getTimestamp();
        // Anchor media time in microseconds turned into ms, e.g. 1 500 000 gives 1500; -1 when the
        // platform has no timestamp.
        return timestamp == null ? -1 : timestamp.getAnchorMediaTimeUs() / 1000;
    }

    @Override public int getPlayerType() {
        return PLAYER_TYPE_ANDROID;
    }

    @Override public PlayerTrackInfo[] getTrackInfo() {
        MediaPlayer.TrackInfo[] tracks;
        try {
            tracks = player.getTrackInfo();
        } catch (RuntimeException e) {
            // The platform can throw here, e.g. before the stream is prepared; the result is then
            // an empty array.
            return new PlayerTrackInfo[0];
        }
        if (tracks == null) {
            return new PlayerTrackInfo[0];
        }
        // Each entry's index is its place in the platform list, and it is marked selected when
        // getSelectedTrack for its type returns that index. Example: with tracks video, audio,
        // audio and audio track 2 selected, only entry 2 of the audio entries is marked. Video
        // entries carry the current video size; other entries carry 0.
        PlayerTrackInfo[] result = new PlayerTrackInfo[tracks.length];
        for (int i = 0; i < tracks.length; i++) {
            MediaPlayer.TrackInfo track = tracks[i];
            int type = track.getTrackType();
            int selected;
            try {
                selected = player.getSelectedTrack(type);
            } catch (RuntimeException e) {
                // -1 matches no index, so no track of this type is marked selected.
                selected = -1;
            }
            String language = track.getLanguage();
            result[i] = new PlayerTrackInfo(type, i, language, language, 0,
                    type == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO ? player.getVideoWidth() : 0,
                    type == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO ? player.getVideoHeight() : 0,
                    0, selected == i, false);
        }
        return result;
    }

    @Override public boolean canPause() {
        return true;
    }

    @Override public boolean canSeekBackward() {
        // A live stream's -1 and an unknown 0 both give false, so seeking is offered only when the
        // duration is known.
        return player.getDuration() > 0;
    }

    @Override public boolean canSeekForward() {
        return player.getDuration() > 0;
    }

    @Override public void onSeekRangeChanged(int beginTime, int endTime) {
        // the platform player has no seek range or buffer settings
    }

    @Override public void prepareAsync() {
        player.prepareAsync();
    }

    /**
     * The platform player plays as soon as it is started, so the start is reported at once as the
     * engine's "playback started" info (-1202), which the controller takes for PLAYING.
     */
    @Override public void start() {
        player.start();
        if (infoListener != null) {
            infoListener.onInfo(this, -1202, 0);
        }
    }

    @Override public void pause() {
        player.pause();
    }

    @Override public void stop() {
        player.stop();
    }

    @Override public void seekTo(int msec) {
        player.seekTo(msec);
    }

    @Override public void reset() {
        // Cleared so the old stream's percentage is not reported for the next one.
        bufferPercentage = 0;
        player.reset();
    }

    @Override public void release() {
        player.release();
    }

    /**
     * The source's index is the start position in ms; it is applied once the stream is prepared.
     */
    @Override public void setMediaSource(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        startPosition = mediaSource.getSourceIndex();
        try {
            openUri(mediaSource.getUri());
        } catch (IOException e) {
            // An I/O failure opening the URI surfaces as an unchecked IllegalStateException.
            // Nothing is prepared here; the caller calls prepareAsync.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The platform player cannot switch the URL in place: it is reset and prepared again on the
     * new URL from the current position.
     */
    @Override public void setDataSourceUrl(String url) {
        int position = 0;
        try {
            // Before the stream is prepared the position may not be readable; the new URL then
            // starts at 0.
            position = player.getCurrentPosition();
        } catch (IllegalStateException ignored) {
        }
        // The platform takes a new data source only after reset, which also drops the old stream.
        player.reset();
        startPosition = position;
        try {
            openUri(url);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Unlike setMediaSource, this prepares at once; the prepared listener then seeks back to
        // the saved position.
        player.prepareAsync();
    }

    /** Headers, when any were set, go with the request for the stream. */
    private void openUri(String uri) throws IOException {
        if (headers.isEmpty()) {
            player.setDataSource(uri);
        } else {
            player.setDataSource(uri, headers);
        }
    }

    @Override public void setDataSource(FileDescriptor fd) throws IOException {
        // The start position comes from the last media source, or is 0 when none was set.
        startPosition = mediaSource != null ? mediaSource.getSourceIndex() : 0;
        player.setDataSource(fd);
    }

    @Override public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    @Override public void setUserAgent(String userAgent) {
        // A null user agent leaves the headers unchanged, including any User-Agent set before.
        if (userAgent != null) {
            headers.put("User-Agent", userAgent);
        }
    }

    @Override public void setAudioStreamType(int type) {
        player.setAudioStreamType(type);
    }

    @Override public void setDisplay(SurfaceHolder sh) {
        player.setDisplay(sh);
    }

    @Override public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    @Override public boolean setSurfaceView(SurfaceView surfaceView) {
        // A null view clears the display and returns false.
        player.setDisplay(surfaceView != null ? surfaceView.getHolder() : null);
        return surfaceView != null;
    }

    @Override public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    @Override public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    @Override public void setVideoScalingMode(int mode) {
        try {
            player.setVideoScalingMode(mode);
        } catch (RuntimeException e) {
            // A failing scaling mode is only logged, so playback goes on with the mode it had.
            DebugLog.logException(this, e);
        }
    }

    @Override public void setVolume(float leftVolume, float rightVolume) {
        player.setVolume(leftVolume, rightVolume);
    }

    @Override public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        // The percentage is cached for getBufferPercentage before it is forwarded; a null listener
        // also stops the caching.
        player.setOnBufferingUpdateListener(listener == null ? null : (mp, percent) -> {
            bufferPercentage = percent;
            listener.onBufferingUpdate(this, percent);
        });
    }

    @Override public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(listener == null ? null : mp -> listener.onCompletion(this));
    }

    @Override public void setOnErrorListener(final OnErrorListener listener) {
        player.setOnErrorListener(listener == null ? null : (mp, what, extra) -> listener.onError(this, what, extra));
    }

    @Override public void setOnInfoListener(final OnInfoListener listener) {
        // Stored even when null, so start stops reporting -1202 once the listener is cleared.
        infoListener = listener;
        player.setOnInfoListener(listener == null ? null : (mp, what, extra) -> listener.onInfo(this, what, extra));
    }

    /** A pending start position is sought before the listener hears of the prepared stream. */
    @Override public void setOnPreparedListener(final OnPreparedListener listener) {
        // Example: setDataSourceUrl at 42000 ms stores 42000. On prepared the player seeks there
        // and the value drops to 0, so a later prepare does not seek again; only then does the
        // listener run. With no prepared listener set, the start position is never applied.
        player.setOnPreparedListener(listener == null ? null : mp -> {
            if (startPosition > 0) {
                player.seekTo(startPosition);
                startPosition = 0;
            }
            listener.onPrepared(this);
        });
    }

    @Override public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        player.setOnSeekCompleteListener(listener == null ? null : mp -> listener.onSeekComplete(this));
    }

    @Override public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        player.setOnVideoSizeChangedListener(listener == null ? null
                : (mp, width, height) -> listener.onVideoSizeChanged(this, width, height));
    }

    @Override public void setOnTimedTextListener(final OnTimedTextListener listener) {
        // A null TimedText is passed on as null text.
        player.setOnTimedTextListener(listener == null ? null
                : (mp, text) -> listener.onTimedText(this, text != null ? text.getText() : null));
    }
}
