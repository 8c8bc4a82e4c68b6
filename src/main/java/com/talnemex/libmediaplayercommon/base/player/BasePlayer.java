package com.talnemex.libmediaplayercommon.base.player;

/**
 * Common base of the players: the concrete engines and the MediaPlayerProxy that drives them.
 */
public abstract class BasePlayer implements IMediaPlayer {

    /** Player type of the platform media player (AndroidMediaPlayer). */
    public static final int PLAYER_TYPE_ANDROID = 1;
}
