/*
 * Egg that counts a two-finger spread. It records where two fingers land and, when one lifts,
 * calls counterUp if the fingers ended more than twice mDistance further apart than they started.
 * Touch handling lives in onTouchEvent; onTouch and onClick do nothing. mStartX, mStartY and
 * mDistance come from Egg.
 */
package net.ralnolin.egg3;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class EggCaptainAmerica  extends Egg {
	public static final String PREF_NAME = "CAPTAIN_AMERICA";
	public static final String PREF_NAME_BONUS = "CAPTAIN_AMERICA_BONUS";
	public static final int START_VALUE = 15000;

    private float mStartX2;
    private float mStartY2;
    /**
     * Pointer count at the last ACTION_POINTER_DOWN; the spread is measured only when it was 2.
     */
    private int mMaxPointerCount;
    private int mPointerId1;
    private int mPointerId2;

    public EggCaptainAmerica(Context context, int listPosition, OnEggStateChangedListener listener, Egg prevEgg) {
		super(context, "egg_captain_america_.png", "egg_captain_america_press.png",
              "egg_captain_america_defeated.png", "egg_captain_america_trophy.png",
              "egg_captain_america_set_current.wav", R.string.egg_captain_america_name,
              R.string.egg_captain_america_text, PREF_NAME, START_VALUE,
              listPosition, TYPE_USE_MULTITOUCH, listener, prevEgg);
	}

    @Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

    @Override
	public void onClick(View view) {}

    @Override
    public boolean onTouchEvent(View view, MotionEvent event) {
        final int action = event.getAction();
        final int actionEvent = event.getActionMasked();
        final int pointerIndex = event.getActionIndex();
        boolean result = false;

        try {
            if (action == MotionEvent.ACTION_UP) {
                view.setPressed(false);
            }
            else if (action == MotionEvent.ACTION_DOWN) {
                view.setPressed(true);
                mPointerId1 = event.getPointerId(pointerIndex);
                mStartX = event.getX(event.findPointerIndex(mPointerId1));
                mStartY = event.getY(event.findPointerIndex(mPointerId1));
            }

            // This is a separate if rather than an else if, but the masked pointer actions never
            // equal the raw ACTION_DOWN or ACTION_UP values, so at most one branch runs.
            if (actionEvent == MotionEvent.ACTION_POINTER_DOWN) {
                mMaxPointerCount = event.getPointerCount();
                if (mMaxPointerCount == 2) {
                    mPointerId2 = event.getPointerId(pointerIndex);
                    mStartX2 = event.getX(event.findPointerIndex(mPointerId2));
                    mStartY2 = event.getY(event.findPointerIndex(mPointerId2));
                }
            }
            else if (actionEvent == MotionEvent.ACTION_POINTER_UP) {
                if (mMaxPointerCount == 2) {
                    // These are the Euclidean distances between the two fingers at landing and at
                    // lift. With mDistance 50, fingers 100 px apart at the start and 260 px apart
                    // at the lift differ by 160, which is above 100, so it counts.
                    final float startDistance = (float) Math.sqrt( Math.pow(mStartX  - mStartX2, 2) +
                                                                   Math.pow(mStartY  - mStartY2, 2));
                    final float endDistance   = (float) Math.sqrt( Math.pow(event.getX(event.findPointerIndex(mPointerId1)) - event.getX(event.findPointerIndex(mPointerId2)), 2) +
                                                                   Math.pow(event.getY(event.findPointerIndex(mPointerId1)) - event.getY(event.findPointerIndex(mPointerId2)), 2));
                    if ((endDistance - startDistance) > (mDistance * 2)) {
                        counterUp();
                    }
                    // Starts are reset to the current positions, so the next lift measures from
                    // here.
                    mStartX = event.getX(event.findPointerIndex(mPointerId1));
                    mStartY = event.getY(event.findPointerIndex(mPointerId1));
                    mStartX2 = event.getX(event.findPointerIndex(mPointerId2));
                    mStartY2 = event.getY(event.findPointerIndex(mPointerId2));
                }
            }
            // Reached only without an exception; an exception, such as a missing pointer id making
            // findPointerIndex return -1, leaves the result false.
            result = true;
        } catch (Exception ignored) {}

        return result;
    }

    @Override
	protected String getHash(long number) {
		// The digest input is (number + 98) / 55 as float text with 61 appended.
		return new String(sMessageDigest.digest((((float) number + 98)/ 55F + "61").getBytes()));
	}
}
