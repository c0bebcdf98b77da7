package net.ralnolin.egg3;

import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: clears the game's static state, as a new process would find it.
 */
public class Game {
	public static void reset() {
		Egg.stopCombo();
		Egg.sComboThread = null;
		Egg.unloadEggs();
		Egg.unloadStaticImages();
		Egg.sImageEmptyTrophy = null;
		Egg.sDbWorker = null;
		TimeKeeper timeKeeper = ReflectionHelpers.getStaticField(TimeKeeper.class, "mTimeKeeper");
		if (timeKeeper != null) {
			timeKeeper.stop();
		}
		ReflectionHelpers.setStaticField(TimeKeeper.class, "mTimeKeeper", null);
		ReflectionHelpers.setStaticField(DatabaseWorker.class, "sDatabaseWorker", null);
		ReflectionHelpers.setStaticField(SoundPlayer.class, "mSoundPlayer", null);
		ReflectionHelpers.setStaticField(VibrationController.class, "mVibrationController", null);
		ReflectionHelpers.setStaticField(SoundRecorder.class, "sSoundRecorder", null);
	}
}
