/*
 * Plays short effects through one shared SoundPool and background music through a single looping
 * MediaPlayer, all held in static state. Init must run before addSound or playSound, since it
 * creates the pool and the AudioManager those calls use. addSound maps a caller-chosen ID to the
 * pool's sound ID, playSound resolves that mapping and records each stream ID it gets, and StopAll
 * stops the music and the recorded streams, then empties both collections.
 */
package com.syvovel.pvn;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.HashMap;

public class SoundManager {
	
	
	private static Boolean _bInitialized = false;
	private static SoundPool mSoundPool;
	private static HashMap<Integer, Integer> mSoundPoolMap;
	// stream IDs returned by playSound, which StopAll stops
	private static ArrayList<Integer> _oPlayingStreamIDs = new ArrayList<Integer>();
	
	// keep track of looping sounds
    private static int _iLoopingResourceID = -1;
    private static MediaPlayer _oLoopingMediaPlayer = null;
    
	private static AudioManager mAudioManager;
	
    static
    {
    	_bInitialized = false;
    	mSoundPoolMap = new HashMap<Integer, Integer>();
    	_iLoopingResourceID = -1;
        _oLoopingMediaPlayer = null;
    }
    
	public static void Init(Context i_oContext, UserInterfaceController i_oSender) {
		if (!_bInitialized)
		{
			// Allows up to 20 streams at once, all on the music stream.
			mSoundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
			 
			mAudioManager = (AudioManager) i_oContext.getSystemService(Context.AUDIO_SERVICE);
		}
		_bInitialized = true;
	}

	public static void addSound(Context i_oContext,int i_iID, int i_iResourceID) 
	{
		// play needs the ID returned by load, so that ID is stored under i_iID; adding the same
		// i_iID twice keeps only the latest load.
		mSoundPoolMap.put(i_iID, mSoundPool.load(i_oContext, i_iResourceID, 1));
	}

	/**
	 * i_iID must have been added since the last StopAll; otherwise the lookup yields null and
	 * unboxing it throws.
	 */
	public static int playSound(int i_iID,float i_dVolume, boolean i_bLoop) {
		float fVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Scales the requested volume by the device's music level, e.g. level 10 of 15 with
		// i_dVolume 0.9 gives 0.9*10/15 = 0.6 for both channels.
		fVolume = i_dVolume * fVolume
				/ mAudioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// A loop count of -1 repeats until stopped and 0 plays once.
		int ret = mSoundPool.play(mSoundPoolMap.get(i_iID), fVolume, fVolume,
				1, i_bLoop ? -1 : 0, 1f);
		_oPlayingStreamIDs.add(ret);
		return ret;

	}

	public static void stopSound(int i_iStreamID) 
	{
		mSoundPool.stop(i_iStreamID);
	}
	
	public static void PlayLooping(Context i_oContext, int i_iResourceID, float i_dVolume)
    {
        // Restarts only when nothing is playing or a different resource is asked for; calling
        // again with the resource already playing changes nothing, not even the volume.
        if  ( _oLoopingMediaPlayer == null 
            || !_oLoopingMediaPlayer.isPlaying()
            || (i_iResourceID != _iLoopingResourceID) )
        {
            if ( _oLoopingMediaPlayer != null )
            {
                _oLoopingMediaPlayer.stop();
                _oLoopingMediaPlayer.release();
                _oLoopingMediaPlayer = null;
            }
           
            _oLoopingMediaPlayer = MediaPlayer.create(i_oContext, i_iResourceID);
            _oLoopingMediaPlayer.setLooping(true);
            _oLoopingMediaPlayer.setVolume(i_dVolume, i_dVolume);
            _oLoopingMediaPlayer.start();
            _iLoopingResourceID = i_iResourceID;
        }
}
	 public static void StopAll()
     {
         if ( _oLoopingMediaPlayer != null )
         {
        	 _oLoopingMediaPlayer.stop();
        	 _oLoopingMediaPlayer.release();
             _oLoopingMediaPlayer = null;
         }
         
         synchronized(mSoundPoolMap)
         {
 	    	 // The played streams are copied to an array before looping, and the map is cleared
 	    	 // afterwards, so sounds must be added again before the next playSound.
 	    	 Integer[] oStreamIDs = _oPlayingStreamIDs.toArray(new Integer[0]);
 	         for ( int i = 0; i < oStreamIDs.length; i++ )
 	         {
 	        	 SoundManager.stopSound(oStreamIDs[i]);
 	         }
 	         
 	         _oPlayingStreamIDs.clear();
 	         mSoundPoolMap.clear();
         }
     }
}
