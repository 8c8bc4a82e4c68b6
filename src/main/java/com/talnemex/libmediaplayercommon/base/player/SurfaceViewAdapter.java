/*
 * Ties a SurfaceView to a SurfaceHolder.Callback: construction adds the callback to the view's
 * holder and detach removes it. recreateSurface delegates to SurfaceUtils with the same callback.
 * attachPlayer hands the view itself to a player and keeps the screen on while it plays.
 */
package com.talnemex.libmediaplayercommon.base.player;

import android.app.Activity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.talnemex.libmediaplayercommon.base.player.utils.SurfaceUtils;

public class SurfaceViewAdapter extends CallbackRegistration {

	private final SurfaceView m_surfaceView;
	private SurfaceHolder.Callback m_callback;

    public static final CallbackRegistration create(View view, SurfaceHolder.Callback callback) {
        SurfaceView surfaceView;

        // The cast comes before the null check; only a null view returns null.
        if((surfaceView = (SurfaceView)view) == null)
            return null;

        return new SurfaceViewAdapter(surfaceView, callback);
    }

    public SurfaceViewAdapter(SurfaceView surfaceView, SurfaceHolder.Callback callback){
        m_surfaceView = surfaceView;
        m_callback = callback;
        m_surfaceView.getHolder().addCallback(m_callback);
    }
    @Override public View getView() {
		return m_surfaceView;
	}

	@Override public void detach() {
		m_surfaceView.getHolder().removeCallback(m_callback);
	}

    @Override public void recreateSurface(Activity activity) {
        SurfaceUtils.recreateSurface(activity, m_surfaceView, m_callback);
    }

	@Override public void attachPlayer(IMediaPlayer player) {
        player.setSurfaceView(m_surfaceView);
        player.setScreenOnWhilePlaying(true);
    }

	public SurfaceHolder getHolder(){
		if (m_surfaceView == null){
			return null;
        }

		return m_surfaceView.getHolder();
	}
}
