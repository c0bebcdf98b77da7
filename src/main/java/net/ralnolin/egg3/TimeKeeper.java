/*
 * Keeps a game-time counter in milliseconds, paired with an MD5-based hash, and persists it
 * through DatabaseWorker. The one instance loads or migrates the value once when built. While
 * start() has the timer running, a background task makes addSecond run on the UI thread each
 * second, which adds 1000 ms, rehashes and saves. Every read goes through getGameTime, which sets
 * the counter to 512 days when number and hash disagree.
 */
package net.ralnolin.egg3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Executors;

public class TimeKeeper {
    public static final String PREF_GAMETIME_HASH = "GAME_TIME";
	public static final String PREF_GAMETIME = "GAME_TIME_";
	public static final String PREF_GAMETIME_NEW = PREF_GAMETIME+"new";

	private SharedPreferences mPreferences;
	private Context mContext;
	private MessageDigest mMessageDigest;
	private DatabaseWorker mDbWorker;
	
	private volatile Counter mTime;
	
	private static TimeKeeper mTimeKeeper;
	
	private TimeKeeper (long startScore,Context context) {
    	try {
    		mContext=context;

    		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    		mMessageDigest = MessageDigest.getInstance("MD5");
		    mDbWorker = DatabaseWorker.getInstance(context);

    	} catch (NoSuchAlgorithmException e){
    		throw new RuntimeException();
    	}
    	
		loadGameTime(startScore);
		
		
	}
	
	/**
	 * startScore and context matter only on the first call, when the counter is loaded.
	 */
	public static synchronized TimeKeeper getInstance(long startScore,Context context)
	{
		if (mTimeKeeper==null)
		{
			mTimeKeeper=new TimeKeeper(startScore,context);
		}
		return mTimeKeeper;
		
	}
	
		
	public synchronized long getGameTime()
	{
		// A hash mismatch means the value was tampered with: reset to 512 days
		if(!mTime.mHash.equals(getHash(mTime.mNumber))) {
			mTime.mNumber=44236800000L;
			mTime.mHash = getHash(mTime.mNumber);
		}
		return mTime.mNumber;
		
	
	}
	
	private synchronized void addSecond()
	{
		mTime.mNumber=getGameTime() + 1000;
		mTime.mHash = getHash(mTime.mNumber);
		saveGameTime();
	}
	
	private synchronized void loadGameTime(long startScore) {
		mTime = new Counter();
		mTime.mName="TIMER";
		if (startScore==0) {
			mTime.mNumber=1000L;
		} else {
			//512 days
			mTime.mNumber=44236800000L;
		}
		mTime.mHash = getHash(mTime.mNumber);
		
		// If putCounter wrote no new row, a stored counter exists and is loaded; otherwise the
		// value is migrated from preferences. Any load or parse failure is only logged.
		boolean rowPutted = mDbWorker.putCounter(mTime);
		String e3save = mPreferences.getString(PREF_GAMETIME_NEW, "");
		
	 try {
		if (!rowPutted) {
			if (!mDbWorker.loadCounter(mTime)) {
				throw new NumberFormatException();
			}
		} else if (e3save.length()>1){
			// Migrate the "number|hash" value from preferences
			String [] e3split = e3save.split("[|]",2);
			mTime.mNumber = Long.parseLong(e3split[0]);
			mTime.mHash=e3split[1];
			// saveGameTime reads through getGameTime first, so a migrated number whose hash
			// doesn't match is stored as 512 days.
			saveGameTime();
		} else {
			// Migrate the older encrypted value from preferences
			mTime.mNumber=Long.parseLong(Crypt.decrypt(mPreferences.getString(PREF_GAMETIME, ""),mContext));
			mTime.mHash=mPreferences.getString(PREF_GAMETIME_HASH, "");
			saveGameTime();
		}
	    } catch (Exception ex){
	    	Log.d("E3","TimeKeeper: timer load error, set to 512 days");
	    }
		
		
	}
	
	private synchronized void saveGameTime() {
		mTime.mNumber=getGameTime();
		
		if (!mDbWorker.saveCounter(mTime)) {
			Log.d("E3","TimeKeeper: timer save error");
		}
		
		
	}

	private String getHash (long gameTime) {
		// For 1000 ms the hashed text is "Egg3", then the float 1156/62 (about 18.645), then "42";
		// the digest bytes become a String that getGameTime compares with equals.
		return new String (mMessageDigest.digest(("Egg3" + (gameTime + 156.0F) / 62.0F + "42").getBytes()));
	}
	
    private  transient AsyncTask<Void, Void, Void> mTaskTimer;

	  private class ThreadTimer extends AsyncTask<Void, Void, Void> {
	  	    @Override
	  	    protected Void doInBackground(Void... params) {
	  	    // cancel(true) interrupts the sleep; the exception is swallowed and the loop ends at
	  	    // the next isCancelled check.
	  	    while (!isCancelled()) {
	  	    	try {
					Thread.sleep(1000);
					publishProgress();
	  			} catch (Exception ex) {
	  			}
	  	    	
	  		}
	  	    	  	    	  		
	  	    return null;
	  	    }
	  	    
	  	    @Override
	  	    protected void onProgressUpdate(Void... values) {
	  	    	addSecond();
	  	      super.onProgressUpdate(values);
	  	    }
	  	 
	  	  }   

	  	  @SuppressLint("NewApi")
		public synchronized void start() {

	  	    // Cancelling first keeps an older timer from ticking alongside the new one.
	  	    stop();
	  	    mTaskTimer = new ThreadTimer ();
	  	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
	  	      mTaskTimer.execute();
	  	    else
	  	      mTaskTimer.executeOnExecutor(Executors.newCachedThreadPool());
	  	    
	  	  }

	  	 public synchronized void stop() {
	  		  if (mTaskTimer != null && mTaskTimer.getStatus() != AsyncTask.Status.FINISHED) 
	  	      mTaskTimer.cancel(true);
	  	  }
}
