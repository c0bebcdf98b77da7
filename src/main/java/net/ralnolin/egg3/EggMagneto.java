/*
 * Counts shakes along the device's y axis for the magneto egg, which registers with the base class
 * as an accelerometer egg. Each sensor reading passes through onSensorChanged. A swing counts when
 * the reading is strong and either reverses direction or follows a rest. Touches are declined, and
 * taps count only on devices that report no accelerometer.
 */
package net.ralnolin.egg3;

import android.content.Context;
import android.hardware.SensorEvent;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;

public class EggMagneto extends Egg
{
    public static final int START_VALUE = 25000;
    public static final String PREF_NAME = "MAGNETO";
    public static final String PREF_NAME_BONUS = "MAGNETO_BONUS";
    /**
     * Set once in the constructor; it decides whether onClick may stand in for shaking.
     */
    private boolean mAccelerometerPresent;

    private transient CountDownTimer mCountDownTimer;

    private float mPrevY = 0.0f;
    private boolean mCounted = false;

    public EggMagneto(Context context,
                      int listPosition,
                      OnEggStateChangedListener onEggStateChangedListener,
                      boolean accelerometerPresent,
                      Egg prevEgg)
    {
        super(context,
              "egg_magneto_.png",
              "egg_magneto_press.png",
              "egg_magneto_defeated.png",
              "egg_magneto_trophy.png",
              "egg_magneto_set_current.wav",
              R.string.egg_magneto_name,
              R.string.egg_magneto_text,
              PREF_NAME,
              START_VALUE,
              listPosition,
              TYPE_USE_ACCELEROMETER,
              onEggStateChangedListener,
              prevEgg);
        mAccelerometerPresent = accelerometerPresent;
    }

    @Override
    public void onSensorChanged(final SensorEvent event)
    {
        float y = event.values[1];
        // Counts when |y| is above 3 and either the sign has flipped since the last counted
        // reading or y has dropped below 1 since then. Readings 4, 5, -4, 0.5, -5 count the 4, the
        // -4 and the -5: the 5 keeps the sign, and the 0.5 clears mCounted. Readings between 1 and
        // 3 change nothing.
        if (Math.abs(y) > 3 && (mPrevY > 0 != y > 0 || !mCounted))
        {
            counterUp();
            mPrevY = y;
            mCounted = true;
        }
        else if (Math.abs(y) < 1)
        {
            mCounted = false;
        }

        // The base handler still runs for every reading, whether or not it counted.
        super.onSensorChanged(event);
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
        // Tapping replaces shaking only when the device has no accelerometer. Otherwise a click
        // does nothing.
        if(!mAccelerometerPresent)
        {
            counterUp();
        }
    }

    @Override
    protected String getHash(long value)
    {
        // Builds the digest input as text from the counter value. For example, 0 gives (0 + 1156)
        // / 2 = 578.0, printed as a float and followed by "49", so the input is "578.049".
        return new String(sMessageDigest.digest(
                (((value + 1156.0f) / 2.0f) + "49").getBytes()));
    }

}
