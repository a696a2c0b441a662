/*
 * Shows a horizontal gallery of cars, greys out and locks those whose flag in the "cars"
 * preferences is not set, and starts the game with the chosen car. buildCarList turns the unlock
 * flags and bundled thumbnail images into one view per car. onCreate marks the first three cars as
 * unlocked before the first build, and onResume rebuilds the list so new unlocks appear and
 * restores the last chosen position. A tap on the centred item starts MainActivity with the car
 * number and, when this screen was opened with a "map" extra, the level. A loading dialog stays up
 * until this screen resumes.
 */
package com.valnezo.physcar;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

public class MenuChooseCarActivity extends Activity implements OnItemClickListener {

	/**
	 * Car display names, indexed by car number minus one: car 1 is carNames[0] and car 14 is
	 * carNames[13]. Embedded newlines split a long name over two lines in the label.
	 */
	public static String carNames[] = { "FSO Syrena 105 Classic" , 
		"FSO Polonez MR'89",
		"Fiat 126 Classic",
		"FSO Syrena 105 Red", 
		"FSO Polonez Caro Plus",
		"Fiat 126 A-Plus '86",
		"FSO Polonez WRC",
		"Fiat 126 WRC",
		"FSO Syrena 105 WRC",				
	 	"FSO Syrena 105 Hot rod", 
	 	"FSO Polonez '89\nPolice car",
	 	"Fiat 126 Piotr",
	 	"Ursus C-330",
	 	"Sheep\n(Ovis aries)"
		};

	private ArrayList carItems;
	private Dialog progressDialog;
	
	private int selectedPosition=0;
	
