/*
 * Bridges the native Dagor engine to Android. A game's activity extends this class, gives it the
 * root and pak paths, purchase items, IAP key and app id, and calls RunGame to create the View
 * that hosts the engine. The public methods answer the engine in one of two ways: some return at
 * once (display size, locale, network, saved ints, market info), and others post view work with
 * runOnUiThread. Play and Fortumo answers both funnel into OnPurchaseAnswer. It shows texts
 * through the subclass hooks, reports the code to the engine and grants verified items, with
 * amounts taken from the server's market info. Sound and music calls pass straight to the one
 * Audio object created in onCreate.
 */
package com.evvofen.dagor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.android.vending.billing.InAppBillingService;
import com.evvofen.dagor.util.Consts;
import com.evvofen.dagor.util.Consts.PurchaseState;
import com.evvofen.dagor.util.Consts.ResponseCode;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.heyzap.sdk.HeyzapLib;

import mp.PaymentRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

/**
 * The base activity of a Dagor game. It sets the engine up, gives it its surface and answers the
 * engine's calls, which JNIProxy forwards here from the GL thread; work on views is posted to the
 * UI thread.
 */
public abstract class MainApp extends Activity {

	/**
	 * The ordinal is the position number the engine passes to ShowAds: 0 is top, 1 is middle and 2
	 * is bottom.
	 */
	public enum AdsPositionType {
		ADS_POS_TOP, ADS_POS_MIDDLE, ADS_POS_BOTTOM
	}

	private static final int SOUND_STREAMS = 8;
	/**
	 * The Play billing API version sent with every buy and getPurchases request.
	 */
	private static final int BILLING_API_VERSION = 3;
	/** The response id that the engine gets for UpdateMarketInfo. */
	private static final int MARKET_INFO_RESPONSE = 0;
	/** The manifest's meta-data that holds the game server's address. */
	private static final String MARKET_SERVER = "market_server";
	/** What a Fortumo payment status means to the game, indexed by the status. */
	private static final ResponseCode[] FORTUMO_CODES = { ResponseCode.RESULT_OK, ResponseCode.RESULT_OK,
			ResponseCode.RESULT_ERROR, ResponseCode.RESULT_USER_CANCELED };
	/**
	 * Indexed by the same status as FORTUMO_CODES, so status 1 reports RESULT_OK while the
	 * purchase stays PENDING; a status outside 0 to 3 has no entry in either table.
	 */
	private static final PurchaseState[] FORTUMO_STATES = { PurchaseState.PURCHASED, PurchaseState.PENDING,
			PurchaseState.FAILED, PurchaseState.CANCELED };

	protected boolean mExit = false;
	protected boolean m_HD = false;
	/**
	 * Null until RunGame creates it. onPause and onDestroy read null as "the engine never started"
	 * and skip pausing or shutting it down.
	 */
	protected View m_view;
	protected EditText m_editBox;
	protected AdView m_adView;

	/**
	 * Created in onCreate and used by every sound and music call, so those calls need onCreate to
	 * have run.
	 */
	Audio m_audio;
	InAppBillingService m_billing;

	private String m_rootPath;
	private String m_pakPath;
	private String m_IAPKey;
	private String m_appID;
	/** Each purchase item, and whether it is continuous (bought again and again). */
	private final HashMap<String, Boolean> m_purchaseItems = new HashMap<String, Boolean>();
	/**
	 * Replaced by each LogStatParamsBegin and null before the first one, so LogStatParams needs a
	 * Begin before it.
	 */
	private HashMap<String, String> m_statParams;
	/**
	 * Achievements posted since the last CommitAchievements.
	 */
	private final ArrayList<String> m_achievements = new ArrayList<String>();
	/** The game server's market info, as key=value pairs. */
	private volatile Properties m_marketInfo = new Properties();

	/**
	 * Hooks that a concrete game activity supplies: the stats back end, the texts shown for
	 * billing answers, the more-games screen, banner placement and the loading screen.
	 */
	protected abstract void LogEvent(String name);
	protected abstract void LogEvent(String name, boolean mode);
	protected abstract void LogEvent(String name, HashMap<String, String> map);
	protected abstract String GetPurchaseStateStr(Consts.PurchaseState purchaseState);
	protected abstract String GetTransactionsStateStr(Consts.ResponseCode responseCode);
	protected abstract void MoreGames();
	protected abstract void AdsPosition(AdsPositionType pos);
	public abstract void HideLoading();
	public abstract void ShowLoading();

