package com.talnemex.libmediaplayercommon.base.player;

import android.app.Activity;
import android.view.View;

/**
 * A player surface registered with the surface callbacks of its view; detach unregisters it.
 */
public abstract class CallbackRegistration implements PlayerSurface {
    @Override public abstract View getView();

    @Override public abstract void attachPlayer(IMediaPlayer player);

    @Override public abstract void recreateSurface(Activity activity);

    @Override public abstract void detach();
}
