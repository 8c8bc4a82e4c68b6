/*
 * Drives SurfaceHolder-style callbacks from a TextureView. The adapter installs itself as the
 * view's SurfaceTextureListener on construction and removes itself in detach. It forwards created,
 * size-changed and destroyed events to a SurfaceTextureCallback; SurfaceCallbackAdapter maps these
 * onto a SurfaceHolder.Callback, always passing a null holder. attachPlayer wraps the view's
 * current SurfaceTexture in a new Surface for the player.
 */
package com.talnemex.libmediaplayercommon.base.player;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.talnemex.utils.DebugLog;

public class SurfaceTextureAdapter extends CallbackRegistration implements TextureView.SurfaceTextureListener {

    public static final class SurfaceCallbackAdapter implements SurfaceTextureCallback {
        private final SurfaceHolder.Callback m_callback;

        public SurfaceCallbackAdapter(SurfaceHolder.Callback callback) {
            m_callback = callback;
        }

        @Override
        public void onSurfaceSizeChanged(int width, int height) {
            // A TextureView has no SurfaceHolder, so the holder argument is always null here, and
            // the format argument is fixed at 3.
            m_callback.surfaceChanged(null, 3, width, height);
        }

        @Override
        public void onSurfaceDestroyed() {
            m_callback.surfaceDestroyed(null);
        }

        @Override
        public void onSurfaceCreated() {
            m_callback.surfaceCreated(null);
        }
    }

    public interface SurfaceTextureCallback {
        void onSurfaceSizeChanged(int width, int height);
        void onSurfaceDestroyed();
        void onSurfaceCreated();
    }

	private final TextureView m_textureView;
    private SurfaceTextureCallback m_listener;

	/**
	 * Returns null for any view that is not a TextureView, including null.
	 */
	public static final CallbackRegistration create(View view, SurfaceHolder.Callback callback) {
		if(view instanceof TextureView)
			return new SurfaceTextureAdapter((TextureView)view, callback);

        return null;
	}

    public SurfaceTextureAdapter(TextureView textureView, SurfaceHolder.Callback callback){
        this(textureView, new SurfaceCallbackAdapter(callback));
    }

    public SurfaceTextureAdapter(TextureView textureView, SurfaceTextureCallback callback){
        m_textureView = textureView;
        m_listener = callback;
        m_textureView.setSurfaceTextureListener(this);
	}

	@Override public View getView() {
		return m_textureView;
	}

	@Override public void detach() {
		m_textureView.setSurfaceTextureListener(null);

	}

    /**
     * Runs on the UI thread. It hides the view, removes it and re-adds it to the same parent with
     * its current layout params, then reinstalls this listener and shows the view again. Without a
     * parent or layout params, only the listener and visibility steps run. addView without an
     * index puts the view last among the parent's children.
     */
    @Override
    public void recreateSurface(Activity activity) {
        if(activity != null && m_textureView != null){
            final SurfaceTextureAdapter self = this;
            activity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    if(m_textureView == null)
                        return;

                    DebugLog.d(this, " >> SurfaceAdapterTexture.recreateSurface");

                    // disable texture view temporarily
                    m_textureView.setVisibility(View.INVISIBLE);

                    // re-add the texture view to its parent with its current layout params
                    ViewGroup.LayoutParams layoutParams = m_textureView.getLayoutParams();
                    ViewGroup parent = (ViewGroup) m_textureView.getParent();

                    if (parent != null && layoutParams != null) {
                        parent.removeView(m_textureView);
                        parent.addView(m_textureView, layoutParams);
                    }

                    m_textureView.setSurfaceTextureListener(self);
                    // re-enable texture view
                    m_textureView.setVisibility(View.VISIBLE);
                    System.gc();
                }
            });
        }
    }

    @Override
    public void attachPlayer(IMediaPlayer player) {
        // Does nothing until the texture is available. Each call wraps it in a new Surface.
        if(m_textureView != null && m_textureView.getSurfaceTexture() != null){
            player.setSurface(new Surface(m_textureView.getSurfaceTexture()));
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        DebugLog.d(this, "onSurfaceTextureAvailable");

        if (m_listener != null) {
            m_listener.onSurfaceCreated();
        }
    }

    /**
     * The callback runs before the texture is released here. Returning true tells TextureView that
     * this listener has done the release.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        DebugLog.d(this, "onSurfaceTextureDestroyed");

        if (m_listener != null) {
            m_listener.onSurfaceDestroyed();
        }

        if(surface != null)
            surface.release();
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (m_listener != null) {
            m_listener.onSurfaceSizeChanged(width, height);
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

}
