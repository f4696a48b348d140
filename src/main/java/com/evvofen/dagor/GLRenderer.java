/*
 * Drives the native engine from the GL thread: the first accepted surface change calls Init, one
 * after a resume calls ReInit, and each frame runs MainLoop while mActive is set. A surface is
 * accepted only when it is landscape and the display rotation is 0 or 90; otherwise size changes
 * and frames are skipped. onResume only arms mReinit, which the next accepted surface change
 * consumes. Loading screen changes are posted with runOnUiThread because these callbacks run off
 * the UI thread.
 */
package com.evvofen.dagor;

import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GLRenderer implements GLSurfaceView.Renderer
{

	private GLSurfaceView mView;
	private boolean mActive = false;
	private boolean mInit = false;
	private boolean mReinit = false;
	private int mWindow = 0;
	/**
	 * Placeholder size until the first accepted surface change; onDrawFrame tests orientation
	 * against the stored size.
	 */
	private int m_surfaceWidth = 240; 
	private int m_surfaceHeight = 160; 
	
	public GLRenderer(GLSurfaceView view)
	{
		mView = view;
	}
	
	int GetMainWindow()
	{
		return mWindow;
	}
	
	public void onPause()
	{
		mActive = false;
		// A pause after onResume but before the surface change cancels the pending
		// re-initialization.
		mReinit = false;
	}
	
	public void onResume()
	{
		mReinit = true;
	}
	
	public int GetSurfaceWidth()
	{
		return m_surfaceWidth;
	}
	
	public int GetSurfaceHeight()
	{
		return m_surfaceHeight;
	}
	
	public void onDrawFrame(GL10 gl)
	{
		// Render a frame
		if (mActive)
		{
			final MainApp mainActivity = (MainApp) mView.getContext();
			Display display = mainActivity.getWindowManager().getDefaultDisplay();
			
			boolean isLandscape = (m_surfaceWidth >= m_surfaceHeight);
			int surfaceRotation = display.getOrientation();
			if (!isLandscape || (surfaceRotation != Surface.ROTATION_90 && surfaceRotation != Surface.ROTATION_0))
			{
				gl.glClearColor(0, 0, 0, 0);
				return;
			}
			
			int res = Dagor.MainLoop();

			// A non-zero loop result or a recorded Dagor error stops further frames and closes the
			// activity.
			if (res != 0 || Dagor.wasError())
			{
				mActive = false;
				mainActivity.onClose();
			}
		}
	}

	public void onSurfaceChanged(GL10 gl, int w, int h)
	{
		if (Dagor.DEBUG)
			Log.v(Dagor.TAG, "Surface changed! w " + w + " h " + h);
		final MainApp mainActivity = (MainApp) mView.getContext();
		Display display = mainActivity.getWindowManager().getDefaultDisplay();
		int surfaceRotation = display.getOrientation();
		boolean isLandscape = (w >= h);
		
		if (!isLandscape || (surfaceRotation != Surface.ROTATION_90 && surfaceRotation != Surface.ROTATION_0))
			return;
		
		m_surfaceWidth = w;
		m_surfaceHeight = h;
		
		if ( !mInit )
		{
			if (Dagor.DEBUG)
				Log.v(Dagor.TAG, "Initialize engine...");
			
			int err = Dagor.Init(mainActivity.GetRootPath(), mainActivity.GetPakPath());
			// If Init fails, mInit stays false and the next accepted surface change calls Init
			// again, though mActive is set either way.
			mInit = (err == 0);
			
			mWindow = Dagor.GetMainWindow();
			
			mActive = true;
			mainActivity.runOnUiThread(new Runnable() {
					public void run() {
						mainActivity.HideLoading();
					}
				});
		}
		else
		{
			if ( mReinit )
			{
				mainActivity.runOnUiThread(new Runnable() {
					public void run() {
						mainActivity.ShowLoading();
					}
				});

				if (Dagor.DEBUG)
					Log.v(Dagor.TAG, "Re-initialize engine");
				
				Dagor.ReInit();
				mReinit = false;
				mActive = true;
				
				mainActivity.onRestoreRender();
				
				mainActivity.runOnUiThread(new Runnable() {
					public void run() {
						mainActivity.HideLoading();
					}
				});
			}
		}
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		if (Dagor.DEBUG)
			Log.v(Dagor.TAG, "Surface created!");
	}
}
