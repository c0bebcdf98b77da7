package net.ralnolin.egg3;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * The main screen: the eggs as a strip of little images, the current egg big with its name, text
 * and counter, and the combo meter; the views are built once the layout has a measured size.
 */
public class MainActivity extends Activity implements OnEggStateChangedListener, ViewUpdater, View.OnClickListener {
	/**
	 * True until onWindowFocusChanged has built the views. onResume reads it to tell whether the
	 * layout has a size yet.
	 */
	private boolean mStart;
	private RelativeLayout mScreenLayout;
	private Typeface mTypeface;
	private ArrayList<Egg> mEggs;
	private Egg mCurrentEgg;
	private ArrayList<ImageView> mLittleImages = new ArrayList<ImageView>();
	private MultitouchImageView mBigImage;
	private ImageView mTrophyImage;
	private TextView mTextName;
	private TextView mTextCounter;
	private TextView mTextInfo;
	private TextView mTextCombo;
	private TextView mTextBonus;
	private Button mButtonTrophies;
	private Button mButtonSettings;
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;

	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	private int mLittleSize;
	private int mBigSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mStart = true;
		setContentView(R.layout.activity_main);

		mScreenLayout = (RelativeLayout) findViewById(R.id.layout_main);
		mTypeface = Typeface.createFromAsset(getAssets(), "heroic.ttf");

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		mEggs = Egg.getEggs(this, this, mAccelerometer != null);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Views are built on the first call only, when the layout has its measured size.
		if (mStart) {
			mScreenWidth = mScreenLayout.getWidth();
			mScreenHeight = mScreenLayout.getHeight();
			// Width is capped at height so content stays a centred column on landscape screens.
			if (mScreenWidth > mScreenHeight) mScreenWidth = mScreenHeight;
			// Example: a 1000 px high layout gives 100 px little images and a big image of
			// min(width, 400) px.
			mLittleSize = (int) (mScreenHeight * 0.1);
			mBigSize = Math.min(mScreenWidth, (int) (mScreenHeight * 0.4));

			Log.d("E3", "SCREEN width = " + mScreenWidth + "; height = " + mScreenHeight);

			LinearLayout column = new LinearLayout(mScreenLayout.getContext());
			column.setOrientation(LinearLayout.VERTICAL);
			column.setGravity(Gravity.CENTER_HORIZONTAL);
			RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(mScreenWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			// Centres the capped column. Example: a 1600 x 900 layout gives a 900 px column with a
			// 350 px left margin.
			lParams.setMargins((mScreenLayout.getWidth() - mScreenWidth) / 2, 0, 0, 0);
			column.setLayoutParams(lParams);

			// The strip: one little image per egg, a click selects that egg.
			HorizontalScrollView strip = new HorizontalScrollView(mScreenLayout.getContext());
			LinearLayout stripLayout = new LinearLayout(mScreenLayout.getContext());
			for (int i = 0; i < mEggs.size(); i++) {
				ImageView littleImage = new ImageView(mScreenLayout.getContext());
				littleImage.setLayoutParams(new LinearLayout.LayoutParams(mLittleSize, mLittleSize));
				// onClick turns this tag back into an index into mEggs. mLittleImages is filled in
				// the same order, which updateUnlock relies on.
				littleImage.setTag(i);
				littleImage.setOnClickListener(this);
				stripLayout.addView(littleImage);
				mLittleImages.add(littleImage);
			}
			strip.addView(stripLayout);
			column.addView(strip);

			mTextName = addText(column, 0.06);
			// The big egg, and over its bottom right corner the trophy it has won. The trophy takes
			// no touches, so they reach the big egg.
			FrameLayout bigLayout = new FrameLayout(mScreenLayout.getContext());
			bigLayout.setLayoutParams(new LinearLayout.LayoutParams(mBigSize, mBigSize));
			mBigImage = new MultitouchImageView(mScreenLayout.getContext());
			mBigImage.setLayoutParams(new FrameLayout.LayoutParams(mBigSize, mBigSize));
			bigLayout.addView(mBigImage);
			mTrophyImage = new ImageView(mScreenLayout.getContext());
			mTrophyImage.setLayoutParams(new FrameLayout.LayoutParams(mLittleSize, mLittleSize, Gravity.BOTTOM | Gravity.RIGHT));
			bigLayout.addView(mTrophyImage);
			column.addView(bigLayout);
			mTextCounter = addText(column, 0.06);
			mTextInfo = addText(column, 0.035);
			mTextCombo = addText(column, 0.035);
			mTextBonus = addText(column, 0.035);

			LinearLayout buttons = new LinearLayout(mScreenLayout.getContext());
			mButtonTrophies = addButton(buttons, R.string.trophies);
			mButtonSettings = addButton(buttons, R.string.settings);
			column.addView(buttons);

			mScreenLayout.addView(column);
			mStart = false;
			setBackground();

			// Fills the strip before any egg becomes current.
			updateUnlock();

			// The first egg shown is the first unlocked one not yet broken.
			for (Egg egg : mEggs) {
				if (egg.isUnlocked() && !egg.isBroken()) {
					setCurrentEgg(egg);
					break;
				}
			}
		}
	}

