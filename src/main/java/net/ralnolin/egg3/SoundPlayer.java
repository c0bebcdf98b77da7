/*
 * Plays game sound effects and looping background music from the assets "sound/" folder through
 * one shared instance. The constructor prepares the music player and loads every effect file into
 * a SoundPool of up to 15 streams, keeping the returned sound IDs in four arrays. The play methods
 * pick an ID, at random within a set, and play it only while sounds are enabled. Music starts and
 * pauses separately, under its own flag.
 */
package net.ralnolin.egg3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.Random;

/**
 * Sound player engine built on SoundPool, limited to 15 simultaneous streams.
 * It is a singleton.
 * 
 * Also it has a MediaPlayer component, which plays looping background music.
 * 
 * All sounds are loaded into the pool up front, so they can be played without lags. 
 *
 */

public class SoundPlayer {

	private Context mContext;
	//Sounds pool
	private SoundPool mSoundPool;
	//Mediaplayer for background music
	private MediaPlayer mMPlayer;
	//Assets manager to open sound files
    private AssetManager mAssets;
    
	//Our instance
	private static SoundPlayer mSoundPlayer;
	
	//Loaded sound ids of each sound set, picked at random when played
	private Integer[] mBeatSounds;
	private Integer[] mBeatRareSounds;
	private Integer[] mComboSounds;
	private Integer[] mEggBrokeSounds;
	private Random mRandom;
	
	
	//Music enabled
	private boolean mMusicEnabled=true;
	private boolean mSoundsEnabled=true;
	
	//Names of beat sounds
	private static final String BEAT_FILE = "beat_";
	private static final String BEAT_RARE_FILE = "beat_r_";
	private static final String COMBO_FILE = "combo_";
	private static final String BROKE_FILE = "on_egg_broke_";

	private int mHeroNameStream = -1;
	
	
	private SoundPlayer(Context context) {
		mContext=context;
		
		mSoundPool = new SoundPool(15, AudioManager.STREAM_MUSIC, 0);
		
		mAssets = context.getResources().getAssets();
		
		mBeatSounds = new Integer[5];
		mBeatRareSounds = new Integer[18];
		mComboSounds = new Integer[9];
		mEggBrokeSounds = new Integer[3];
		mRandom = new Random(System.currentTimeMillis());
		
        try {
			// When the music file can't be opened, mMPlayer stays null, which playMusic and
			// stopMusic check; prepare runs once here, so later starts need no preparation.
			AssetFileDescriptor afd = mAssets.openFd("sound/" + "music" + ".mp3");
		    mMPlayer = new MediaPlayer();
		    mMPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		    afd.close();
		    mMPlayer.prepare();
		    mMPlayer.setLooping(true);
		} catch (IOException e) {
		}
		
		// Files are numbered from 0 to the array length minus one, so beat_0.wav to beat_4.wav
		// here; a file that can't be opened leaves ID 0 in its slot and the other loads go on.
		for (int i = 0; i<mBeatSounds.length; i++)
		{
			try {
				AssetFileDescriptor afd = mAssets.openFd("sound/" + BEAT_FILE + i + ".wav");
				mBeatSounds[i]= mSoundPool.load(afd, 1);
				afd.close();
				 
				} catch (IOException e) {
				mBeatSounds[i]=0;
				
				}
		}
		
		for (int i = 0; i<mBeatRareSounds.length; i++)
		{
			try {
				AssetFileDescriptor afd = mAssets.openFd("sound/" + BEAT_RARE_FILE + i + ".wav");
				mBeatRareSounds[i]= mSoundPool.load(afd, 1);
				afd.close();
				 
				} catch (IOException e) {
				mBeatRareSounds[i]=0;
				
				}
		}
		
		for (int i = 0; i<mComboSounds.length; i++)
		{
			try {
				AssetFileDescriptor afd = mAssets.openFd("sound/" + COMBO_FILE + i + ".wav");
				mComboSounds[i]= mSoundPool.load(afd, 1);
				afd.close();
				 
				} catch (IOException e) {
				mComboSounds[i]=0;
				
				}
		}
		
		for (int i = 0; i<mEggBrokeSounds.length; i++)
		{
			try {
				AssetFileDescriptor afd = mAssets.openFd("sound/" + BROKE_FILE + i + ".wav");
				mEggBrokeSounds[i]= mSoundPool.load(afd, 1);
				afd.close();
				 
				} catch (IOException e) {
				mEggBrokeSounds[i]=0;
				
				}
		}
               
	}
	
