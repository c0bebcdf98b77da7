/*
 * Counts pushes along the accelerometer's x axis; when no accelerometer is present, taps count
 * instead. A reading above MIN_ACCELERATION counts once and sets mPaused. The pause clears after
 * 250 ms through a CountDownTimer or as soon as a reading drops below the threshold, and each
 * event then goes on to the inherited handler.
 */
package net.ralnolin.egg3;

import android.content.Context;
import android.hardware.SensorEvent;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;

public class EggJoker extends Egg {
	
	public static final int START_VALUE = 15000;
	public static final String PREF_NAME = "JOKER";
	public static final String PREF_NAME_BONUS = "JOKER_BONUS";
	
	public EggJoker(Context c, int position, OnEggStateChangedListener stateListener, boolean accelerometerPresent, Egg prevEgg) {
		super(c,
				"egg_joker_.png",
				"egg_joker_press.png",
				"egg_joker_defeated.png",
				  "egg_joker_trophy.png",
				  "egg_joker_set_current.wav",
				  R.string.egg_joker_name,
				  R.string.egg_joker_text,
				  PREF_NAME,
				  START_VALUE,
				  position,
				  TYPE_USE_ACCELEROMETER,
				  stateListener, prevEgg);
		
		mAccelerometerPresent = accelerometerPresent;
	}

	@Override
	protected String getHash(long number) {
		return new String(sMessageDigest.digest(("" + (((float)number + 126) / 9F) + "51").getBytes()));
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
	
    protected boolean mAccelerometerPresent = false;

	private static final float MIN_ACCELERATION = 11;
	private boolean mPaused = false;

	/**
	 * Synchronized so that the timer callback and the sensor callbacks set mPaused under one lock.
	 */
	private synchronized void setPaused(boolean paused)
	{
		mPaused = paused;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		float x = event.values[0];
		
		// Only positive x can pass, so large negative readings never count. Example: 12 counts and
		// pauses, 12 again within 250 ms is ignored, 10 unpauses, and 12 counts again; exactly 11
		// matches neither branch.
		if(x > MIN_ACCELERATION && !mPaused)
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
		else if(x < MIN_ACCELERATION && mPaused)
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
