/*
 * Counts shakes from the accelerometer's x axis; when no accelerometer is present, taps count
 * instead. onSensorChanged keeps the last counted reading and a counted flag, then passes each
 * event on to the inherited handler.
 */
package net.ralnolin.egg3;

import android.content.Context;
import android.hardware.SensorEvent;
import android.view.MotionEvent;
import android.view.View;

public class EggGreenLantern extends Egg {
	
	public static final int START_VALUE = 10000;
	public static final String PREF_NAME = "GREEN_LANTERN";
	public static final String PREF_NAME_BONUS = "GREEN_LANTERN_BONUS";
	
	public EggGreenLantern(Context c, int position, OnEggStateChangedListener listener, boolean accelerometerPresent, Egg prevEgg) {
		super(c,
				"egg_green_lantern_.png",
				"egg_green_lantern_press.png",
				"egg_green_lantern_defeated.png",
				"egg_green_lantern_trophy.png",
				"egg_green_lantern_set_current.wav",
				R.string.egg_green_lantern_name,
				R.string.egg_green_lantern_text,
				PREF_NAME,
				START_VALUE,
				position,
				TYPE_USE_ACCELEROMETER,
				listener, prevEgg);
		
		mAccelerometerPresent = accelerometerPresent;
	}

	@Override
	protected String getHash(long number) {
		return new String(sMessageDigest.digest(("" + (((float)number + 136) / 32F) + "56").getBytes()));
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
	
	private float mPrevX = 0;
	private boolean counted = false;
    protected boolean mAccelerometerPresent = false;

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		
		// A reading beyond 3 either way counts if its sign differs from the last counted one or if
		// x has settled below 1 since; e.g. 5 counts, 4 does not, 0.5 clears the flag, then 4
		// counts again.
		if(Math.abs(x) > 3 && (((mPrevX > 0f) != (x > 0f)) || !counted))
	{
			counterUp();
			mPrevX = x;
			counted = true;
		}
		else if(Math.abs(x) < 1)
		{
			counted = false;
		}
		
		super.onSensorChanged(event);
	}


	@Override
	public boolean onTouchEvent(View view, MotionEvent event) {
		return false;
	}

}
