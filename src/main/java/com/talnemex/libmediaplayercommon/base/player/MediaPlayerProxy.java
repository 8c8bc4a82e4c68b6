/*
 * Wraps one IMediaPlayer, created lazily by prepareAsync, and stands in for it. Surfaces and
 * settings given before the player exists are held in fields and replayed by configurePlayer;
 * calls made later go straight to the player. The proxy registers itself as every listener of the
 * wrapped player. Each callback first reaches eventDispatcher, which keeps the shared
 * PlaybackState current, and then the one client listener set for that event. Pause, resume and
 * seek can run on a single-thread executor. Playback positions are saved to, cleared from and
 * loaded from SeekPositionStore by source id.
 */
package com.talnemex.libmediaplayercommon.base.player;

import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.player.core.events.listener.PlaybackListener;
import app.player.media.playback.state.PlaybackState;
import com.talnemex.libcommonutils.IoUtils;
import com.talnemex.libcommonutils.UriUtils;
import com.talnemex.utils.DebugLog;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * it uses underlying player implementation to play media stream, keeps its settings
 * and forwards its events to listeners
 */
public class MediaPlayerProxy extends BasePlayer implements IMediaPlayer,
		IMediaPlayer.OnErrorListener,
		IMediaPlayer.OnInfoListener,
		IMediaPlayer.OnBufferingUpdateListener,
		IMediaPlayer.OnSeekCompleteListener,
		IMediaPlayer.OnPreparedListener,
		IMediaPlayer.OnCompletionListener,
		IMediaPlayer.OnVideoSizeChangedListener,
		IMediaPlayer.OnTimedTextListener{

    /**
     * Enum ordinals, so each value depends on the declaration order of DRMType; drmNone is the
     * value initialDrmType starts with.
     */
    public static final int drmNone = IMediaPlayer.DRMType.DRM_TYPE_NONE.ordinal();
    public static final int drmCenc = IMediaPlayer.DRMType.DRM_TYPE_CENC.ordinal();
    public static final int drmWidevine = IMediaPlayer.DRMType.DRM_TYPE_WIDEVINE.ordinal();
    public static final int drmPlayready = IMediaPlayer.DRMType.DRM_TYPE_PLAYREADY.ordinal();
    public static final int drmVmx = IMediaPlayer.DRMType.DRM_TYPE_VMX.ordinal();
    public static final int drmMarlin = IMediaPlayer.DRMType.DRM_TYPE_MARLIN.ordinal();
    public static final int drmClearkey = IMediaPlayer.DRMType.DRM_TYPE_CLEARKEY.ordinal();
    public static final int drmAdobedrm = IMediaPlayer.DRMType.DRM_TYPE_ADOBEDRM.ordinal();

	/**
	 * The constructor adds playbackState first, so isPrepared, isStarted, isCompleted and
	 * shouldPause follow the same events the dispatcher sends to all its listeners.
	 */
	protected final PlayerEventDispatcher eventDispatcher = new PlayerEventDispatcher(this);
	private final PlaybackState playbackState = new PlaybackState();
	/**
	 * One client listener per event kind. The matching callback calls it after the dispatcher has
	 * been told, so PlaybackState is already current when it runs.
	 */
	private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnBufferingUpdateListener bufferingListener;
    private OnInfoListener infoListener;
    private OnPreparedListener preparedListener;
    private OnSeekCompleteListener seekCompleteListener;
    private OnVideoSizeChangedListener videoSizeListener;
    private OnTimedTextListener timedTextListener;

    /**
     * Kept so configurePlayer can give the same rendering targets to a player created after they
     * were set.
     */
    private Surface surface;
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;

    /**
     * Created by the first openDataSource and cancelled on each later open, on error and on
     * release; onVideoSizeChanged schedules the client callback through it.
     */
    protected TimeoutTimer timeoutTimer;

    /**
     * Stays null until setUserAgent runs with no player; configurePlayer always passes it on, null
     * included.
     */
    private String userAgent;
    /**
     * A negative volume or a -1 setting means never set, so configurePlayer leaves the new
     * player's default. Looping and screenOnWhilePlaying store a boolean as 1 or 0.
     */
    private float volumeLeft;
    private float volumeRight;
    private int audioStreamType;
    private int videoScalingMode;
    private int looping;
    private int screenOnWhilePlaying;
    /**
     * Set by buffering updates and reset to 0 on completion; getBufferPercentage asks the player
     * instead.
     */
    private int bufferPercentage;

    protected ArrayList<StreamInfo> streamInfos;

	/**
	 * Set only by startWorker after its start() returns. The next buffering, info or video-size
	 * event clears it and queues pauseWorker.
	 */
	private boolean startPending;

	protected MediaSource dataSource;
    private int initialDrmType;

	/**
	 * Latest requested seek, or -1 for none. seekAsync writes it and seekWorker takes it, both
	 * under the proxy's monitor.
	 */
	protected volatile int pendingSeekPosition;

	/**
	 * Created on first use. release() shuts it down and nulls it, so a later async call starts a
	 * fresh executor.
	 */
	private ScheduledExecutorService executor;
    /**
     * Null until prepareAsync creates it and null again after release. Most getters return a
     * neutral value while it is null; pause, seekTo, stop, getTrackInfo and a prepared start throw
     * IllegalStateException.
     */
    protected IMediaPlayer player;

    public MediaPlayerProxy() {

        eventDispatcher.addListener(playbackState);

        volumeLeft = -1f;
        volumeRight = -1f;

        audioStreamType = -1;
        videoScalingMode = -1;
        looping =  -1;
        screenOnWhilePlaying = -1;
        bufferPercentage = 0;

        streamInfos = new ArrayList<StreamInfo>();
        startPending = false;
        dataSource = null;
        initialDrmType = drmNone;

        pendingSeekPosition = -1;
        executor = null;
        player = null;

        // The stream list starts with two entries, RTSP and HLS, both without DRM.
        streamInfos.add(new StreamInfo(StreamType.STREAM_TYPE_RTSP, DRMType.DRM_TYPE_NONE));
        streamInfos.add(new StreamInfo(StreamType.STREAM_TYPE_HLS, DRMType.DRM_TYPE_NONE));
    }

    private ScheduledExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }

        return executor;
    }

    /**
     * Runs later from timeoutTimer, so the listener is checked again at run time rather than when
     * the task was scheduled.
     */
    private void dispatchVideoSizeChanged(IMediaPlayer mediaPlayer, int width, int height) {
        if (videoSizeListener != null) {
            videoSizeListener.onVideoSizeChanged(mediaPlayer, width, height);
        }
    }

    /**
     * Used when prepareAsync fails. It stops if playing, then resets, then releases, each in its
     * own try so one failing step does not skip the rest. release() is the proxy's own: it also
     * shuts the executor, notifies and clears listeners, and nulls the player.
     */
    private void releasePlayer() {
        if (player == null)
            return;

        try {
            if (isPlaying()) {
                stop();
            }
        } catch (Throwable ignored) {}

        try {
            reset();
        } catch (Throwable ignored) {}

        try {
            release();
        } catch (Throwable ignored) {}

        player = null;
    }

	public void addEventListener(PlaybackListener listener) {
		if (listener == null) {
			return;
		}

        eventDispatcher.addListener(listener);
	}

    public void clearEventListeners() {
        eventDispatcher.clearListeners();
    }

    public void addQosListener(PlayerQOS.QosListener listener) {

    }

    public void removeQosListener(PlayerQOS.QosListener qosListener) {

    }

    /**
     * configurePlayer assigns player and opens the data source, so the returned player is fully
     * wired before this method returns.
     */
    protected IMediaPlayer createPlayer(MediaSource mediaSource) {
        IMediaPlayer result = new AndroidMediaPlayer();
        configurePlayer(result);

        return result;
    }

	public String getDataSourceUrl() {
		return dataSource != null ? dataSource.getUri() : null;
	}

	@Override public boolean isPlaying() {
        boolean result;
        if (player != null) {
            result = player.isPlaying();
        } else {
            result = false;
        }

        return result;
    }

    public boolean isCompleted() {
        return playbackState.isCompleted();
    }

    public boolean isPrepared() {
        return playbackState.isPrepared();
    }

    /**
     * A prepared player can be handed to another surface (the HUD) and keep playing there.
     */
    public boolean canBeDetached() {
        return player != null && isPrepared();
    }

	/**
	 * Always throws; preparation goes through prepareAsync.
	 */
	public void prepare() {
		throw new IllegalStateException();
	}

	public void reload() {
		throw new IllegalStateException();
	}

	/**
	 * Runs on the executor. It pauses only while playing and when playbackState reports
	 * shouldPause, and logs any failure instead of letting it out.
	 */
	protected final Runnable pauseWorker = new Runnable() {
		@Override public void run() {
			DebugLog.e(this, "m_pauseWorker.run() ", isPlaying(), ",", playbackState.shouldPause());
			try {
				if (isPlaying()) {
                    if(playbackState.shouldPause()){
					    pause();
                    }
				}
			} catch (Throwable e) {
				DebugLog.logException(this, e);
			}
		}
	};

	/**
	 * startPending is set only after start() returns, because start() itself clears it. If start()
	 * throws, the flag is left unchanged.
	 */
	protected final Runnable startWorker = new Runnable() {
		@Override public void run() {
			DebugLog.d(this, "m_startPauseWorker.run() ");
			try {
				start();
				startPending = true;
			} catch (Throwable e) {
				DebugLog.logException(this, e);
			}
		}

	};

	/**
	 * Starts only from the not-started or paused state; in any other state it does nothing.
	 */
	protected final Runnable resumeWorker = new Runnable() {
		@Override public void run() {
			DebugLog.e(this, "m_resumeWorker.run() streamNotStarted:", playbackState.isStreamNotStarted(),
					", isStreamPaused:" + playbackState.isStreamPaused());
			try {
				if (playbackState.isStreamNotStarted() || playbackState.isStreamPaused()) {
					start();
				}
			} catch (Throwable e) {
				DebugLog.logException(this, e);
			}
		}
	};

	/**
	 * The executor has one thread, so queued pause, resume and seek tasks run one at a time in the
	 * order they were submitted.
	 */
	public void pauseAsync() {
		DebugLog.d(this, "pauseAsync");
		getExecutor().submit(pauseWorker);
	}

	public void resumeAsync() {
		DebugLog.d(this, "resumeAsync");
		getExecutor().submit(resumeWorker);
	}

	/**
	 * Takes and clears the pending position atomically. Example: seekAsync(1000) then
	 * seekAsync(5000) before any run gives one seekTo(5000); the second run finds -1 and does
	 * nothing.
	 */
	private final Runnable seekWorker = new Runnable() {
		@Override public void run() {
			DebugLog.e(this, "m_seekWorker.run() called, m_seekTo = ", pendingSeekPosition);
			try {
				int pos;
				synchronized (MediaPlayerProxy.this) {
					pos = pendingSeekPosition;
					pendingSeekPosition = -1;
				}
				if (pos != -1) {
                    seekTo(pos);
				}
			} catch (Throwable e) {
				DebugLog.logException(this, e);
			}
		}

	};

	/**
	 * Negative positions are dropped, which keeps -1 free as the "nothing pending" marker.
	 */
	public void seekAsync(int pos) {
		DebugLog.e(this, "onSeekTo, pos = ", pos);

		if (pos < 0) {
			return;
		}

		synchronized (this) {
			pendingSeekPosition = pos;
		}
		getExecutor().submit(seekWorker);
	}

    @Override
    public void onSeekComplete(final IMediaPlayer mp) {
        eventDispatcher.onSeekComplete();
        if(seekCompleteListener != null)
            seekCompleteListener.onSeekComplete(mp);
    }

    /**
     * The field is read once into a local, so another thread nulling player between the check and
     * the call cannot make the call hit null.
     */
    @Override
    public int getAudioSessionId() {
        IMediaPlayer temp = player;
        return temp == null ? 0 : temp.getAudioSessionId();
    }

    @Override
    public int getBufferPercentage() {
        IMediaPlayer temp = player;
        return temp == null ? 0 : temp.getBufferPercentage();
    }

    /**
     * Returns 0 until playbackState says playback has started, even when a prepared player exists;
     * getDuration and getTimestamp (-1) gate the same way.
     */
    @Override
    public int getCurrentPosition() {
        if (player == null || !playbackState.isStarted()) {
            return 0;
        }

        return player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        if (player == null || !playbackState.isStarted()) {
            return 0;
        }

        return player.getDuration();
    }

    @Override
    public long getTimestamp() {
        if (player == null || !playbackState.isStarted()) {
            return -1;
        }

        return player.getTimestamp();
    }

    @Override
    public int getPlayerType() {
        IMediaPlayer temp = player;
        return temp != null ? temp.getPlayerType() : -1;
    }

    /**
     * Unlike the neighbouring getters, this throws IllegalStateException when there is no player.
     */
    @Override
    public PlayerTrackInfo[] getTrackInfo() {
        IMediaPlayer temp = player;
        if (temp == null)
            throw new IllegalStateException();
        return temp.getTrackInfo();
    }

    @Override
    public boolean canPause() {
        IMediaPlayer temp = player;
        return temp != null && temp.canPause();
    }

    @Override
    public boolean canSeekBackward() {
        IMediaPlayer temp = player;
        return temp != null && temp.canSeekBackward();
    }

    @Override
    public boolean canSeekForward() {
        IMediaPlayer temp = player;
        return temp != null && temp.canSeekForward();
    }

    @Override public void onSeekRangeChanged(int beginTime, int endTime) {

    }

    public String getUserAgent() {
        return null;
    }

    public void onReset() {

    }

    public void onBufferUpdate(int progress, int total) {

    }

    public void onHeaderAdded(String name, String value) {

    }

    /**
     * Registers the proxy for every callback of the new player. It then replays only the surfaces
     * and settings that were given, so unset ones keep the player's defaults. player must be
     * assigned before openDataSource, because openDataSource calls setDataSource or setMediaSource
     * on that field.
     */
    protected void configurePlayer(IMediaPlayer mediaPlayer) {
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnTimedTextListener(this);

        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }

        if (surfaceView != null) {
            mediaPlayer.setSurfaceView(surfaceView);
        }

        if (surfaceHolder != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }

        // Only volumeLeft is checked, because setVolume stores both channels together.
        if (volumeLeft >= 0f) {
            mediaPlayer.setVolume(volumeLeft, volumeRight);
        }

        if (audioStreamType >= 0)
            mediaPlayer.setAudioStreamType(audioStreamType);

        if (videoScalingMode >= 0)
            mediaPlayer.setVideoScalingMode(videoScalingMode);

        if (looping >= 0)
            mediaPlayer.setLooping(looping > 0);

        if (screenOnWhilePlaying >= 0)
            mediaPlayer.setScreenOnWhilePlaying(screenOnWhilePlaying > 0);

        mediaPlayer.setUserAgent(userAgent);

        player = mediaPlayer;

        openDataSource();
	}

    /**
     * Readies the timer, then hands the current source to the player. A URI with the "file" scheme
     * is opened and passed as a file descriptor; any other scheme goes to setMediaSource. Every
     * failure is rethrown unchecked through sneakyThrow. With no source, only the timer step runs.
     */
    protected void openDataSource() {
        try {

            if (timeoutTimer == null) {
                timeoutTimer = new TimeoutTimer(0, 2, TimeUnit.SECONDS);
            } else {
                timeoutTimer.cancel();
            }

            if (dataSource == null) {
                return;
            }

            final String uri = dataSource.getUri();
            eventDispatcher.onDataSourceSet(uri, dataSource.getSourceIndex());
            final String scheme = UriUtils.getScheme(uri);
            if (!TextUtils.isEmpty(scheme) && scheme.contentEquals("file")) {
                // Strips a leading "file:". Example: "file:/sdcard/a.mp4" gives "/sdcard/a.mp4".
                // If "file:" is not at index 0, the whole URI is used as the path.
                int index = uri.indexOf("file:");
                String filePath;
                if (index != 0) {
                    filePath = uri;
                } else {
                    filePath = uri.substring(index + 5);
                }
                // The descriptor is passed while the file is open, and finally closes the file
                // once setDataSource returns. On failure the catch closes it and nulls it, so
                // finally does not close it a second time.
                RandomAccessFile rFile = null;
                try {
                    rFile = new RandomAccessFile(filePath, "r");
                    player.setDataSource(rFile.getFD());
                } catch (Throwable e) {
                    if (rFile != null) {
                        IoUtils.close(rFile);
                        rFile = null;
                    }
                    // The caught cause is not attached, so callers see a bare IOException.
                    throw new IOException();
                } finally {
                    if (rFile != null) {
                        IoUtils.close(rFile);
                    }
                }
            } else {
                player.setMediaSource(dataSource);
            }
        } catch (final Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is erased at runtime, so the throwable goes out as it is. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(e)".
        throw (T) throwable;
    }

    public void removeEventListener(PlaybackListener listener) {
		if (listener == null) {
			return;
		}

        eventDispatcher.removeListener(listener);
	}

	/**
	 * Shutting the executor first drops queued async work. onRelease goes to dispatcher listeners
	 * before they are cleared, and the player is released last.
	 */
	@Override public void release() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }

		eventDispatcher.onRelease();
        clearEventListeners();

		errorListener = null;
		completionListener = null;
		preparedListener = null;
		seekCompleteListener = null;
		bufferingListener = null;
		infoListener = null;
		videoSizeListener = null;

        if (player != null) {
            player.release();
            player = null;
        }
	}

	/**
	 * Notifies first and also works with no player, unlike pause and stop, which throw.
	 */
	@Override public void reset() {
		eventDispatcher.onReset();

        if (player != null) {
            player.reset();
        }
	}

	/**
	 * onPause is dispatched before the null check, so listeners hear of the pause even when the
	 * call then throws.
	 */
	@Override public void pause() {
		eventDispatcher.onPause();

        if (player == null) {
            throw new IllegalStateException();
        }

        player.pause();
	}

	/**
	 * setMediaSource must have run first, because dataSource is dereferenced here without a check.
	 */
	@Override public void setDataSourceUrl(String url) {
		dataSource.setUri(url);

        IMediaPlayer temp = player;
        if (temp != null) {
            temp.setDataSourceUrl(url);
        }
	}

	/**
	 * Dispatcher listeners get the target before the player seeks; onSeekComplete arrives later
	 * from the player.
	 */
	@Override public void seekTo(int msec) {
        if (player == null){
            throw new IllegalStateException();
        }

        DebugLog.e(this, "seek to: ", msec);
        eventDispatcher.onSeek(msec);
		player.seekTo(msec);
	}

	/**
	 * Headers are not stored, so one set while there is no player is not replayed by
	 * configurePlayer.
	 */
	@Override public void setHeader(String name, String value) {
        if (player != null) {
            player.setHeader(name, value);
        }
	}

	@Override public void setAudioStreamType(int type) {
        if(player != null)
            player.setAudioStreamType(type);
        audioStreamType = type;
	}

	/**
	 * Always throws; descriptors reach the player only through openDataSource.
	 */
	@Override public void setDataSource(FileDescriptor fd) {
		throw new IllegalArgumentException();
	}

	@Override public void setDisplay(SurfaceHolder sh) {
        if(player != null) {
            player.setDisplay(sh);
        }
        surfaceHolder = sh;
	}

	@Override public void setLooping(boolean looping) {
        if (player != null) {
            player.setLooping(looping);
        }
		this.looping = looping ? 1 : 0;
	}

	@Override public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		this.bufferingListener = listener;
	}

	@Override public void setOnCompletionListener(OnCompletionListener listener) {
		this.completionListener = listener;
	}

	@Override public void setOnErrorListener(OnErrorListener listener) {
		this.errorListener = listener;
	}

	/**
	 * Saves the current position under the source id before anything else, then cancels the timer
	 * and notifies the dispatcher. Returns true only when a client listener handles the error.
	 */
	@Override public boolean onError(IMediaPlayer mp, int what, int extra) {
        if (player != null && dataSource != null) {
            SeekPositionStore.INSTANCE.savePosition(dataSource.getSourceId(), player.getCurrentPosition());
        }

        timeoutTimer.cancel();

        eventDispatcher.onError(what, extra);

        // error 201 is never passed to the error listener
        return errorListener != null && what != 201 && errorListener.onError(mp, what, extra);
	}

	@Override public void onTimedText(IMediaPlayer mp, String s) {
        if (timedTextListener != null)
            timedTextListener.onTimedText(mp, s);
	}

	@Override public void setOnInfoListener(OnInfoListener listener) {
		infoListener = listener;
	}

	@Override public void setOnPreparedListener(OnPreparedListener listener) {
		this.preparedListener = listener;
	}

	@Override public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		videoSizeListener = listener;
	}

	@Override public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		this.seekCompleteListener = listener;

	}

	@Override public void setScreenOnWhilePlaying(boolean screenOn) {
        if (player != null) {
            player.setScreenOnWhilePlaying(screenOn);
        }
        screenOnWhilePlaying = screenOn ? 1 : 0;
	}

	@Override public void setSurface(Surface surface) {
        if (player != null) {
            player.setSurface(surface);
        }

        this.surface = surface;
	}

    @Override public boolean setSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;

        if (this.player != null) {
            return this.player.setSurfaceView(surfaceView);
        }

        return false;
    }

    /**
     * With a player present the value goes straight to it and the field is left unchanged; the
     * field only feeds configurePlayer.
     */
    @Override public void setUserAgent(String userAgent) {
        if(player != null)
            player.setUserAgent(userAgent);
        else
            this.userAgent = userAgent;
    }

    @Override
    public void setOnTimedTextListener(OnTimedTextListener listener) {
        this.timedTextListener = listener;
    }

    @Override public void setVideoScalingMode(int mode) {
        if (player != null) {
            player.setVideoScalingMode(mode);
        }

		videoScalingMode = mode;
	}

	/**
	 * As with the user agent, the stored values change only while there is no player.
	 */
	@Override public void setVolume(float leftVolume, float rightVolume) {
        if(player != null) {
            player.setVolume(leftVolume, rightVolume);
        } else{
            volumeLeft = leftVolume;
            volumeRight = rightVolume;
        }
	}

	/**
	 * Does nothing until prepared. On a completed stream it first rewinds to 0, and logs rather
	 * than fails if that seek throws. onStart is dispatched only after the player starts, and
	 * startPending is cleared here so startWorker can set it afterwards.
	 */
	@Override public void start() {
		IMediaPlayer temp;

        if(!playbackState.isPrepared())
            return;

        if (isCompleted()) {
            DebugLog.d(this, "start on completed video. Try to set 0.");
            try {
                seekTo(0);
            } catch (IllegalStateException e) {
                DebugLog.d(this, "Error on setting video progress to 0");
            }
        }

		temp = player;
		if (temp == null) {
			throw new IllegalStateException();
		}

		temp.start();

		eventDispatcher.onStart();
		startPending = false;
	}

	/**
	 * The position is saved before player.stop(), while the player still reports it.
	 */
	@Override public void stop() {
		eventDispatcher.onStop();

        if (player == null) {
            throw new IllegalStateException();
        }

        if (dataSource != null) {
            SeekPositionStore.INSTANCE.savePosition(dataSource.getSourceId(), player.getCurrentPosition());
        }
        player.stop();
	}

	/**
	 * Clears the stored position for the source, passing the duration. For player types other than
	 * 2 and 3, a -1202 info event is then sent through onInfo, so it reaches the dispatcher, the
	 * pending-start check and infoListener.
	 */
	@Override public void onCompletion(IMediaPlayer mp) {
        if (player != null && dataSource != null) {
            SeekPositionStore.INSTANCE.clearPosition(dataSource.getSourceId(), player.getDuration());
        }

		bufferPercentage = 0;
		eventDispatcher.onCompletion();

        if (completionListener != null) {
			completionListener.onCompletion(this);
		}

        int playerType = getPlayerType();
        if(playerType != 2 && playerType != 3)
			onInfo(mp, -1202, 0);
	}

	/**
	 * Any buffering update ends a pending startWorker start by queueing a pause. onInfo and
	 * onVideoSizeChanged do the same, and whichever comes first wins because the flag is cleared.
	 */
	@Override public void onBufferingUpdate(IMediaPlayer mp, int percent) {
		bufferPercentage = percent;
		eventDispatcher.onBufferUpdate(percent);

        if (bufferingListener != null) {
			bufferingListener.onBufferingUpdate(mp, percent);
		}

        if (startPending) {
            startPending = false;
            pauseAsync();
        }
	}

	@Override public void onPrepared(IMediaPlayer mp) {
		eventDispatcher.onPrepared();

        if (preparedListener != null) {
            preparedListener.onPrepared(mp);
        }
	}

	/**
	 * The dispatcher is told at once; the client listener is reached later through timeoutTimer
	 * and is skipped if none is set now.
	 */
	@Override public void onVideoSizeChanged(final IMediaPlayer mp, final int width, final int height) {
		eventDispatcher.onVideoSizeChanged(width, height);

        if (startPending) {
            startPending = false;
			pauseAsync();
		}

		if (videoSizeListener == null) {
			return;
		}

        timeoutTimer.schedule(() -> dispatchVideoSizeChanged(mp, width, height));
	}

	/**
	 * Creates the player on the first call, which also opens the data source, then notifies
	 * onPrepare and starts async preparation. If that throws, releasePlayer releases the whole
	 * proxy and the exception is rethrown, so listeners are cleared and a later call builds a new
	 * player.
	 */
	@Override public void prepareAsync() {
        if (player == null) {
            player = createPlayer(dataSource);
        }

        eventDispatcher.onPrepare();

        try {
            player.prepareAsync();
        } catch (Throwable e) {
            releasePlayer();
            throw e;
        }
	}

	/**
	 * The source index is replaced by what SeekPositionStore returns for this source id, given the
	 * current index. With a player present the source is opened right away; otherwise
	 * configurePlayer opens it later.
	 */
	@Override public void setMediaSource(MediaSource mediaSource) {
        dataSource = mediaSource;
        dataSource.setSourceIndex(SeekPositionStore.INSTANCE.loadPosition(dataSource.getSourceId(), dataSource.getSourceIndex()));

        if (player != null) {
            openDataSource();
        }
	}

    ////////////////////////// player message filters ///////////////////////////////


	@Override public boolean onInfo(IMediaPlayer mp, int what, int extra) {
		// Also reached from onCompletion with a generated event, not only from the wrapped player.
		eventDispatcher.onInfo(what, extra);


        if (startPending) {
            startPending = false;
            pauseAsync();
        }

        return infoListener != null && infoListener.onInfo(mp, what, extra);
	}

}
