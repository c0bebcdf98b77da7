/*
 * Egg that counts shakes. Each sensor reading whose vector length exceeds MIN_ACCELERATION calls
 * counterUp and pauses counting until 250 ms pass or a reading drops below the limit. Without an
 * accelerometer, a click counts instead.
 */
package net.ralnolin.egg3;

import android.content.Context;
import android.hardware.SensorEvent;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;

public class EggDaredevil extends Egg {
	public static final String PREF_NAME = "DAREDEVIL";
	public static final String PREF_NAME_BONUS = "DAREDEVIL_BONUS";
	public static final int START_VALUE = 10_000;
	private static final float MIN_ACCELERATION = 15F;

	protected boolean mAccelerometerPresent = false;
	private boolean mPaused = false;
	
	public EggDaredevil(Context context, int listPosition, OnEggStateChangedListener listener, boolean isAccelerometerPresent, Egg prevEgg) {
		super(context, "egg_daredevil_.png", "egg_daredevil_press.png",
              "egg_daredevil_defeated.png", "egg_daredevil_trophy.png",
              "egg_daredevil_set_current.wav", R.string.egg_daredevil_name,
              R.string.egg_daredevil_text, PREF_NAME, START_VALUE,
              listPosition, TYPE_USE_ACCELEROMETER, listener, prevEgg);
		this.mAccelerometerPresent = isAccelerometerPresent;
	}
	
	private synchronized void setPaused(boolean pause) {
		mPaused = pause;
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
        final float x = event.values[0];
        final float y = event.values[1];
        final float z = event.values[2];
		// The squared length is compared with the squared limit of 225: readings 12, 9, 3 give 234
		// and count, while 10, 10, 5 give exactly 225 and do not.
		if (x*x + y*y + z*z > MIN_ACCELERATION*MIN_ACCELERATION && !mPaused) {
			counterUp();
			setPaused(true);
            // Clears the pause after 250 ms, so a shake held above the limit counts again every
            // quarter second.
            new CountDownTimer(250, 250) {
                @Override
                public void onTick(long millisUntilFinished) {}
                @Override
                public void onFinish() {
                    setPaused(false);
                }
            }.start();
		}
		else if (mPaused && x*x + y*y + z*z < MIN_ACCELERATION*MIN_ACCELERATION)
			setPaused(false);
		super.onSensorChanged(event);
	}

    @Override
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}

    @Override
	public boolean onTouchEvent(View view, MotionEvent event) {
		return false;
	}
	
	@Override
	public void onClick(View view) {
		if (!mAccelerometerPresent)
			counterUp();
	}

	@Override
	protected String getHash(long number) {
		// The digest input is (number + 206) / 67 as float text with 59 appended.
		return new String(sMessageDigest.digest((((float) number + 206)/ 67F + "59").getBytes()));
	}
}
