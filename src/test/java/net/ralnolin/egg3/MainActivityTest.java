/*
 * Drives MainActivity under Robolectric the way a player would: the egg strip, each gesture or
 * sensor that counts an egg down, combos, breaking an egg, saving and reloading, play time, the
 * trophy screen and the settings. Each test uses helpers inherited from GameTest to start or
 * restart the activity, pick an egg and feed it input. Results are read back from on-screen text
 * and from private fields through ReflectionHelpers. The private helpers here read what side
 * effects left behind: sounds on the shared SoundPool, vibration time, background colour and the
 * counter stored by DatabaseWorker.
 */
package net.ralnolin.egg3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * One test for each job of the game, from MainActivity as a player reaches it.
 */
public class MainActivityTest extends GameTest {
	/**
	 * List position of Green Lantern, whose counter starts at 10000 in these tests and drops by
	 * one for each counted tap.
	 */
	private static final int GREEN_LANTERN = 1;

	/** The SoundPool's playbacks, by volume: 0.05 a beat, 0.5 an egg broken. */
	private List<Float> playedVolumes() {
		// The SoundPool is private to the SoundPlayer singleton, so it is read by reflection; its
		// shadow keeps playbacks in order, so the last entry is the latest sound.
		SoundPool soundPool = ReflectionHelpers.getField(SoundPlayer.getInstance(mContext), "mSoundPool");
		List<ShadowSoundPool.Playback> playbacks = ReflectionHelpers.getField(shadowOf(soundPool), "playedSounds");
		List<Float> volumes = new ArrayList<Float>();
		for (ShadowSoundPool.Playback playback : playbacks) {
			// Only the left volume is kept, since the tests tell a beat from a broken egg by
			// volume alone.
			volumes.add(playback.leftVolume);
		}
		return volumes;
	}

