/*
 * Wraps one sound effect in an Android SoundPool. Load registers the file and keeps its sample id.
 * Play starts a stream from that sample and keeps the stream id, which Pause, Resume, SetVolume
 * and Stop then act on. Every instance shares one static pool, so Load must run before Play, and
 * Unload sets the sample id back to -1.
 */
package com.evvofen.dagor;

import android.media.SoundPool;
import android.util.Log;

class Sound 
{
  public Sound(SoundPool pPool, String pName) 
  {
    // Only the first pool passed to any constructor is kept; pools given to later instances are
    // ignored.
    if (m_soundPool==null)
  	  m_soundPool = pPool;
	  m_bActive = false;
	  m_iID = -1;
    m_iStreamID = 0;
	  m_name = pName;
  }

  public int Play(int pLoop, float pVolume, int pPriority, float pRate)
  {
	  assert m_soundPool!=null;

    // pLoop is the SoundPool loop count: 0 plays once, -1 loops forever. A stream id of 0 means
    // playback failed, and the sound stays inactive.
    m_iStreamID = m_soundPool.play(m_iID, pVolume, pVolume, pPriority, pLoop, pRate);
	  m_bActive = (m_iStreamID!=0);
	  return m_iStreamID;
  }
  public void SetVolume(float pVolume)
  {
  	assert m_soundPool!=null;
	  m_soundPool.setVolume(m_iStreamID, pVolume, pVolume);
  }
  
  public void Pause()
  {
  	assert m_soundPool!=null;
  	if (m_iStreamID != 0) 
  	{
	  	if (Dagor.DEBUG)
	  		Log.v("dagor-Android", "pause sound '" + m_name + "'");
  		m_soundPool.pause(m_iStreamID);
  	}
  }

  public void Resume()
  {
  	assert m_soundPool!=null;

    if (Dagor.DEBUG)
	  	Log.v("dagor-Android", "resume sound '" + m_name + "'");

		// Pause leaves m_bActive set, so a paused stream resumes; after Stop the stream id is 0
		// and nothing resumes.
		if (m_iStreamID != 0 && m_bActive) 
    {
      m_soundPool.resume(m_iStreamID);
    }
  }

  public boolean IsActive()
  {
    return m_bActive;
  }
        
  public void Stop()
  {
    assert m_soundPool!=null;
  	if (m_iStreamID != 0)
  		m_soundPool.stop(m_iStreamID);
    m_iStreamID = 0;
  	m_bActive = false;
  }

  public int Load(String sPath)
  {
    assert m_soundPool != null;
    m_iID = m_soundPool.load(sPath, 1);
    if (Dagor.DEBUG)
	 	  Log.v("dagor-Android", "load sound '" + sPath + "', id "+m_iID);
    return m_iID;
  }

  public void Unload()
  {
    assert m_soundPool != null;
  	if (m_iID != -1)
      m_soundPool.unload(m_iID);
	  m_bActive=false;
	  m_iID = -1;
  }

  /**
   * Static, so it is shared by every Sound instance.
   */
  private static SoundPool m_soundPool=null;
                                          
  private boolean m_bActive;
  private int m_iID;
  private int m_iStreamID;
  private String m_name;
};
