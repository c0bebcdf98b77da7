/*
 * Counts plain taps for the mysterio egg. Every onClick raises the counter with no timing or
 * gesture check, and both touch hooks decline the event. Its start value of 250000 is ten times
 * that of the 25000-tap eggs.
 */
package net.ralnolin.egg3;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class EggMysterio extends Egg
{
    public static final int START_VALUE = 250000;
    public static final String PREF_NAME = "MYSTERIO";
    public static final String PREF_NAME_BONUS = "MYSTERIO_BONUS";

    public EggMysterio(Context context,
                       int listPosition,
                       OnEggStateChangedListener onEggStateChangedListener,
                       Egg prevEgg)
    {
        super(context,
              "egg_mysterio_.png",
              "egg_mysterio_press.png",
              "egg_mysterio_defeated.png",
              "egg_mysterio_trophy.png",
              "egg_mysterio_set_current.wav",
              R.string.egg_mysterio_name,
              R.string.egg_mysterio_text,
              PREF_NAME,
              START_VALUE,
              listPosition,
              TYPE_USE_CLICK,
              onEggStateChangedListener,
              prevEgg);
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event)
    {
        return false;
    }

    @Override
    public boolean onTouchEvent(View view, MotionEvent event)
    {
        return false;
    }

    @Override
    public void onClick(View v)
    {
        // Each click counts, with no rate limit or condition.
        counterUp();
    }

    @Override
    protected String getHash(long value)
    {
        // Builds the digest input as text from the counter value. For example, 32 gives (32 + 166)
        // / 66 = 3.0, printed as a float and followed by "47", so the input is "3.047".
        return new String(sMessageDigest.digest(
                (((value + 166.0f) / 66.0f) + "47").getBytes()));
    }
}