	private Vibrator vibrator() {
		return (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/** The colour in the middle of a view's background. */
	private static int backgroundColour(View view) {
		// The cast throws ClassCastException if the background is any other kind of drawable.
		Bitmap background = ((BitmapDrawable) view.getBackground()).getBitmap();
		// Only the centre pixel is sampled, for example (50, 50) on a 100 by 100 bitmap.
		return background.getPixel(background.getWidth() / 2, background.getHeight() / 2);
	}

	private long savedCounter(String name) {
		// A fresh Counter with only its name set is filled from the database, so the value comes
		// from storage rather than from the screen.
		Counter counter = new Counter();
		counter.mName = name;
		DatabaseWorker.getInstance(mContext).loadCounter(counter);
		return counter.mNumber;
	}

	@Test
	public void startShowsTheStripAndTheFirstEgg() {
		start();

		ArrayList<ImageView> littleImages = field("mLittleImages");
		// 26 eggs plus the EggMore tile at position 26 make 27 little images.
		assertEquals(27, littleImages.size());
		for (ImageView littleImage : littleImages) {
			assertNotNull(littleImage.getDrawable());
		}
		assertTrue(((ImageView) big()).getDrawable() instanceof StateListDrawable);
		assertEquals("Cyclops", text("mTextName"));
		assertEquals("Pinch two fingers together", text("mTextInfo"));
		assertEquals("5000", counter());
		// At first launch only positions 0 to 4 are unlocked, so selecting position 5 below shows
		// the to_unlock text instead of a number.
		for (Egg egg : Egg.getEggs()) {
			assertEquals(egg.getListPosition() < 5, egg.isUnlocked());
		}
		assertTrue(Egg.getEggs().get(26) instanceof EggMore);

		select(5);
		assertEquals("The Thing", text("mTextName"));
		assertEquals(mContext.getString(R.string.to_unlock), counter());
	}

	@Test
	public void tapCountsDownWithABeatAndIsSaved() {
		start();
		select(GREEN_LANTERN);
		// Clears vibration recorded during start and selection, so the 40 ms check below sees only
		// the tap.
		ShadowVibrator.reset();

		tap(1);

		assertEquals("9999", counter());
		// The latest playback at volume 0.05 marks a beat, not a broken egg at 0.5.
		assertEquals(0.05f, playedVolumes().get(playedVolumes().size() - 1), 0);
		assertEquals(40, shadowOf(vibrator()).getMilliseconds());
		assertEquals(9999, savedCounter(EggGreenLantern.PREF_NAME));
	}

	@Test
	public void swipeLeftCountsOnFlash() {
		start();
		select(2);

		// One leftward swipe of 100 pixels, from x 150 to x 50, leaves Flash at 7499.
		swipe(150, 100, 50, 100);

		assertEquals("7499", counter());
	}

	@Test
	public void dragCountsEachCentimetreOnHawkeye() throws Exception {
		// Hawkeye at position 9 starts locked, so eggs 2, 3, 5 and 8 are broken first.
		breakEggsBefore(9, 2, 3, 5, 8);
		start();
		Egg hawkeye = select(9);
		// One pixel past mDistance makes each move cross the threshold once, so two moves take the
		// counter down by two, to 99998.
		int centimetre = hawkeye.mDistance + 1;

		touch(MotionEvent.ACTION_DOWN, 10, 10);
		touch(MotionEvent.ACTION_MOVE, 10 + centimetre, 10);
		touch(MotionEvent.ACTION_MOVE, 10 + 2 * centimetre, 10);
		touch(MotionEvent.ACTION_UP, 10 + 2 * centimetre, 10);

		assertEquals("99998", counter());
	}

	@Test
	public void holdCountsDownOnGalactusAndAnEarlyLiftPutsTheStartBack() throws Exception {
		breakEggsBefore(23, 19, 20, 21, 22);
		start();
		select(23);

		touch(MotionEvent.ACTION_DOWN, 50, 50);
		// While held for 600 ms the counter must fall below 100000 by fewer than 10.
		idleFor(600);
		long held = Long.parseLong(counter());
		assertTrue("counter " + held, held < 100000 && held > 100000 - 10);

		// Lifting before the egg breaks puts the counter back to its start.
		touch(MotionEvent.ACTION_UP, 50, 50);
		assertEquals("100000", counter());

		touch(MotionEvent.ACTION_DOWN, 50, 50);
		idleFor(300);
		// CANCEL behaves like a lift: 300 ms held plus 300 ms after still leaves 100000, not a
		// partly lowered count.
		touch(MotionEvent.ACTION_CANCEL, 50, 50);
		idleFor(300);
		assertEquals("100000", counter());
	}

	@Test
	public void pinchCountsOnCyclops() {
		start();

		// The fingers close from x 20 and 140 to x 60 and 100, from 120 pixels apart to 40, which
		// counts one pinch.
		twoFingers(new float[] { 20, 100, 140, 100 }, new float[] { 60, 100, 100, 100 });

		assertEquals("4999", counter());
	}

	@Test
	public void swayCountsOnGreenLanternWithAnAccelerometerAndTapsDoNot() {
		// Added before start, so the activity is created with an accelerometer present.
		addAccelerometer();
		start();
		select(GREEN_LANTERN);

		accelerate(5, 0, 9);
		tap(1);

		// A sway and a tap give only one count, so with an accelerometer present the tap is
		// ignored.
		assertEquals("9999", counter());
	}

	/** A microphone whose loudness the test sets. */
	public static class Microphone extends MediaRecorder {
		/**
		 * volatile so that writes made by the test are seen by whatever thread polls
		 * getMaxAmplitude.
		 */
		volatile int mAmplitude;

		@Override
		public int getMaxAmplitude() {
			return mAmplitude;
		}
	}

	@Test
	public void eachLoudStretchCountsOnBeast() throws Exception {
		breakEggsBefore(7, 2, 3, 5, 6);
		start();
		Microphone microphone = new Microphone();
		// SoundRecorder's private recorder is swapped for this one before Beast is selected, so
		// polling reads the amplitude the test sets.
		ReflectionHelpers.setField(SoundRecorder.getInstance(), "mRecorder", microphone);
		select(7);

		microphone.mAmplitude = 25000;
		idleUntil(() -> counter().equals("2999"));
		// A loud stretch counts once however long it lasts: 600 ms more at 25000 still leaves
		// 2999.
		idleFor(600);
		assertEquals("2999", counter());
		// Dropping to 1000 ends the stretch, so the next loud spell counts again, down to 2998.
		microphone.mAmplitude = 1000;
		idleFor(600);
		microphone.mAmplitude = 25000;
		idleUntil(() -> counter().equals("2998"));
		assertEquals("2998", counter());
	}

	@Test
	public void fiftyFastTapsGiveALittleCombo() {
		start();
		select(GREEN_LANTERN);

		tap(50);

		// Fifty fast taps reach a 33% combo, and the bonus is taken off on top of the taps; for
		// example, a bonus of 20 gives 10000 - 50 - 20 = 9930.
		assertEquals("Combo 33%", text("mTextCombo"));
		int bonus = Integer.parseInt(text("mTextBonus").replace("Bonus -", ""));
		assertTrue("bonus " + bonus, bonus >= 10 && bonus < 50);
		assertEquals("" + (10000 - 50 - bonus), counter());
	}

	@Test
	public void breakingAnEggShowsItDefeatedAndUnlocksTheNext() throws Exception {
		// Leaves Green Lantern one tap from breaking, so a single tap below reaches 0.
		setCounters(1, GREEN_LANTERN);
		start();
		Egg theThing = Egg.getEggs().get(5);
		ArrayList<ImageView> littleImages = field("mLittleImages");
		// Kept to prove that unlocking The Thing replaces its locked little image.
		Drawable lockedImage = littleImages.get(5).getDrawable();
		assertFalse(theThing.isUnlocked());
		select(GREEN_LANTERN);
		assertNull(((ImageView) field("mTrophyImage")).getDrawable());

		tap(1);

		assertEquals("0", counter());
		// The big image turns from a state list into a plain bitmap once the egg is defeated.
		assertTrue(((ImageView) big()).getDrawable() instanceof BitmapDrawable);
		assertNotNull(((ImageView) field("mTrophyImage")).getDrawable());
		assertEquals(0.5f, playedVolumes().get(playedVolumes().size() - 1), 0);
		assertTrue(theThing.isUnlocked());
		assertNotSame(lockedImage, littleImages.get(5).getDrawable());
	}

	@Test
	public void countersComeBackAfterAQuit() {
		start();
		select(2);
		swipe(150, 100, 50, 100);

		// restart rebuilds the activity, so 7499 can only come from the saved counter.
		restart();
		select(2);

		assertEquals("7499", counter());
	}

	@Test
	public void trophiesShowABrokenEggsTrophyAndTheBanner() throws Exception {
		setCounters(0, 0);
		start();

		((View) field("mButtonTrophies")).performClick();
		// The button only starts an Intent; the test builds TrophyActivity from it itself and
		// idles 100 ms for posted work.
		Intent intent = shadowOf(mMain).getNextStartedActivity();
		ActivityController<TrophyActivity> trophies = Robolectric.buildActivity(TrophyActivity.class, intent).setup().windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		ListView list = ReflectionHelpers.getField(trophies.get(), "mListView");
		// Three trophy slots per row, so 9 rows cover all 27 positions.
		assertEquals(9, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		assertSame(Egg.getEggs().get(0).mImageTrophy, ((ImageView) row.findViewById(R.id.trophy_item_1)).getDrawable());
		assertEquals("Cyclops", ((TextView) row.findViewById(R.id.trophy_item_1_text)).getText().toString());
		// Only egg 0 was broken by setCounters(0, 0), so egg 1's slot shows the empty trophy.
		assertSame(Egg.sImageEmptyTrophy, ((ImageView) row.findViewById(R.id.trophy_item_2)).getDrawable());
		// The last row is built through the adapter, because getChildAt only holds rows that are
		// laid out.
		View lastRow = list.getAdapter().getView(8, null, list);
		assertNotNull(((ImageView) lastRow.findViewById(R.id.trophy_item_3)).getDrawable());
		// AdView.loadAd calls onAdLoaded at once when a listener is set, so the flag is true and
		// the banner is the first child of layout_trophy.
		assertTrue((Boolean) ReflectionHelpers.getField(trophies.get(), "mAdLoaded"));
		assertSame(ReflectionHelpers.getField(trophies.get(), "mAdView"), ((ViewGroup) trophies.get().findViewById(R.id.layout_trophy)).getChildAt(0));
		trophies.pause().stop().destroy();
	}

	@Test
	public void playTimeGrowsEachSecondAndIsKept() throws Exception {
		// Game time right after start must lie between 1000 and 1000 plus the wall time that start
		// took.
		long startTime = System.currentTimeMillis();
		start();
		TimeKeeper timeKeeper = TimeKeeper.getInstance(0, mContext);
		long started = timeKeeper.getGameTime();
		assertTrue("started " + started, started >= 1000 && started <= 1000 + System.currentTimeMillis() - startTime);

		idleUntil(() -> timeKeeper.getGameTime() >= started + 1000);
		long played = timeKeeper.getGameTime();
		assertTrue("played " + played, played >= started + 1000);

		restart();
		long kept = TimeKeeper.getInstance(0, mContext).getGameTime();
		// After restart the time must not go back, and it stays under a minute, so it was loaded
		// rather than reset.
		assertTrue("kept " + kept, kept >= played && kept < 60000);
	}

	/**
	 * Native graphics mode lets backgroundColour read real pixel values from the bitmap.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void settingsTurnVibrationAndSoundsOffAndPickTheBackground() {
		start();
		select(GREEN_LANTERN);
		// The default background is mostly blue in its centre.
		assertTrue(Color.blue(backgroundColour(field("mScreenLayout"))) > 100);

		((View) field("mButtonSettings")).performClick();
		// Main is paused while the settings are open and resumed afterwards, as when a player
		// leaves and comes back.
		mController.pause();
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(mMain).getNextStartedActivity()).setup();
		((CheckBoxPreference) settings.get().findPreference(mContext.getString(R.string.settings_vibration))).setChecked(false);
		((CheckBoxPreference) settings.get().findPreference(mContext.getString(R.string.settings_sounds))).setChecked(false);
		((ListPreference) settings.get().findPreference(mContext.getString(R.string.settings_backdround))).setValue("green");
		settings.pause().stop().destroy();
		mController.resume();
		ShadowVibrator.reset();
		// Playbacks are counted before the tap, because with sounds off the tap must add none.
		int played = playedVolumes().size();

		tap(1);

		assertEquals("9999", counter());
		assertEquals(0, shadowOf(vibrator()).getMilliseconds());
		assertEquals(played, playedVolumes().size());
		int green = backgroundColour(field("mScreenLayout"));
		assertTrue(Color.green(green) > Color.red(green) && Color.green(green) > Color.blue(green));

		((View) field("mButtonTrophies")).performClick();
		ActivityController<TrophyActivity> trophies = Robolectric.buildActivity(TrophyActivity.class, shadowOf(mMain).getNextStartedActivity()).setup().windowFocusChanged(true);
		// The trophy screen must show the same green background that was picked in the settings.
		assertEquals(green, backgroundColour(trophies.get().findViewById(R.id.layout_trophy)));
		trophies.pause().stop().destroy();
	}
}
