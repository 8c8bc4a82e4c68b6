package com.talnemex.libhud;

/** Drawable resource ids of the HUD buttons. */
public final class HudIcons {
    public static final int close = R.drawable.close;
    public static final int pause = R.drawable.pause;
    public static final int playPause = R.drawable.play_pause;
    public static final int rewind = R.drawable.rewind;

    private HudIcons() {
    }
}
