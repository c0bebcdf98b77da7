/*
 * Counts taps for the shredder egg only in the early hours. onClick raises the counter when the
 * local clock reads before 06:00 and ignores taps at any other time. Both touch hooks decline the
 * event, so input comes only through clicks.
 */
package net.ralnolin.egg3;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.Date;

public class EggShredder extends Egg
{
    public static final int START_VALUE = 250000;
    public static final String PREF_NAME = "SHREDDER";
    public static final String PREF_NAME_BONUS = "SHREDDER_BONUS";

    public EggShredder(Context context,
                       int listPosition,
                       OnEggStateChangedListener onEggStateChangedListener,
                       Egg prevEgg)
    {
        super(context,
              "egg_shredder_.png",
              "egg_shredder_press.png",
              "egg_shredder_defeated.png",
              "egg_shredder_trophy.png",
              "egg_shredder_set_current.wav",
              R.string.egg_shredder_name,
              R.string.egg_shredder_text,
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
        Date date = new Date(System.currentTimeMillis());
        // getHours returns 0 to 23 in local time, so taps from 00:00 through 05:59 count.
        if (date.getHours() < 6)
        {
            counterUp();
        }
    }

    @Override
    protected String getHash(long value)
    {
        // Builds the digest input as text from the counter value. For example, 98 gives (98 + 166)
        // / 66 = 4.0, printed as a float and followed by "47", so the input is "4.047".
        return new String(sMessageDigest.digest(
                (((value + 166.0f) / 66.0f) + "47").getBytes()));
    }
}
