/*
 * Counts rightward swipes for the spiderman egg. onTouch stores the finger-down point in the
 * inherited mStartX and mStartY. On finger-up it compares the end point with that start. It counts
 * when the finger moved right by more than mDistance and drifted vertically by less than four
 * times that.
 */
package net.ralnolin.egg3;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class EggSpiderman extends Egg
{
    public static final int START_VALUE = 10000;
    public static final String PREF_NAME = "SPIDERMAN";
    public static final String PREF_NAME_BONUS = "SPIDERMAN_BONUS";

    public EggSpiderman(Context context,
                        int listPosition,
                        OnEggStateChangedListener onEggStateChangedListener,
                        Egg prevEgg)
    {
        super(context,
              "egg_spiderman_.png",
              "egg_spiderman_press.png",
              "egg_spiderman_defeated.png",
              "egg_spiderman_trophy.png",
              "egg_spiderman_set_current.wav",
              R.string.egg_spiderman_name,
              R.string.egg_spiderman_text,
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
            // With mDistance at 50, a swipe from (100, 200) to (180, 290) counts: 80 > 50 and 90 <
            // 200. A leftward swipe, or one ending at x 140, does not count.
            if (x - mStartX > mDistance && (Math.abs(y - mStartY) < mDistance * 4))
            {
                counterUp();
            }
            v.setPressed(false);
        }

        // Returning true for every event, including ACTION_DOWN, keeps the view sending the rest
        // of the gesture so that ACTION_UP reaches this method.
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
                (((value + 176.0f) / 42.0f) + "46").getBytes()));
    }
}
