/*
 * Plays game audio: short effects through one SoundPool wrapped in Sound objects, and music
 * through one MediaPlayer per track name. LoadSound turns a file name into an integer id using two
 * maps kept in step, name to id and id to Sound, and the later effect calls look up that id.
 * Requested volumes are scaled by the device's music stream level before use, except in
 * SetSoundVolume. The current and previous track names let PauseMusic followed by ResumeMusic
 * restart the same player, and Release frees every player and empties the player map.
 */
package com.evvofen.dagor;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.io.File;
import java.util.HashMap;

public class Audio
{
	/**
	 * One player per track name, created and prepared by the first PlayMusic for that name and
	 * kept, paused or playing, until Release.
	 */
	private HashMap<String, MediaPlayer> m_musicPlayers;

	private String m_currentMusic = null;
	/**
	 * Last track moved out of m_currentMusic; ResumeMusic restarts this track's player.
	 */
	private String m_previousMusic = null;
	private AudioManager m_audioManager = null;
	private Context m_context;

	/**
	 * Name to id, so a file is loaded only once however often LoadSound is called for it.
	 */
	private HashMap<String, Integer> m_soundCache;
	private HashMap<Integer, Sound> m_soundPoolMap;
	
	private SoundPool m_soundPool;

	private String m_sRootPath;

	public Audio(Context context, int iMaxStreams, String sPath)
	{
		m_context = context;
		m_soundPool = new SoundPool(iMaxStreams, AudioManager.STREAM_MUSIC, 0);
		m_soundCache = new HashMap<String, Integer>();
		m_soundPoolMap = new HashMap<Integer, Sound>();
		m_musicPlayers = new HashMap<String, MediaPlayer>();
		m_audioManager = (AudioManager) m_context.getSystemService(Context.AUDIO_SERVICE);
		m_sRootPath = sPath;
	}

	/** Loads every file in the root path's sounds folder, as LoadSound("sounds/" + file name). */
	public void PreloadAllSounds()
	{
		// listFiles returns null when the folder is missing or is not a directory, and the next
		// check turns that into a no-op.
		File[] files = new File(m_sRootPath, "sounds").listFiles();
		if (files == null)
			return;
		for (File file : files)
		{
			// Skips the .nomedia marker that the install leaves there.
			if (file.isFile() && !file.getName().startsWith("."))
				LoadSound("sounds/" + file.getName());
		}
	}

	/**
	 * Names are relative to the root path, so "sounds/hit.ogg" under root "/game" loads
	 * "/game/sounds/hit.ogg"; a name already cached returns its stored id without loading again.
	 */
	public int LoadSound(String sName)
	{
		if (m_soundCache.containsKey(sName) == false)
		{
			Sound sound = new Sound(m_soundPool, sName);
			assert sound != null;
			int soundId = sound.Load(m_sRootPath + '/' + sName);
			m_soundCache.put(sName, soundId);
			m_soundPoolMap.put(soundId, sound);
			
			return soundId;
		}
		else
		{
			return m_soundCache.get(sName);
		}
	}

	private float CalcCurVolume(float fVolume)
	{
		if (fVolume == 0.0f)
		{
			if (Dagor.DEBUG)
				Log.w(Dagor.TAG, "WARNING: try to zero volume sound " + fVolume);
			return 0.0f;
		}
		
		// The result is the request times the stream's fill fraction: level 5 of 15 with fVolume
		// 0.6 gives 0.2.
		int iCurVolume = m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int iMaxVolume = m_audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		return ((float)iCurVolume / (float)iMaxVolume) * fVolume;
	}
	/**
	 * Returns Sound.Play's result, or -1 when no sound has this id; bLoop becomes a loop count of
	 * -1, otherwise 0.
	 */
	public int PlaySound(int id, boolean bLoop, float fVolume)
	{
		float fCurVolume = CalcCurVolume(fVolume);
		Sound sound = m_soundPoolMap.get(id);
		if (sound != null)
		{
			return sound.Play(bLoop ? -1 : 0, fCurVolume, 1, 1.0f);
		}
		return -1;
	}

	/**
	 * Works on a SoundPool stream id, not a sound id from LoadSound, and reports true whatever
	 * happened.
	 */
	public boolean ResumeSound(int stream)
	{
		m_soundPool.resume(stream);
		return true;
	}
	
	public void StopSound(int id)
	{
		Sound sound = m_soundPoolMap.get(id);
		if (sound != null)
		{
			sound.Stop();
		}
	}

	public void PauseAll()
	{
		// Only sounds whose IsActive is true are paused, and ResumeAll resumes by the same test.
		for (Sound sound : m_soundPoolMap.values())
		{
			assert sound != null;
			if (sound.IsActive() == true)
				sound.Pause();
		}
	}

	public void ResumeAll()
	{
		for (Sound sound : m_soundPoolMap.values())
		{
			assert sound != null;
			if (sound.IsActive() == true)
				sound.Resume();
		}
	}

	public void SetMusicVolume(String sName, float fVolume)
	{
		MediaPlayer player = m_musicPlayers.get(sName);
		if (player != null)
		{
			float fCurVolume = CalcCurVolume(fVolume);
			player.setVolume(fCurVolume, fCurVolume);
		}
	}
	
