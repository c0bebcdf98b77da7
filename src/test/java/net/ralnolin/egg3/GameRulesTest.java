/*
 * Plays the eggs through MainActivity's little and big images and checks the counter text after
 * each kind of input. The inputs are swipes of a set way and length, two-finger gestures, hour
 * windows set through the time zone, accelerometer readings, and input on locked eggs; combo
 * bonuses and the starting play time are checked too. Most tests first save broken counters for
 * the earlier eggs, leaving the played ones unbroken and taking input.
 */
package net.ralnolin.egg3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules the jobs rest on, from MainActivity: gestures that miss, locked eggs, the hours, the
 * sensors, the combos and the play time.
 */
public class GameRulesTest extends GameTest {
	/**
	 * Compares the counter text, which for a locked egg is the locked string instead.
	 */
	private void assertCounter(long expected) {
		assertEquals("" + expected, counter());
	}

	@Test
	public void swipesCountOnlyTheirOwnWayAndLength() throws Exception {
		// Positions 0, 1, 4, 6 and 7 are broken; eggs 2, 3, 5 and 8 are the ones played.
		breakEggsBefore(9, 2, 3, 5, 8);
		start();
		int distance = Egg.getEggs().get(2).mDistance;

		select(2);
		// Left but 5 pixels short of mDistance, then right, then left with a downward drift far
		// larger than the 100 across: none counts for Flash.
		swipe(150, 100, 150 - distance + 5, 100);
		swipe(50, 100, 150, 100);
		swipe(150, 100, 50, 105 + 4 * distance);
		assertCounter(EggFlash.START_VALUE);

		// For each of the next eggs, one swipe of the opposite pair counts, so its counter falls
		// by one.
		select(3);
		swipe(150, 100, 50, 100);
		swipe(50, 100, 150, 100);
		assertCounter(EggSpiderman.START_VALUE - 1);

		select(5);
		swipe(100, 150, 100, 50);
		swipe(100, 50, 100, 150);
		assertCounter(EggTheThing.START_VALUE - 1);

		select(8);
		swipe(100, 50, 100, 150);
		swipe(100, 150, 100, 50);
		assertCounter(EggSuperman.START_VALUE - 1);
	}

	@Test
	public void twoFingerGesturesCountOnlyTheirOwnWay() throws Exception {
		breakEggsBefore(20, 6, 14, 18, 19);
		start();
		// Each array is x, y of the first finger then x, y of the second: middle is 100 apart,
		// apart is 180 apart, and up, down, left and right shift middle.
		float[] middle = { 50, 100, 150, 100 };
		float[] apart = { 10, 100, 190, 100 };
		float[] up = { 50, 30, 150, 30 };
		float[] down = { 50, 170, 150, 170 };
		float[] left = { 10, 100, 110, 100 };
		float[] right = { 90, 100, 190, 100 };

		// each egg: a gesture of another egg, then its own
		Object[][] eggsAndGestures = { { 6, apart, middle, middle, apart }, { 14, middle, down, middle, up }, { 18, middle, up, middle, down }, { 19, middle, right, middle, left },
		        { 20, middle, left, middle, right } };

		for (Object[] eggAndGestures : eggsAndGestures) {
			Egg egg = select((Integer) eggAndGestures[0]);
			twoFingers((float[]) eggAndGestures[1], (float[]) eggAndGestures[2]);
			twoFingers((float[]) eggAndGestures[3], (float[]) eggAndGestures[4]);
			// A one-finger swipe goes in as well; of the three inputs only the egg's own gesture
			// may count.
			swipe(50, 100, 150, 100);
			assertCounter(egg.getStartCounter() - 1);
		}
	}

	@Test
	public void aMissedCyclopsGestureShowsTheHintAtMostTwice() {
		start();

		// Fingers go from 120 apart to 40 apart, a pinch: it counts and shows no hint.
		twoFingers(new float[] { 20, 100, 140, 100 }, new float[] { 60, 100, 100, 100 });
		assertEquals(0, ShadowToast.shownToastCount());

		for (int i = 0; i < 3; i++) {
			// Three spreads, each a miss; the hint toast appears for only two of them.
			twoFingers(new float[] { 60, 100, 100, 100 }, new float[] { 20, 100, 140, 100 });
		}
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("Pinch two fingers together", ShadowToast.getTextOfLatestToast());
		assertCounter(EggCyclops.START_VALUE - 1);
	}

	@Test
	public void hourEggsCountOnlyInTheirHours() throws Exception {
		breakEggsBefore(25, 10, 11, 12, 13, 24);
		start();
		float[] together = { 50, 100, 150, 100 };
		// Rows are egg, first hour and end hour; atHour sets half past, so for egg 10, 10:30 and
		// 7:30 miss and 9:30 counts.
		int[][] eggsAndHours = { { 10, 8, 10 }, { 11, 10, 12 }, { 12, 12, 14 }, { 13, 14, 16 } };

		for (int[] eggAndHours : eggsAndHours) {
			Egg egg = select(eggAndHours[0]);
			atHour(eggAndHours[2]);
			twoFingers(together, together);
			atHour(eggAndHours[1] - 1);
			twoFingers(together, together);
			atHour(eggAndHours[1] + 1);
			twoFingers(together, together);
			assertCounter(egg.getStartCounter() - 1);
		}

		select(24);
		atHour(6);
		// Egg 24 gets one tap at 6:30 and one at 5:30, and one of the two counts.
		tap(1);
		atHour(5);
		tap(1);
		assertCounter(EggShredder.START_VALUE - 1);
	}

