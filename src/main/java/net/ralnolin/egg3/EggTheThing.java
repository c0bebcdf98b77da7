/*
 * Counts downward swipes for the thing egg. onTouch keeps the finger-down point in mStartX and
 * mStartY. On finger-up it counts when the finger moved down by more than mDistance and drifted
 * sideways by less than four times that. Clicks and the multitouch hook are ignored.
 */
package net.ralnolin.egg3;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class EggTheThing extends Egg
{
    public static final int START_VALUE = 12500;
    public static final String PREF_NAME = "THE_THING";
    public static final String PREF_NAME_BONUS = "THE_THING_BONUS";

    public EggTheThing(Context context,
                       int listPosition,
                       OnEggStateChangedListener onEggStateChangedListener,
                       Egg prevEgg)
    {
        super(context,
              "egg_the_thing_.png",
              "egg_the_thing_press.png",
              "egg_the_thing_defeated.png",
              "egg_the_thing_trophy.png",
              "egg_the_thing_set_current.wav",
              R.string.egg_the_thing_name,
              R.string.egg_the_thing_text,
              PREF_NAME,
              START_VALUE,
              listPosition,
              TYPE_USE_TOUCH,
              onEggStateChangedListener,
              prevEgg);
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();

        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            v.setPressed(true);
            mStartX = x;
            mStartY = y;
        }
        else if (event.getAction() == MotionEvent.ACTION_UP)
        {
            // y grows downward on screen, so y - mStartY is positive for a downward move. With
            // mDistance at 50, going from (100, 200) to (90, 270) counts, since 70 > 50 and 10 <
            // 200.
            if ((Math.abs(x - mStartX) < mDistance * 4) && (y - mStartY > mDistance))
            {
                counterUp();
            }
            v.setPressed(false);
        }

        // Returning true even for ACTION_DOWN keeps the rest of the gesture, including ACTION_UP,
        // coming to this listener.
        return true;
    }

    @Override
    public boolean onTouchEvent(View view, MotionEvent event)
    {
        return false;
    }

    @Override
    public void onClick(View v)
    {

    }

    @Override
    protected String getHash(long value)
    {
        return new String(sMessageDigest.digest(
                (((value + 157.0f) / 65.0f) + "44").getBytes()));
    }

}
