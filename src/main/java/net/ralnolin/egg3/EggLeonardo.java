/*
 * Counts a hit when a touch gesture that had exactly two fingers down ends during local hours 14
 * or 15, and passes each hit to the inherited counterUp. mMaxPointerCount links the events: the
 * first finger-down clears it, each further finger-down sets it to the number of fingers then on
 * screen, and the final finger-up checks it.
 */
package net.ralnolin.egg3;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.Date;

public class EggLeonardo extends Egg {
		
	    public static final int START_VALUE = 25000;
	    public static final String PREF_NAME = "LEONARDO";
	    private int mMaxPointerCount = 0;

		public EggLeonardo(Context c, int position, OnEggStateChangedListener stateListener, Egg prevEgg) {
					super(c,
							"egg_leonardo_.png",
							"egg_leonardo_press.png",
							"egg_leonardo_defeated.png",
							 "egg_leonardo_trophy.png",
							 "egg_leonardo_set_current.wav",
							 R.string.egg_leonardo_name,
							 R.string.egg_leonardo_text,
							 PREF_NAME,
							 START_VALUE,
							 position,
							 TYPE_USE_MULTITOUCH,
							 stateListener, prevEgg);
				}

		@Override
		protected String getHash(long number) {
			return new String(sMessageDigest.digest(("" + (((float)number + 346) / 36F) + "983").getBytes()));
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
	        // Masking removes the pointer index that ACTION_POINTER_DOWN carries in its upper
	        // bits; ACTION_UP and ACTION_DOWN have no index, so the raw action is compared for
	        // them.
	        int actionMasked = event.getActionMasked();
			boolean ok = true;
			
			try
			{
				if(action == MotionEvent.ACTION_UP)
				{
	                Date date = new Date(System.currentTimeMillis());    
	                // getHours gives local time, so only 14:00 to 15:59 pass.
	                if (date.getHours() > 13 && date.getHours() < 16) {
	            	    // Example: one finger, then a second (count 2), both lifted at 14:30 give
	            	    // one hit; adding a third finger sets 3 and gives none.
	            	    if(mMaxPointerCount == 2)
	            	    {
	                        counterUp();
	            	    	// Resetting requires a fresh second finger for each hit; outside the
	            	    	// window the count is cleared at the next first finger-down.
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
