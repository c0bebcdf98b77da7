/*
 * Defines a placeholder entry with no counter, sound or trophy image that can never break. It is
 * built as a click egg with a start value of 0 and takes no input. Its name and a wait-for-updates
 * message appear only once it is unlocked, and it vibrates when made current.
 */
package net.ralnolin.egg3;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

public class EggMore extends Egg
{
    public static final String PREF_NAME = "NULL_STRING";

    public EggMore(Context context,
                   int listPosition,
                   OnEggStateChangedListener onEggStateChangedListener,
                   Egg prevEgg)
    {
        super(context,
              "image_many_new.png",
              "image_many_new.png",
              "image_many_new.png",
              "image_many_new_trophy.png",
              "",
              R.string.egg_more_name,
              R.string.egg_more_text,
              PREF_NAME,
              0,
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

    }

    @Override
    protected String getHash(long value)
    {
        return new String(sMessageDigest.digest(
                (((value + 15.0f) / 63.0f) + "48").getBytes()));
    }

    @Override
    public Drawable getTrophyImageClear(int width, int height, Context context)
    {
        // No cleared trophy drawable exists for this entry, so callers get null.
        return null;
    }

    @Override
    public boolean isBroken()
    {
        return false;
    }

    @Override
    public String getCounterString()
    {
        return "";
    }

    @Override
    public void onSetCurrent()
    {
        // Vibrates through VibrationController; the constructor passes an empty sound name.
        VibrationController.getInstance(sContext).vibrate();
    }

    @Override
    public String getLockedString()
    {
        // Gives the wait-for-updates text once unlocked and null while still locked.
        return isUnlocked() ? sContext.getString(R.string.wait_updates) : null;
    }

    @Override
    public String getName()
    {
        // Blank while locked, so the entry shows no name until it is unlocked.
        return isUnlocked() ? mName : "";
    }
}
