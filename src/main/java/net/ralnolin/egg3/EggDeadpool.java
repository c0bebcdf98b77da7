/*
 * Egg that counts a one-finger drag made while a second finger is down, but only when the local
 * hour is 6, 7 or 8. onTouch tracks the drag; onTouchEvent and onClick do nothing.
 */
package net.ralnolin.egg3;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.Date;

public class EggDeadpool  extends Egg {
	public static final String PREF_NAME = "DEADPOOL";
	public static final int START_VALUE = 187_000;

	private int mDPI = -1;
    private float mStartX2;
    private float mStartY2;
    private int mMaxPointerCount;
    private int mPointerId1;
    private int mPointerId2;
	
	public EggDeadpool(Context context, int listPosition, OnEggStateChangedListener listener, Egg prevEgg) {
		super(context, "egg_deadpool_.png", "egg_deadpool_press.png",
                "egg_deadpool_defeated.png", "egg_deadpool_trophy.png",
                "egg_deadpool_set_current.wav", R.string.egg_deadpool_name,
                R.string.egg_deadpool_text, PREF_NAME, START_VALUE,
                listPosition, TYPE_USE_TOUCH, listener, prevEgg);
		// Averages the horizontal and vertical screen density in dots per inch. Dividing by 2.54
		// gives pixels per centimetre, so 320 dpi yields a threshold of 125 px.
		mDPI = (int) ((sContext.getResources().getDisplayMetrics().xdpi +
                       sContext.getResources().getDisplayMetrics().ydpi) / 2);
		mDistance = (int) (mDPI / 2.54);
	}

    @Override
	public boolean onTouch(View v, MotionEvent event) {
        final int pointerIndex = event.getActionIndex();
        // getX and getY without an index read pointer index 0.
        final int x = (int) event.getX();
        final int y = (int) event.getY();

        try {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setPressed(true);
                mPointerId1 = event.getPointerId(pointerIndex);
                mStartX = x;
                mStartY = y;
            }
            else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // squared distance, compared against the squared threshold
                double distance = Math.pow(mStartX - x, 2) + Math.pow(mStartY - y, 2);
                // Counting needs a move beyond mDistance, exactly two pointers, and the pointer at
                // the action index being the first finger.
                if (distance > Math.pow(mDistance, 2))
                    if (event.getPointerCount() == 2)
                        if (mPointerId1 == event.getPointerId(pointerIndex)) {
                            final Date date = new Date(System.currentTimeMillis());
                                final int hours = date.getHours();
                                // getHours reads the local hour, so only hours 6, 7 and 8 count.
                                if (hours > 5 && hours < 9)
                                    counterUp();
                            // The start moves to the current point even outside those hours, so
                            // each count needs a fresh drag of mDistance.
                            mStartX = x;
                            mStartY = y;
                        }
            }
            else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setPressed(false);
                mMaxPointerCount = 0;
            }
        }
        catch (Exception e) {
            v.setPressed(false);
        }
        // Always reports the event as handled, even after an exception.
        return true;
    }

	
	@Override
	public boolean onTouchEvent(View view, MotionEvent event) {
		return false;
	}
	
	@Override
	public void onClick(View view) {}

	@Override
	protected String getHash(long number) {
		// The digest input is (number + 186) / 2 as float text with 25 appended.
		return new String(sMessageDigest.digest((((float) number + 186)/ 2F + "25").getBytes()));
	}
}
