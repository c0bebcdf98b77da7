/*
 * Counts two-finger taps for the michelangelo egg, but only during an hour window in local time.
 * Touches arrive through onTouchEvent. The first finger-down clears mMaxPointerCount, and each
 * extra finger-down records how many fingers are on the view. The final lift counts a hit when
 * exactly two fingers were down and the clock reads 10:00 to 11:59.
 */
package net.ralnolin.egg3;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.Date;

public class EggMichelangelo extends Egg
{
    /**
     * Number of fingers down at the latest extra finger-down of the current gesture. It stays 0
     * until a second finger lands.
     */
    private int mMaxPointerCount = 0;

    public static final int START_VALUE = 25000;
    public static final String PREF_NAME = "MICHELANGELO";

    public EggMichelangelo(Context context,
                           int listPosition,
                           OnEggStateChangedListener onEggStateChangedListener,
                           Egg prevEgg)
    {
        super(context,
              "egg_michelangelo_.png",
              "egg_michelangelo_press.png",
              "egg_michelangelo_defeated.png",
              "egg_michelangelo_trophy.png",
              "egg_michelangelo_set_current.wav",
              R.string.egg_michelangelo_name,
              R.string.egg_michelangelo_text,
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
            // ACTION_UP and ACTION_DOWN carry no pointer index bits, so the raw action is
            // compared. ACTION_POINTER_DOWN needs the masked action because its upper bits hold
            // the finger's index.
            if (action == MotionEvent.ACTION_UP)
            {
                Date date = new Date(System.currentTimeMillis());
                // getHours is in local time, and hours above 9 and below 12 leave only 10 and 11.
                // A third finger makes the count 3, so that tap does not count.
                if (date.getHours() < 12 && date.getHours() > 9 && mMaxPointerCount == 2)
                {
                    counterUp();
                    // Cleared after a hit and at each first finger-down, so every hit needs a
                    // fresh second finger.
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
                // getPointerCount includes the finger that just landed, so the first extra finger
                // gives 2.
                mMaxPointerCount = event.getPointerCount();
            }
        }
        catch (Exception e)
        {
            // Any exception while handling makes the method report the touch as not handled.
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
                (((value + 696.0f) / 56.0f) + "113").getBytes()));
    }
}