	private TextView addText(LinearLayout column, double size) {
		TextView text = new TextView(mScreenLayout.getContext());
		// Text size is in raw pixels as a share of screen height, as on the trophy screen.
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mScreenHeight * size));
		text.setTextColor(getResources().getColor(R.color.white));
		text.setTypeface(mTypeface);
		text.setGravity(Gravity.CENTER_HORIZONTAL);
		column.addView(text);
		return text;
	}

	private Button addButton(LinearLayout buttons, int textId) {
		Button button = new Button(mScreenLayout.getContext());
		button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		button.setText(textId);
		button.setOnClickListener(this);
		buttons.addView(button);
		return button;
	}

	private void setBackground() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String background = settings.getString(getString(R.string.settings_backdround), "");
		mScreenLayout.setBackgroundDrawable(PictureUtils.getScaledDrawableBackground(mScreenLayout.getWidth(), mScreenLayout.getHeight(), background, getApplicationContext()));
	}

	private void setCurrentEgg(Egg egg) {
		// The old egg is stopped and taken off the sensor before the new one starts, so it gets no
		// more readings.
		if (mCurrentEgg != null) {
			mCurrentEgg.stop();
			mCurrentEgg.onReplace();
			mSensorManager.unregisterListener(mCurrentEgg);
		}
		mCurrentEgg = egg;
		mCurrentEgg.onSetCurrent();
		mCurrentEgg.start();
		setInput();
		updateView();
	}

	/**
	 * Hands the big image's input to the current egg by its type, only while it is unlocked. A
	 * multitouch listener is set only for multitouch eggs, since the view then makes no clicks.
	 */
	private void setInput() {
		// All three listeners are cleared first, so the previous egg keeps no input and a locked
		// egg gets none.
		mBigImage.setOnClickListener(null);
		mBigImage.setOnTouchListener(null);
		mBigImage.setOnTouchEventListener(null);

		if (mCurrentEgg.isUnlocked()) {
			switch (mCurrentEgg.getType()) {
			case Egg.TYPE_USE_CLICK:
				mBigImage.setOnClickListener(mCurrentEgg);
				break;
			case Egg.TYPE_USE_TOUCH:
				mBigImage.setOnTouchListener(mCurrentEgg);
				break;
			case Egg.TYPE_USE_MULTITOUCH:
				mBigImage.setOnTouchEventListener(mCurrentEgg);
				break;
			case Egg.TYPE_USE_ACCELEROMETER:
				// Accelerometer eggs also take clicks on the big image.
				mBigImage.setOnClickListener(mCurrentEgg);
				if (mAccelerometer != null) {
					mSensorManager.registerListener(mCurrentEgg, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
				}
				break;
			}
		}
	}

	/**
	 * Sum over all eggs, handed to TimeKeeper.
	 */
	private long getScore() {
		long score = 0;
		for (Egg egg : mEggs) {
			score += egg.getScore();
		}
		return score;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Settings are read again on every resume, because the settings screen may have changed
		// them.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SoundPlayer.getInstance(this).setSoundsEnabled(settings.getBoolean(getString(R.string.settings_sounds), true));
		SoundPlayer.getInstance(this).setMusicEnabled(settings.getBoolean(getString(R.string.settings_music), true));
		VibrationController.getInstance(this).setEnabled(settings.getBoolean(getString(R.string.settings_vibration), true));
		// Back from the settings the layout has its size, and the background may have changed.
		if (!mStart) {
			setBackground();
		}

		// On the first resume this is still null: views and the current egg come later, from
		// onWindowFocusChanged.
		if (mCurrentEgg != null) {
			mCurrentEgg.start();
			setInput();
		}
		TimeKeeper.getInstance(getScore(), this).start();
		SoundPlayer.getInstance(this).playMusic();
	}

	@Override
	protected void onPause() {
		// Mirrors onResume, so no sensor readings reach the egg while paused.
		if (mCurrentEgg != null) {
			mCurrentEgg.stop();
			mSensorManager.unregisterListener(mCurrentEgg);
		}
		Egg.stopCombo();
		TimeKeeper.getInstance(getScore(), this).stop();
		SoundPlayer.getInstance(this).stopMusic();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the images, and the egg list so that the next screen builds it with itself as
		// listener.
		for (Egg egg : mEggs) {
			egg.unloadBigImage();
			egg.unloadLittleImage();
		}
		Egg.unloadStaticImages();
		Egg.unloadEggs();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == mButtonTrophies) {
			startActivity(new Intent(this, TrophyActivity.class));
		}
		else if (v == mButtonSettings) {
			startActivity(new Intent(this, SettingsActivity.class));
		}
		else {
			// The tag is the egg's index, set when the strip was built.
			setCurrentEgg(mEggs.get((Integer) v.getTag()));
		}
	}

	@Override
	public void updateView() {
		// getBigImage returns null when nothing changed: the drawable shown stays.
		Drawable image = mCurrentEgg.getBigImage(mBigSize, mBigSize, this);
		if (image != null) {
			mBigImage.setImageDrawable(image);
		}
		// Null, so nothing shows, until the egg is broken.
		mTrophyImage.setImageDrawable(mCurrentEgg.getTrophyImageClear(mLittleSize, mLittleSize, this));
		mTextName.setText(mCurrentEgg.getName());
		mTextInfo.setText(mCurrentEgg.getText());
		updateCounter();
	}

	@Override
	public void updateCounter() {
		String locked = mCurrentEgg.getLockedString();
		mTextCounter.setText(locked != null ? locked : mCurrentEgg.getCounterString());
	}

	@Override
	public void updateUnlock() {
		for (int i = 0; i < mEggs.size(); i++) {
			Drawable image = mEggs.get(i).getLittleImage(mLittleSize, mLittleSize, this);
			// A null image leaves the little image that was already shown.
			if (image != null) {
				mLittleImages.get(i).setImageDrawable(image);
			}
		}
	}

	@Override
	public void onCounterUpdated() {
		updateCounter();
	}

	@Override
	public void onEggBroke() {
		updateView();
		updateUnlock();
	}

	@Override
	public void onIncorrectGesture() {
		Toast.makeText(getApplicationContext(), mCurrentEgg.getText(), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onError(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onComboUsed(int comboValue) {
		mTextBonus.setText(getString(R.string.combo_bonus, comboValue));
	}

	@Override
	public void onComboCounterUpdated(int comboPercent) {
		// The combo task may report before the views are built.
		if (mTextCombo != null) {
			mTextCombo.setText(getString(R.string.combo_counter, comboPercent));
		}
	}
}
