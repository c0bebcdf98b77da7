/*
 * Egg that counts a two-finger upward swipe, handled in onTouchEvent while onTouch and onClick do
 * nothing. The first finger's id and start point are stored on ACTION_DOWN and the second's on
 * ACTION_POINTER_DOWN. The swipe is checked when a finger lifts while two were down. mStartX,
 * mStartY and mDistance are inherited from Egg.
 */
package net.ralnolin.egg3;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class EggBatman extends Egg {
	public static final String PREF_NAME = "BATMAN";
	public static final String PREF_NAME_BONUS = "BATMAN_BONUS";
	public static final int START_VALUE = 50_000;

	private float mStartX2;
	private float mStartY2;
    /**
     * Pointer count at the last ACTION_POINTER_DOWN; the swipe is checked only when it was exactly
     * 2.
     */
    private int mMaxPointerCount;
    private int mPointerId1;
    private int mPointerId2;

	public EggBatman(Context context, int listPosition, OnEggStateChangedListener listener, Egg prevEgg) {
		super(context, "egg_batman_.png", "egg_batman_press.png",
              "egg_batman_defeated.png", "egg_batman_trophy.png",
              "egg_batman_set_current.wav", R.string.egg_batman_name,
              R.string.egg_batman_text, PREF_NAME, START_VALUE,
              listPosition, TYPE_USE_MULTITOUCH, listener, prevEgg);
	}

    @Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

    @Override
    public boolean onTouchEvent(View view, MotionEvent event) {
        boolean result = true;

        final int action = event.getAction();
        final int actionEvent = event.getActionMasked();
        final int pointerIndex = event.getActionIndex();

        try {
            if (action == MotionEvent.ACTION_UP) {
                view.setPressed(false);
            }
            else if (action == MotionEvent.ACTION_DOWN) {
                view.setPressed(true);
                // getX and getY expect an index, so each pointer id is looked up first.
                mPointerId1 = event.getPointerId(pointerIndex);
                mStartX = event.getX(event.findPointerIndex(mPointerId1));
                mStartY = event.getY(event.findPointerIndex(mPointerId1));
            }
            else if (actionEvent == MotionEvent.ACTION_POINTER_DOWN) {
                // The count includes the finger that just landed, so 2 means this is the second
                // finger.
                mMaxPointerCount = event.getPointerCount();
                if (mMaxPointerCount == 2) {
                    mPointerId2 = event.getPointerId(pointerIndex);
                    mStartX2 = event.getX(event.findPointerIndex(mPointerId2));
                    mStartY2 = event.getY(event.findPointerIndex(mPointerId2));
                }
            }
            else if (actionEvent == MotionEvent.ACTION_POINTER_UP) {
                if (mMaxPointerCount == 2) {
                    // If either pointer id is no longer in the event, findPointerIndex gives -1
                    // and getX throws; this inner catch then skips the count without failing the
                    // whole event.
                    try {
                        final float deltaX1 = event.getX(event.findPointerIndex(mPointerId1)) - mStartX;
                        final float deltaY1 = event.getY(event.findPointerIndex(mPointerId1)) - mStartY;
                        final float deltaX2 = event.getX(event.findPointerIndex(mPointerId2)) - mStartX2;
                        final float deltaY2 = event.getY(event.findPointerIndex(mPointerId2)) - mStartY2;

                        // Screen Y grows downward, so a negative delta is an upward move. With
                        // mDistance 50, deltaX1 30 and deltaY1 -80 pass because 30 < 200 and -80 <
                        // -50, and the second finger must pass as well.
                        if ( Math.abs(deltaX1) < mDistance * 4 && deltaY1 < -mDistance) {
                            if ( Math.abs(deltaX2) < mDistance * 4 && deltaY2 < -mDistance) {
                                counterUp();
                            }
                        }
                        // Start points are reset to the current positions, so a later lift
                        // measures from here.
                        mStartX = event.getX(event.findPointerIndex(mPointerId1));
                        mStartY = event.getY(event.findPointerIndex(mPointerId1));
                        mStartX2 = event.getX(event.findPointerIndex(mPointerId2));
                        mStartY2 = event.getY(event.findPointerIndex(mPointerId2));
                    } catch (Exception ignored) {}
                }
            }
        } catch (Exception ignored) {
            // An exception elsewhere reports the event as not handled.
            result = false;
        }

        return result;
    }
	
	@Override
	public void onClick(View view) {}

	@Override
	protected String getHash(long number) {
		// The digest input is the float (number + 195) / 12 as text with 63 appended, so number 0
		// gives 16.2563. The digest bytes are turned into a String with the default charset.
		return new String(sMessageDigest.digest((((float) number + 195)/ 12F + "63").getBytes()));
	}
}