	public void SetSoundVolume(int track, float fVolume)
	{
		Sound sound = m_soundPoolMap.get(track);
		// Unlike PlaySound and SetMusicVolume, fVolume reaches the Sound without stream scaling.
		if (sound != null)
			sound.SetVolume(fVolume);
	}

	public void PlayMusic(String sName, float fVolume)
	{
		MediaPlayer player;
		
		// The reference test covers a null name while nothing is playing; equals covers equal
		// strings held in different objects.
		if (m_currentMusic == sName || (m_currentMusic != null && m_currentMusic.equals(sName)))
		{
			return;
		}
		
		if (m_currentMusic != null)
		{
			m_previousMusic = m_currentMusic;
			if (Dagor.DEBUG)
				Log.v(Dagor.TAG, "Previous music was [" + m_previousMusic + "]");

			// PauseMusic pauses every player and itself moves the current name into
			// m_previousMusic.
			PauseMusic();
		}
		m_currentMusic = sName;
		if (Dagor.DEBUG)
			Log.v(Dagor.TAG, "Current music is now [" + m_currentMusic + "]");

		player = m_musicPlayers.get(sName);
		if (player != null)
		{
			if (Dagor.DEBUG)
				Log.v(Dagor.TAG, "Already existed?? [" + sName + "]");
			// A cached player keeps its earlier volume and looping setting; it is only started,
			// and only if not already playing.
			if (player.isPlaying() == false)
				player.start();
		}
		else
		{
			player = new MediaPlayer();
			try
			{
				player.setDataSource(m_sRootPath + '/' + sName);
				player.prepare();
			}

			catch(Exception e)
			{
				if (Dagor.DEBUG)
					Log.e(Dagor.TAG, e.getMessage(), e);
				// A player that could not be prepared is released and not cached.
				player.release();
				return;
			}
			
			if (Dagor.DEBUG)
				Log.v(Dagor.TAG, "Before play music [" + m_sRootPath + '/' + sName + "]");
			
			float fCurVolume = CalcCurVolume(fVolume);
			// Cached only after prepare succeeded, so the map holds only players that were
			// prepared.
			m_musicPlayers.put(sName, player);
			player.setVolume(fCurVolume, fCurVolume);
			if (player == null)
			{
				if (Dagor.DEBUG)
					Log.e(Dagor.TAG, "player was not created successfully");
				return;
			}
			try	
			{
				player.setLooping(true);
				player.start();
				if (Dagor.DEBUG)
					Log.v(Dagor.TAG, "Play music [" + m_sRootPath + '/' + sName + "]");
			}
			catch (Exception e)
			{
				if (Dagor.DEBUG)
					Log.e(Dagor.TAG, e.getMessage(), e);
			}
		}
	}

	/**
	 * Pauses every playing player, not only the current one; a second call leaves m_previousMusic
	 * as is because m_currentMusic is already null.
	 */
	public void PauseMusic()
	{
		if (Dagor.DEBUG)
			Log.v(Dagor.TAG, "Pause music");
		
		for (MediaPlayer player : m_musicPlayers.values())
		{
			if (player.isPlaying() == true)
				player.pause();
		}
		
		if (m_currentMusic != null)
		{
			m_previousMusic = m_currentMusic;
			if (Dagor.DEBUG)
				Log.v(Dagor.TAG, "Previous music was [" + m_previousMusic + "]");
		}
		m_currentMusic = null;
		if (Dagor.DEBUG)
			Log.v(Dagor.TAG, "Current music is now [" + m_currentMusic + "]");
	}

	public void ResumeMusic()
	{
		// m_previousMusic is not cleared, so repeated calls restart the same track, and whatever
		// is current is not paused first.
		if (m_previousMusic != null)
		{
			MediaPlayer player = m_musicPlayers.get(m_previousMusic);
			// Release empties the players, and a track that failed to prepare has none.
			if (player == null)
				return;
			
			if (Dagor.DEBUG)
				Log.v(Dagor.TAG, "Resume music [" + m_previousMusic + "]");
			player.start();
			m_currentMusic = m_previousMusic;
		}
	}

	public void Release()
	{
		for (MediaPlayer player : m_musicPlayers.values()){
			if (player != null)
			{

				try
				{
					// Each player is stopped if playing and then released, with exceptions caught
					// per player so one failure does not skip the rest.
					if (player.isPlaying() == true)
						player.stop();
					
					player.release();
				}
				catch(Exception e)
				{
					if (Dagor.DEBUG)
						Log.e(Dagor.TAG, e.getMessage(), e);
				}
			}
		}
		// Released players cannot be reused, so emptying the map makes the next PlayMusic for any
		// name build a fresh player.
		m_musicPlayers.clear();

		if (m_currentMusic != null)
		{
			m_previousMusic = m_currentMusic;
			if (Dagor.DEBUG)
				Log.v(Dagor.TAG, "Previous music was [" + m_previousMusic + "]");
		}
		m_currentMusic = null;
		if (Dagor.DEBUG)
			Log.v(Dagor.TAG, "Current music is now [" + m_currentMusic + "]");
	}
}
