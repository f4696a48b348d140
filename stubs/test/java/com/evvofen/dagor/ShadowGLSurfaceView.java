package com.evvofen.dagor;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * Stand-in for GLSurfaceView's GL thread, a part of the Android host: a Robolectric shadow that
 * keeps the view's renderer and its queued events and runs them on a thread of its own, named
 * "GLThread", when the host gives the view a surface or draws frames. No EGL context is made, so
 * the renderer gets no GL10.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends org.robolectric.shadows.ShadowGLSurfaceView {
	private static final ExecutorService glThread = Executors.newSingleThreadExecutor(work -> {
		Thread thread = new Thread(work, "GLThread");
		thread.setDaemon(true);
		return thread;
	});

	private GLSurfaceView.Renderer renderer;
	private final List<Runnable> events = new ArrayList<Runnable>();

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
	}

	@Implementation
	protected void queueEvent(Runnable event) {
		synchronized (events) {
			events.add(event);
		}
	}

	/** Runs the work on the GL thread and waits for it. */
	public static <T> T onGLThread(Callable<T> work) {
		try {
			return glThread.submit(work).get();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The surface is created, or changed to w x h. */
	public void surface(int w, int h) {
		onGLThread(() -> {
			runEvents();
			renderer.onSurfaceCreated(null, null);
			renderer.onSurfaceChanged(null, w, h);
			return null;
		});
	}

	/** Draws frames, each after the events queued before it. */
	public void frames(int count) {
		onGLThread(() -> {
			for (int i = 0; i < count; i++) {
				runEvents();
				renderer.onDrawFrame(null);
			}
			return null;
		});
	}

	private void runEvents() {
		List<Runnable> queued;
		synchronized (events) {
			queued = new ArrayList<Runnable>(events);
			events.clear();
		}
		for (Runnable event : queued)
			event.run();
	}
}
