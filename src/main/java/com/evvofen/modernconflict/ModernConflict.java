/*
 * Sets up the game activity on top of MainApp: the constructor points the engine at a folder on
 * external storage, and onCreate checks storage state and free space, registers purchase items and
 * the billing key, and picks a pak file by screen size. If that setup fails, the shared mExit flag
 * is raised, an exit dialog is shown, and the lifecycle methods skip Flurry, Tapjoy and ad calls.
 * Otherwise asset files that are missing or differ in size are copied to storage by
 * ProgressThread. The thread posts percentages to handler, and at 100 the progress dialog is
 * dismissed, so onDismiss runs RunGame and SetView. When nothing needs copying, onCreate runs
 * those two steps itself. The remaining methods map billing states to string resources, forward
 * analytics events to Flurry and take Tapjoy callbacks.
 */
package com.evvofen.modernconflict;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.evvofen.dagor.Dagor;
import com.evvofen.dagor.MainApp;
import com.evvofen.dagor.util.Consts;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.tapjoy.TapjoyAwardPointsNotifier;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyFeaturedAppNotifier;
import com.tapjoy.TapjoyFeaturedAppObject;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Receives the progress dialog's dismissal and every Tapjoy callback itself, so the listeners and
 * notifiers it registers all point back to this instance.
 */
