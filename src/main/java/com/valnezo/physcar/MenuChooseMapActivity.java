/*
 * Shows a gallery of maps 3 to 9, each with its thumbnail, name, best time and a five-star rating,
 * and opens the car chooser for the tapped map. The constructor fills the reference times, and
 * onCreate only sets up the full-screen window. onResume rebuilds every item from the "highscores"
 * preferences, so new best times appear when the player returns. A tap on the centred item passes
 * the map number as the "map" extra to MenuChooseCarActivity, which forwards it to the game as the
 * level.
 */
package com.valnezo.physcar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnezo.util.TextUtil;

import java.io.InputStream;
import java.util.ArrayList;

public class MenuChooseMapActivity extends Activity implements OnItemClickListener, OnItemSelectedListener {

	ArrayList mapItems;

	/**
	 * Thumbnail cache indexed by map number, so only slots 3 to 9 are filled; each image is
	 * decoded once and reused on later resumes.
	 */
	BitmapDrawable[] miniImages = new BitmapDrawable[16];

	/**
	 * Reference times indexed by map number minus one: referenceTimes[2] is map 3, referenceTimes[8] is map
	 * 9. Entries not set here stay 0.
	 */
	public MenuChooseMapActivity() {
		referenceTimes[2] = 60;
		referenceTimes[3] = 60; 
		referenceTimes[4] = 90;
		referenceTimes[5] = 77;
		referenceTimes[6] = 40; 
		referenceTimes[7] = 60; 
		referenceTimes[8] = 90; 
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//no notificationbar
		getWindow().setFlags(
		        WindowManager.LayoutParams.FLAG_FULLSCREEN,
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.menu_choosemap);
	
		AdsInitializer.init(this);		

	}

