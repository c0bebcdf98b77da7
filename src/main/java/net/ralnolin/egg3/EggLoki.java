/*
 * Counts two-finger swipes to the left. The first finger-down stores pointer 1's id and start
 * point, and the second finger-down stores pointer 2's. When either finger lifts while two were
 * down, both fingers' movement is tested and the start points move to the fingers' current
 * positions.
 */
package net.ralnolin.egg3;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class EggLoki extends Egg {
	
	public static final int START_VALUE = 100000;
	public static final String PREF_NAME = "LOKI";
	public static final String PREF_NAME_BONUS = "LOKI_BONUS";
    /**
     * Pointer count at the latest extra finger-down; the swipe test runs only when it is 2.
     */
    private int mMaxPointerCount;
  private float mStartX2;
    private float mStartY2;

    private int mPointerId1;

    private int mPointerId2;
    
    
    public EggLoki(Context c, int position, OnEggStateChangedListener stateListener, Egg prevEgg) {
		super(c,
				"egg_loki_.png",
				"egg_loki_press.png",
				"egg_loki_defeated.png",
				  "egg_loki_trophy.png",
				  "egg_loki_set_current.wav",
				  R.string.egg_loki_name,
				  R.string.egg_loki_text,
				  PREF_NAME,
				  START_VALUE,
				  position,
				  TYPE_USE_MULTITOUCH,
				  stateListener, prevEgg);
	}

	@Override
	protected String getHash(long number) {
		return new String(sMessageDigest.digest(("" + (((float)number + 56) / 6F) + "50").getBytes()));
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
		int actionMasked = event.getActionMasked();
		// Index of the pointer that just went down or up, used to read that pointer's id.
		int actionIndex = event.getActionIndex();
		boolean ok = true;
		
		try
		{
			if(action == MotionEvent.ACTION_UP)
			{
			    v.setPressed(false);
			}
			else if(action == MotionEvent.ACTION_DOWN)
			{
			    v.setPressed(true);
			    
			    // getX and getY take a pointer index, so pointer ids are looked up first.
			    mPointerId1 = event.getPointerId(actionIndex);
			    mStartX = event.getX(event.findPointerIndex(mPointerId1));
			    mStartY = event.getY(event.findPointerIndex(mPointerId1));
			}
			else if (actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
				mMaxPointerCount = event.getPointerCount();
				
				if(mMaxPointerCount == 2)
				{
			    	mPointerId2 = event.getPointerId(actionIndex);
				    mStartX2 = event.getX(event.findPointerIndex(mPointerId2));
				    mStartY2 = event.getY(event.findPointerIndex(mPointerId2));				
				}
			} 
			else if (actionMasked == MotionEvent.ACTION_POINTER_UP && mMaxPointerCount == 2) {
	            float xDiff1 = event.getX(event.findPointerIndex(mPointerId1)) - mStartX;
	            float yDiff1 = event.getY(event.findPointerIndex(mPointerId1)) - mStartY;
	            
	        	float xDiff2 = event.getX(event.findPointerIndex(mPointerId2)) - mStartX2;
	            float yDiff2 = event.getY(event.findPointerIndex(mPointerId2)) - mStartY2;
	 
	            // Each finger must move left by more than mDistance with vertical drift under four
	            // times mDistance; e.g. with mDistance 50, x changes of -80 and -70 with 10 of
	            // drift each give one hit.
	            if(Math.abs(yDiff1) < mDistance*4 && xDiff1 < -mDistance && Math.abs(yDiff2) < mDistance*4 && xDiff2 < -mDistance)
	            {
	            	counterUp();   
	            }
               
	            // Moving the start points here makes the next test measure from the current
	            // positions.
	            mStartX = event.getX(event.findPointerIndex(mPointerId1));
				mStartY = event.getY(event.findPointerIndex(mPointerId1));
	            mStartX2 = event.getX(event.findPointerIndex(mPointerId2));
				mStartY2 = event.getY(event.findPointerIndex(mPointerId2));
			}
		}
		catch(Exception e)
		{
			// Any exception while reading pointers makes the method return false instead of
			// propagating.
			ok = false;
		}
		
		return ok;
	}


}
