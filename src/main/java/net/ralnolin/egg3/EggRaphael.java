/*
 * Counts two-finger taps for the raphael egg, but only between 12:00 and 13:59 local time.
 * onTouchEvent clears mMaxPointerCount at the first finger-down and stores the finger count at
 * each extra finger-down. On the final lift it counts when exactly two fingers were down and the
 * hour fits. onTouch and onClick do nothing.
 */
package net.ralnolin.egg3;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.Date;

public class EggRaphael extends Egg
{
    /**
     * Fingers on the view at the latest extra finger-down of this gesture. A value of 0 means no
     * second finger has landed yet.
     */
    private int mMaxPointerCount = 0;

    public static final int START_VALUE = 25000;
    public static final String PREF_NAME = "RAPHAEL";

    public EggRaphael(Context context,
                      int listPosition,
                      OnEggStateChangedListener onEggStateChangedListener,
                      Egg prevEgg)
    {
        super(context,
              "egg_raphael_.png",
              "egg_raphael_press.png",
              "egg_raphael_defeated.png",
              "egg_raphael_trophy.png",
              "egg_raphael_set_current.wav",
              R.string.egg_raphael_name,
              R.string.egg_raphael_text,
              PREF_NAME,
              START_VALUE,
              listPosition,
              TYPE_USE_MULTITOUCH,
              onEggStateChangedListener,
              prevEgg);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        return false;
    }

    @Override
    public boolean onTouchEvent(View v, MotionEvent event)
    {
        boolean successfulTouch = true;
        int action = event.getAction();
        int actionMasked = event.getActionMasked();
        try
        {
            // The raw action is compared for ACTION_UP and ACTION_DOWN, which have no index bits.
            // The pointer-down branch masks the action because its upper bits carry the finger
            // index.
            if (action == MotionEvent.ACTION_UP)
            {
                Date date = new Date(System.currentTimeMillis());
                // Hours above 11 and below 14 leave 12 and 13 in local time. Two fingers then one
                // lift counts, while a third finger raises the count to 3 and fails.
                if (date.getHours() < 14 && date.getHours() > 11 && mMaxPointerCount == 2)
                {
                    counterUp();
                    // Reset on a hit and at each first finger-down, so it never carries over to a
                    // later tap.
                    mMaxPointerCount = 0;
                }
                v.setPressed(false);
            }
            else if (action == MotionEvent.ACTION_DOWN)
            {
                v.setPressed(true);
                mMaxPointerCount = 0;
            }
            else if (actionMasked == MotionEvent.ACTION_POINTER_DOWN)
            {
                // The count includes the finger that just went down, so a second finger records 2.
                mMaxPointerCount = event.getPointerCount();
            }
        }
        catch (Exception e)
        {
            // Any exception marks the event as not handled instead of propagating.
            successfulTouch = false;
        }
        return successfulTouch;
    }

    @Override
    public void onClick(View v)
    {

    }

    @Override
    protected String getHash(long value)
    {
        return new String(sMessageDigest.digest(
                (((value + 61.0f) / 33.0f) + "119").getBytes()));
    }
}