	/**
	 * Loads an extra file from "sound/" for playSound or playHeroNameSound, returning the pool's
	 * sound ID, or 0 when the file can't be opened.
	 */
	public int loadSound (String fileName)
	{
		int id=0;
		try {
			AssetFileDescriptor afd = mAssets.openFd("sound/" + fileName);
			 id= mSoundPool.load(afd, 1);
			 afd.close();
			 
			} catch (IOException ex) {
				
			    ex.printStackTrace();
				
			    
			} 
		
		return id;

	}

	/**
	 * Only the first call's context is used; later calls return the same instance whatever context
	 * they pass.
	 */
	public synchronized static SoundPlayer getInstance(Context context)
	{
		if (mSoundPlayer==null)
		{
			mSoundPlayer=new SoundPlayer(context);
		}
		return mSoundPlayer;
		
	}
	
	public void playComboSound(Egg.ComboValue comboNumber)
	{
		if (mSoundsEnabled)
		{
			// The nine combo sounds form three groups of three: the random index 0 to 2 is shifted
			// by 3 for MEDIUM and by 6 for BIG, so MEDIUM with 2 plays slot 5, and any other value
			// stays in slots 0 to 2.
			int randomSwell = mRandom.nextInt(mComboSounds.length/3);
			int additionalID=0;
			if (comboNumber == Egg.ComboValue.MEDIUM) additionalID=3;
			else if (comboNumber == Egg.ComboValue.BIG) additionalID=6;
			mSoundPool.play(mComboSounds[randomSwell+additionalID], 1, 1, 3, 0, 1);
		
		}
		
		
		
	}
	
	public void playHeroNameSound(int number)
	{
		if (mSoundsEnabled)
		{
			// Stopping the previous call's stream keeps hero names from overlapping; the stream ID
			// that play returns is kept for the next call.
			mSoundPool.stop(mHeroNameStream);
			mHeroNameStream = mSoundPool.play(number, 1, 1, 3, 0, 1);
		
		}
		
	}
	

	
	public void playSound(int number)
	{
		if (mSoundsEnabled)
		{
		mSoundPool.play(number, 1, 1, 3, 0, 1);
		}
		
		
	}
	
	public void playSoundBeat()
	{
		if (mSoundsEnabled)
		{
			int randomSwell = mRandom.nextInt(mBeatSounds.length);
			// Ordinary beats play at 5% volume with priority 0, below the priority 3 of combos, so
			// they are dropped first when all 15 streams are busy.
			mSoundPool.play(mBeatSounds[randomSwell], 0.05f, 0.05f, 0, 0, 1);
		
		}
		
	}
	
	public void playSoundRareBeat()
	{

		if (mSoundsEnabled)
		{
			int randomSwell = mRandom.nextInt(mBeatRareSounds.length);
			mSoundPool.play(mBeatRareSounds[randomSwell], 1, 1, 0, 0, 1);
		
		}
	}
	
	
	@SuppressLint("NewApi")
	public void playMusic() 
	{
		
		
		// The flag is checked only here, so turning music off does not pause a track that is
		// already playing.
		if (mMPlayer != null && mMusicEnabled)
		{
			mMPlayer.setVolume(0.4f, 0.4f);
			mMPlayer.start();
		
		}

	}
	
	public void stopMusic() 
	{
		
		
		if (mMPlayer != null &&  mMPlayer.isPlaying())
		{

			// Pausing rather than stopping keeps the player prepared, so playMusic resumes where
			// it left off.
			mMPlayer.pause();
		
		}

	}
	

	public void setSoundsEnabled(boolean enabled)
	{
		mSoundsEnabled=enabled;
	}
	
	public void setMusicEnabled(boolean enabled)
	{
		mMusicEnabled = enabled;
	}
	
	public void playEggBrokeSound()
	{
		if (mSoundsEnabled)
		{
			int randomSwell = mRandom.nextInt(mEggBrokeSounds.length);
			mSoundPool.play(mEggBrokeSounds[randomSwell], 0.5f, 0.5f, 0, 0, 1);
		
		}
	}
	

    private  transient AsyncTask<Void, Void, Void> mTaskTimer;

	
	
}
