/*
 * An OpenGL surface view that draws through a GLRenderer and forwards key, touch and trackball
 * input to the native Dagor engine. Each handler turns the Android event into plain values and
 * posts a Runnable with queueEvent. The Dagor queue calls therefore run on the GL thread with the
 * renderer's current main window. Pause and resume go to the GLSurfaceView first, then to the
 * renderer.
 */
package com.evvofen.dagor;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class View extends GLSurfaceView {
	/**
	 * Sent for Back and Home; it is the ASCII escape character.
	 */
	private static final int KD_ESCAPE = 27;
	
	private GLRenderer mRenderer;

	public View(Context context) {
		super(context);
		mRenderer = new GLRenderer(this);
		setRenderer(mRenderer);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}
	
	public void onPause() {
		if (Dagor.DEBUG)
			Log.v("dagor-Android", "*** GLView onPause");
		super.onPause();
		mRenderer.onPause();
	}
	
	public void onResume() {
		if (Dagor.DEBUG)
			Log.v("dagor-Android", "** GLView onResume");
		super.onResume();
		mRenderer.onResume();
	}
	
	public int GetSurfaceWidth() { return mRenderer.GetSurfaceWidth(); }
	public int GetSurfaceHeight() { return mRenderer.GetSurfaceHeight(); }

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		final int qKeyCode = androidTranslateKeyCode(keyCode, event);
		if (Dagor.DEBUG)
			Log.v("dagor-Android", "onKeyDown="+keyCode+" "+qKeyCode+" "+event.getDisplayLabel()+" "+event.getUnicodeChar()+" "+event.getNumber());
		// State 1 marks a press; onKeyUp sends 0 for the release.
		queueKeyEvent(qKeyCode, 1);
		// Back is consumed here so the engine handles it as escape instead of the system acting on
		// it.
		if (keyCode == KeyEvent.KEYCODE_BACK) return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(final int keyCode, KeyEvent event) {
		final int qKeyCode = androidTranslateKeyCode(keyCode, event);
		if (Dagor.DEBUG)
			Log.v("dagor-Android", "onKeyUp="+keyCode+" "+qKeyCode+" shift="+event.isShiftPressed()+" ="+event.getMetaState());
		queueKeyEvent(qKeyCode, 0);
		if (keyCode == KeyEvent.KEYCODE_BACK) return true;
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
	    // Codes sent to the engine are 1 for down, 0 for up and 2 for move. Down and up events
	    // report only the pointer named in the action bits, while a move reports every pointer.
	    // For example, a second finger touching gives ACTION_POINTER_DOWN with index 1, so only
	    // the pass with i equal to 1 queues it.
	    for (int i = 0; i < event.getPointerCount(); i++)
      {
	        int action = 0;
	        int idx = 0;
	        switch (event.getAction() & MotionEvent.ACTION_MASK)
	        {
	        case MotionEvent.ACTION_DOWN:
	        case MotionEvent.ACTION_POINTER_DOWN:
	            action = 1;
	            // The pointer index sits in the action bits just above the low byte.
	            idx = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
	            if (i == idx)
	                queueMotionEvent(event.getPointerId(idx), action, event.getX(idx), event.getY(idx), event.getPressure(idx));
	            break;
	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_POINTER_UP:
	            action = 0;
	            idx = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
	            if (i == idx)
	                queueMotionEvent(event.getPointerId(idx), action, event.getX(idx), event.getY(idx), event.getPressure(idx));
	            break;
	        case MotionEvent.ACTION_MOVE:
	            action = 2;
	            idx = i;
	            queueMotionEvent(event.getPointerId(idx), action, event.getX(idx), event.getY(idx), event.getPressure(idx));
	            break;
	        }
	    }
	    // Every touch event is consumed, including action types the switch skips, which queue
	    // nothing.
	    return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) 
	{
		return queueTrackballEvent(event.getAction(), event.getX(), event.getY());
	}

	public boolean queueKeyEvent(final int qKeyCode, final int state) {
		// A translated code of 0 means the key has no usable character, so it is dropped.
		if (qKeyCode != 0) {
			queueEvent(new Runnable() {
				public void run() {
					// This runs later on the GL thread, and the window handle is read at that
					// time.
					Dagor.QueueKeyEvent(mRenderer.GetMainWindow(), qKeyCode, state);
				}
			});
		}
		return true;
	}
	
	private boolean queueMotionEvent(int pointerId, int action, float x, float y, float pressure) 
	{
	    queueEvent(new Runnable() {
			public void run() {
				Dagor.QueueMotionEvent(mRenderer.GetMainWindow(), pointerId, action, x, y, pressure);
			}
		});
	    return true;
	}
	
	private boolean queueTrackballEvent(int action, float x, float y)
	{
	    queueEvent(new Runnable() {
			public void run() {
				Dagor.QueueTrackballEvent(mRenderer.GetMainWindow(), action, x, y);
			}
	    });
	    return true;
	}
	
	
	// Back and Home map to escape; other keys pass their character if it is below 127, else 0.
	private int androidTranslateKeyCode(int aKeyCode, KeyEvent event)
	{
		int keyCode;
		switch (aKeyCode)
		{
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_HOME:
				return KD_ESCAPE;

			default:
				keyCode = event.getUnicodeChar();
		}
		// For example, 'a' gives 97 and is passed through, while a character of 127 or above
		// becomes 0 and is then dropped by queueKeyEvent.
		if (keyCode < 127)
			return keyCode;
		return 0;
	}
}
