/*
 * Counts distance dragged: each time the finger gets more than one centimetre, in a straight line,
 * from the last anchor point, one hit is counted and the anchor moves to the finger.
 */
package net.ralnolin.egg3;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class EggHawkeye extends Egg {
	
	public static final int START_VALUE = 100000;
	public static final String PREF_NAME = "HAWKEYE";
	public static final String PREF_NAME_BONUS = "HAWKEYE_BONUS";
	
	public EggHawkeye(Context c, int position, OnEggStateChangedListener stateListener, Egg prevEgg) {
		super(c,
				"egg_hawkeye_.png",
				"egg_hawkeye_press.png",
				"egg_hawkeye_defeated.png",
				  "egg_hawkeye_trophy.png",
				  "egg_hawkeye_set_current.wav",
				  R.string.egg_hawkeye_name,
				  R.string.egg_hawkeye_text,
				  PREF_NAME,
				  START_VALUE,
				  position,
				  TYPE_USE_TOUCH,
				  stateListener, prevEgg);
		
		// Averages the horizontal and vertical densities into dots per inch; dividing by 2.54
		// gives pixels per centimetre, e.g. 320 dpi gives an mDistance of 125.
		mDPI = (int) ((sContext.getResources().getDisplayMetrics().xdpi +
                sContext.getResources().getDisplayMetrics().ydpi) / 2f);
		
		mDistance = (int) (mDPI / 2.54);
	}

	@Override
	protected String getHash(long number) {
		return new String(sMessageDigest.digest(("" + (((float)number + 86) / 2F) + "55").getBytes()));
	}

	@Override
	public void onClick(View v) {
	}
 
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
	 
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			v.setPressed(true);
			mStartX = x;
			mStartY = y;
		}
		else if(event.getAction() == MotionEvent.ACTION_MOVE
				&& Math.pow(mStartX - x, 2) + (Math.pow(mStartY - y, 2)) > Math.pow(mDistance, 2))
		{
		    counterUp();
		    mStartX = x;
		    mStartY = y;
		}
		else if(event.getAction() == MotionEvent.ACTION_UP)
		{
		    v.setPressed(false);
		}
		return true;
	}
	/**
	 * This -1 initializer runs right after super returns and before the rest of the constructor
	 * body, so the value computed there is kept.
	 */
	private int mDPI = -1;

	@Override
	public boolean onTouchEvent(View view, MotionEvent event) {
		return false;
	}
	

}