	/**
	 * The path is stored before Dagor.Setup and JNIProxy.Setup receive this activity, so
	 * GetRootPath already answers during their setup.
	 */
	public void SetRootPath(String path) {
		m_rootPath = path;
		Dagor.Setup(this);
		JNIProxy.Setup(this);
	}

	public String GetRootPath() {
		return m_rootPath;
	}

	public void SetPakPath(String path) {
		m_pakPath = path;
	}

	public String GetPakPath() {
		return m_pakPath;
	}

	/** The developer key file "debug" in the root path turns the debug log on. */
	public void CheckDevVariables() {
		if (Dagor.IsKeyFileExist("debug"))
			Dagor.DEBUG = true;
	}

	public void AddPurchaseItem(String id, boolean continuous) {
		m_purchaseItems.put(id, continuous);
	}

	public void SetIAPKey(String key) {
		m_IAPKey = key;
	}

	public void RegisterAppID(String id) {
		m_appID = id;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Audio is handed m_rootPath as it stands now; a SetRootPath after this point does not
		// reach it.
		m_audio = new Audio(this, SOUND_STREAMS, m_rootPath);
		m_billing = new InAppBillingService();
	}

	/** Free megabytes on the volume that holds the file. */
	public float AvailableFreeSpace(File file) {
		// getAvailableBytes counts the bytes free to this app, and the float division keeps
		// fractions: 15728640 bytes gives 15.0 and 1572864 gives 1.5.
		return new StatFs(file.getPath()).getAvailableBytes() / (1024f * 1024f);
	}

	public void RunGame() {
		if (Dagor.DEBUG)
			Log.v(Dagor.TAG, "Run game");
		m_view = new View(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (m_view != null) {
			m_view.onPause();
			Dagor.PauseGame();
		}
		// Audio is paused even when no game runs. It resumes in onRestoreRender, not in onResume.
		m_audio.PauseAll();
		m_audio.PauseMusic();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the view resumes here; sound waits until the renderer calls onRestoreRender.
		if (m_view != null)
			m_view.onResume();
	}

	/** Called by the renderer once the engine is re-initialized after a pause. */
	public void onRestoreRender() {
		m_audio.ResumeAll();
		m_audio.ResumeMusic();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		m_audio.Release();
		// Shutdown is called only if RunGame ran, so a launch that exited before creating the view
		// leaves the engine untouched.
		if (m_view != null)
			Dagor.Shutdown();
	}

	/** Called by the renderer when the game ends or the engine reported an error. */
	public void onClose() {
		// Posted to the UI thread because the call comes from the renderer.
		runOnUiThread(new Runnable() {
			public void run() {
				finish();
			}
		});
	}

	public void Error(String msg) {
		ShowMessage(msg);
	}

	private void ShowMessage(final String text) {
		// A null text shows nothing, so a hook that returns null for some state simply shows no
		// toast.
		if (text == null)
			return;
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(MainApp.this, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	// Sound and music

	public int LoadSound(String name) {
		return m_audio.LoadSound(name);
	}

	public int PlaySound(int id, boolean bLoop, float fVolume) {
		return m_audio.PlaySound(id, bLoop, fVolume);
	}

	public void StopSound(int id) {
		m_audio.StopSound(id);
	}

	public boolean ResumeSound(int stream) {
		return m_audio.ResumeSound(stream);
	}

	public void SetSoundVolume(int track, float fVolume) {
		m_audio.SetSoundVolume(track, fVolume);
	}

	public void PauseAll() {
		m_audio.PauseAll();
	}

	public void ResumeAll() {
		m_audio.ResumeAll();
	}

	public void PlayMusic(String name, float fVolume) {
		m_audio.PlayMusic(name, fVolume);
	}

	public void PauseMusic() {
		m_audio.PauseMusic();
	}

	public void SetMusicVolume(String name, float fVolume) {
		m_audio.SetMusicVolume(name, fVolume);
	}

	public void PreloadAllSounds() {
		m_audio.PreloadAllSounds();
	}

	// Keyboard

	public void ShowKeyboard(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				// The box is filled before it is shown and focused, so the soft keyboard opens on
				// the engine's text.
				m_editBox.setText(text);
				m_editBox.setVisibility(android.view.View.VISIBLE);
				m_editBox.requestFocus();
				GetInputMethodManager().showSoftInput(m_editBox, InputMethodManager.SHOW_FORCED);
			}
		});
	}

