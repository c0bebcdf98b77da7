/*
 * Measures microphone loudness with one shared MediaRecorder whose output is thrown away to
 * /dev/null. start configures and starts it, getAmplitude reads scaled peaks, and stop releases it
 * so the next start builds a fresh recorder.
 */
package net.ralnolin.egg3;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;

/**
 * Singleton that records from the microphone into /dev/null,
 * only to measure the current sound amplitude.
 *
 */

public class SoundRecorder {

private MediaRecorder mRecorder;
private boolean isStarted = false;	
private static SoundRecorder sSoundRecorder;

private SoundRecorder () {
	
	
}

public static SoundRecorder getInstance()
{
	
	if (sSoundRecorder == null) {
		
		sSoundRecorder = new SoundRecorder ();
		
	}
	
  return sSoundRecorder;
	
}

public synchronized void start() throws IllegalStateException, IOException {
		if (mRecorder == null) {
		mRecorder = new MediaRecorder();
	  }
	  else
	  {
		// reset brings a reused recorder back to its initial state, where source, format and
		// encoder can be set again in this order before prepare.
		mRecorder.reset();
			
	  }
		
	  mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
	  mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
	  mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
	  
	  mRecorder.setOutputFile("/dev/null");
	  mRecorder.prepare();
	  isStarted = true;
	  mRecorder.start();

}

public synchronized void stop() {
		
	try {
		
			if (isStarted)
			{
			   isStarted = false;
			   mRecorder.stop();
			}
		  
	} catch (Exception e) {
		Log.d("E3","SoundRecord.stop()| Error: " + e.getMessage());
	  } finally {
			// Release always follows, even when stop throws; the next start() builds a new recorder.
			if (mRecorder != null) {
				mRecorder.release();
				mRecorder = null;
			}
	  }

}

public synchronized int getAmplitude() {
	if (mRecorder != null) {
	  // getMaxAmplitude gives the peak since the previous call, at most 32767; dividing by 2000
	  // maps that to 0 through 16, so 9000 becomes 4.
	  return (int) (mRecorder.getMaxAmplitude() / 2000.0F);
	}
	else
	  return 0;

}
}
