/*
 * Counts sharp jolts along the y axis for the wolverine egg. onSensorChanged counts a reading
 * above MIN_ACCELERATION and then pauses counting. The pause ends after 250 ms through a
 * CountDownTimer, or as soon as a reading falls back below the threshold. Touches are declined,
 * and taps count only on devices without an accelerometer.
 */
package net.ralnolin.egg3;

import android.content.Context;
import android.hardware.SensorEvent;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;

public class EggWolverine extends Egg
{
    private static final float MIN_ACCELERATION = 11.0f;

    /**
     * While true, no reading counts. It is written through setPaused by both the sensor handler
     * and the timer callback.
     */
    private boolean mPaused = false;

    protected boolean mAccelerometerPresent = false;

    public static final int START_VALUE = 15000;
    public static final String PREF_NAME = "WOLVERINE";
    public static final String PREF_NAME_BONUS = "WOLVERINE_BONUS";

    public EggWolverine(Context context,
                        int listPosition,
                        OnEggStateChangedListener onEggStateChangedListener,
                        boolean accelerometerPresent,
                        Egg prevEgg)
    {
        super(context,
              "egg_wolverine_.png",
              "egg_wolverine_press.png",
              "egg_wolverine_defeated.png",
              "egg_wolverine_trophy.png",
              "egg_wolverine_set_current.wav",
              R.string.egg_wolverine_name,
              R.string.egg_wolverine_text,
              PREF_NAME,
              START_VALUE,
              listPosition,
              TYPE_USE_ACCELEROMETER,
              onEggStateChangedListener,
              prevEgg);
        mAccelerometerPresent = accelerometerPresent;
    }

    private synchronized void setPaused(final boolean paused)
    {
        mPaused = paused;
    }

    @Override
    public void onSensorChanged(final SensorEvent event)
    {
        float y = event.values[1];
        // Readings 12, 12.5, 10, 12 within 250 ms count twice. The first 12 counts and pauses,
        // 12.5 is skipped because the pause holds, 10 lifts the pause, and the last 12 counts
        // again.
        if (y > MIN_ACCELERATION && !mPaused)
        {
            counterUp();
            setPaused(true);
            // One tick at the end of 250 ms. Only onFinish acts: it lifts the pause even if y
            // stays above the threshold, so a held jolt counts again on the next reading after
            // that.
            new CountDownTimer(250, 250)
            {
                @Override
                public void onTick(final long millisUntilFinished)
                {
                }

                @Override
                public void onFinish()
                {
                    setPaused(false);
                }
            }.start();
        }
        else if (mPaused && y < MIN_ACCELERATION)
        {
            setPaused(false);
        }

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
        // Taps replace shaking only when no accelerometer was reported.
        if(!mAccelerometerPresent)
        {
            counterUp();
        }
    }

    @Override
    protected String getHash(long value)
    {
        return new String(sMessageDigest.digest(
                (((value + 16.0f) / 55.0f) + "43").getBytes()));
    }
}
