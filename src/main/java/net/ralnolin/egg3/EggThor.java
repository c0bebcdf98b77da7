/*
 * Counts two-finger downward swipes for the thor egg. onTouchEvent tracks the first finger by
 * pointer id from ACTION_DOWN and the second from ACTION_POINTER_DOWN, each with its own start
 * point. When one of the two fingers lifts, both fingers' travel is checked, and each must move
 * down by more than mDistance with less than four times that sideways. The start points are then
 * reset to the current positions, and any exception marks the event as unhandled.
 */
package net.ralnolin.egg3;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;

public class EggThor extends Egg
{
    public static final int START_VALUE = 50000;
    public static final String PREF_NAME = "THOR";
    public static final String PREF_NAME_BONUS = "THOR_BONUS";

    /**
     * Fingers down at the latest extra finger-down. The swipe is checked only when this is exactly
     * 2.
     */
    private int mMaxPointerCount = 0;
    private float mStartX2;
    private float mStartY2;
    /**
     * Pointer ids stay fixed for a finger across a gesture while indexes can shift, so positions
     * are always looked up through these ids.
     */
    private int mPointerId1;
    private int mPointerId2;

    private transient CountDownTimer mCountDownTimer;

    public EggThor(Context context,
                   int listPosition,
                   OnEggStateChangedListener onEggStateChangedListener,
                   Egg prevEgg)
    {
        super(context,
              "egg_thor_.png",
              "egg_thor_press.png",
              "egg_thor_defeated.png",
              "egg_thor_trophy.png",
              "egg_thor_set_current.wav",
              R.string.egg_thor_name,
              R.string.egg_thor_text,
              PREF_NAME,
              START_VALUE,
              listPosition,
              TYPE_USE_MULTITOUCH,
              onEggStateChangedListener,
              prevEgg);
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event)
    {
        return false;
    }

    @Override
    public void onClick(View v)
    {

    }

    @Override
    public boolean onTouchEvent(View v, MotionEvent event)
    {
        boolean successfulTouch = true;
        int action = event.getAction();
        int actionMasked = event.getActionMasked();
        // For ACTION_POINTER_DOWN this is the index of the finger that just landed, which is why
        // the second id comes from it.
        int pointerIndex = event.getActionIndex();
        try
        {
            // The raw action is matched for ACTION_UP and ACTION_DOWN. The pointer events need the
            // masked action because their upper bits hold the finger index.
            if (action == MotionEvent.ACTION_UP)
            {
                v.setPressed(false);
            }
            else if (action == MotionEvent.ACTION_DOWN)
            {
                v.setPressed(true);
                mPointerId1 = event.getPointerId(pointerIndex);
                // getX/getY take a pointer index, so the id is looked up first.
                mStartX = event.getX(event.findPointerIndex(mPointerId1));
                mStartY = event.getY(event.findPointerIndex(mPointerId1));
            }
            else if (actionMasked == MotionEvent.ACTION_POINTER_DOWN)
            {
                mMaxPointerCount = event.getPointerCount();

                // A third finger makes the count 3, so no start point is stored for it and later
                // lifts skip the check.
                if (mMaxPointerCount == 2)
                {
                    mPointerId2 = event.getPointerId(pointerIndex);
                    mStartX2 = event.getX(event.findPointerIndex(mPointerId2));
                    mStartY2 = event.getY(event.findPointerIndex(mPointerId2));
                }
            }
            else if (actionMasked == MotionEvent.ACTION_POINTER_UP)
            {
                // At ACTION_POINTER_UP the lifting finger is still part of the event, so both ids
                // still resolve to positions.
                if (mMaxPointerCount == 2)
                {
                    float x1 = event.getX(event.findPointerIndex(mPointerId1)) - mStartX;
                    float y1 = event.getY(event.findPointerIndex(mPointerId1)) - mStartY;

                    float x2 = event.getX(event.findPointerIndex(mPointerId2)) - mStartX2;
                    float y2 = event.getY(event.findPointerIndex(mPointerId2)) - mStartY2;

                    // Both fingers must pass the same test. With mDistance at 50, moves of (10,
                    // 80) and (-20, 60) count. If either moves down by 50 or less, or sideways by
                    // 200 or more, nothing counts.
                    if (Math.abs(x1) < mDistance * 4 && (y1) > mDistance)
                    {
                        if (Math.abs(x2) < mDistance * 4 && (y2) > mDistance)
                        {
                            counterUp();
                        }
                    }
                    // Resetting the starts to the current positions means any later check in this
                    // gesture measures from here rather than from the first touch.
                    mStartX = event.getX(event.findPointerIndex(mPointerId1));
                    mStartY = event.getY(event.findPointerIndex(mPointerId1));
                    mStartX2 = event.getX(event.findPointerIndex(mPointerId2));
                    mStartY2 = event.getY(event.findPointerIndex(mPointerId2));
                }
            }
        }
        catch (Exception e)
        {
            // Any exception, such as a failed pointer lookup, makes the event report as not
            // handled.
            successfulTouch = false;
        }
        return successfulTouch;
    }

    @Override
    protected String getHash(long value)
    {
        return new String(sMessageDigest.digest(
                (((value + 152.0f) / 61.0f) + "42").getBytes()));
    }
}
