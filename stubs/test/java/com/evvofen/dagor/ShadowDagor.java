package com.evvofen.dagor;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/*
 * Stand-in for the native engine libengine2, a Robolectric shadow of Dagor's natives: the library
 * is not loaded. It renders and plays nothing; Init succeeds when the pak file is in the root path,
 * MainLoop gives exitCode (0: the game goes on), and every call it gets is logged under the tag
 * "engine". Input events are logged with the values in the order that View passes them.
 */
@Implements(Dagor.class)
public class ShadowDagor {
	public static final String TAG = "engine";
	private static final int MAIN_WINDOW = 1;

	/** What MainLoop gives: nonzero when the player has quit the game. */
	public static int exitCode;

	/** A new process: the engine and Dagor's state start clean. */
	public static void reset() {
		exitCode = 0;
		ReflectionHelpers.setStaticField(Dagor.class, "m_wasError", false);
		Dagor.DEBUG = false;
	}

	private static void log(String call) {
		Log.i(TAG, call);
	}

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static int Init(String rootPath, String pakPath) {
		boolean found = new File(rootPath + pakPath).exists();
		log("Init " + rootPath + " " + pakPath + (found ? "" : ": no pak"));
		return found ? 0 : -1;
	}

	@Implementation
	protected static void Shutdown() {
		log("Shutdown");
	}

	@Implementation
	protected static int GetMainWindow() {
		log("GetMainWindow");
		return MAIN_WINDOW;
	}

	@Implementation
	protected static void ReInit() {
		log("ReInit");
	}

	@Implementation
	protected static int PauseGame() {
		log("PauseGame");
		return 0;
	}

	@Implementation
	protected static void QueueTrackballEvent(int window, int action, float x, float y) {
		log("QueueTrackballEvent window=" + window + " action=" + action + " x=" + x + " y=" + y);
	}

	@Implementation
	protected static void QueueKeyEvent(int window, int code, int state) {
		log("QueueKeyEvent window=" + window + " code=" + code + " state=" + state);
	}

	@Implementation
	protected static void QueueMotionEvent(int window, int pointerId, int action, float x, float y, float pressure) {
		log("QueueMotionEvent window=" + window + " pointer=" + pointerId + " action=" + action + " x=" + x + " y=" + y
				+ " pressure=" + pressure);
	}

	@Implementation
	protected static void OnServerResponse(int responseId, int success) {
		log("OnServerResponse " + responseId + " " + success);
	}

	@Implementation
	protected static void BuyItem(String itemId, int amount, boolean isContinuous) {
		log("BuyItem " + itemId + " " + amount + " " + isContinuous);
	}

	@Implementation
	protected static void AddMoney(int amount) {
		log("AddMoney " + amount);
	}

	@Implementation
	protected static void OnPurchaseResponse(int responseCode) {
		log("OnPurchaseResponse " + responseCode);
	}

	@Implementation
	protected static void EnablePromo(boolean isPromo) {
		log("EnablePromo " + isPromo);
	}

	@Implementation
	protected static int MainLoop() {
		log("MainLoop");
		return exitCode;
	}
}
