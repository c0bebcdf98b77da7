/*
 * Counts a leftward swipe: finger-down stores its position in the inherited mStartX and mStartY,
 * and finger-up compares against that position using the inherited mDistance.
 */
package net.ralnolin.egg3;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class EggFlash extends Egg {
	
	public static final int START_VALUE = 7500;
	public static final String PREF_NAME = "FLASH";
	public static final String PREF_NAME_BONUS = "FLASH_BONUS";
	
	public EggFlash(Context c, int position, OnEggStateChangedListener stateListener, Egg prevEgg) {
		super(c,
				"egg_flash_.png",
				"egg_flash_press.png",
				"egg_flash_defeated.png",
				"egg_flash_trophy.png",
				"egg_flash_set_current.wav",
				R.string.egg_flash_name,
				R.string.egg_flash_text,
				PREF_NAME,
				START_VALUE,
				position,
				TYPE_USE_TOUCH,
				stateListener, prevEgg);
	}

	@Override
	protected String getHash(long number) {
		return new String(sMessageDigest.digest(("" + (((float)number + 194) / 60F) + "42").getBytes()));
	}

	@Override
	public void onClick(View v) {
	}
 
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
	 
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			v.setPressed(true);
			mStartX = x;
			mStartY = y;
		}
		else if(event.getAction() == MotionEvent.ACTION_UP)
		{
		    // Needs more than mDistance of travel to the left and vertical drift under four times
		    // mDistance; e.g. with mDistance 50, a swipe from (400,300) to (320,350) is 80 left
		    // and 50 down, so it counts.
		    if(mStartX - x > mDistance && Math.abs(y - mStartY) < mDistance*4)
		    {
		    	counterUp();
		    }
		    
		    v.setPressed(false);
		}
		// Returning true consumes the down event, so the later up event of the same gesture
		// reaches this listener.
		return true;
	}

	@Override
	public boolean onTouchEvent(View view, MotionEvent event) {
		return false;
	}
	

}
