/*
 * Lets the game tests start MainActivity under Robolectric and drive it as a player would. Input
 * arrives as clicks on the little and big images, as built MotionEvents on the big image, as
 * accelerometer events through a shadow sensor, and as a local time set by time zone. Before each
 * test reset clears the static singletons and egg state, and setCounters stores counters in
 * egg3.db so that the next start reads them. After each test the activity is destroyed and the
 * time zone restored. Helpers read the activity's views by field name.
 */
package net.ralnolin.egg3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * Test helper: starts the game from MainActivity as a player does, with the game's static state
 * cleared first, as a new process would find it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	protected Application mContext;
	protected ActivityController<MainActivity> mController;
	protected MainActivity mMain;
	private Sensor mAccelerometer;
	/**
	 * The default zone is saved before any atHour call and put back after the test.
	 */
	private TimeZone mTimeZone;

	@Before
	public void clearGame() {
		mTimeZone = TimeZone.getDefault();
		reset();
		mContext = RuntimeEnvironment.getApplication();
	}

	@After
	public void quitGame() {
		if (mController != null) {
			// Destroying runs onDestroy, which unloads the eggs and their images.
			mController.pause().stop().destroy();
		}
		TimeZone.setDefault(mTimeZone);
	}

	/** What a new process finds: no static state; egg3.db and the preferences stay. */
	protected static void reset() {
		// The combo task is cancelled, not just dropped, so it stops as well as being forgotten.
		AsyncTask<?, ?, ?> combo = ReflectionHelpers.getStaticField(Egg.class, "sComboThread");
		if (combo != null) {
			combo.cancel(true);
		}
		ReflectionHelpers.setStaticField(Egg.class, "sComboThread", null);
		Egg.unloadEggs();
		Egg.unloadStaticImages();
		Egg.sImageEmptyTrophy = null;
		Egg.sDbWorker = null;
		// Stopped before the field is cleared.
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

	/** Saves these eggs' counters in egg3.db through the eggs' own saveData, before a start. */
	protected void setCounters(long value, int... positions) throws Exception {
		// Built with no listener and no accelerometer, only to save counters.
		ArrayList<Egg> eggs = Egg.getEggs(mContext, null, false);
		for (int position : positions) {
			Egg egg = eggs.get(position);
			egg.mCounter.mNumber = value;
			// A hash that matches the value, so the load check keeps it; a mismatch would give the
			// start value.
			egg.mCounter.mHash = egg.getHash(value);
			egg.saveData();
		}
		// The next start builds the eggs again and reads these counters from egg3.db.
		reset();
	}

	/** Breaks the eggs before the given position, but for those kept. */
	protected void breakEggsBefore(int position, int... kept) throws Exception {
		// Example: breakEggsBefore(9, 2, 3, 5, 8) saves 0 for positions 0, 1, 4, 6 and 7.
		List<Integer> broken = new ArrayList<Integer>();
		for (int i = 0; i < position; i++) {
			broken.add(i);
		}
		for (int keep : kept) {
			// Cast to Integer, so remove takes the value and not the index.
			broken.remove((Integer) keep);
		}
		int[] positions = new int[broken.size()];
		for (int i = 0; i < positions.length; i++) {
			positions[i] = broken.get(i);
		}
		setCounters(0, positions);
	}

	protected void addAccelerometer() {
		// Must come before start, since onCreate looks up the accelerometer only there.
		mAccelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE)).addSensor(mAccelerometer);
	}

	protected void accelerate(float... values) {
		SensorEvent event = SensorEventBuilder.newBuilder().setSensor(mAccelerometer).setValues(values).setTimestamp(1).build();
		shadowOf((SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(event);
	}

	protected MainActivity start() {
		// setup runs create, start and resume; the focus change then builds the views, which need
		// the measured layout.
		mController = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
		idle();
		mMain = mController.get();
		return mMain;
	}

	protected void restart() {
		mController.pause().stop().destroy();
		reset();
		start();
	}

	protected static void idle() {
		// Runs the tasks queued on the main looper now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the game's background tasks run for a while, in real time. */
	protected static void idleFor(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle();
		}
	}

	/** Lets the game's background tasks run until the condition holds, for 10 s at most. */
	protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			idleFor(20);
		}
	}

	/** Sets the local time to half past the given hour. */
	protected static void atHour(int hour) {
		// Offset from UTC that puts local time at hour:30 now, brought into (-12 h, 12 h]: at
		// 23:00 UTC, hour 2 gives 9000000 - 82800000 = -73800000, plus one day = 12600000, so
		// 02:30.
		long offset = (hour * 60 + 30) * 60000L - System.currentTimeMillis() % 86400000L;
		if (offset > 43200000L) offset -= 86400000L;
		if (offset <= -43200000L) offset += 86400000L;
		TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
	}

	protected <T> T field(String name) {
		return ReflectionHelpers.getField(mMain, name);
	}

	protected Egg select(int position) {
		ArrayList<ImageView> littleImages = field("mLittleImages");
		// The click reaches onClick, which makes that egg current.
		littleImages.get(position).performClick();
		idle();
		return Egg.getEggs().get(position);
	}

	protected View big() {
		return field("mBigImage");
	}

	protected String text(String name) {
		return ((TextView) field(name)).getText().toString();
	}

	protected String counter() {
		return text("mTextCounter");
	}

	protected void tap(int times) {
		for (int i = 0; i < times; i++) {
			// Goes to the click listener that setInput gave the current egg, if it gave one.
			big().performClick();
		}
	}

	/** One MotionEvent on the big egg, with a pointer at each x, y pair. */
	protected void touch(int action, float... xy) {
		// An odd last value is ignored.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Pointer ids 0, 1, and so on, in argument order.
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down time and event time 0, no meta or button state, precision 1, device 0, from the
		// touchscreen; dispatching reaches the listeners that setInput set.
		big().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	protected void swipe(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		touch(MotionEvent.ACTION_MOVE, x2, y2);
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	/** Two fingers down at from, moved to to, and lifted, the second finger first. */
	protected void twoFingers(float[] from, float[] to) {
		// Pointer index 1 shifted into the action, marking the second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(MotionEvent.ACTION_DOWN, from[0], from[1]);
		// from holds both fingers, so it also gives the second pointer's position.
		touch(MotionEvent.ACTION_POINTER_DOWN | second, from);
		touch(MotionEvent.ACTION_MOVE, to);
		touch(MotionEvent.ACTION_POINTER_UP | second, to);
		touch(MotionEvent.ACTION_UP, to[0], to[1]);
	}
}