	private int selectedPosition=0;
	
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// Only a tap on the centred item acts; taps on side items are ignored here.
		if (v == ((Gallery) findViewById(R.id.chooseMapGallery)).getSelectedView()) {

			Gallery g = (Gallery) findViewById(R.id.chooseMapGallery);

			//get selected map
			selectedMap = (Integer) g.getSelectedView().getTag();

			Log.w("map", "" + selectedMap);
			
			// Each listed item is tagged with its map number, 3 to 9, so this check passes for
			// every map shown.
			if (selectedMap > 0) {
				// Remembered so onResume can put the gallery back on this map.
				selectedPosition = g.getSelectedItemPosition();
				Intent i = new Intent(this, MenuChooseCarActivity.class);
				i.putExtra("map", selectedMap);
				startActivity(i);
			}
		}
	}

	int selectedMap = 0;
	/**
	 * Sized for map numbers up to 19. An entry left at 0 gives zero stars for any positive time,
	 * because no time is below 0.
	 */
	int referenceTimes[] = new int[19]; 
	/**
	 * Names indexed by map number minus one, so the shown maps 3 to 9 use entries 2 to 8.
	 */
	String[] mapNames={"Empty test","-","Green plains","8 mile", "Village", "Old market", "Market hall", "Frozen plains" , "Frozen Village"}; 
	
	@Override
	public void onResume() {
		super.onResume();
		Gallery g = (Gallery) findViewById(R.id.chooseMapGallery);
		mapItems = new ArrayList();
		
		// Maps 1 and 2 are not offered; the loop builds items for maps 3 to 9 only.
		int i = 3;
		while (i<=9) //max levelnum
		{
			try {
			RelativeLayout item = new RelativeLayout(this);
			item.setGravity(Gravity.CENTER);
	        item.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
	        
			
			ImageView miniImage = new ImageView(this);		    
		
			if (miniImages[i]==null) {
				InputStream mini = getAssets().open("scenes/mini" + i + ".jpg");
				miniImages[i] = new BitmapDrawable(mini);
				mini.close();
			}
			
			miniImage.setImageDrawable(miniImages[i]);
			
			DisplayMetrics metrics = new DisplayMetrics(); 
	        getWindowManager().getDefaultDisplay().getMetrics(metrics); 

	        // Item size depends on screen density: 260 by 160 on low-density screens, 520 by 320
	        // otherwise.
	        if (metrics.densityDpi==DisplayMetrics.DENSITY_LOW) {
	        	item.setLayoutParams(new Gallery.LayoutParams(260, 40*4));		        	
	        } else {
	        	item.setLayoutParams(new Gallery.LayoutParams(520, 40*8));	
	        }
			
			item.setPadding(20, 20, 20, 20);			
			miniImage.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT) );
			
			miniImage.setTag(i);
			item.addView(miniImage);
			
			item.setTag(i);
								
			LinearLayout itemBox = new LinearLayout(this);
			itemBox.setOrientation(LinearLayout.VERTICAL);
			itemBox.setGravity(Gravity.CENTER);						
			itemBox.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
			
			    								
			TextView nameText = new TextView(this);
			nameText.setText(mapNames[i-1]);
			nameText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			nameText.setGravity(Gravity.CENTER);
			nameText.setTextColor(Color.WHITE);
			nameText.setTextSize(18);
			nameText.setShadowLayer(3,0,0,Color.BLACK);
			
			TextView bestTimeText = new TextView(this);
			bestTimeText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));			
			//get best time
			bestTimeText.setGravity(Gravity.CENTER);			
			bestTimeText.setTextColor(Color.WHITE);			
			bestTimeText.setTextSize(12);
			bestTimeText.setShadowLayer(3,0,0,Color.BLACK);
			
			// Best time is keyed by the map number as a string; the default 0 marks a map with no
			// recorded time.
			float time = getSharedPreferences("highscores",Context.MODE_PRIVATE).getFloat(Integer.toString(i), 0);
			
			LinearLayout starRow = new LinearLayout(this);
			starRow.setOrientation(LinearLayout.HORIZONTAL);
			starRow.setGravity(Gravity.CENTER);			
			starRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			if (time>0) {
				bestTimeText.setText("Your best time: " + TextUtil.formatTime(time));
				// One star is given for each threshold the time beats: the reference time itself
				// and 1.2, 1.4, 1.6 and 1.8 times it. For map 5 (reference 90), a time of 100
				// misses 90 but beats 108, 126, 144 and 162, so it gets four stars. A time of 85
				// gets five stars and 170 gets none.
				int stars=0;
				if (time<referenceTimes[i-1]) stars=1;
				if (time<referenceTimes[i-1]*1.2) stars++;
				if (time<referenceTimes[i-1]*1.4) stars++;
				if (time<referenceTimes[i-1]*1.6) stars++;
				if (time<referenceTimes[i-1]*1.8) stars++;
				for (int star=0;star<stars;star++) {
					ImageView starImage = new ImageView(this);
					starImage.setImageResource(R.drawable.star);
					starImage.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
					starRow.addView(starImage);
				}

				// Empty stars pad the row so it always holds five images.
				for (int star=0;star<5-stars;star++) {
					ImageView starImage = new ImageView(this);
					starImage.setImageResource(R.drawable.star_no);
					starImage.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
					starRow.addView(starImage);
				}				
				
			} else {
			
				bestTimeText.setText(" - new map - ");
				bestTimeText.setTextColor(Color.GREEN);

			}
			
			
			itemBox.addView(nameText);
			itemBox.addView(bestTimeText);
			itemBox.addView(starRow);
			item.addView(itemBox);					
			
			mapItems.add(item);
			
			} catch (Exception e) {
				// A failure for one map, such as a missing thumbnail, is logged and only that map
				// is left out; the counter advances outside the try.
				Log.e("loding map mini error: ", "rrr", e);
			}
			i++;			
		}

		g.setUnselectedAlpha(0.5f);
		g.setFadingEdgeLength(0);
		MapGalleryAdapter adapter = new MapGalleryAdapter(this);
		g.setAdapter(adapter);
		g.setSelection(1);
		// Restores the map tapped last, which is position 0 on the first visit.
		g.setSelection(selectedPosition);
		g.setOnItemSelectedListener(this);
		g.setOnItemClickListener(this);
		
		AboutActivity.applyBackground(this);
	}

	@Override
	public void onItemSelected(AdapterView parent, View v, int position, long id) {
		//nop
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}

	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// volume keys are consumed here
		if (( keyCode == KeyEvent.KEYCODE_VOLUME_UP) || ( keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {					
			} else 
				return super.onKeyDown(keyCode, msg);
			return true;
		}
	
}
