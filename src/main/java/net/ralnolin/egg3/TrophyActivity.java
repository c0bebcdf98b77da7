/*
 * Shows the trophy screen: a header with a trophy icon and a title, a list of egg trophies three
 * to a row, and a banner ad pinned to the bottom. onCreate adds the ad view, loads the font and
 * fetches the egg list. If that list is null, it shows a restart message and clears mStart, so no
 * layout is built. The first onWindowFocusChanged call with mStart set measures the root layout,
 * builds the header and list at sizes taken from it, then requests the ad and applies the saved
 * background. onDestroy releases the ad, the view drawables and the cached trophy images.
 */
package net.ralnolin.egg3;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class TrophyActivity extends Activity {
	public static final String EGGS_DATA = "EGGS_DATA";
	
	/**
	 * Guards the one-time layout build in onWindowFocusChanged; it stays true only from an
	 * onCreate that got a non-null egg list until the first focus change.
	 */
	private boolean mStart;
	private RelativeLayout mScreenLayout;
	private Typeface mTypeface;
	private String custom_font;
	private Spannable text;
	private TextView mTextTrophyHeader;
	private ImageView mImageTrophyHeader;
	private ArrayList<Egg> mEggs = null;
	private ListView mListView;
	private AdView mAdView;
	/**
	 * Set once the first loaded ad has padded the list, so later ad loads leave the padding alone.
	 */
	private boolean mAdLoaded;
	
	/**
	 * Width used for the header and list; it is capped at the layout height, so in landscape the
	 * content is a centered square-width column.
	 */
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mStart = true;
		setContentView(R.layout.activity_trophy);
		
		mScreenLayout = (RelativeLayout) findViewById(R.id.layout_trophy);
		
		// creating ad
		mAdView = new AdView(this);
    	mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
    	mAdView.setAdSize(AdSize.SMART_BANNER);
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Pins the banner to the bottom; once an ad loads, the list gets bottom padding equal to
		// the banner height so its last row can scroll clear of it.
		lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mAdView.setLayoutParams(lParams);
		mScreenLayout.addView(mAdView);
		
		mAdView.setAdListener(new AdListener(){
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// mListView is created in onWindowFocusChanged before loadAd is called, so it
				// already exists when this callback runs.
				if (!mAdLoaded){
					mListView.setPadding(
							mListView.getPaddingLeft(), 
							mListView.getPaddingTop(), 
							mListView.getPaddingRight(), 
							mAdView.getHeight());
					mAdLoaded = true;
				}
			}
		});
		
		custom_font = "heroic.ttf";
		mTypeface = Typeface.createFromAsset(getAssets(), custom_font);
		
		mEggs = Egg.getEggs();
		
		// A null egg list leaves mStart false, so onWindowFocusChanged never builds the views,
		// which would otherwise read from the list.
		if (mEggs == null){
			mStart = false;
			Toast toast = Toast.makeText(getApplicationContext(), 
					getString(R.string.please_restart), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		}

	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		// Focus can change many times during the activity's life; clearing mStart below makes the
		// views get built and added only once.
		if (mStart){
			super.onWindowFocusChanged(hasFocus);
	
			mScreenWidth = mScreenLayout.getWidth();
			mScreenHeight = mScreenLayout.getHeight();
			// Example: a 1280x720 landscape layout gives a content width of 720, and the margins
			// below then offset it by (1280 - 720) / 2 = 280 px to center it.
			if (mScreenWidth > mScreenHeight) mScreenWidth = mScreenHeight;
			
			Log.d("E3", "SCREEN width = " + mScreenWidth + "; height = " + mScreenHeight);
			
			LinearLayout linearLayoutHeader = new LinearLayout(mScreenLayout.getContext());
			// The header takes the top 10% of the height, and the list below starts at 11%,
			// leaving a small gap.
			RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
					mScreenWidth, 
					(int) (mScreenHeight * 0.1));
			lParams.setMargins((mScreenLayout.getWidth() - mScreenWidth) / 2, 0, 0, 0);
			linearLayoutHeader.setLayoutParams(lParams);
			linearLayoutHeader.setGravity(Gravity.CENTER);
			
			mTextTrophyHeader = new TextView(mScreenLayout.getContext());
			// Sizes are raw pixels derived from the screen height, e.g. 7% of 720 gives 50 px text
			// in a 180 x 72 px box.
			mTextTrophyHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mScreenHeight * 0.07));
			mTextTrophyHeader.setTextColor(getResources().getColor(R.color.white));
			mTextTrophyHeader.setTypeface(mTypeface);
			mTextTrophyHeader.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams linearParams = 
					new LinearLayout.LayoutParams ((int) (mScreenHeight * 0.25),
							(int) (mScreenHeight * 0.1 ));
			mTextTrophyHeader.setLayoutParams(linearParams);
			mTextTrophyHeader.setText(R.string.trophies);
			
			mImageTrophyHeader = new ImageView(mScreenLayout.getContext());
			linearParams =
					new LinearLayout.LayoutParams ((int) (mScreenHeight * 0.08), (int) (mScreenHeight * 0.08 ));
			
			mImageTrophyHeader.setImageDrawable(PictureUtils.getScaledDrawable(
					(int)(mScreenHeight * 0.08),
					(int)(mScreenHeight * 0.08), 
					"icon_trophy_white.png", 
					getApplicationContext()));
			mImageTrophyHeader.setScaleType(ImageView.ScaleType.FIT_CENTER);
			linearLayoutHeader.addView(mImageTrophyHeader);
			linearLayoutHeader.addView(mTextTrophyHeader);
			
			mListView = new ListView(mScreenLayout.getContext());
			lParams = new RelativeLayout.LayoutParams(
					mScreenWidth, 
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lParams.setMargins(
					(mScreenLayout.getWidth() - mScreenWidth) / 2, 
					(int) (mScreenHeight * 0.11), 0, 0);
			mListView.setLayoutParams(lParams);
			// The adapter reads mScreenWidth and mScreenHeight when it is constructed, so it must
			// be created after they are measured above.
			mListView.setAdapter(new EggTrophiesAdapter());
			
			mScreenLayout.addView(linearLayoutHeader);
			mScreenLayout.addView(mListView);
			
			mStart = false;
			
			// requesting ad
	        AdRequest adRequest = new AdRequest.Builder().build();
	        mAdView.loadAd(adRequest);
			
	        // Runs after the layout has been measured, so the size check in setBackground passes
	        // and the background is scaled to the actual screen.
	        setBackground();
		} // end of mStart

	}
	
	/**
	 * Reads the background name from the default shared preferences, with an empty string as the
	 * fallback, and scales it to the layout's current size; it does nothing while the layout is
	 * unmeasured.
	 */
	protected void setBackground(){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		 
		// set background
		String background = settings.getString (getString(R.string.settings_backdround), "");
		if (mScreenLayout != null && mScreenLayout.getWidth () > 0 && mScreenLayout.getHeight() > 0){
			mScreenLayout.setBackgroundDrawable(
					PictureUtils.getScaledDrawableBackground(mScreenLayout.getWidth(),
							mScreenLayout.getHeight(), 
							background, 
							getApplicationContext()));
		}
	}
	
	/**
	 * Asks each egg to drop the trophy image that getView loaded through getTrophyImage; it is
	 * skipped when the egg list was never obtained.
	 */
	private void clearTrophyImages(){
		// clearing trophy images cache
		if (mEggs != null){
			for (Egg egg : mEggs){
				egg.unloadTrophyImage();
			}
		}
	}
	
	/**
	 * Walks the view tree depth-first, detaching and clearing each background drawable, and
	 * empties each group only after its children are handled; any exception from removeAllViews is
	 * ignored.
	 */
	private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
        	view.getBackground().setCallback(null);
            view.setBackgroundResource(0);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            try{
            	((ViewGroup) view).removeAllViews();
            }
            catch (Exception e){}
        }
    }
	
	@Override
	protected void onDestroy() {
		// Releases the ad before the view tree is torn down and the trophy images are dropped.
		mAdView.destroy();
		unbindDrawables(mScreenLayout);
		clearTrophyImages();
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Feeds the list one row per three eggs; cell sizes are fixed from the measured screen when
	 * the adapter is created.
	 */
	private class EggTrophiesAdapter extends BaseAdapter{

		/**
		 * Each cell is a third of the content width and 30% of the height, with 5% side padding;
		 * e.g. 720x1280 gives 240 x 384 cells with 12 px padding.
		 */
		int width = mScreenWidth / 3;
		int height = (int) (mScreenHeight * 0.3);
		int padding = (int)(width * 0.05);
		
		// each row holds three trophies
		@Override
		public int getCount() {
			// Rounds up: 7 eggs give 2 full rows plus 1 for the remainder, so 3 rows, the last
			// holding one egg; an empty list gives 0 rows.
			int count = mEggs.size() / 3;
			if ((mEggs.size() % 3) > 0) count++;
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView ImageView1, ImageView2, ImageView3;
			TextView TextView1, TextView2, TextView3;
			// New rows get their padding, font, color and text size here; recycled rows already
			// carry these, so only the lookups are repeated.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.layout_trophy_line,
						null);
				
				// item 1
				ImageView1 = (ImageView) convertView.findViewById(R.id.trophy_item_1);
				ImageView1.setPadding(padding, 0, padding, 0);
				TextView1 = (TextView) convertView.findViewById(R.id.trophy_item_1_text);
				TextView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.1f);
				TextView1.setTextColor(getResources().getColor(R.color.white));
				TextView1.setTypeface(mTypeface);
				TextView1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
				// item 2
				ImageView2 = (ImageView) convertView.findViewById(R.id.trophy_item_2);
				ImageView2.setPadding(padding, 0, padding, 0);
				TextView2 = (TextView) convertView.findViewById(R.id.trophy_item_2_text);
				TextView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.1f);
				TextView2.setTextColor(getResources().getColor(R.color.white));
				TextView2.setTypeface(mTypeface);
				TextView2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
				// item 3
				ImageView3 = (ImageView) convertView.findViewById(R.id.trophy_item_3);
				ImageView3.setPadding(padding, 0, padding, 0);
				TextView3 = (TextView) convertView.findViewById(R.id.trophy_item_3_text);
				TextView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, height * 0.1f);
				TextView3.setTextColor(getResources().getColor(R.color.white));
				TextView3.setTypeface(mTypeface);
				TextView3.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			} else {
				// item 1
				ImageView1 = (ImageView) convertView.findViewById(R.id.trophy_item_1);
				TextView1 = (TextView) convertView.findViewById(R.id.trophy_item_1_text);
				// item 2
				ImageView2 = (ImageView) convertView.findViewById(R.id.trophy_item_2);
				TextView2 = (TextView) convertView.findViewById(R.id.trophy_item_2_text);
				// item 3
				ImageView3 = (ImageView) convertView.findViewById(R.id.trophy_item_3);
				TextView3 = (TextView) convertView.findViewById(R.id.trophy_item_3_text);
			}
			// Forces every row to the full content width and the cell height, whatever the
			// inflated layout says.
			AbsListView.LayoutParams lParams = new AbsListView.LayoutParams(mScreenWidth, height);
			convertView.setLayoutParams(lParams);
			
			// Row p shows eggs 3p, 3p+1 and 3p+2; e.g. row 2 of 7 eggs shows egg 6 and leaves the
			// other two cells blank.
			int index = position * 3;
			
			if (index < mEggs.size()){
				ImageView1.setImageDrawable(mEggs.get(index).getTrophyImage(
						width, height, getApplicationContext()));
				TextView1.setText(mEggs.get(index).getName());
			}
			else{
				// A recycled row may still hold another row's image and name, so empty cells are
				// cleared explicitly.
				ImageView1.setImageDrawable(null);
				TextView1.setText("");
			}
			index++;
			
			if (index < mEggs.size()){
				ImageView2.setImageDrawable(mEggs.get(index).getTrophyImage(
						width, height, getApplicationContext()));
				TextView2.setText(mEggs.get(index).getName());
			}
			else{
				ImageView2.setImageDrawable(null);
				TextView2.setText("");
			}
			index++;
			
			if (index < mEggs.size()){
				ImageView3.setImageDrawable(mEggs.get(index).getTrophyImage(
						width, height, getApplicationContext()));
				TextView3.setText(mEggs.get(index).getName());
			}
			else{
				ImageView3.setImageDrawable(null);
				TextView3.setText("");
			}
			System.gc();
			return convertView;
		}
		
	}
	
}
