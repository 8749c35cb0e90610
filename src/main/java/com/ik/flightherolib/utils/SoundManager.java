/*
 * Wraps one shared SoundPool in static state, so every call goes through the class and never
 * through the instance. initSounds must run first: it creates the pool, the index map and the
 * AudioManager. loadSounds and addSound then load clips under a caller index. playSound checks the
 * sound settings, plays the clip at the stream's current volume, and records the stream id so
 * stopSound or stopLast can stop it. cleanup releases the pool and clears both maps.
 */
package com.ik.flightherolib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.ik.flightherolib.R;

import java.util.HashMap;

public class SoundManager {
	
	public static SoundPool soundPool;
	public static HashMap<Integer, Integer> soundIds;
	public static AudioManager audioManager;
	public static Context context;
	/**
	 * Carries no state of its own, since every field is static.
	 */
	public static final SoundManager instance = new SoundManager();

	/**
	 * Holds the latest play's stream id only when the caller passed KeepID; otherwise it is reset
	 * to 0.
	 */
	public static int Last_StreamID = 0;
	/**
	 * Maps each sound index to the stream id of its most recent play, so stopSound reaches only
	 * that last stream.
	 */
	private static final HashMap<Integer, Integer> streamIds = new HashMap<Integer, Integer>();
	
	public static void addSound(int Index,int SoundID)
	{
	  // SoundPool loads asynchronously, so a play issued right after this call may not sound yet.
	  soundIds.put(Index, soundPool.load(context, SoundID, 1));
		
	}
	
	public static void cleanup() 
	{
	  soundPool.release();
	  soundPool = null;
	  soundIds.clear();
	  streamIds.clear();
	  // Releasing the pool invalidates every sample and stream id, which is why both maps are
	  // emptied with it.
	  audioManager.unloadSoundEffects();
	}
	
	 public static synchronized SoundManager getInstance() {       
	  return instance;
	 }
	
	 @SuppressLint("UseSparseArrays")
	  public static void initSounds(Context theContext) { 
		  context = theContext;
		  // At most four streams play at once on the music stream, with source quality 0.
		  soundPool =  new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		  soundIds = new HashMap<Integer, Integer>();
		  audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	  }
	  
	  public static void loadSounds() 
	  {
		  try {
			  // Each raw resource id serves as its own key, so callers pass the resource id as the
			  // index. An exception here is swallowed, leaving later sounds unloaded.
			  soundIds.put(R.raw.intro, soundPool.load(context, R.raw.intro, 1));
			  soundIds.put(R.raw.important_inform, soundPool.load(context, R.raw.important_inform, 1));
			  soundIds.put(R.raw.warning, soundPool.load(context, R.raw.warning, 1));
			  soundIds.put(R.raw.inform, soundPool.load(context, R.raw.inform, 1));
		  }
		  catch (Exception e) {} 
	  }
	  
	  
	  public static void playSound(int index,float speed,int StreamType,int Loop,boolean KeepID)
	  {
		 // A zero "Sound Configuration" silences every sound, a zero "Startup Sound" only the intro.
		 if (SettingsDataHelper.getData("Sound Configuration") == 0 ||
				 R.raw.intro == index && SettingsDataHelper.getData("Startup Sound") == 0) return;

		 // A second gate reads raw shared preferences with default 0. A loaded intro is skipped
		 // when "Startup Sound" is 0 or absent, and any other loaded sound when "Service Sounds"
		 // is 0 or absent.
		 if (soundIds.containsKey(index) && SettingsDataHelper.getData("Sound Configuration")>0 && (R.raw.intro == index &&
		    SettingsDataHelper.getSharedSettings().getInt("Startup Sound", 0) == 0 ||
		    R.raw.intro != index && SettingsDataHelper.getSharedSettings().getInt("Service Sounds", 0) == 0))
		   return;
		 
		  float streamVolumeCurrent = audioManager.getStreamVolume(StreamType);
		  float streamVolumeMax = audioManager.getStreamMaxVolume(StreamType);
		  // Stream level as a fraction of that stream's maximum, e.g. 6 of 15 gives 0.4.
		  float volume = streamVolumeCurrent / streamVolumeMax;
		  // Plays at priority 1. Loop is SoundPool's repeat count (-1 repeats forever) and speed
		  // is the playback rate.
		  Last_StreamID = soundPool.play(soundIds.get(index), volume, volume, 1, Loop, speed);
		  streamIds.put(index, Last_StreamID);
		  // Clearing the id here means stopLast only stops a stream whose caller asked to keep it.
		  if (!KeepID)
			  Last_StreamID = 0;
	  }
	  
	  public static void stopSound(int index)
	  {
		  if (streamIds.containsKey(index))
		  soundPool.stop(streamIds.get(index));
	  }
	  
	  public static void stopLast()
	  {
		  if (soundPool!=null)
			soundPool.stop(Last_StreamID);
	  }
	
}