public class ModernConflict extends MainApp implements DialogInterface.OnDismissListener,
		TapjoyNotifier, TapjoyFeaturedAppNotifier,
		TapjoySpendPointsNotifier, TapjoyAwardPointsNotifier,
		TapjoyEarnedPointsNotifier {
	

	
	/**
	 * Dialog id shared by showDialog, onCreateDialog, onPrepareDialog and the handler's
	 * dismissDialog.
	 */
	static final int PROGRESS_DIALOG = 0;
	ProgressDialog progressDialog;
	ProgressThread progressThread;

	/**
	 * Index 1 is chosen when the screen counts as HD, index 0 otherwise. onCreate and
	 * CheckGameFiles decide by m_HD, and ProgressThread decides by IsAndroidHD().
	 */
	public String m_pakFiles[] = { "ModernConflict.7z", "ModernConflict.7z" };
	/**
	 * Each entry is both an asset name and a path under m_rootPath. There are 43 entries, and that
	 * count plus one (for the pak) is the progress total in ProgressThread.
	 */
	public String m_dataFiles[] = { "sounds/enemy_tank_capture.ogg", "sounds/player_tank_capture.ogg", "sounds/enemy_plane_capture.ogg",
			"sounds/player_plane_capture.ogg", "sounds/capture_try_tank.ogg", "sounds/capture_try_plane.ogg", "sounds/fire_tank.ogg", "sounds/fire_plane.ogg",
			"sounds/flag_tank_fire.ogg", "sounds/flag_tank_fire.ogg", "sounds/explode_tank.ogg", "sounds/explode_plane.ogg", "sounds/bonus.ogg", 
			"sounds/tank_move.ogg", "sounds/plane_move.ogg", "sounds/move_cannot.ogg", "sounds/move_cancel.ogg", "sounds/select.ogg", "sounds/jets_arrive.ogg",
			"sounds/jets_bomb.ogg", "sounds/count_start.ogg", "sounds/count_end.ogg", "sounds/count_bonus.ogg", "sounds/button.ogg", "sounds/loose.ogg", 
			"sounds/win.ogg", "sounds/level0_02_l1.ogg", "sounds/level0_02_p1.ogg", "sounds/level0_03_p1.ogg", "sounds/level0_03_p2.ogg", "sounds/level0_05_p1.ogg", 
			"sounds/level0_06_l1.ogg", "sounds/level0_06_p1.ogg", "sounds/move_start_1.ogg", "sounds/move_start_2.ogg", "sounds/move_start_3.ogg", "sounds/move_start_4.ogg", 
			"sounds/move_start_5.ogg", "sounds/move_start_6.ogg", "music/egypt_theme.ogg", "music/israel_theme.ogg", "music/menu_theme.ogg", "music/tutorial_theme.ogg" };
	/**
	 * CheckSaveFiles requires every one of these to exist, and its result only decides a debug
	 * log.
	 */
	public String m_saveFiles[] = { "JDayWar.bkp", "JDayWar.cfg" };

	/**
	 * Shown in the non-cancelable exit dialog in onCreate. It is set by CheckExternalStorage or by
	 * the free-space test.
	 */
	private String m_exitMessage;
	/**
	 * The trailing slash lets file names be appended directly. For example, a storage root of
	 * /mnt/sdcard gives /mnt/sdcard/ModernConflict/sounds/bonus.ogg.
	 */
	private String m_dataDir = "/ModernConflict/";

	private File m_rootDir;
	private String m_rootPath;

	/**
	 * Set in CheckExternalStorage and cleared in onStop.
	 */
	boolean mExternalStorageAvailable = false;
	boolean mExternalStorageWriteable = false;
	
	public ModernConflict() {
		super();

		if (Dagor.DEBUG)
			Log.v("dagor-Android", "* ModernConflict ctor");

		// Computed at construction, before onCreate, so the engine has its root path before any
		// storage checks run.
		m_rootDir = Environment.getExternalStorageDirectory();
		m_rootPath = m_rootDir.getAbsolutePath() + m_dataDir;
		SetRootPath(m_rootPath);
		
		CheckDevVariables();
		
		
		// Promo is switched off when the engine reports this key file as present, and on
		// otherwise.
		if(Dagor.IsKeyFileExist("540025b7-bf8d-45ab-ac85-de32d35b7ad0")){
			Dagor.EnablePromo(false);
		}else{
			Dagor.EnablePromo(true);
		}
		
		
		
	}

	
	/**
	 * Runs first in onCreate. A read-only mount still raises mExit, because the game must write
	 * data there.
	 */
	private void CheckExternalStorage(){

		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    // We can read and write the media
		    mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		    // We can only read the media
			mExternalStorageAvailable = true;
		    mExternalStorageWriteable = false;
		    mExit = true;
		} else {
		    // Something else is wrong. It may be one of many other states, but all we need
		    //  to know is we can neither read nor write
			mExternalStorageWriteable = false;
			mExternalStorageAvailable = false;
		    mExit = true;
		}
		
		// The message is set whenever mExit is set, so the exit dialog in onCreate has text to
		// show.
		if(mExit)
			m_exitMessage = "Unable to write game data. Unlock data storage on your device and try again.";
	}
	
	
	/**
	 * The Flurry session starts only when setup succeeded, and the continue-session window is 60 *
	 * 1000 = 60,000 ms.
	 */
	@Override
	public void onStart() {
		if (Dagor.DEBUG)
			Log.v("dagor-Android", "* ModernConflict onStart");

		
		super.onStart();
		
		if(!mExit){
			FlurryAgent.setContinueSessionMillis(60 * 1000);
			FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
			
			if(Dagor.DEBUG)
				Log.i("dagor-Android", "Start Flurry session...");
		}
	}
	
	/**
	 * Ends the Flurry session started in onStart under the same mExit test.
	 */
	@Override
	public void onStop() {

		if (Dagor.DEBUG)
			Log.v("dagor-Android", "* ModernConflict onStop");

		super.onStop();
		
		if(!mExit){
			FlurryAgent.onEndSession(this);
			

			if(Dagor.DEBUG)
				Log.i("dagor-Android", "Stop Flurry session");


		
			// The storage flags are only recomputed in onCreate, so after a stop they stay false
			// until the activity is created again.
			mExternalStorageAvailable = mExternalStorageWriteable = false;

		}
	}
	


	/**
	 * Streams an asset to dst in 1 KB chunks until read returns no more bytes. Both streams are
	 * closed by try-with-resources. An IOException is rethrown unchecked, which ends the calling
	 * thread.
	 */
	private void CopyFile(String src, File dst) {
		try (InputStream in = getAssets().open(src); OutputStream out = new FileOutputStream(dst)) {

			byte[] buf = new byte[1024];
			int len;

			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}

		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns true only when the data folder exists, every data file exists with a length equal to
	 * its asset's available() count, and the chosen pak matches the same way. A missing folder
	 * gives false. Only sizes are compared, so an edit of the same length is not detected.
	 */
	private boolean CheckGameFiles() {

		boolean bInstalled = false;

		File dataDir = new File(m_rootPath);
		if (dataDir.exists()) {
			for (String sName : m_dataFiles) {
				File file = new File(m_rootPath + sName);
				if (file.exists()) {
					try (InputStream asset = getAssets().open(sName)) {
						if (file.length() != asset.available()) {
							if (Dagor.DEBUG)
								Log.v("dagor-Android", "file '" + sName + "' changed. Old size " + 
											file.length() + ", new size " +	asset.available());
							return false;
						}
					} catch (IOException e) {
						throw new RuntimeException(e);
					}
				} else
					return false;
			}

			File file = new File(m_rootPath + (m_HD ? m_pakFiles[1] : m_pakFiles[0]));
			if (file.exists()) {
				try (InputStream asset = getAssets().open(m_HD ? m_pakFiles[1] : m_pakFiles[0])) {
					if (file.length() != asset.available()) {
						if (Dagor.DEBUG)
							Log.v("dagor-Android", "file '" + (m_HD ? m_pakFiles[1] : m_pakFiles[0]) + "' changed. Old size "
										+ file.length() + ", new size "+ asset.available());
						return false;
					} else
						bInstalled = true;
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			} else	return false;
		}

		return bInstalled;
	}

	/**
	 * Returns true only when the data folder exists and all save files are present. The first
	 * missing file returns false.
	 */
	private boolean CheckSaveFiles() {

		boolean bInstalled = false;

		File dataDir = new File(m_rootPath);
		if (dataDir.exists()) {
			for (String sName : m_saveFiles) {
				File file = new File(m_rootPath + sName);
				if (!file.exists())
					return bInstalled;
			}

			bInstalled = true;
		}

		return bInstalled;
	}

	/**
	 * Returns true when a copy was started and false when the files already match. onCreate runs
	 * the game directly only on false, because on true the copy finishes later on ProgressThread
	 * and onDismiss starts the game.
	 */
	private boolean InstallGameFiles() {

		boolean bCopy = false;

		if (!CheckGameFiles()) {
			
			File dataDir = new File(m_rootPath);
			if (!dataDir.exists()) 
			{
				if (Dagor.DEBUG)
					Log.v("dagor-Android", "Create data dir: " + m_rootPath);
				
				dataDir.mkdirs();
			}
			
			// The first showDialog call goes through onCreateDialog, and every call goes through
			// onPrepareDialog, which starts the copy thread.
			showDialog(PROGRESS_DIALOG);
			
			try {
				// These .nomedia markers keep the media scanner from listing the game's sounds and
				// music. Their folders are made here, as the copy may not have made them yet. A
				// failure is only printed and the install goes on.
				File musicNoMedia = new File(m_rootPath + "/music/.nomedia");
				musicNoMedia.getParentFile().mkdirs();
				musicNoMedia.createNewFile();
				File soundsNoMedia = new File(m_rootPath + "/sounds/.nomedia");
				soundsNoMedia.getParentFile().mkdirs();
				soundsNoMedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Returns before the copy is done, since the work continues on ProgressThread.
			bCopy = true;
		} 
		
		return bCopy;
	}

	/**
	 * The dialog is not cancelable, so only the handler's dismiss at 100 percent closes it, and
	 * that dismissal reaches onDismiss.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case PROGRESS_DIALOG:
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("Install data files...");
			progressDialog.setCancelable(false);
			progressDialog.setOnDismissListener(this);
			return progressDialog;
		default:
			return null;
		}
	}

	/**
	 * Runs on every showDialog call, resetting the bar and starting a new ProgressThread each
	 * time.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case PROGRESS_DIALOG:
			progressDialog.setProgress(0);
			progressThread = new ProgressThread(handler, this);
			progressThread.start();
			break;
		default:
		}
	}

	// Define the Handler that receives messages from the thread and update the
	// progress
	final Handler handler = new Handler() {
		// Runs on the thread that created the handler (the UI thread here), so the dialog is
		// updated and dismissed from that thread, not from ProgressThread.
		@Override
		public void handleMessage(Message msg) {
			int percentage = msg.arg1;
			progressDialog.setProgress(percentage);
			// Only the pak step's final message reaches 100, so the dialog closes after the last
			// copy.
			if (percentage >= 100) {
				dismissDialog(PROGRESS_DIALOG);
				progressThread.setState(ProgressThread.STATE_DONE);
			}
		}
	};

	/** Copies the data files from the assets to external storage and reports progress */
	private class ProgressThread extends Thread {
		/**
		 * mState is RUNNING from the start of run and is set to DONE by the handler once progress
		 * reaches 100.
		 */
		ModernConflict mApp;
		Handler mHandler;
		final static int STATE_DONE = 0;
		final static int STATE_RUNNING = 1;
		int mState;

		ProgressThread(Handler h, ModernConflict app) {
			mHandler = h;
			mApp = app;
		}

		/**
		 * Copies each data file and then the pak, each only when missing or different in size, and
		 * posts progress after each step. An interrupted sleep is only logged, and the loop goes
		 * on.
		 */
		@Override
		public void run() {
			mState = STATE_RUNNING;
			int total = mApp.m_dataFiles.length;

			// One more step for the pak, so the total is 44.
			total += 1;

			int count = 0;

			for (String sName : mApp.m_dataFiles) {
				try {

					File file = new File(mApp.m_rootPath + sName);

					try (InputStream asset = getAssets().open(sName)) {
						// Uses the same size test as CheckGameFiles, so files that already match
						// are skipped.
						if (!file.exists() || file.length() != asset.available()) {
							if (Dagor.DEBUG)
								Log.v("dagor-Android", "Copy file '" + sName + "' to sdcard");

							// Creates the sounds/ or music/ folder that the relative name needs.
							file.getParentFile().mkdirs();
							CopyFile(sName, file);
						}
					} catch (IOException e) {
						throw new RuntimeException(e);
					}

					// A pause of 100 ms per file, so the whole run takes at least 44 × 100 ms =
					// 4.4 s.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					if (Dagor.DEBUG)
						Log.e("ERROR", "Thread Interrupted");
				}

				count++;
				// Send the progress percentage to the Handler
				Message msg = mHandler.obtainMessage();
				// Truncates toward zero. For example, after the first file, 1/44 × 100 ≈ 2.27
				// gives 2, and after the 43rd file it gives 97.
				int percentage = (int) (((float) count / (float) total) * 100);
				msg.arg1 = percentage;
				mHandler.sendMessage(msg);

			}

			try {

				String sName  = "";
				
				// Picks the pak by IsAndroidHD(), while the other pak choices in the activity use
				// m_HD.
				if(mApp.IsAndroidHD())
					sName = ModernConflict.this.m_pakFiles[1];
				else
					sName = ModernConflict.this.m_pakFiles[0];
				
				File file = new File(mApp.m_rootPath + sName);
				try (InputStream asset = getAssets().open(sName)) {
					if (!file.exists() || file.length() != asset.available()) {
						if (Dagor.DEBUG)
							Log.v("dagor-Android", "Copy file '" + sName + "' to sdcard");

						file.getParentFile().mkdirs();
						CopyFile(sName, file);
					}
				} catch (IOException e) {
					throw new RuntimeException(e);
				}

				Thread.sleep(100);
			} catch (InterruptedException e) {
				if (Dagor.DEBUG)
					Log.e("ERROR", "Thread Interrupted");
			}

			count++;
			// Send the progress percentage to the Handler
			Message msg = mHandler.obtainMessage();
			// 44/44 × 100 is exactly 100, which triggers the dismiss in the handler.
			int percentage = (int) (((float) count / (float) total) * 100);
			msg.arg1 = percentage;
			mHandler.sendMessage(msg);
		
		}

		public void setState(int state) {
			mState = state;
		}
	}
	

	/**
	 * Checks storage, then registers purchase items, the billing key and the app id, all before
	 * super.onCreate runs. HD detection, pak choice and the free-space test follow.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (Dagor.DEBUG)
			Log.v("dagor-Android", "* ModernConflict onCreate");

		CheckExternalStorage();
		
		
		AddPurchaseItem("mc_gold_pack_20k", true);
		AddPurchaseItem("mc_gold_pack_100k", true);
		AddPurchaseItem("mc_gold_pack_500k", true);
		AddPurchaseItem("mc_dont_show_ads", false);

		String keyPart1 = "YOUR_IAP_PUBLIC_KEY_PART1";
		String keyPart2 = "YOUR_IAP_PUBLIC_KEY_PART2";
		String keyPart3 = "YOUR_IAP_PUBLIC_KEY_PART3";
		String keyPart4 = "YOUR_IAP_PUBLIC_KEY_PART4";
		String keyPart5 = "YOUR_IAP_PUBLIC_KEY_PART5";
		String keyPart6 = "YOUR_IAP_PUBLIC_KEY_PART6";
		String keyPart7 = "YOUR_IAP_PUBLIC_KEY_PART7";
		String keyPart8 = "YOUR_IAP_PUBLIC_KEY_PART8";
		
		// The key is the eight parts joined in order.
		SetIAPKey(keyPart1 + keyPart2 + keyPart3 + keyPart4 + keyPart5 + keyPart6 + keyPart7 + keyPart8);
		
		if (Dagor.DEBUG)
			Log.d("dagor-Android", keyPart1 + keyPart2 + keyPart3 + keyPart4 + keyPart5 + keyPart6 + keyPart7 + keyPart8);
		
		RegisterAppID("YOUR_APP_ID");
		
	    
		super.onCreate(savedInstanceState);
		

		Display display = getWindowManager().getDefaultDisplay(); 

		int width = display.getWidth();
		int height = display.getHeight();

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		// The test is strict: a 1280×800 display counts as HD, and a 1024×600 one does not.
		m_HD = (width > 1024 && height > 600);
		SetPakPath(m_HD ? m_pakFiles[1] : m_pakFiles[0]);

		float freeSpaceMb = AvailableFreeSpace(m_rootDir);

		// Less than 10 MB free on the storage root stops the game before any copy.
		if (freeSpaceMb < 10.0f) {
			// not enough free disk space
			mExit = true;
			m_exitMessage = "Not enough free disk space to copy data! You should free at least 10 Mb of disk space.";
		}

		// On exit only the dialog is shown. Tapjoy and ads are never set up, which is why the
		// lifecycle methods test mExit.
		if (mExit) {
			AlertDialog exitDialog = new AlertDialog.Builder(this).create();
			exitDialog.setCancelable(false);
			exitDialog.setMessage(m_exitMessage);
			exitDialog.setButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ModernConflict.this.finish();
				}
			});
			exitDialog.show();

		} else {
			
			TapjoyConnect.requestTapjoyConnect(this, "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
			TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(this);
			// The edit box must exist before SetView adds it.
			setupWidgets();
			setContentView(R.layout.main);
			// A false result means the files already match, so the game starts here. A true result
			// leaves that to onDismiss.
			if (!InstallGameFiles()) {
				if (!CheckSaveFiles() && Dagor.DEBUG)
					Log.v("dagor-Android", "Found missed save files!");

				RunGame();

				SetView();

			}
		}
	}
	
	/**
	 * Lays a full-screen layout holding the hidden edit box over the content. It puts m_view at
	 * index 0 of mainLayout, beneath that layout's other children, then creates the AdMob view,
	 * hides ads and makes the first ad request.
	 */
	protected void SetView(){


		if (Dagor.DEBUG)
			Log.e("dagor-Android", "setup view");

		

		// Hidden text input box
		LinearLayout ly = new LinearLayout(this);
		ly.addView(m_editBox);
		ly.setGravity(Gravity.CENTER);
		addContentView(ly,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		m_editBox.setVisibility(View.GONE);


		// Dagor surface
		FrameLayout frameLayout = findViewById(R.id.mainLayout);

		if (frameLayout != null) {
			frameLayout.addView(m_view, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		} else {
			if (Dagor.DEBUG)
				Log.e("dagor-Android", "Failed to find mainLayout");
		}

		// AdMob Ads
		FrameLayout admobLayout = findViewById(R.id.admobLayout);

		if (admobLayout != null) {
			Display display = getWindowManager().getDefaultDisplay(); 

			int width = display.getWidth();
			int height = display.getHeight();

			// For example, 800×480 gives BANNER, and 960×540 gives a leaderboard because the width
			// reaches 960.
			boolean xlarge = (width >= 960 || height >=640);
			
			AdSize	adSize = xlarge ? AdSize.IAB_LEADERBOARD : AdSize.BANNER;
			m_adView = new AdView(this, adSize,"YOUR_ADMOB_PUBLISHER_ID");
			admobLayout.addView(m_adView);

		} else {
			if (Dagor.DEBUG)
				Log.v("dagor-Android", "Failed to find admobLayout");
		}

		
		HideAds();
		
		if (Dagor.DEBUG)
			Log.v("dagor-Android", "Before request");

		AdRequest r = new AdRequest();
		m_adView.loadAd(r);

		if (Dagor.DEBUG)
			Log.v("dagor-Android", "After request");
	
	}
	
	
	/**
	 * Centers admobLayout horizontally and pins it to the top, middle or bottom. Any other value
	 * falls back to top. The rules take effect only when admobLayout's parent is a RelativeLayout.
	 */
	@Override
	protected void AdsPosition(AdsPositionType pos){
		
		FrameLayout admobLayout = findViewById(R.id.admobLayout);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		if (admobLayout != null) {
		
			switch(pos){
			
			case ADS_POS_TOP:
				params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				admobLayout.setLayoutParams(params);
				break;
			
			case ADS_POS_MIDDLE:
				params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				admobLayout.setLayoutParams(params);
				break;
				
			case ADS_POS_BOTTOM:
				params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				admobLayout.setLayoutParams(params);
				break;
				
			default:
				params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				admobLayout.setLayoutParams(params);
				break;
				
			}
		} else {
			if (Dagor.DEBUG)
				Log.v("dagor-Android", "Failed to find frameLayout");
		}
	}
	

	@Override
	public void onDestroy() {

		// The ad view exists only when setup succeeded and SetView created it.
		if (!mExit && m_adView != null){
			m_adView.destroy();
		}
		
		super.onDestroy();
	}

	/**
	 * Reached when the progress dialog closes at 100 percent, and runs the same start-up steps
	 * onCreate uses when no copy was needed.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (!CheckSaveFiles() && Dagor.DEBUG)
			Log.v("dagor-Android", "Found missed save files!");

		RunGame();

		SetView();

	}

	@Override
	public void onClose() {

		if (Dagor.DEBUG)
			Log.v("dagor-Android", "* ModernConflict onClose");

		
		super.onClose();
	}

	@Override
	protected void LogEvent(String name) {

		FlurryAgent.logEvent(name);
	}

	/**
	 * When mode is true, a timed event starts. When it is false, the Flurry event of that name
	 * ends.
	 */
	@Override
	protected void LogEvent(String name, boolean mode){

		if(mode){
			
			if(Dagor.DEBUG)
				Log.v("dagor-Android", "Start timed event: " + name);
			
			FlurryAgent.logEvent(name, mode);
		}else
		{
			
			if(Dagor.DEBUG)
				Log.v("dagor-Android", "Finish timed event: " + name);
			
			FlurryAgent.endTimedEvent(name);
		}
	}
	
	@Override
	protected void LogEvent(String name, HashMap<String,String> map){
		FlurryAgent.logEvent(name, map);
	}
	
	/**
	 * Maps a purchase state to a localized string. Canceled and refunded share one message, and
	 * any other state returns null.
	 */
	@Override
	protected String GetPurchaseStateStr(Consts.PurchaseState purchaseState) {
		int id = 0;
		switch (purchaseState) {
		case PURCHASED:
			id = R.string.transaction_success;
			break;
		case CANCELED:
		case REFUNDED:
			id = R.string.transaction_canceled;
			break;
		case FAILED:
			id = R.string.transaction_failed;
			break;
		case PENDING:
			id = R.string.menu_transaction_approved;
			break;
		default:
			return null;
		}
		return getString(id);
	}

	
	/**
	 * Maps a billing response code to a localized string. Codes not listed return null.
	 */
	@Override
	protected String GetTransactionsStateStr(Consts.ResponseCode responseCode) {
		int id = 0;
		switch (responseCode) {
		case RESULT_OK:
			id = R.string.transaction_success;
			break;
		case RESULT_SERVICE_UNAVAILABLE:
			id = R.string.transaction_service_error;
			break;
		case RESULT_BILLING_UNAVAILABLE:
			id = R.string.transaction_billing_error;
			break;
		case RESULT_ITEM_UNAVAILABLE:
			id = R.string.transaction_item_error;
			break;
		case RESULT_DEVELOPER_ERROR:
			id = R.string.transaction_developer_error;
			break;
		case RESULT_ERROR:
			id = R.string.transaction_failed;
			break;
		default:
			return null;
		}
		return getString(id);
	}

	private void setupWidgets(){
		m_editBox = new EditText(this);
	}

	@Override
	protected void MoreGames() {
		TapjoyConnect.getTapjoyConnectInstance().showOffers();
		
	}
	
	/**
	 * Tapjoy is connected only when setup succeeded, so the call is skipped on exit.
	 */
	@Override
	protected void onPause() {

		if (Dagor.DEBUG)
			Log.v("dagor-Android", "** ModernConflict onPause");

		super.onPause();
		
		if (!mExit) {
			// Disable banner ad auto refresh
			TapjoyConnect.getTapjoyConnectInstance().enableBannerAdAutoRefresh(false);

		}
	}

	@Override
	protected void onResume() {

		if (Dagor.DEBUG)
			Log.v("dagor-Android", "** ModernConflict onResume");

		super.onResume();

		if (!mExit) {
			// The answer comes back to getUpdatePoints or getUpdatePointsFailed on this instance.
			TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
		}
	}
	
	
	/**
	 * Only logs the currency and total. Money is changed only in earnedTapPoints.
	 */
	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		if (Dagor.DEBUG)
			Log.d("dagor-Android", "currencyName: " + currencyName);
		if (Dagor.DEBUG)
			Log.d("dagor-Android", "pointTotal: " + pointTotal);

		
	}

	@Override
	public void getUpdatePointsFailed(String error) {
		if (Dagor.DEBUG)
			Log.e("dagor-Android", "getTapPoints error: " + error);

		if (Dagor.DEBUG)
			Log.e("dagor-Android", "Unable to retrieve tap points from server.");
	}

    @Override
    public void getFeaturedAppResponse(TapjoyFeaturedAppObject featuredApObject) {
    	if (Dagor.DEBUG)
			Log.d("dagor-Android", "Displaying Featured App..");

    }
    
    @Override
    public void getFeaturedAppResponseFailed(String error) {
    	if (Dagor.DEBUG)
			Log.e("dagor-Android", "No Featured App to display: " + error);

    }
    
    @Override
    public void getSpendPointsResponse(String currencyName, int pointTotal) {
		if (Dagor.DEBUG)
			Log.d("dagor-Android", "currencyName: " + currencyName);
		if (Dagor.DEBUG)
			Log.d("dagor-Android", "pointTotal: " + pointTotal);

	}

    @Override
    public void getSpendPointsResponseFailed(String error) {
		if (Dagor.DEBUG)
			Log.e("dagor-Android", "spendTapPoints error: " + error);
	}
    
    @Override
    public void getAwardPointsResponse(String currencyName, int pointTotal) {
		if (Dagor.DEBUG)
			Log.d("dagor-Android", "currencyName: " + currencyName);
		if (Dagor.DEBUG)
			Log.d("dagor-Android", "pointTotal: " + pointTotal);

	}

    @Override
    public void getAwardPointsResponseFailed(String error) {
		if (Dagor.DEBUG)
			Log.e("dagor-Android", "Award Points: " + error);
	}

	/**
	 * Registered as the earned-points notifier in onCreate, and adds the earned amount to the
	 * player's money through the engine.
	 */
	@Override
	public void earnedTapPoints(int amount) {
		if (Dagor.DEBUG)
			Log.d("dagor-Android", "You've just earned " + amount + " Tap Points!");
		
		//Add Money to player's account
		Dagor.AddMoney(amount);
	}
	
    @Override
    public void HideLoading()
    {
    	// Hides the loading image from the main layout. ShowLoading shows it again.
    	ImageView splash = findViewById(R.id.loading);
    	splash.setVisibility(ImageView.GONE);
    }

    @Override
    public void ShowLoading()
    {
    	ImageView splash = findViewById(R.id.loading);
    	splash.setVisibility(ImageView.VISIBLE);
    }

}