	@Test
	public void deadpoolCountsTwoFingerDragsFromSixToNine() throws Exception {
		breakEggsBefore(25, 21, 22, 23, 24);
		start();
		Egg deadpool = select(25);
		float stretch = deadpool.mDistance + 1;
		// Pointer index 1 placed in the action bits, for the second finger's down and up.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

		// The two-finger drag starts at 9:30, goes on at 6:30, then ends on one finger; one count
		// in all.
		atHour(9);
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		touch(MotionEvent.ACTION_POINTER_DOWN | second, 10, 10, 60, 10);
		touch(MotionEvent.ACTION_MOVE, 10 + stretch, 10, 60 + stretch, 10);
		atHour(6);
		touch(MotionEvent.ACTION_MOVE, 10 + 2 * stretch, 10, 60 + 2 * stretch, 10);
		touch(MotionEvent.ACTION_POINTER_UP | second, 10 + 2 * stretch, 10, 60 + 2 * stretch, 10);
		touch(MotionEvent.ACTION_MOVE, 10 + 3 * stretch, 10);
		touch(MotionEvent.ACTION_UP, 10 + 3 * stretch, 10);

		assertCounter(EggDeadpool.START_VALUE - 1);
	}

	@Test
	public void sensorEggsCountTheirOwnJolts() throws Exception {
		// Added before start, so onCreate finds an accelerometer and setInput registers the
		// current sensor egg.
		addAccelerometer();
		breakEggsBefore(22, 4, 15, 16, 21);
		start();
		// each egg: the readings sent, then how many of them count
		Object[][] eggsAndReadings = {
		        { 4, new float[][] { { 5, 5, 5 }, { 20, 0, 0 }, { 20, 0, 0 }, { 5, 5, 5 }, { 0, 0, 20 } }, 2 },
		        { 15, new float[][] { { 0, 0, 9 }, { 0, 0, 12 }, { 0, 0, 12 }, { 0, 0, 9 }, { 0, 0, 12 } }, 2 },
		        { 16, new float[][] { { 0, 9, 0 }, { 0, 12, 0 }, { 0, 12, 0 }, { 12, 0, 12 } }, 1 },
		        { 21, new float[][] { { -12, 0, 0 }, { 12, 0, 0 }, { 12, 0, 0 }, { 0, 12, 12 } }, 1 },
		        { 22, new float[][] { { 0, 2, 0 }, { 0, 4, 0 }, { 0, 5, 0 }, { 0, -4, 0 }, { 0, 0.5f, 0 }, { 0, -4, 0 } }, 3 }, };

		for (Object[] eggAndReadings : eggsAndReadings) {
			Egg egg = select((Integer) eggAndReadings[0]);
			for (float[] values : (float[][]) eggAndReadings[1]) {
				accelerate(values);
			}
			tap(1);
			assertCounter(egg.getStartCounter() - (Integer) eggAndReadings[2]);
		}
	}

	@Test
	public void aLockedEggTakesNoInput() {
		start();

		// Eggs 17 and 5 are still locked, so setInput gives the big image no listener and neither
		// input changes a counter.
		select(17);
		tap(1);
		select(5);
		swipe(100, 50, 100, 150);

		assertEquals(mContext.getString(R.string.to_unlock), counter());
		assertEquals(EggMysterio.START_VALUE, Egg.getEggs().get(17).getCounter());
		assertEquals(EggTheThing.START_VALUE, Egg.getEggs().get(5).getCounter());
	}

	@Test
	public void combosComeAtFiftyHundredAndHundredFiftyOneTaps() {
		start();
		select(1);
		List<Integer> bonuses = new ArrayList<Integer>();
		long expected = EggGreenLantern.START_VALUE;

		// A change in the bonus text marks a combo; its value, after the "Bonus -" prefix, comes
		// off the counter on top of the tap.
		for (int taps = 1; taps <= 151; taps++) {
			String bonus = text("mTextBonus");
			tap(1);
			expected--;
			if (!bonus.equals(text("mTextBonus"))) {
				assertTrue("bonus at " + taps, taps == 50 || taps == 100 || taps == 151);
				int value = Integer.parseInt(text("mTextBonus").replace("Bonus -", ""));
				bonuses.add(value);
				expected -= value;
			}
			assertCounter(expected);
		}

		assertEquals(3, bonuses.size());
		assertTrue(bonuses.get(0) >= 10 && bonuses.get(0) < 50);
		assertTrue(bonuses.get(1) >= 50 && bonuses.get(1) < 100);
		assertTrue(bonuses.get(2) >= 100 && bonuses.get(2) < 550);
		// After the third combo the meter is back at zero.
		assertEquals("Combo 0%", text("mTextCombo"));
	}

	@Test
	public void playTimeStartsAtFiveHundredTwelveDaysForAPlayerWithAScoreAndNoSavedTime() throws Exception {
		setCounters(0, 0);
		start();

		// 44236800000 ms is 512 days of 86,400,000 ms each.
		assertEquals(44236800000L, TimeKeeper.getInstance(0, mContext).getGameTime());
	}
}
