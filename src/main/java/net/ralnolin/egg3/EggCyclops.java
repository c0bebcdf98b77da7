/*
 * Egg that counts a two-finger pinch. When a finger lifts after two were down, counterUp runs if
 * the fingers ended more than twice mDistance closer than they started. If the last finger lifts
 * and no pinch has counted since ACTION_DOWN, onIncorrectGesture may show a hint through the state
 * listener. The hint is shown at most twice in all, tracked in shared preferences. onTouch and
 * onClick do nothing.
 */
package net.ralnolin.egg3;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class EggCyclops  extends Egg {
	public static final String PREF_NAME = "CYCLOPS";
	public static final String PREF_NAME_BONUS = "CYCLOPS_BONUS";
    /**
     * Preference key holding how many times the gesture hint has been shown.
     */
    public static final String PREF_INFO_SHOW_COUNTER = "SHOW_INFO_COUNTER";
	public static final int START_VALUE = 5_000;

    private float mStartX2;
    private float mStartY2;
    /**
     * Cleared on ACTION_DOWN and set by a pinch that counts, so ACTION_UP knows whether this touch
     * counted.
     */
    private boolean mCounted;
    private int mMaxPointerCount;
    private int mPointerId1;
    private int mPointerId2;

	public EggCyclops(Context context, int listPosition, OnEggStateChangedListener listener, Egg prevEgg) {
		super(context, "egg_cyclops_.png", "egg_cyclops_press.png",
              "egg_cyclops_defeated.png", "egg_cyclops_trophy.png",
              "egg_cyclops_set_current.wav", R.string.egg_cyclops_name,
              R.string.egg_cyclops_text, PREF_NAME, START_VALUE,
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
                    // Runs on every final lift, counted or not; onIncorrectGesture does the
                    // filtering.
                    onIncorrectGesture();
            }
            else if (action == MotionEvent.ACTION_DOWN) {
                view.setPressed(true);
                mCounted = false;
                mPointerId1 = event.getPointerId(pointerIndex);
                mStartX = event.getX(event.findPointerIndex(mPointerId1));
                mStartY = event.getY(event.findPointerIndex(mPointerId1));
            }

            // The raw ACTION_DOWN and ACTION_UP values never equal these masked pointer actions,
            // so the two if chains do not overlap.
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
                    final float startDistance = (float) Math.sqrt( Math.pow(mStartX  - mStartX2, 2) +
                                                                   Math.pow(mStartY  - mStartY2, 2));
                    final float endDistance   = (float) Math.sqrt( Math.pow(event.getX(event.findPointerIndex(mPointerId1)) - event.getX(event.findPointerIndex(mPointerId2)), 2) +
                                                                   Math.pow(event.getY(event.findPointerIndex(mPointerId1)) - event.getY(event.findPointerIndex(mPointerId2)), 2));
                    // This is the reverse of a spread: with mDistance 50, fingers 300 px apart at
                    // the start and 150 px apart at the lift differ by 150, which is above 100, so
                    // it counts.
                    if ((startDistance - endDistance) > (mDistance * 2)) {
                            counterUp();
                            mCounted = true;
                    }
                    mStartX = event.getX(event.findPointerIndex(mPointerId1));
                    mStartY = event.getY(event.findPointerIndex(mPointerId1));
                    mStartX2 = event.getX(event.findPointerIndex(mPointerId2));
                    mStartY2 = event.getY(event.findPointerIndex(mPointerId2));
                }
            }
            result = true;
        } catch (Exception ignored) {}

        return result;
    }

    private void onIncorrectGesture() {
        // A hint appears only while getScore() is at most 100, no pinch has counted in this touch,
        // and fewer than two hints have been shown so far.
        if (getScore() <= 100) {
            if (!mCounted) {
                if (sPreferences.getInt(PREF_INFO_SHOW_COUNTER, 0) < 2) {
                    sStateListener.onIncorrectGesture();
                    // commit writes the incremented count synchronously, so after two hints the
                    // check above stays false.
                    sPreferences.edit().putInt(PREF_INFO_SHOW_COUNTER, sPreferences.getInt(PREF_INFO_SHOW_COUNTER, 0) + 1).commit();
                }
            }
        }
    }

    @Override
	protected String getHash(long number) {
		// The digest input is (number + 136) / 98 as float text with 60 appended.
		return new String(sMessageDigest.digest((((float) number + 136)/ 98F + "60").getBytes()));
	}
}
