/*
 * Counts down while a finger is held: finger-down starts an AsyncTask that publishes progress
 * every 100 ms, and each progress update calls counterUp on the main thread to take one off the
 * counter. A lift, a cancelled gesture or stop ends the task and, unless the counter has reached
 * zero, puts it back to mStartCounter, so the egg must be broken in one unbroken hold. counterUp
 * is overridden here to decrement, clamp at zero, save and report the break.
 */
package net.ralnolin.egg3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.Executors;

public class EggGalactus extends Egg {
	
	public static final int START_VALUE = 100000;
	public static final String PREF_NAME = "GALACTUS";
	public static final String PREF_NAME_BONUS = "GALACTUS_BONUS";
	private AsyncTask<Void, Void, Void> mCountDownTask;
	
	public EggGalactus(Context c, int position, OnEggStateChangedListener stateListener, Egg prevEgg) {
		super(c,
				"egg_galactus_.png",
				"egg_galactus_press.png",
				"egg_galactus_defeated.png",
				 "egg_galactus_trophy.png",
				 "egg_galactus_set_current.wav",
				 R.string.egg_galactus_name,
				 R.string.egg_galactus_text,
				 PREF_NAME,
				 START_VALUE,
				 position,
				 TYPE_USE_TOUCH,
				 stateListener, prevEgg);
	}

	@Override
	protected String getHash(long number) {
		return new String(sMessageDigest.digest(("" + (((float)number + 62) / 162F) + "58").getBytes()));
	}

	@Override
	public void onClick(View v) {
	}
 
	@Override
	@SuppressLint("NewApi")
	public boolean onTouch(View v, MotionEvent event) {
	 
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			v.setPressed(true);
			
	        try {
				// Stops any earlier task; on the first touch the field is still null, and the
				// resulting exception is swallowed.
				mCountDownTask.cancel(true);
				mCountDownTask = null;
			} catch (Exception e) {
				
			}
		    
		    mCountDownTask = new AsyncTask<Void, Void, Void>()
		    {

				@Override
				protected Void doInBackground(Void... params) {
					// cancel(true) interrupts the sleep; the swallowed InterruptedException brings
					// control back here, and isCancelled ends the loop.
					while(!isCancelled())
					{
						publishProgress();
						try {
							// One tick per 100 ms is about ten per second, so counting down from a
							// START_VALUE of 100000 takes about 10000 seconds of holding.
							Thread.sleep(100);
						} catch (InterruptedException e) {
							
						}
					}
					return null;
				}

				@Override
				protected void onProgressUpdate(Void... values) {
					super.onProgressUpdate(values);
					
					counterUp();
				}
				
		    };
		    
		    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
		        mCountDownTask.execute();
		    } else {
		    	// Execute threads in parallel on HONEYCOMB and later versions
		    	mCountDownTask.executeOnExecutor(Executors.newCachedThreadPool());
		    }

		}
		else if(event.getAction() == MotionEvent.ACTION_UP)
		{
		    v.setPressed(false);
		    onFingerUp();
		}
		else if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getPointerCount() == 0)
		{
		    v.setPressed(false);
		    onFingerUp();
		}
		
		return true;
	}

	private void onFingerUp() {
	    try {
			mCountDownTask.cancel(true);
			
		} catch (Exception e) {
			
		}
	    
	    // A counter of zero means the egg broke, so it is left alone; if checkCounterStart returns
	    // false, a RuntimeException ends the method before the reset.
	    if(getCheckedCounter() > 0)
	    {
	    	if(!checkCounterStart())
	    	{
	    		throw new RuntimeException();
	    	}
	    	
	    	mCounter.mNumber = mStartCounter;
		    sStateListener.onCounterUpdated();
	    }
	}
	
	@Override
	public void stop() {
		super.stop();
		
		onFingerUp();
	}

	@Override
	public boolean onTouchEvent(View view, MotionEvent event) {
		return false;
	}
	

	@Override
	protected synchronized void counterUp() {
		// Ticks that arrive after the counter reaches zero do nothing.
		if(mCounter.mNumber != 0)
    	{
    		mCounter.mNumber = getCheckedCounter();
			mCounter.mNumber--;
			
			mCounter.mHash = getHash(mCounter.mNumber);
			
			VibrationController.getInstance(sContext).vibrate();
			
			// Wraps the counter into 0 to 99; only the value 33 plays the rare beat, so one beat
			// in each hundred is rare.
			rareSoundCounter = rareSoundCounter % 100;
		    if(rareSoundCounter == 33)
		    {
		    	SoundPlayer.getInstance(sContext).playSoundRareBeat();
		    }
		    else
		    {
		    	SoundPlayer.getInstance(sContext).playSoundBeat();
		    }
		    
		    rareSoundCounter++;		
			
			if(mCounter.mNumber <= 0)
			{				
				if(mCounter.mNumber < 0)
				{
					mCounter.mNumber = 0L;
					
					mCounter.mHash = getHash(mCounter.mNumber);
				}
				
				// A failed save is reported through onError, but the break is still announced.
				try {
					saveData();
				} catch (Exception e) {
					sStateListener.onError(sContext.getResources().getString(R.string.save_error));					
					e.printStackTrace();
				}
				sStateListener.onEggBroke();
			}
			else
			{
				sStateListener.onCounterUpdated();
			}
    	}
		
	}
}
