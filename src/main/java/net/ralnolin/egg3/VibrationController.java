/*
 * Keeps a single shared vibrator wrapper that pulses for 40 ms on each vibrate call while it is
 * enabled; it starts disabled until setEnabled(true) is called, and getInstance uses only the
 * first context passed to it.
 */
package net.ralnolin.egg3;

import android.content.Context;
import android.os.Vibrator;

public class VibrationController {
	
	private Vibrator mVibrator;
	private static VibrationController mVibrationController;
	private static final long VIBRATE_TIME = 40;
	private boolean mEnabled; 
	
	private VibrationController(Context context){
		mVibrator = (Vibrator) context.
				getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	public static VibrationController getInstance(Context context){
		if (mVibrationController == null){
			mVibrationController = new VibrationController(context);
		}
		return mVibrationController;
	}
	
	public synchronized void vibrate(){
		if (mEnabled){
			mVibrator.vibrate(VIBRATE_TIME);
		}
	}

	public void setEnabled(boolean enable){
		mEnabled = enable;
	}
}