	/**
	 * Thumbnail cache indexed by car number and filled lazily, so rebuilding the list on every
	 * resume decodes each image only once; only slots 1 to 14 are used.
	 */
	BitmapDrawable[] miniBitmaps = new BitmapDrawable[32];	

	
	/**
	 * Builds one gallery item per listed car in car-number order. Unlocked cars carry their number
	 * as the view tag. Locked cars get a centred lock icon over a half-transparent thumbnail and
	 * no tag, which is how onItemClick tells them apart. An exception while building a car, such
	 * as a missing thumbnail asset, drops only that car, because the counter is advanced outside
	 * the try.
	 */
	private ArrayList buildCarList(Activity activity) {
		
		ArrayList listItems = new ArrayList();
		int i = 1;
		while (i<=14) //max carnum
		{
			try {
				// the last car is only listed once the one before it is unlocked
				if (i==14 && !getSharedPreferences("cars",Context.MODE_PRIVATE).getBoolean(Integer.toString(i-1), false))
					break;
				boolean available = true; 
				available = getSharedPreferences("cars",Context.MODE_PRIVATE).getBoolean(Integer.toString(i), false);	     
					
				RelativeLayout item = new RelativeLayout(this);
		        item.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
				
				ImageView miniImage = new ImageView(activity);
				if (miniBitmaps[i]==null) {
					InputStream mini = activity.getAssets().open("cars/minis/mini" + i + ".jpg");
					miniBitmaps[i] = new BitmapDrawable(mini);
					mini.close();
					miniBitmaps[i].setTargetDensity(DisplayMetrics.DENSITY_HIGH);
				}
				
				miniImage.setImageDrawable(miniBitmaps[i]);
				item.addView(miniImage);
				
				DisplayMetrics metrics = new DisplayMetrics(); 
		        getWindowManager().getDefaultDisplay().getMetrics(metrics); 

		        // Item size depends on screen density: 260 by 160 on low-density screens, 520 by
		        // 320 otherwise.
		        if (metrics.densityDpi==DisplayMetrics.DENSITY_LOW) {
		        	item.setLayoutParams(new Gallery.LayoutParams(260, 40*4));		        	
		        } else {
		        	item.setLayoutParams(new Gallery.LayoutParams(520, 40*8));	
		        }
				miniImage.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT) );
				
				if (!available) {
					ImageView lockImage = new ImageView(activity);
					lockImage.setImageResource(R.drawable.car_locked);
					lockImage.setScaleType(ScaleType.CENTER);
					item.addView(lockImage);
					lockImage.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT) );
					miniImage.setAlpha(128);
				} else {
					item.setTag(i);
				}						    								
				
				LinearLayout infoBox = new LinearLayout(this);
				infoBox.setOrientation(LinearLayout.VERTICAL);
				infoBox.setGravity(Gravity.BOTTOM | Gravity.CENTER);
				infoBox.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));				
				
				TextView text1 = new TextView(this);
				text1.setText(carNames[i-1]);
				text1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
				text1.setGravity(Gravity.CENTER);
				text1.setTextColor(Color.WHITE);
				text1.setTextSize(18);
				text1.setPadding(0, 0, 0, 10);
				infoBox.addView(text1);
				item.addView(infoBox);
								
				listItems.add(item);								
				
				miniImage.setEnabled(available);
			} catch (Exception e) {}
			i++;
		}
		return listItems;		
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		SharedPreferences prefs = getSharedPreferences("cars",Context.MODE_PRIVATE);
		Editor pEditor = prefs.edit();
		// Cars 1 to 3 are always unlocked; this must run before buildCarList so that a fresh
		// install shows them as available.
		pEditor.putBoolean(Integer.toString(1), true);
		pEditor.putBoolean(Integer.toString(2), true);
		pEditor.putBoolean(Integer.toString(3), true);		
		pEditor.commit();
		
		carItems = buildCarList(this);

		// Window features must be requested before setContentView, so these calls have to stay
		// ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// no notification bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.menu_choosecar);

		Gallery g = (Gallery) findViewById(R.id.chooseCarGallery);
		g.setAdapter(new CarListAdapter(this, this,
				carItems));
		g.setSpacing(20);
		g.setOnItemClickListener(this);
		
		AdsInitializer.init(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		// Dialog 8 is shown by onItemClick while MainActivity starts, and it is dismissed again in
		// onResume.
		case 8:
			progressDialog = ProgressDialog.show(this, "",
					"Loading, please wait...", true);
			progressDialog.setCancelable(true);
			progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
			dialog = progressDialog;
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;

	}
	
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// Only a tap on the currently selected, centred item acts; taps on other items are ignored
		// here.
		if (v == ((Gallery) findViewById(R.id.chooseCarGallery)).getSelectedView()) {

			int mapid=0;
			try
			{
				// When the intent has no extras this throws, so mapid stays 0 and no level extra
				// is sent.
				mapid = getIntent().getExtras().getInt("map");				
			} catch (Exception e)
			{
				//nop
			}
			
			Gallery g = (Gallery) findViewById(R.id.chooseCarGallery);
			//get selected car
			if (g.getSelectedView().getTag()==null) return;
			int carnum = (Integer) g.getSelectedView().getTag();

			Log.w("car", "" + carnum);

			if (carnum > 0 && carnum<=14) {
				// Remembered so onResume can return the gallery to this car.
				selectedPosition = g.getSelectedItemPosition();
				showDialog(8);
				Intent i = new Intent(this, MainActivity.class);
				
				// useAR is true only when navigationPref is exactly "ar"; the default "multitouch"
				// gives false.
				i.putExtra("useAR", PreferenceManager.getDefaultSharedPreferences(this).getString("navigationPref", "multitouch").contentEquals("ar"));
				Log.w("rrr","useAR "+PreferenceManager.getDefaultSharedPreferences(this).getString("navigationPref", "multitouch"));

				i.putExtra("myCar", carnum);
				if (mapid>0) i.putExtra("level", mapid);
				i.putExtra("freelative", false);
				startActivity(i);
			}
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (( keyCode == KeyEvent.KEYCODE_VOLUME_UP) || ( keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
				// pressing the volume keys more than 20 times unlocks all cars
				keyPressCount++;					
				// The unlock fires on the 21st press and on every press after it. The gallery
				// shows the newly unlocked cars only after the next rebuild in onResume. Volume
				// presses always return true, so they never reach the default key handling.
				if (keyPressCount>20)
				{
					SharedPreferences prefs = getSharedPreferences("cars",Context.MODE_PRIVATE);
					Editor pEditor = prefs.edit();
					for (int i=1;i<=14;i++) pEditor.putBoolean(Integer.toString(i), true);					
					pEditor.commit();  
				}
			} else 
				return super.onKeyDown(keyCode, msg);
			return true;
		}  

	/**
	 * Counts volume presses for the life of this activity instance; nothing resets it.
	 */
	int keyPressCount = 0;
	
	public void onResume() {
		super.onResume();
		try
		{
			// Throws if dialog 8 was never shown, for example on the first resume, and that
			// exception is ignored.
			dismissDialog(8);		
		} catch (Exception e) {
			//nothing			
		}
		
		// Rebuilt on every resume so that unlocks made in the game or with the volume keys show
		// up.
		carItems = buildCarList(this);

		final Gallery g = (Gallery) findViewById(R.id.chooseCarGallery);
		g.setAdapter(new CarListAdapter(this, this,
				carItems));
		g.setFadingEdgeLength(0);
		g.setSelection(selectedPosition);
		
		AboutActivity.applyBackground(this);
	}
	
	
}
