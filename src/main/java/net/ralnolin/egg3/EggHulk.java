/*
 * Counts pushes along the accelerometer's z axis; when no accelerometer is present, taps count
 * instead. A reading above MIN_ACCELERATION counts once and sets mPaused. The pause ends after 250
 * ms through a CountDownTimer or as soon as a reading falls below the threshold, and each event
 * then goes on to the inherited handler.
 */
package net.ralnolin.egg3;

import android.content.Context;
import android.hardware.SensorEvent;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;

public class EggHulk extends Egg {
	
	public static final int START_VALUE = 10000;
	public static final String PREF_NAME = "HULK";
	public static final String PREF_NAME_BONUS = "HULK_BONUS";
	
	public EggHulk(Context c, int position, OnEggStateChangedListener stateListener, boolean accelerometerPresent, Egg prevEgg) {
		super(c,
				"egg_hulk_.png",
				"egg_hulk_press.png",
				"egg_hulk_defeated.png",
				  "egg_hulk_trophy.png",
				  "egg_hulk_set_current.wav",
				  R.string.egg_hulk_name,
				  R.string.egg_hulk_text,
				  PREF_NAME,
				  START_VALUE,
				  position,
				  TYPE_USE_ACCELEROMETER,
				  stateListener, prevEgg);
		
		mAccelerometerPresent = accelerometerPresent;		
	}

	@Override
	protected String getHash(long number) {
		return new String(sMessageDigest.digest(("" + (((float)number + 1526) / 3F) + "54").getBytes()));
	}

	@Override
	public void onClick(View v) {
		if(!mAccelerometerPresent)
		{
			counterUp();
		}
	}
 
	@Override
	public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

	private static final float MIN_ACCELERATION = 11;
	private boolean mPaused = false;
    protected boolean mAccelerometerPresent = false;

	/**
	 * Synchronized so that the timer callback and the sensor callbacks set mPaused under the same
	 * lock.
	 */
	private synchronized void setPaused(boolean paused)
	{
		mPaused = paused;
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {

		float z = event.values[2];
		
		// Example: z of 12 counts and pauses; another 12 within 250 ms is ignored; 10 unpauses; 12
		// then counts again. A reading of exactly 11 matches neither branch.
		if(z > MIN_ACCELERATION && !mPaused)
		{
			counterUp();
			setPaused(true);
			
			new CountDownTimer(250, 250)
			    {
			 
			       public void onTick(long millisUntilFinished) {
			       }
			 
			       public void onFinish() {
			    	   setPaused(false);			    	     				    	   
			       }

			    }.start();			
		}
		else if(z < MIN_ACCELERATION && mPaused)
		{
			setPaused(false);
		}
		
		super.onSensorChanged(event);
	}


	@Override
	public boolean onTouchEvent(View view, MotionEvent event) {
		return false;
	}

}
