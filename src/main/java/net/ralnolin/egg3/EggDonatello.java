/*
 * Counts a hit when a touch gesture that had exactly two fingers down ends during local hours 8 or
 * 9, and passes each hit to the inherited counterUp. mMaxPointerCount carries the state between
 * events: the first finger-down clears it, each further finger-down sets it to the number of
 * fingers then on screen, and the last finger-up checks it.
 */
package net.ralnolin.egg3;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.Date;

public class EggDonatello extends Egg {
	
    public static final int START_VALUE = 25000;
    public static final String PREF_NAME = "DONATELLO";
    private int mMaxPointerCount = 0;

	public EggDonatello(Context c, int position, OnEggStateChangedListener stateListener, Egg prevEgg) {
		super(c,
                "egg_donatello_.png",
				"egg_donatello_press.png",
				"egg_donatello_defeated.png",
				"egg_donatello_trophy.png",
				"egg_donatello_set_current.wav",
				R.string.egg_donatello_name,
				R.string.egg_donatello_text,
				PREF_NAME,
                START_VALUE,
                position,
				TYPE_USE_MULTITOUCH,
				stateListener, prevEgg);
	}

	@Override
	protected String getHash(long number) {
		return new String(sMessageDigest.digest(("" + (((float)number + 166) / 36F) + "97").getBytes()));
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
	@Override
	public boolean onTouchEvent(View v, MotionEvent event) {		
		int action = event.getAction();
        // The masked action drops the pointer index that ACTION_POINTER_DOWN carries in its upper
        // bits; ACTION_UP and ACTION_DOWN have no index, so the raw action matches them.
        int actionMasked = event.getActionMasked();
		boolean ok = true;
		
		try
		{
			if(action == MotionEvent.ACTION_UP)
			{
                Date date = new Date(System.currentTimeMillis());    
                // getHours gives local time, so only 8:00 to 9:59 pass.
                if (date.getHours() > 7 && date.getHours() < 10) {
                    // Example: one finger down, a second finger down (count 2), both lift at 9:15
                    // gives one hit; a third finger would set 3 and give none.
                    if(mMaxPointerCount == 2)
                    {
                        counterUp();
                        // Resetting here means each hit needs a fresh second finger; outside the
                        // time window the count is cleared at the next first finger-down.
                        mMaxPointerCount = 0;
                    }
                }
                v.setPressed(false);
		    }
            else if(action == MotionEvent.ACTION_DOWN)
            {
                v.setPressed(true);
                mMaxPointerCount = 0;
            }
            else if (actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
            	mMaxPointerCount = event.getPointerCount();
            }			
		}
		catch(Exception e)
		{
			ok = false;
		}
		
		return ok;
	}

}