	public void HideKeyboard() {
		runOnUiThread(new Runnable() {
			public void run() {
				// The keyboard is closed through the box's window token before GONE takes the box
				// out of the layout.
				GetInputMethodManager().hideSoftInputFromWindow(m_editBox.getWindowToken(), 0);
				m_editBox.setVisibility(android.view.View.GONE);
			}
		});
	}

	public String GetKeyboardText() {
		// Returns what the user typed, starting from the text ShowKeyboard put in the box.
		return m_editBox.getText().toString();
	}

	private InputMethodManager GetInputMethodManager() {
		return (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	// Device

	public int GetDisplayWidth() {
		// Both sizes come from the surface of the View that RunGame creates.
		return m_view.GetSurfaceWidth();
	}

	public int GetDisplayHeight() {
		return m_view.GetSurfaceHeight();
	}

	public boolean IsAndroidHD() {
		return m_HD;
	}

	public String GetLocale() {
		return Locale.getDefault().getLanguage();
	}

	public String GetUDID() {
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public boolean CheckInternet() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	public void OpenURL(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void Vibration(int time) {
		((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(time);
	}

	// Saved ints: the value is laid under a mask that differs for every key.

	private static int SaveMask(int key) {
		// Evaluated as (key * 0x9E3779B1) ^ 0x2545F491, wrapping at 32 bits. The multiplier is
		// odd, so the multiplication is one-to-one on ints and no two keys share a mask.
		return key * 0x9E3779B1 ^ 0x2545F491;
	}

	public String EncryptInt(int val, int key) {
		// toHexString writes the masked value unsigned and without leading zeros; for example, a
		// masked -1 becomes ffffffff.
		return Integer.toHexString(val ^ SaveMask(key));
	}

	public int DecryptInt(String text, int key) {
		// parseUnsignedInt reads back eight-digit values such as ffffffff, which parseInt would
		// reject as too large. XOR with the same mask restores val, and a different key yields a
		// different number.
		return Integer.parseUnsignedInt(text, 16) ^ SaveMask(key);
	}

	// Stats

	public void LogStatEvent(String text) {
		LogEvent(text);
	}

	public void LogStatTimedEvent(String text, boolean timed) {
		LogEvent(text, timed);
	}

	public void LogStatParamsBegin() {
		m_statParams = new HashMap<String, String>();
	}

	public void LogStatParams(String key, String val) {
		// Adds one parameter for the event that LogStatParamsEnd names; a repeated key keeps the
		// last value.
		m_statParams.put(key, val);
	}

	public void LogStatParamsEnd(String text) {
		// The map is handed over as it is and not cleared; the next Begin replaces it.
		LogEvent(text, m_statParams);
	}

	public void OnStartGame() {
		LogEvent("StartGame");
	}

	// Ads

	public void AdRequest() {
		runOnUiThread(new Runnable() {
			public void run() {
				m_adView.loadAd(new AdRequest());
			}
		});
	}

	public void HideAds() {
		runOnUiThread(new Runnable() {
			public void run() {
				m_adView.setVisibility(android.view.View.GONE);
			}
		});
	}

	/** Shows the banner at AdsPositionType's position; an unknown position shows it at the top. */
	public void ShowAds(int position) {
		AdsPositionType[] positions = AdsPositionType.values();
		// The position is resolved before posting, so the runnable sees a fixed value. For
		// example, 1 gives ADS_POS_MIDDLE, while -1 or 7 fall back to ADS_POS_TOP.
		final AdsPositionType pos = position >= 0 && position < positions.length ? positions[position]
				: AdsPositionType.ADS_POS_TOP;
		runOnUiThread(new Runnable() {
			public void run() {
				// AdsPosition places the banner before it is made visible.
				AdsPosition(pos);
				m_adView.setVisibility(android.view.View.VISIBLE);
			}
		});
	}

	// Purchases

	public int PurchaseContentV3(String item, String payload) {
		// A one-time purchase of type inapp; the payload is sent along with the request.
		Bundle answer = m_billing.buy(BILLING_API_VERSION, getPackageName(), item, "inapp", payload);
		int code = answer.getInt(InAppBillingService.RESPONSE_CODE);
		// When the answer carries no purchase data, OnPurchase reports only the code.
		OnPurchase(code, answer.getString(InAppBillingService.INAPP_PURCHASE_DATA),
				answer.getString(InAppBillingService.INAPP_DATA_SIGNATURE), false);
		// The engine also gets this code through Dagor.OnPurchaseResponse.
		return code;
	}

	/** Answers again for each owned item that is not continuous. */
	public void RestorePurchases() {
		Bundle owned = m_billing.getPurchases(BILLING_API_VERSION, getPackageName(), "inapp", null);
		int code = owned.getInt(InAppBillingService.RESPONSE_CODE);
		ArrayList<String> data = owned.getStringArrayList(InAppBillingService.INAPP_PURCHASE_DATA_LIST);
		ArrayList<String> signatures = owned.getStringArrayList(InAppBillingService.INAPP_DATA_SIGNATURE_LIST);
		// Each purchase pairs with the signature at the same index. Every one goes to OnPurchase
		// with the request's single response code and restore set.
		for (int i = 0; i < data.size(); i++)
			OnPurchase(code, data.get(i), signatures.get(i), true);
	}

	public void PurchaseContentFortumo(String price, String currencycode, String serviceid, String cuid, boolean second) {
		int status = new PaymentRequest(price, currencycode, serviceid, cuid, second).pay(this);
		// cuid is passed as the item and bought is always false, so a Fortumo payment shows its
		// texts and reports its code but never reaches Dagor.BuyItem here.
		OnPurchaseAnswer(FORTUMO_CODES[status].ordinal(), cuid, FORTUMO_STATES[status], false);
	}

	/** A Play answer: the purchase it reports, if any, is read from its data. */
	private void OnPurchase(int code, String data, String signature, boolean restore) {
		// item and state stay null when there is no data or the data is not valid JSON; then
		// nothing is granted and only the transaction text is shown.
		String item = null;
		PurchaseState state = null;
		if (data != null) {
			try {
				JSONObject purchase = new JSONObject(data);
				item = purchase.getString("productId");
				// The purchaseState number is taken as a PurchaseState ordinal, so 0 gives
				// PURCHASED.
				state = PurchaseState.values()[purchase.getInt("purchaseState")];
			} catch (JSONException e) {
				Log.w(Dagor.TAG, "Unreadable purchase: " + data);
			}
		}
		// On restore, purchases with no readable item are dropped, and so are continuous items;
		// only one-time items are reported again.
		if (restore && (item == null || IsContinuous(item)))
			return;
		// Because of the &&, Verify runs only for PURCHASED. A verified PURCHASED grants the item,
		// while a REFUNDED one only shows its text.
		OnPurchaseAnswer(code, item, state, state == PurchaseState.PURCHASED && Verify(data, signature));
	}

	/**
	 * Shows the answer's texts and tells the engine. The item is given only when bought: purchased,
	 * with its purchase verified.
	 */
	private void OnPurchaseAnswer(int code, String item, PurchaseState state, boolean bought) {
		// code is taken as a ResponseCode ordinal, so it must be 0 to 6; for example, 1 shows the
		// text for RESULT_USER_CANCELED.
		ShowMessage(GetTransactionsStateStr(ResponseCode.values()[code]));
		if (state != null)
			ShowMessage(GetPurchaseStateStr(state));
		// The engine hears the code on every answer, bought or not, and always before BuyItem.
		Dagor.OnPurchaseResponse(code);
		if (bought)
			Dagor.BuyItem(item, GetMarketItemAmount(item), IsContinuous(item));
	}

	private boolean IsContinuous(String item) {
		// An unknown item maps to null, which Boolean.TRUE.equals treats as not continuous.
		return Boolean.TRUE.equals(m_purchaseItems.get(item));
	}

	/** Whether the signature of the purchase data verifies with the IAP key. */
	private boolean Verify(String data, String signature) {
		// Any failure ends in false, so the item is not granted. That covers a null signature, a
		// key that does not decode and a signature that does not match.
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			// m_IAPKey must be a Base64 X.509 RSA public key set through SetIAPKey before any
			// purchase can verify.
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(m_IAPKey, Base64.DEFAULT))));
			// The signature is checked over the data's UTF-8 bytes.
			sig.update(data.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			if (Dagor.DEBUG)
				Log.w(Dagor.TAG, "Purchase not verified: " + e);
			return false;
		}
	}

	// Market info and messages from the game's server

	/** Fetches the market info off the UI thread and tells the engine whether it arrived. */
	public void UpdateMarketInfo() {
		// A separate thread keeps the network read off the caller's thread; the engine learns the
		// outcome only through Dagor.OnServerResponse.
		new Thread(new Runnable() {
			public void run() {
				// Stays 0 on any failure, such as missing meta-data, a malformed address or a read
				// error; the engine is told either way.
				int success = 0;
				try {
					String server = getPackageManager().getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA).metaData.getString(MARKET_SERVER);
					Properties info = new Properties();
					// The address is the server meta-data with the URL-encoded app id appended;
					// for example, an id "my game" is appended as my+game.
					try (InputStream in = new URL(server + URLEncoder.encode(m_appID, "UTF-8")).openStream()) {
						info.load(in);
					}
					// The new Properties replace the old only after a full load, and the field is
					// volatile. Readers on other threads therefore see either the old set or the
					// complete new one, and a failure keeps the old set.
					m_marketInfo = info;
					success = 1;
				} catch (Exception e) {
					Log.w(Dagor.TAG, "Market info not updated: " + e);
				}
				Dagor.OnServerResponse(MARKET_INFO_RESPONSE, success);
			}
		}).start();
	}

	public int GetMarketItemAmount(String item) {
		// For example, a line tank.amount=500 makes GetMarketItemAmount("tank") return 500. An
		// absent key gives 0, and a value that is not a number throws NumberFormatException.
		return Integer.parseInt(m_marketInfo.getProperty(item + ".amount", "0"));
	}

	public float GetMarketItemPrice(String item) {
		return Float.parseFloat(m_marketInfo.getProperty(item + ".price", "0"));
	}

	public String GetMarketMessage() {
		return m_marketInfo.getProperty("message", "");
	}

	/** The message of the day, when it is newer than time; else "". */
	public String GetMOTD(int time) {
		// For example, with motd.timestamp 100, a time of 90 returns the motd, and a time of 100
		// or more returns an empty text.
		return GetMOTDTimestamp() > time ? m_marketInfo.getProperty("motd", "") : "";
	}

	public int GetMOTDTimestamp() {
		return Integer.parseInt(m_marketInfo.getProperty("motd.timestamp", "0"));
	}

	public int GetMOTDTimeout() {
		return Integer.parseInt(m_marketInfo.getProperty("motd.timeout", "0"));
	}

	// Achievements and scores

	public void PostAchievement(String achievementId) {
		m_achievements.add(achievementId);
	}

	public void CommitAchievements() {
		// Heyzap gets a copy, so clearing the queue afterwards leaves the list it received intact.
		// An empty queue still sends an empty list.
		HeyzapLib.unlockAchievements(this, new ArrayList<String>(m_achievements));
		m_achievements.clear();
	}

	public void PostScore(String leaderboardId, int score) {
		HeyzapLib.submitScore(this, leaderboardId, score);
	}

	public void ShowHeyzapAchievements() {
		runOnUiThread(new Runnable() {
			public void run() {
				HeyzapLib.showAchievements(MainApp.this);
			}
		});
	}

	public void ShowHeyzapLeaderboards() {
		runOnUiThread(new Runnable() {
			public void run() {
				HeyzapLib.showLeaderboards(MainApp.this);
			}
		});
	}

	public void ShowHeyzapDashboard() {
		runOnUiThread(new Runnable() {
			public void run() {
				HeyzapLib.showDashboard(MainApp.this);
			}
		});
	}
}
