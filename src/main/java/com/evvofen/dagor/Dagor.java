/*
 * Loads the native engine library when the class is first used, declares the native calls into it,
 * and keeps static state for the Java side. Setup must run before Error or IsKeyFileExist, since
 * both use the app and root path it stores. Error records a flag that GLRenderer polls through
 * wasError to stop its frame loop.
 */
package com.evvofen.dagor;

import android.util.Log;

import java.io.File;

public class Dagor { 
	public final static String TAG = "dagor-Android";

   static
   {
      // Runs once at class initialization, so the library is loaded before any native method here
      // can be called.
      System.loadLibrary("engine2");
   }

	private static String m_rootPath;
	private static MainApp m_appInstance;
   private static String m_errorMsg;
   private static boolean m_wasError = false;
   
   public static boolean DEBUG = false;

   public static native int Init(String rootPath, String pakPath);
   public static native void Shutdown();
   public static native int GetMainWindow();
   
   public static native void ReInit();
   
   public static native int PauseGame();

   public static native void QueueTrackballEvent(int window, int action, float x, float y);
   public static native void QueueKeyEvent(int window, int code, int state);
   public static native void QueueMotionEvent(int window, int pointer_id, int action, float x, float y, float pressure);

   public static native void OnServerResponse(int response_id, int success);
   public static native void BuyItem(String item_id, int amount, boolean isContinuous);
   public static native void AddMoney(int amount);
   public static native void OnPurchaseResponse(int response_code);

   public static native void EnablePromo(boolean isPromo);

   public static native void Update();
   public static native int MainLoop();
   public static native void Render();

	public static void Setup(MainApp inst)
	{
		m_appInstance = inst;
		m_rootPath = m_appInstance.GetRootPath();
	}

	public static void Error(String str)
	{
		Log.v(TAG, "Error inside android: "  + str);
		m_errorMsg = str;
      m_wasError = true;
		m_appInstance.Error(str);
	}
	
	public static boolean IsKeyFileExist(String fname)
	{
		if (DEBUG)
			Log.d(TAG, "Check file " + m_rootPath + fname);
		// Root path and name are joined with no separator, so one of them must supply it, as in
		// "/game/" plus "key.dat".
		File keyFile = new File(m_rootPath + fname);
		return keyFile.exists();
	}
	
	public static boolean wasError()
   {
	   return m_wasError;
   }
}
