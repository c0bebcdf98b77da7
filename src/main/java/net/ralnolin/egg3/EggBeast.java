/*
 * Egg that counts loud sounds from the microphone once it is unlocked. start launches two
 * background tasks. One starts the shared SoundRecorder. The other samples its amplitude every 250
 * ms and hands each value to onProgressUpdate on the UI thread, where counterUp runs once per loud
 * stretch. stop cancels both tasks and stops the recorder before the base class stops, and start
 * and stop are synchronized on the egg.
 */
package net.ralnolin.egg3;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;

public class EggBeast extends Egg {
	public static final String PREF_NAME = "BEAST";
	public static final String PREF_NAME_BONUS = "BEST_BONUS";
	public static final int START_VALUE = 3_000;
	
	private static final int THRESHOLD = 10;

	/**
	 * Marked transient, so the recorder and tasks are skipped if the egg is serialized.
	 */
	private transient SoundRecorder mSoundRecorder;
	private transient AsyncTask<Void, Integer, Void> mTaskCheckSoundAmplitude;
	private transient AsyncTask<Void, Void, Void> mTaskSoundRecord;
	
	/**
	 * True from a count until a sample below THRESHOLD arrives; start resets it.
	 */
	private boolean mCounted;

	public EggBeast(Context context, int listPosition, OnEggStateChangedListener listener, Egg prevEgg) {
		super(context, "egg_beast_.png", "egg_beast_press.png",
              "egg_beast_defeated.png", "egg_beast_trophy.png",
              "egg_beast_set_current.wav", R.string.egg_beast_name,
              R.string.egg_beast_text, PREF_NAME, START_VALUE,
              listPosition, TYPE_USE_SOUNDRECORD, listener, prevEgg);
	}

	/**
	 * The recorder and tasks are created only for an unlocked egg, which is why stop checks each
	 * for null.
	 */
	public synchronized void start() {
		super.start();
		if (this.isUnlocked()) {
            mCounted = false;
            mSoundRecorder = SoundRecorder.getInstance();
            mTaskSoundRecord = new ThreadSoundRecord();
            mTaskSoundRecord.execute();
            mTaskCheckSoundAmplitude = new ThreadCheckSoundAmplitude();
            mTaskCheckSoundAmplitude.execute();
		}
	}
	
	public synchronized void stop() {
        if (mTaskCheckSoundAmplitude != null) {
            mTaskCheckSoundAmplitude.cancel(true);
            mTaskCheckSoundAmplitude = null;
        }
        if (mTaskSoundRecord != null) {
            mTaskSoundRecord.cancel(true);
            // The recorder is stopped only here because start sets it together with this task.
            mSoundRecorder.stop();
            mTaskSoundRecord = null;
        }
		super.stop();
	}
	
	private class ThreadCheckSoundAmplitude extends AsyncTask<Void, Integer, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			int amp;
			while (!isCancelled()) {
				amp = mSoundRecorder.getAmplitude();
				publishProgress(amp);
				try {
					Thread.sleep(250);
				} catch (InterruptedException e) {
					Log.d("E3", "CheckSound.sleep(): ERROR");
				}
			}
			return null;
		}
		
		/**
		 * Runs on the UI thread. Each loud stretch counts once, and the next count waits until a
		 * sample falls below THRESHOLD.
		 */
		protected void onProgressUpdate(Integer... params) {
			// With THRESHOLD 10, the samples 12, 15, 3, 20 count at 12, ignore 15, rearm at 3 and
			// count again at 20.
			if (params[0] >= THRESHOLD) {
                if (!mCounted) {
                    counterUp();
                    mCounted = true;
                }
			}
			else {
                if (mCounted)
                    mCounted = false;
			}
			super.onProgressUpdate(params);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	private class ThreadSoundRecord extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				mSoundRecorder.start();
			} catch (IllegalStateException e) {
				Log.d("E3", "recordThread.doInBackground() IllegalStateException\n" + e.getMessage());
				e.printStackTrace();
			} catch (IOException e) {
				Log.d("E3", "recordThread.doInBackground() IOException\n" + e.getMessage());
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

    @Override
    public boolean onTouchEvent(View view, MotionEvent event) {
        return false;
    }

    @Override
	public void onClick(View view) {}

	@Override
	protected String getHash(long number) {
		// The digest input is (number + 1) / 92 as float text with 62 appended.
		return new String(sMessageDigest.digest((((float) number + 1) / 92.0F + "62").getBytes()));
	}
}
