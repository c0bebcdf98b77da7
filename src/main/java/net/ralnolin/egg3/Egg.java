/*
 * Models one tappable egg in a sequence of eggs. Each egg holds a countdown counter, and each
 * counted tap lowers that counter by one. Bursts of taps, tracked by a single shared background
 * task, subtract extra random amounts. A per-subclass hash guards both the counter and its start
 * value, and the value is persisted through the shared database worker. The constructor, then the
 * static getEggs factory, fill the shared static context, preferences, random source and listener
 * on first use. unloadEggs clears most of them again. The image getters build locked, unlocked and
 * defeated bitmaps lazily and rebuild them only when the egg's state changes.
 */
package net.ralnolin.egg3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public abstract class Egg implements Serializable, View.OnTouchListener, SensorEventListener, MultitouchImageView.OnTouchEventListener, View.OnClickListener {
	protected static final int TYPE_USE_CLICK = 0;

	protected static final int TYPE_USE_TOUCH = 1;

	protected static final int TYPE_USE_MULTITOUCH = 2;

	protected static final int TYPE_USE_SOUNDRECORD = 3;

	protected static final int TYPE_USE_ACCELEROMETER = 4;

	/**
	 * Asset name of the lock overlay. It is used both for the grey big lock image and for the
	 * little lock overlay.
	 */
	protected static String sImageFileLock = "image_lock.png";

	protected static String sImageFileDone = "image_done.png";

	protected static volatile ComboTask sComboThread;

	protected static Random sRandom;

	/**
	 * Minimum amounts for a big combo. They are indexed by getRandomComboValue, and each gets up
	 * to 99 added in counterUpCombo.
	 */
	protected static final int[] COMBO_VALUES = { 100, 150, 250, 350, 450, };

	protected volatile Counter mCounter;

	protected float mStartX = -1;

	protected float mStartY = -1;

	protected long mStartCounter;

	/**
	 * Hash of mStartCounter set in the constructor. checkCounterStart compares it against a fresh
	 * getHash, and getCheckedCounter, getScore and getStartCounter all depend on that check.
	 */
	protected String mCounterStartHash;

	protected String mName;

	protected transient String mText;

	/**
	 * Touch distance of 25 dp converted to pixels for the current screen. For example, at density
	 * 2.0 it becomes 50.
	 */
	protected transient int mDistance;

	protected int mListPosition;

	/**
	 * Beat counter reduced modulo 100 in counterUp, so the rare beat sound plays once in every 100
	 * beats.
	 */
	protected int rareSoundCounter = 0;

	public static final int ACTION_CLICK = 1;

	public static final int ACTION_MOVE = 2;

	protected transient String mImageFileDefault;

	protected transient String mImageFileDefaultPressed;

	protected transient String mImageFileDefeated;

	protected String mImageFileTrophy;

	protected static transient Context sContext;

	protected static transient SharedPreferences sPreferences;

	protected int mSoundHeroNameId;

	/**
	 * These three names are preference keys read only by loadData, when a counter row is first
	 * created. The string key is the counter name plus "_", the hash key is the bare name, and the
	 * combined key is the name plus "_new".
	 */
	protected transient String mEggCounterStringName;

	protected transient String mEggCounterHashName;

	protected transient String mEggCounterAllName;

	protected static transient MessageDigest sMessageDigest;

	private static ArrayList<Egg> mEggs;

	protected static transient Bitmap sImageLittleLock;

	protected static transient Bitmap sImageBigLock;

	protected static transient Bitmap sImageLittleDone;

	protected transient BitmapDrawable mImageBigPressed;

	protected transient BitmapDrawable mImageBigDefault;

	protected transient Drawable mImageBig;

	protected transient BitmapDrawable mImageLittle;

	protected transient BitmapDrawable mImageTrophy;

	protected transient BitmapDrawable mImageTrophyClear;

	protected static transient BitmapDrawable sImageEmptyTrophy;

	protected static String mImageFileEmptyTrophy = "egg_trophy_empty.png";

	protected static transient OnEggStateChangedListener sStateListener;

	private transient SensorManager mSensorManager;

	/**
	 * State last used to build mImageBig. The image getters compare against it to decide whether
	 * to rebuild or to return null.
	 */
	protected transient EggState mPrevBigImageState = null;

	protected transient EggState mPrevLittleImageState = null;

	protected int mType;

	protected Egg mPrevEgg;

	protected transient static DatabaseWorker sDbWorker;

	/**
	 * Used only to remember which variant of the big and little images is currently built.
	 */
	protected static enum EggState {
		LOCKED, UNLOCKED, DEFEATED;
	}

	public static enum ComboValue {
		LITTLE, MEDIUM, BIG;
	}

	/**
	 * Static helpers are assigned only while still null, so the context, preferences and listener
	 * from the first egg built are kept for all later eggs. mCounter must exist and
	 * mCounterStartHash must be computed before loadData runs. loadData starts from
	 * getStartCounter, which throws unless the start hash checks out. A missing MD5 digest aborts
	 * construction with a RuntimeException.
	 */
	public Egg(Context context, String imageFileDefault, String imageFileDefaultPressed, String imageFileDefeated, String trophyFileImage, String soundFile, int nameStringId, int textStringId, String eggCounterName, int startCounter,
	        int listPosition, int type, OnEggStateChangedListener onEggStateChangedListener, Egg prevEgg) {
		if (sPreferences == null) {
			sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		}

		if (sContext == null) {
			sContext = context;
		}

		if (sDbWorker == null) {
			sDbWorker = DatabaseWorker.getInstance(context);
		}

		if (sRandom == null) {
			sRandom = new Random(System.currentTimeMillis());
		}

		mSoundHeroNameId = SoundPlayer.getInstance(context).loadSound(soundFile);

		mCounter = new Counter();
		mCounter.mName = eggCounterName;

		mDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, sContext.getResources().getDisplayMetrics());

		if (sMessageDigest == null) {
			try {
				sMessageDigest = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				throw new RuntimeException();
			}
		}

		mName = context.getString(nameStringId);
		mText = context.getString(textStringId);

		mType = type;

		mImageFileDefault = imageFileDefault;
		mImageFileDefaultPressed = imageFileDefaultPressed;
		mImageFileDefeated = imageFileDefeated;
		mImageFileTrophy = trophyFileImage;

		mEggCounterHashName = eggCounterName;
		mEggCounterStringName = eggCounterName + "_";

		mEggCounterAllName = eggCounterName + "_new";

		// If hashing the start value fails, only a log entry is written, and mCounterStartHash
		// stays null. Later start checks then return false.
		try {
			mStartCounter = startCounter;
			mCounterStartHash = getHash(mStartCounter);
		} catch (Exception e) {
			Log.d("E3", "ERROR: mCounterStart");
			e.printStackTrace();
		}

		loadData();

		mListPosition = listPosition;

		if (sStateListener == null) {
			sStateListener = onEggStateChangedListener;
		}

		mPrevEgg = prevEgg;
	}

	/**
	 * Builds the list only on the first call. Later calls return the same list and ignore their
	 * arguments. Each egg receives the next list position and the egg added just before it as
	 * prevEgg. The first egg has none. The order of these lines therefore sets the unlock order
	 * used by isUnlocked.
	 */
	public static ArrayList<Egg> getEggs(Context context, OnEggStateChangedListener onEggStateChangedListener, boolean sensorPresent) {
		if (Egg.mEggs == null) {
			mEggs = new ArrayList<Egg>();

			int listPosition = 0;
			mEggs.add(new EggCyclops(context, listPosition++, onEggStateChangedListener, null));
			mEggs.add(new EggGreenLantern(context, listPosition++, onEggStateChangedListener, sensorPresent, mEggs.get(mEggs.size() - 1)));
			mEggs.add(new EggFlash(context, listPosition++, onEggStateChangedListener, mEggs.get(mEggs.size() - 1)));
			mEggs.add(new EggSpiderman(context, listPosition++, onEggStateChangedListener, mEggs.get(mEggs.size() - 1)));
			mEggs.add(new EggDaredevil(context, listPosition++, onEggStateChangedListener, sensorPresent, mEggs.get(mEggs.size() - 1)));
			mEggs.add(new EggTheThing(context, listPosition++, onEggStateChangedListener, mEggs.get(mEggs.size() - 1)));
			mEggs.add(new EggCaptainAmerica(context, listPosition++, onEggStateChangedListener, mEggs.get(mEggs.size() - 1)));
			mEggs.add(new EggBeast(context, listPosition++, onEggStateChangedListener, mEggs.get(mEggs.size() - 1)));
			mEggs.add(new EggSuperman(context, listPosition++, onEggStateChangedListener, mEggs.get(mEggs.size() - 1)));
			mEggs.add(new EggHawkeye(context, listPosition++, onEggStateChangedListener, mEggs.get(mEggs.size() - 1)));
			mEggs.add(new EggDonatello(context, listPosition++, onEggStateChangedListener, mEggs.get(mEggs.size() - 1)));
			mEggs.add(new EggMichelangelo(context, listPosition++, onEggStateChangedListener, mEggs.get(mEggs.size() - 1)));
			mEggs.add(new EggRaphael(context, listPosition++, onEggStateChangedListener, mEggs.get(mEggs.size() - 1)));
			mEggs.add(new EggLeonardo(context, listPosition++, onEggStateChangedListener, mEggs.get(mEggs.size() - 1)));
			mEggs.add(new EggBatman(context, listPosition++, onEggStateChangedListener, mEggs.get(mEggs.size() - 1)));
			mEggs.add(new EggHulk(context, listPosition++, onEggStateChangedListener, sensorPresent, mEggs.get(mEggs.size() - 1)));
			mEggs.add(new EggWolverine(context, listPosition++, onEggStateChangedListener, sensorPresent, mEggs.get(mEggs.size() - 1)));
			mEggs.add(new EggMysterio(context, listPosition++, onEggStateChangedListener, mEggs.get(mEggs.size() - 1)));
			mEggs.add(new EggThor(context, listPosition++, onEggStateChangedListener, mEggs.get(mEggs.size() - 1)));
			mEggs.add(new EggLoki(context, listPosition++, onEggStateChangedListener, mEggs.get(mEggs.size() - 1)));
			mEggs.add(new EggIronman(context, listPosition++, onEggStateChangedListener, mEggs.get(mEggs.size() - 1)));
			mEggs.add(new EggJoker(context, listPosition++, onEggStateChangedListener, sensorPresent, mEggs.get(mEggs.size() - 1)));
			mEggs.add(new EggMagneto(context, listPosition++, onEggStateChangedListener, sensorPresent, mEggs.get(mEggs.size() - 1)));
			mEggs.add(new EggGalactus(context, listPosition++, onEggStateChangedListener, mEggs.get(mEggs.size() - 1)));
			mEggs.add(new EggShredder(context, listPosition++, onEggStateChangedListener, mEggs.get(mEggs.size() - 1)));
			mEggs.add(new EggDeadpool(context, listPosition++, onEggStateChangedListener, mEggs.get(mEggs.size() - 1)));
			mEggs.add(new EggMore(context, listPosition++, onEggStateChangedListener, mEggs.get(mEggs.size() - 1)));
		}

		return Egg.mEggs;
	}

	/**
	 * Counts the eggs before position whose checked counter is not yet zero. For example, position
	 * 3 with counters 0, 12 and 7 before it gives 2. It needs the list built by getEggs, and it
	 * can throw if an earlier egg fails both hash checks.
	 */
	public static synchronized int getPrevActiveEggs(int position) {
		int count = 0;
		for (int i = 0; i < position; i++) {
			if (mEggs.get(i).getCheckedCounter() != 0) {
				count++;
			}
		}
		return count;
	}

	public static ArrayList<Egg> getEggs() {
		return mEggs;
	}

	/**
	 * Drops the egg list and the shared context, preferences, digest, random source and listener,
	 * so the next getEggs call builds everything again. The database worker, the combo task and
	 * the cached static bitmaps are left as they are.
	 */
	public static void unloadEggs() {
		mEggs = null;
		sStateListener = null;
		sMessageDigest = null;
		sContext = null;
		sPreferences = null;
		sRandom = null;
	}

	/**
	 * Starts from the start value and its hash, then asks the database worker to put that counter.
	 * When putCounter returns true, a value stored in preferences is copied in and saved.
	 * Otherwise, the stored row is loaded. Any failure, including a failed loadCounter, is only
	 * logged, so the counter may stay at its start value.
	 */
	protected synchronized void loadData() {
		mCounter.mNumber = getStartCounter();
		mCounter.mHash = getHash(mCounter.mNumber);
		boolean rowPutted = sDbWorker.putCounter(mCounter);

		String allData = sPreferences.getString(mEggCounterAllName, "");

		try {
			if (rowPutted) {
				// The combined preference entry holds the number and the hash split at the first
				// '|'. For example, "120|ab" gives the number 120 and the hash "ab". An empty
				// entry falls back to the separate encrypted number and hash keys.
				if (allData.length() > 1) {
					String[] data = allData.split("[|]", 2);
					mCounter.mNumber = Long.parseLong(data[0]);
					mCounter.mHash = data[1];
					saveData();
				}
				else {
					mCounter.mNumber = (long) Integer.parseInt(Crypt.decrypt(sPreferences.getString(mEggCounterStringName, ""), sContext));
					mCounter.mHash = sPreferences.getString(mEggCounterHashName, "");
					saveData();
				}
			}
			else {
				if (!sDbWorker.loadCounter(mCounter)) {
					throw new NumberFormatException();
				}
			}
		} catch (Exception e) {
			Log.d("E3", "Egg: counter load error, set to default");
		}
	}

	/**
	 * Draws from 0 to 1000 inclusive, so each case has weight n out of 1001, as noted on the
	 * right. A draw of exactly 1000 matches no branch and keeps the initial 1.
	 */
	protected int getRandomComboValue() {
		int retVal = 1;
		int random = sRandom.nextInt(1001);

		if (random < 600) { // 600
			retVal = 0;
		}
		else if (random < 950) { // 350
			retVal = 1;
		}
		else if (random < 990) { // 40
			retVal = 2;
		}
		else if (random < 999) { // 9
			retVal = 3;
		}
		else if (random < 1000) { // 1
			retVal = 4;
		}

		return retVal;
	}

	/**
	 * Does nothing once the counter is 0. Otherwise, it rereads the verified counter, lowers it by
	 * one, rehashes it, and records the tap time in the shared combo task. start must have created
	 * that task first. The queue size returned by addTime chooses the combo: at 50 taps the little
	 * combo applies, once per window; at 100 taps the medium combo applies, once per window; at
	 * 151 taps a big combo applies, then the queue is emptied.
	 */
	protected synchronized void counterUp() {
		if (mCounter.mNumber != 0) {
			mCounter.mNumber = getCheckedCounter();
			--mCounter.mNumber;
			mCounter.mHash = getHash(mCounter.mNumber);

			int countUpTimeSize = sComboThread.addTime(System.currentTimeMillis());

			if (countUpTimeSize == 50 && !sComboThread.isLittleComboUsed()) {
				sComboThread.setLittleComboUsed(true);
				// The little combo subtracts 10 to 49 more, and the medium combo subtracts 50 to
				// 99 more.
				counterUpCombo(10, 40);
				SoundPlayer.getInstance(sContext).playComboSound(Egg.ComboValue.LITTLE);
			}
			else if (countUpTimeSize == 100 && !sComboThread.mediumComboUsed) {
				sComboThread.setMediumComboUsed(true);
				counterUpCombo(50, 50);
				SoundPlayer.getInstance(sContext).playComboSound(Egg.ComboValue.MEDIUM);
			}
			else if (countUpTimeSize == 151) {
				// The big combo subtracts the drawn minimum plus 0 to 99. For example, index 0
				// gives 100 to 199.
				counterUpCombo(COMBO_VALUES[getRandomComboValue()], 100);

				SoundPlayer.getInstance(sContext).playComboSound(Egg.ComboValue.BIG);

				sComboThread.clearTimeData();
			}

			rareSoundCounter %= 100;

			if (rareSoundCounter == 33) {
				SoundPlayer.getInstance(sContext).playSoundRareBeat();
			}
			else {
				SoundPlayer.getInstance(sContext).playSoundBeat();
			}

			rareSoundCounter++;

			VibrationController.getInstance(sContext).vibrate();
			// A combo can push the counter below zero. It is clamped to 0 and rehashed before
			// listeners see it, so the broken check below fires.
			if (mCounter.mNumber < 0) {
				mCounter.mNumber = 0L;
				mCounter.mHash = getHash(mCounter.mNumber);
			}

			sStateListener.onCounterUpdated();

			if (mCounter.mNumber == 0) {
				SoundPlayer.getInstance(sContext).playEggBrokeSound();
				sStateListener.onEggBroke();
			}

			// A save failure is reported through the listener instead of being thrown, so the
			// in-memory counter keeps the new value.
			try {
				saveData();
			} catch (Exception e) {
				sStateListener.onError(sContext.getResources().getString(R.string.save_error));
			}
		}
	}

	/**
	 * Subtracts minComboValue plus a random value from 0 to range - 1. It does not clamp the
	 * result, so callers must handle negative counters. Exceptions thrown by the listener are
	 * ignored.
	 */
	protected synchronized void counterUpCombo(int minComboValue, int range) {
		if (mCounter.mNumber != 0) {
			mCounter.mNumber = getCheckedCounter();

			int comboValue = minComboValue + sRandom.nextInt(range);
			mCounter.mNumber -= comboValue;
			mCounter.mHash = getHash(mCounter.mNumber);

			try {
				sStateListener.onComboUsed(comboValue);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reverifies the counter before writing it. A counter whose hash does not match is therefore
	 * replaced by the start value, or else causes a throw. A failed write throws SQLException.
	 */
	protected synchronized void saveData() throws InvalidKeyException, UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException,
	        BadPaddingException {
		mCounter.mNumber = getCheckedCounter();

		if (!sDbWorker.saveCounter(mCounter)) {
			Log.d("E3", "Egg: counter save error");
			throw new SQLException("Egg: counter save error");
		}
	}

	/**
	 * Returns a new drawable only when the needed variant differs from the last one built, or none
	 * exists. Otherwise it returns null, so callers must keep the drawable they already hold. An
	 * unlocked egg with a nonzero counter gets a pressed/default state list. A broken egg gets the
	 * defeated image. A locked egg gets the grey lock.
	 */
	public synchronized Drawable getBigImage(int width, int height, Context context) {
		if (isUnlocked()) {
			if ((mImageBig == null || mPrevBigImageState != EggState.UNLOCKED) && getCheckedCounter() != 0) {
				unloadBigImage();

				if (mImageBigPressed == null) {
					mImageBigPressed = PictureUtils.getScaledDrawable(width, height, mImageFileDefaultPressed, context);
				}
				if (mImageBigDefault == null) {
					mImageBigDefault = PictureUtils.getScaledDrawable(width, height, mImageFileDefault, context);
				}

				StateListDrawable imageBig = new StateListDrawable();
				imageBig.addState(new int[] { android.R.attr.state_pressed, }, mImageBigPressed);
				// A state spec of {0} matches any state. Added after the pressed entry, it serves
				// as the fallback.
				imageBig.addState(new int[] { 0, }, mImageBigDefault);

				mImageBig = imageBig;
				mPrevBigImageState = EggState.UNLOCKED;

				return mImageBig;
			}
			else if ((mImageBig == null || mPrevBigImageState != EggState.DEFEATED) && getCheckedCounter() == 0) {
				unloadBigImage();

				mImageBig = PictureUtils.getScaledDrawable(width, height, mImageFileDefeated, context);
				mPrevBigImageState = EggState.DEFEATED;

				return mImageBig;
			}
		}
		else {
			if (mImageBig == null || mPrevBigImageState != EggState.LOCKED) {
				unloadBigImage();
				// The grey lock is cached at the size of the first call, and later sizes reuse it.
				if (sImageBigLock == null) {
					sImageBigLock = PictureUtils.getScaledBitmapGrey(width, height, sImageFileLock, sContext);
				}
				// Wraps a copy, so recycling mImageBig in unloadBigImage cannot recycle the shared
				// cached lock bitmap.
				mImageBig = new BitmapDrawable(sContext.getResources(), sImageBigLock.copy(Bitmap.Config.ARGB_8888, false));
				mPrevBigImageState = EggState.LOCKED;

				return mImageBig;
			}
		}

		return null;
	}

	/**
	 * In the unlocked variant, mImageBig is a StateListDrawable rather than a BitmapDrawable. Its
	 * bitmaps are recycled through mImageBigPressed and mImageBigDefault instead. Clearing the
	 * state forces the next getBigImage call to rebuild.
	 */
	public synchronized void unloadBigImage() {
		if (mImageBigPressed != null) {
			mImageBigPressed.getBitmap().recycle();
			mImageBigPressed = null;
		}
		if (mImageBigDefault != null) {
			mImageBigDefault.getBitmap().recycle();
			mImageBigDefault = null;
		}
		if (mImageBig != null) {
			if (mImageBig instanceof BitmapDrawable) {
				((BitmapDrawable) mImageBig).getBitmap().recycle();
			}
		}
		mPrevBigImageState = null;
		mImageBig = null;
		System.gc();
	}

	/**
	 * Follows the same return-null-when-unchanged rule as getBigImage. A broken egg gets its
	 * default image with the cached done overlay drawn at the top-left corner. A locked egg gets a
	 * grey version with the cached lock overlay.
	 */
	public synchronized Drawable getLittleImage(int width, int height, Context context) {
		if (isUnlocked()) {
			if ((mImageLittle == null || mPrevLittleImageState != EggState.UNLOCKED) && getCheckedCounter() != 0) {
				unloadLittleImage();

				mImageLittle = PictureUtils.getScaledDrawable(width, height, mImageFileDefault, context);
				mPrevLittleImageState = EggState.UNLOCKED;

				return mImageLittle;
			}
			else if ((mImageLittle == null || mPrevLittleImageState != EggState.DEFEATED) && getCheckedCounter() == 0) {
				unloadLittleImage();

				Bitmap _image = PictureUtils.getScaledBitmap(width, height, mImageFileDefault, sContext);

				Canvas canvas = new Canvas(_image);

				if (sImageLittleDone == null) {
					sImageLittleDone = PictureUtils.getScaledBitmap(width, height, sImageFileDone, sContext);
				}

				canvas.drawBitmap(sImageLittleDone, 0, 0, new Paint());

				mImageLittle = new BitmapDrawable(sContext.getResources(), _image);
				mPrevLittleImageState = EggState.DEFEATED;

				return mImageLittle;
			}
		}
		else {
			if (mImageLittle == null || mPrevLittleImageState != EggState.LOCKED) {
				unloadLittleImage();

				Bitmap _image = PictureUtils.getScaledBitmapGrey(width, height, mImageFileDefault, sContext);

				Canvas canvas = new Canvas(_image);

				if (sImageLittleLock == null) {
					sImageLittleLock = PictureUtils.getScaledBitmapGrey(width, height, sImageFileLock, sContext);
				}

				canvas.drawBitmap(sImageLittleLock, 0, 0, new Paint());

				mImageLittle = new BitmapDrawable(sContext.getResources(), _image);
				mPrevLittleImageState = EggState.LOCKED;

				return mImageLittle;
			}
		}
		return null;
	}

	/**
	 * mImageLittle is typed BitmapDrawable, so any non-null value is recycled. Clearing the state
	 * forces a rebuild on the next getLittleImage call.
	 */
	public synchronized void unloadLittleImage() {
		if (mImageLittle != null) {
			if (mImageLittle instanceof BitmapDrawable) {
				mImageLittle.getBitmap().recycle();
			}
		}
		mImageLittle = null;
		mPrevLittleImageState = null;
		System.gc();
	}

	/**
	 * Returns null when either size is zero. A broken egg gets its trophy with the shared
	 * empty-trophy bitmap drawn over it, built once and then reused. Any other egg gets the shared
	 * empty trophy itself.
	 */
	public synchronized Drawable getTrophyImage(int width, int height, Context context) {
		BitmapDrawable retVal = null;

		if (width != 0 && height != 0) {
			if (sImageEmptyTrophy == null) {
				sImageEmptyTrophy = PictureUtils.getScaledDrawable(width, height, mImageFileEmptyTrophy, context);
			}

			if (getCheckedCounter() == 0) {
				if (mImageTrophy == null) {
					Bitmap _image = PictureUtils.getScaledBitmap(width, height, mImageFileTrophy, context);

					Canvas canvas = new Canvas(_image);

					canvas.drawBitmap(sImageEmptyTrophy.getBitmap(), 0, 0, new Paint());

					mImageTrophy = new BitmapDrawable(sContext.getResources(), _image);
				}
				retVal = mImageTrophy;
			}
			else {
				retVal = sImageEmptyTrophy;
			}
		}

		return retVal;
	}

	/**
	 * Returns the plain trophy scaled once for a broken egg, and returns null otherwise or when
	 * either size is zero.
	 */
	public synchronized Drawable getTrophyImageClear(int width, int height, Context context) {
		BitmapDrawable retVal = null;

		if (width != 0 && height != 0) {
			if (getCheckedCounter() == 0) {
				if (mImageTrophyClear == null) {
					mImageTrophyClear = PictureUtils.getScaledDrawable(width, height, mImageFileTrophy, context);
				}
				retVal = mImageTrophyClear;
			}
		}

		return retVal;
	}

	/**
	 * Also recycles the empty-trophy bitmap shared by all eggs, so the next getTrophyImage call
	 * from any egg reloads it.
	 */
	public synchronized void unloadTrophyImage() {
		if (mImageTrophy != null) {
			mImageTrophy.getBitmap().recycle();
			mImageTrophy = null;
		}
		if (sImageEmptyTrophy != null) {
			sImageEmptyTrophy.getBitmap().recycle();
			sImageEmptyTrophy = null;
		}
		System.gc();
	}

	public synchronized void unloadTrophyImageClear() {
		if (mImageTrophyClear != null) {
			mImageTrophyClear.getBitmap().recycle();
			mImageTrophyClear = null;
		}
		System.gc();
	}

	/**
	 * Unlike the other getters, it scales a fresh drawable on each call and caches nothing.
	 */
	public Drawable getIconImage(int width, int height, Context context) {
		return PictureUtils.getScaledDrawable(width, height, mImageFileDefault, context);
	}

	public String getName() {
		return mName;
	}

	public String getText() {
		return mText;
	}

	/**
	 * Returns the live counter when its hash matches. If it does not, it returns the start value
	 * when the start hash matches. When neither check holds, it throws a RuntimeException.
	 */
	public synchronized long getCheckedCounter() {
		long result = 0;
		if (checkCounter()) {
			result = mCounter.mNumber;
		}
		else if (checkCounterStart()) {
			result = mStartCounter;
		}
		else {
			Log.d("E3", "getCounter(): ERROR");
			throw new RuntimeException("getCheckedCounter(): can't get initial value");
		}
		return result;
	}

	public synchronized boolean isBroken() {
		return getCheckedCounter() == 0;
	}

	/**
	 * An egg is locked once five or more earlier eggs still have a nonzero counter. For example,
	 * position 6 with one broken egg before it has five active eggs and stays locked.
	 */
	public synchronized boolean isUnlocked() {
		return getPrevActiveEggs(mListPosition) < 5;
	}

	/**
	 * Returns the count removed so far. For example, a start of 1000 with 640 left gives 360.
	 */
	public synchronized long getScore() {
		if (checkCounterStart()) {
			return mStartCounter - getCheckedCounter();
		}
		else {
			throw new RuntimeException("getScore(): can't get initial value");
		}
	}

	public synchronized long getStartCounter() {
		if (checkCounterStart()) {
			return mStartCounter;
		}
		else {
			throw new RuntimeException("getStartCounter(): can't get initial value");
		}
	}

	/**
	 * Returns the raw number without any hash check, unlike getCheckedCounter.
	 */
	public synchronized long getCounter() {
		return mCounter.mNumber;
	}

	/**
	 * Returns an empty string while the egg is locked, so a locked egg shows no count.
	 */
	public synchronized String getCounterString() {
		String retVal = "";
		if (isUnlocked()) {
			retVal = "" + mCounter.mNumber;
		}
		return retVal;
	}

	public int getListPosition() {
		return mListPosition;
	}

	public int getType() {
		return mType;
	}

	public String getLockedString() {
		String retVal = null;
		if (!isUnlocked()) {
			retVal = sContext.getString(R.string.to_unlock);
		}
		return retVal;
	}

	protected abstract String getHash(long counter);

	/**
	 * A null stored hash throws inside the try and also yields false.
	 */
	protected synchronized boolean checkCounter() {
		boolean result = true;
		String realHash = "";
		try {
			realHash = getHash(mCounter.mNumber);
			if (!mCounter.mHash.equals(realHash)) {
				throw new Exception("counter incorrect");
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	protected synchronized boolean checkCounterStart() {
		boolean result = true;
		String realHash = "";
		try {
			realHash = getHash(mStartCounter);
			if (!mCounterStartHash.equals(realHash)) {
				throw new Exception("startCounter incorrect");
			}
		} catch (Exception e) {
			Log.d("E3", "checkStartValue(): error " + e.getMessage());
			result = false;
		}
		return result;
	}

	/**
	 * Pushes the current combo fill percentage to the listener, or 0 when no combo task has been
	 * created yet.
	 */
	public synchronized void onSetCurrent() {
		VibrationController.getInstance(sContext).vibrate();
		SoundPlayer.getInstance(sContext).playHeroNameSound(mSoundHeroNameId);
		if (sComboThread != null) {
			sStateListener.onComboCounterUpdated(sComboThread.getSize());
		}
		else {
			sStateListener.onComboCounterUpdated(0);
		}
	}

	/**
	 * Creates a new shared combo task whenever none exists or the current one is not running.
	 * Before Honeycomb it uses plain execute. From Honeycomb on, it runs on its own cached pool,
	 * so its endless loop stays off the default AsyncTask executor.
	 */
	@SuppressLint("NewApi")
	public void start() {
		if (sComboThread == null || sComboThread.getStatus() != AsyncTask.Status.RUNNING) {
			Log.d("E3", "START NEW mComboThread");
			sComboThread = new ComboTask();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				sComboThread.execute();
			}
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				sComboThread.executeOnExecutor(Executors.newCachedThreadPool());
			}
		}
	}

	public void stop() {

	}

	/**
	 * cancel(true) interrupts the sleep, and the loop then exits on isCancelled. The task
	 * reference is kept, and start later replaces it because it is no longer running.
	 */
	public static void stopCombo() {
		if (sComboThread != null) {
			sComboThread.cancel(true);
			sComboThread.clearTimeData();
		}
	}

	/**
	 * Frees the big image and the plain trophy.
	 */
	public synchronized void onReplace() {
		unloadBigImage();
		unloadTrophyImageClear();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Frees the lock and done bitmaps shared by all eggs. The next image requests then rescale
	 * them at whatever size they ask for.
	 */
	public static void unloadStaticImages() {
		if (sImageLittleLock != null) {
			sImageLittleLock.recycle();
			sImageLittleLock = null;
		}
		if (sImageBigLock != null) {
			sImageBigLock.recycle();
			sImageBigLock = null;
		}
		if (sImageLittleDone != null) {
			sImageLittleDone.recycle();
			sImageLittleDone = null;
		}
		System.gc();
	}

	// Keeps the times of recent taps and drops those older than COMBO_TIME to drive the combo meter.
	private class ComboTask extends AsyncTask<Void, Integer, Void> {
		/**
		 * Window in milliseconds, compared against differences of System.currentTimeMillis values.
		 */
		private static final long COMBO_TIME = 30101;

		/**
		 * Last raw size sent to the listener, starting at -1 so the first update always goes out.
		 */
		private int prevSizeValue = -1;

		private boolean littleComboUsed = false;

		private boolean mediumComboUsed = false;

		private boolean bigComboUsed = false;

		/**
		 * Holds tap times, oldest first, up to 210 entries.
		 */
		private volatile ArrayBlockingQueue<Long> countUpTime;

		public ComboTask() {
			countUpTime = new ArrayBlockingQueue<Long>(210);
		}

		/**
		 * Every 500 ms it trims old times and publishes the remaining count. Exceptions, including
		 * the interrupt from cancel, are swallowed, and the loop ends only when isCancelled
		 * becomes true.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			while (!isCancelled()) {
				try {
					long currentTime = System.currentTimeMillis();
					publishProgress(checkTimeData(currentTime));
					Thread.sleep(500);
				} catch (Exception e) {

				}
			}

			return null;
		}

		/**
		 * When the queue is full, the oldest time is dropped to make room. A size under 5 re-arms
		 * the little and medium combos. The listener gets size as a percentage of 150, so 75 taps
		 * gives 50 and 151 gives 100.
		 */
		protected synchronized int addTime(long time) {
			if (!countUpTime.offer(time)) {
				countUpTime.poll();
				countUpTime.offer(time);
			}

			int size = countUpTime.size();

			if (size < 5) {
				littleComboUsed = false;
				mediumComboUsed = false;
			}

			try {
				sStateListener.onComboCounterUpdated((int) ((size / 150f) * 100));
			} catch (Exception e) {

			}

			return size;
		}

		/**
		 * Uses the same scale as addTime, so the percentage can exceed 100 when more than 150
		 * times are queued. For example, 210 gives 140.
		 */
		protected synchronized int getSize() {
			return (int) ((countUpTime.size() / 150f) * 100);
		}

		protected synchronized int checkTimeData(Long currentTime) {
			for (Long time : countUpTime) {
				if ((currentTime - countUpTime.peek()) > COMBO_TIME) {
					countUpTime.remove(time);
				}
			}

			return countUpTime.size();
		}

		/**
		 * Empties the window and reports 0 to the listener. Both counterUp, after a big combo, and
		 * stopCombo call it.
		 */
		protected synchronized void clearTimeData() {
			Log.d("E3", "onProgressUpdate(Integer... values)");
			countUpTime.clear();
			sStateListener.onComboCounterUpdated(0);
		}

		/**
		 * Runs on the UI thread with the size published by doInBackground. It notifies the
		 * listener only when the raw size changes, so the idle half-second ticks cause no
		 * redundant updates.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			try {
				if (prevSizeValue != values[0]) {
					sStateListener.onComboCounterUpdated((int) ((values[0] / 150f) * 100));
					prevSizeValue = values[0];
				}
			} catch (Exception e) {

			}
		}

		public boolean isLittleComboUsed() {
			return littleComboUsed;
		}

		public void setLittleComboUsed(boolean littleComboUsed) {
			this.littleComboUsed = littleComboUsed;
		}

		public boolean isMediumComboUsed() {
			return mediumComboUsed;
		}

		public void setMediumComboUsed(boolean mediumComboUsed) {
			this.mediumComboUsed = mediumComboUsed;
		}
	}
}
