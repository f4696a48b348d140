package com.evvofen.dagor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.evvofen.modernconflict.ModernConflict;
import com.evvofen.modernconflict.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/*
 * The Android host's part around the game under Robolectric, for the start and the tests: the
 * external storage and its free space, the launch, the GL thread's surface and frames, a key, a
 * touch and the trackball, leaving and coming back to the game, and closing it. It logs what it
 * does under the tag "host".
 */
public class Host {
	public static final String TAG = "host";
	private static final int BLOCKS_PER_MB = 1024 * 1024 / ShadowStatFs.BLOCK_SIZE;
	private static final long INSTALL_TIMEOUT_MS = 60000;

	public final ActivityController<ModernConflict> controller;
	public final ModernConflict app;
	private boolean splash = true;
	private Toast message;

	private Host(ActivityController<ModernConflict> controller) {
		this.controller = controller;
		this.app = controller.get();
	}

	/** Gives the device external storage in the given state, with freeMb megabytes free. */
	public static File storage(String state, int freeMb) {
		ShadowEnvironment.setExternalStorageState(state);
		File root = Environment.getExternalStorageDirectory();
		ShadowStatFs.registerStats(root, 2 * freeMb * BLOCKS_PER_MB, freeMb * BLOCKS_PER_MB, freeMb * BLOCKS_PER_MB);
		return root;
	}

	/**
	 * Launches the game in a new process, as the launcher does, and waits until it runs or gives
	 * up: a data install is followed up to its end. The media framework plays any file as a
	 * one-second track.
	 */
	public static Host launch() {
		ShadowDagor.reset();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Log.i(TAG, "launch");
		Host host = new Host(Robolectric.buildActivity(ModernConflict.class).setup());
		int progress = -1;
		long end = System.currentTimeMillis() + INSTALL_TIMEOUT_MS;
		while (host.app.m_view == null && !host.app.mExit) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog instanceof ProgressDialog && ((ProgressDialog) dialog).getProgress() != progress) {
				progress = ((ProgressDialog) dialog).getProgress();
				Log.i(TAG, "install progress " + progress + "%");
			}
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the game did not start");
			sleep(20);
		}
		return host;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The messages logged under the tag. */
	public static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	/** The engine's log: each call that the engine stand-in got. */
	public static List<String> engine() {
		return logs(ShadowDagor.TAG);
	}

	private ShadowGLSurfaceView gl() {
		return Shadow.extract(app.m_view);
	}

	/**
	 * Runs the engine's work on the GL thread, as the engine calls Java, then what it posted to the
	 * UI thread.
	 */
	public <T> T onGLThread(Callable<T> work) {
		T result = ShadowGLSurfaceView.onGLThread(work);
		runUiThread();
		return result;
	}

	public void onGLThread(Runnable work) {
		onGLThread(Executors.callable(work));
	}

	/**
	 * Runs what was posted to the UI thread, a task at a time, logging each change of the splash
	 * and each message shown.
	 */
	private void runUiThread() {
		ShadowLooper ui = shadowOf(Looper.getMainLooper());
		while (!ui.isIdle()) {
			ui.runOneTask();
			boolean shown = app.findViewById(R.id.loading).getVisibility() == View.VISIBLE;
			if (shown != splash)
				Log.i(TAG, "loading splash " + (shown ? "shown" : "hidden"));
			splash = shown;
			if (ShadowToast.getLatestToast() != message && ShadowToast.getLatestToast() != null)
				Log.i(TAG, "message shown: " + ShadowToast.getTextOfLatestToast());
			message = ShadowToast.getLatestToast();
		}
	}

	public void surface(int w, int h) {
		Log.i(TAG, "surface " + w + "x" + h);
		gl().surface(w, h);
		runUiThread();
	}

	public void frames(int count) {
		Log.i(TAG, count + " frames");
		gl().frames(count);
		runUiThread();
	}

	/** Presses and releases a key on the game's view. */
	public void key(int keyCode) {
		Log.i(TAG, "key " + keyCode);
		app.m_view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		app.m_view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/**
	 * Two fingers go down at (x0, y0) and (x1, y1), both move by (dx, dy), and both are lifted.
	 */
	public void twoFingers(float x0, float y0, float x1, float y1, float dx, float dy) {
		Log.i(TAG, "two-finger drag");
		long t = SystemClock.uptimeMillis();
		app.m_view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x0, y0, x1, y1);
		touch(t, MotionEvent.ACTION_MOVE, x0 + dx, y0 + dy, x1 + dx, y1 + dy);
		touch(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x0 + dx, y0 + dy, x1 + dx, y1 + dy);
		app.m_view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x0 + dx, y0 + dy, 0));
	}

	private void touch(long t, int action, float x0, float y0, float x1, float y1) {
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[0].id = 0;
		ids[1].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = x0;
		at[0].y = y0;
		at[1].x = x1;
		at[1].y = y1;
		at[0].pressure = at[1].pressure = 1;
		app.m_view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	public void trackball(float x, float y) {
		Log.i(TAG, "trackball " + x + " " + y);
		long t = SystemClock.uptimeMillis();
		app.m_view.dispatchTrackballEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
	}

	/** The player leaves the game: it is paused and stopped. */
	public void leave() {
		Log.i(TAG, "leave");
		controller.pause().stop();
	}

	/** The player comes back: the game is restarted and resumed and its surface given again. */
	public void comeBack(int w, int h) {
		Log.i(TAG, "come back");
		controller.restart().resume();
		surface(w, h);
	}

	public void close() {
		Log.i(TAG, "close");
		controller.pause().stop().destroy();
	}
}
