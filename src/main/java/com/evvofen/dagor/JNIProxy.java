/*
 * Static entry points that forward each call to the MainApp stored by Setup, so Setup must run
 * before any other method or the call fails on a null app. Most methods pass their arguments and
 * result straight through under the same name; a few map to differently named app methods, and
 * GetLastPurchaseResponse answers 0 without touching the app.
 */
package com.evvofen.dagor;

/**
 *
 * Wrapper for all native android specific functions
 *
 */
public class JNIProxy
{
	private static MainApp m_app;
	
	public static void Setup(MainApp app)
	{
		m_app = app;
	}

	/**
	 * Always 0; no purchase state is consulted.
	 */
	public static int GetLastPurchaseResponse()
	{
		return 0;
	}
	
	public static int PurchaseContent(String contentName, String payload)
	{
		// Forwards to the app's PurchaseContentV3 and returns its result unchanged.
		return m_app.PurchaseContentV3(contentName, payload);
	}
	
	public static void PurchaseContentFortumo(final String price, final String currencycode, final String serviceid, final String cuid, boolean second)
	{
		m_app.PurchaseContentFortumo(price, currencycode, serviceid, cuid, second);
	}
	
	public static void RestorePurchases()
	{
		m_app.RestorePurchases();
	}
	
	public static void OpenURL(String url)
	{
		m_app.OpenURL(url);
	}
	
	public static void ShowKeyboard(String text)
	{
		m_app.ShowKeyboard(text);
	}
	
	public static void HideKeyboard()
	{
		m_app.HideKeyboard();
	}
	
	public static String GetKeyboardText()
	{
		return m_app.GetKeyboardText();
	}
	
	public static void AdRequest()
	{
		m_app.AdRequest();
	}
	
	public static void HideAds()
	{
		m_app.HideAds();
	}
	
	public static void ShowAds(int position)
	{
		m_app.ShowAds(position);
	}
	
	public static String GetLocale()
	{
		return m_app.GetLocale();
	}
	
	/**
	 * PutInt asks the app to encrypt val with key into a string; GetInt below is the reverse,
	 * mapped to DecryptInt with the same key.
	 */
	public static String PutInt(int val, int key)
	{
		return m_app.EncryptInt(val, key);
	}
	
	public static int GetInt(String val, int key)
	{
		return m_app.DecryptInt(val, key);
	}
	
	public static void LogStatEvent(String text)
	{
		m_app.LogStatEvent(text);
	}
	
	public static void LogStatTimedEvent(String text, boolean timed)
	{
		m_app.LogStatTimedEvent(text, timed);
	}
	
	/**
	 * Begin, Add and End forward one to one; Add goes to the app's LogStatParams.
	 */
	public static void LogStatParamsBegin()
	{
		m_app.LogStatParamsBegin();
	}
	
	public static void LogStatParamsAdd(String key, String val)
	{
		m_app.LogStatParams(key, val);
	}
	
	public static void LogStatParamsEnd(String text)
	{
		m_app.LogStatParamsEnd(text);
	}
	
	public static int PlaySound(int id, boolean bLoop, float fVolume)
	{
		return m_app.PlaySound(id, bLoop, fVolume);
	}

	/**
	 * Takes a stream id, not the id LoadSound returns.
	 */
	public static boolean ResumeSound(int stream)
	{
		return m_app.ResumeSound(stream);
	}
	
	public static void PlayMusic(String name, float fVolume)
	{
		m_app.PlayMusic(name, fVolume);
	}
	
	public static void PauseAll()
	{
		m_app.PauseAll();
	}
	
	public static void ResumeAll()
	{
		m_app.ResumeAll();
	}
	
	public static void SetMusicVolume(String name, float fVolume)
	{
		m_app.SetMusicVolume(name, fVolume);
	}
	public static void SetSoundVolume(int track, float fVolume)
	{
		m_app.SetSoundVolume(track, fVolume);
	}
	public static void StopSound(int id)
	{
		m_app.StopSound(id);
	}
	public static void PauseMusic()
	{
		m_app.PauseMusic();
	}
	/**
	 * Returns the app's id for the name, the id PlaySound, StopSound and SetSoundVolume take.
	 */
	public static int LoadSound(String name)
	{
		return m_app.LoadSound(name);
	}
	public static void PreloadAllSounds()
	{
		m_app.PreloadAllSounds();
	}
	
	public static void Vibration(int time)
	{
		m_app.Vibration(time);
	}
	
	public static int GetDisplayWidth()
	{
		return m_app.GetDisplayWidth();
	}
	
	public static int GetDisplayHeight()
	{
		return m_app.GetDisplayHeight();
	}
	
	public static boolean IsAndroidHD()
	{
		return m_app.IsAndroidHD();
	}

	public static void MoreGames()
	{
		m_app.MoreGames();
	}
	
	public static void OnStartGame()
	{
		m_app.OnStartGame();
	}
	
	/**
	 * Forwards to the app's CheckInternet.
	 */
	public static boolean IsNetworkConnected()
	{
		return m_app.CheckInternet();
	}
	
	public static int GetMarketItemAmount(String item)
	{
		return m_app.GetMarketItemAmount(item);
	}
	
	public static float GetMarketItemPrice(String item)
	{
		return m_app.GetMarketItemPrice(item);
	}
	
	public static String GetMOTD(int time)
	{
		return m_app.GetMOTD(time);
	}
	
	/**
	 * GetMsgTime and GetMsgTimeout read the app's MOTD timestamp and timeout.
	 */
	public static int GetMsgTime()
	{
		return m_app.GetMOTDTimestamp();
	}
	
	public static int GetMsgTimeout()
	{
		return m_app.GetMOTDTimeout();
	}
	
	public static String GetMarketMessage()
	{
		return m_app.GetMarketMessage();
	}
	
	public static void UpdateMarketInfo()
	{
		m_app.UpdateMarketInfo();
	}

	public static void PostAchievement(String achievementId)
	{
		m_app.PostAchievement(achievementId);
	}
	public static void CommitAchievements()
	{
		m_app.CommitAchievements();
	}	
	public static void PostScore(String leaderboardId, int score)
	{
		m_app.PostScore(leaderboardId, score);
	}
	
	public static void ShowHeyzapAchievements()
	{
		m_app.ShowHeyzapAchievements();
	}
	
	public static void ShowHeyzapLeaderboards()
	{
		m_app.ShowHeyzapLeaderboards();
	}
	
	public static void ShowHeyzapDashboard()
	{
		m_app.ShowHeyzapDashboard();
	}
	
	public static String GetUDID()
	{
		return m_app.GetUDID();
	}
}
