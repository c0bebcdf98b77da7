/*
 * Counts upward swipes for the superman egg. onTouch records the finger-down point in mStartX and
 * mStartY. On finger-up it counts when the finger rose by more than mDistance and drifted sideways
 * by less than four times that. Click and the multitouch hook do nothing.
 */
package net.ralnolin.egg3;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class EggSuperman extends Egg
{
    public static final int START_VALUE = 25000;
    public static final String PREF_NAME = "SUPERMAN";
    public static final String PREF_NAME_BONUS = "SUPERMAN_BONUS";

    public EggSuperman(Context context,
                       int listPosition,
                       OnEggStateChangedListener onEggStateChangedListener,
                       Egg prevEgg)
    {
        super(context,
              "egg_superman_.png",
              "egg_superman_press.png",
              "egg_superman_defeated.png",
              "egg_superman_trophy.png",
              "egg_superman_set_current.wav",
              R.string.egg_superman_name,
              R.string.egg_superman_text,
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
            // Screen y grows downward, so mStartY - y is positive for an upward move. With
            // mDistance at 50, going from (100, 300) to (130, 220) counts, since 80 > 50 and 30 <
            // 200.
            if ((Math.abs(x - mStartX) < mDistance * 4) && (mStartY - y > mDistance))
            {
                counterUp();
            }
            v.setPressed(false);
        }

        // Consuming ACTION_DOWN by returning true is what lets the matching ACTION_UP arrive here.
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
                (((value + 146.0f) / 69.0f) + "45").getBytes()));
    }
}
