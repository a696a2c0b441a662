/*
 * Shows the main menu as a horizontal gallery of six text items and routes a tap on the centred
 * item to practice, help, settings, about, or to Bluetooth setup for hosting or joining a race.
 * Hosting asks the shared BluetoothService to become discoverable; onDiscoverable then starts the
 * server, and onServerStarted opens map selection. Joining shows a device-list dialog that
 * onDeviceFound fills. Picking a device shows the connecting dialog and connects, and onConnected
 * or onConnectGaveUp finish the flow on the UI thread. Numbered dialogs built in onCreateDialog
 * also ask for a missing player name or show a promo.
 */
package com.valnezo.physcar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valnezo.bluetooth.BluetoothService;
import com.valnezo.bluetooth.Packet;
import com.valnezo.bluetooth.ServiceListener;
import com.valnezo.util.FontLoader;

import java.util.ArrayList;
import java.util.Random;

public class MenuMainActivity extends Activity implements DialogInterface.OnCancelListener, View.OnClickListener, View.OnTouchListener, AnimationListener, OnItemClickListener, OnItemSelectedListener, ServiceListener
{	
	public Gallery mainGallery;
	ProgressDialog progressDialog;
	/**
	 * TextViews for the menu entries, filled in onCreate before the gallery adapter, which is
	 * given this activity, is created.
	 */
	ArrayList menuItems;
	float lastTouchX = 0, lastTouchY = 0, touchDistance = 0;
	private ImageView fadeView;
	/**
	 * Devices already shown in the list, used to skip repeats; showDiscoveringView resets it to
	 * null.
	 */
	ArrayList discoveredDevices;
	private LinearLayout deviceListLayout;
	private ScrollView deviceScrollView;
	private Dialog deviceDialog;
	/**
	 * Last position reported by onItemSelected, -1 until the gallery reports a selection.
	 */
	int selectedIndex = -1;
	

	
	/**
	 * Clears the list and the record of found devices, then shows a text and spinner row so a new
	 * scan starts empty. It needs deviceListLayout, which only onCreateDialog for id 1 creates.
	 */
	private void showDiscoveringView() 
	{
		deviceListLayout.removeAllViews();
		discoveredDevices = null;
		
		// With circular indicator, we don't know total size 
		ProgressBar progressBar = new ProgressBar(this);
		progressBar.setLayoutParams(new LayoutParams(30, 30));        
        
        LinearLayout disLayout = new LinearLayout(this);
        disLayout.setGravity(Gravity.CENTER);
    	TextView text = new TextView(this);
    	text.setText("Discovering devices ...");
    	disLayout.addView(text);
    	disLayout.addView(progressBar);
        deviceListLayout.addView(disLayout);
	}
	

	@Override
	public final void onConnected() 
	{
		// Dismisses the connecting dialog (id 2) and opens the car menu through runOnUiThread.
		progressDialog.dismiss();
		runOnUiThread(new OpenCarMenuTask(this));
	}


	@Override
	public final void onNewIncoming() 
	{
	}


	@Override
	public final void onConnectGaveUp() 
	{
		// runOnUiThread makes the dialog cleanup run on the UI thread whichever thread reports the
		// failure.
		runOnUiThread(new MenuDismissDialogTask(this));
	}


	@Override
	public final void onPacket(Packet incomingPacket, int index) 
	{
	}


	@Override
	public final void onConnectionLost(int index) 
	{		
	}


	@Override
	public final void onDiscoverable() 
	{
		// Second step of hosting: once the device is discoverable the server starts, and
		// onServerStarted follows.
		BluetoothService.getInstance().startServer();
	}
	
	
	@Override
	public final void onDeviceFound(BluetoothDevice device) 
	{
		// Created on demand because showDiscoveringView sets the list back to null before each
		// scan.
		if (discoveredDevices == null)
			discoveredDevices = new ArrayList();
			
		// BluetoothDevice equality compares addresses, so a device reported twice during a scan is
		// listed once.
		if (discoveredDevices.contains(device))
			return;
		
		// Unnamed or address-less devices are dropped; only listed devices are added to
		// discoveredDevices.
		if (device == null || device.getName() == null)
			return;
		
		if (device.getAddress() == null)
			return;
		
    	RadioButton radioButton = new RadioButton(this);
    	// The tag carries the device itself, which onClick reads back to connect.
    	radioButton.setTag(device);
    	// The label is the device name, or its address when the name is empty.
    	radioButton.setText(device.getName().length() > 0 ? device.getName(): device.getAddress() != null ? device.getAddress() : "");
    	radioButton.setOnClickListener(this);
        deviceListLayout.addView(radioButton);
        discoveredDevices.add(device);
	}
	

	@Override
	public final void onServerStarted() 
	{
		// Final step of hosting: the server is running, so map selection opens.
		startActivity(new Intent(this, MenuChooseMapActivity.class));
	}	
	
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Every request and result code goes to the Bluetooth service unchecked.
		BluetoothService.getInstance().onActivityResult(requestCode, resultCode);
    }	
	
	
	public void onAnimationEnd(Animation animation) 
	{
		fadeView.setVisibility(View.GONE);
	}
	
	
	public void onAnimationRepeat(Animation animation) {		
	}
	
	
	public void onAnimationStart(Animation animation) {		
	}
	
	
	public void onCancel(DialogInterface dialog) 
	{
		Log.w("===DEMOSTUDIO===", "Connectionerror");
		progressDialog.dismiss();
		BluetoothService.getInstance().cancelConnect();
	}
	
	
	// DISCOVERED DEVICE CLICK
	public void onClick(View v) 
	{
		// Only radio buttons made by onDeviceFound carry a tag; other clicks fall through with no
		// effect.
		if (v.getTag() != null)
		{
			// An exact class check, so only a tag whose class is exactly BluetoothDevice starts a
			// connection.
			if (v.getTag().getClass() == BluetoothDevice.class)
			{
				deviceDialog.dismiss();
				// Discovery stops before connecting, and dialog 2 is shown before connect so
				// progressDialog is set when onConnected or onCancel dismisses it.
				BluetoothService.getInstance().cancelDiscovery();
				showDialog(2);				
				BluetoothService.getInstance().connect((BluetoothDevice)v.getTag());				
			}
		}	
	}	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, as Android rejects it afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.menu_main);

		// The touch listener returns false, so touches on the container are still handled
		// normally.
		findViewById(R.id.GUIContainer).setOnTouchListener(this);
		
		SharedPreferences settings;
		settings = PreferenceManager.getDefaultSharedPreferences(MenuMainActivity.this);
		String playerName = settings.getString("player_name", "");
		Log.w("demostudio","Player name " + playerName);
		// The name defaults to empty when none is stored, which opens the name dialog; otherwise
		// about one launch in three (nextInt(3) == 0) shows promo dialog 7.
		if (playerName.length() == 0)
		{
			showDialog(5); // enter new player name
		}
		else
		// promote 3illiards
		{
			if (new Random().nextInt(3) == 0)
				showDialog(7);
		}
		
		
		
		Gallery gallery = (Gallery)findViewById(R.id.mainMenuGallery);
		
		menuItems = new ArrayList();
		gallery.setOnItemClickListener(this);
		gallery.setFadingEdgeLength(200);
		gallery.setUnselectedAlpha(0.4f);
		
        String[] itemsMainMenu = 
    	{
    		"New race",
    		"Join race",
    		"Practice",
    		"How to play",
    		"Settings",
    		"About"
    	};		

        // One large shadowed TextView per entry in this order, so gallery positions 0 to 5 match
        // the branches in onItemClick.
        for (String mainMenuItem : itemsMainMenu)
        {
        	LinearLayout itemLayout = new LinearLayout(this);
        	
        	TextView text = new TextView(this, null, 0, R.style.menutext);
        	text.setText(Html.fromHtml(mainMenuItem));
        	text.setTextSize(60);
        	text.setPadding(40,20,40,20);
        	text.setShadowLayer(10, 0, 0, Color.argb(200, 0, 0, 0));
        	text.setTextColor(Color.argb(255, 254, 254, 254));
        	
        	text.setTypeface(FontLoader.getTypeface(this));
        	itemLayout.setBackgroundResource(R.drawable.menu_border_selector);
        	menuItems.add(text);
        		
        }

        
		gallery.setAdapter(new MainGalleryAdapter(this));
		mainGallery = gallery;        
		
		// Starts centred on position 2, Practice.
		mainGallery.setSelection(2);
		mainGallery.setOnItemSelectedListener(this);
		mainGallery.setAnimationDuration(700);
		
		// on low-density screens, move the gallery down
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Only low-density screens get the 25 pixel top padding.
		if (dm.densityDpi == DisplayMetrics.DENSITY_LOW)
			mainGallery.setPadding(0,25,0,0);
		
		AdsInitializer.init(this);        		        		 		
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		// Android builds each dialog id once and shows the same instance on later showDialog
		// calls, which is why onItemClick clears the device list itself. Ids: 1 device list, 2
		// connecting, 3 refused, 5 name, 6 AR info, 7 promo; others go to the superclass.
		if (id == 1)
		{
			// deviceDialog and deviceListLayout stay in fields because onClick dismisses the
			// dialog and onDeviceFound and showDiscoveringView fill the list.
			deviceDialog = new Dialog(this);
					
			// Create layout for Discovering indicator and devices
			deviceListLayout = new LinearLayout(this);
			deviceListLayout.setOrientation(LinearLayout.VERTICAL);
			deviceListLayout.setGravity(Gravity.CENTER);
			deviceListLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT ,150));
	
			// scrollview
			deviceScrollView = new ScrollView(this);
			deviceScrollView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, 150));
	
			// Show the discovering indicator until devices are found
			showDiscoveringView();

			deviceScrollView.addView(deviceListLayout);
			deviceDialog.setTitle("Choose server device");
			deviceDialog.setContentView(deviceScrollView);
			deviceDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,  WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
			return deviceDialog;
		}
		
		if (id == 2)
		{
			// ProgressDialog.show already displays it; the field lets onConnected and onCancel
			// dismiss it.
			progressDialog = ProgressDialog.show(this, "", "Connecting, please wait...", true);			
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(this);
			progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,  WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
			return progressDialog;
		}
		
		if (id == 3)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Connection not accepted")	       
		       .setCancelable(false)
		       .setPositiveButton("Ok", new MenuNoopClickListener(this));
			AlertDialog alert = builder.create();
			alert.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,  WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
			return alert; 
		}
		
		if (id == 5) // enter new player name
		{
			final Dialog d = new Dialog(this);
			d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,  WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
			d.setTitle("Please enter your name:");
			
			LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View v = li.inflate(R.layout.name_dialog,null);
	        d.setContentView(v);
	        // This dialog and dialogs 6 and 7 are shown here while being built, before their
	        // content listeners are attached.
	        d.show();
            
            Button ok = (Button)v.findViewById(R.id.dialogNameOkButton);
            // The OK button's listener gets the inflated view and the dialog, so it can read the
            // entered name and close the dialog.
            ok.setOnClickListener(new PlayerNameDialogListener(this, v, d));
            d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,  WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
			return d;			
		}
		
		else if (id == 6) // AR info dialog
		{
			final Dialog d = new Dialog(this);
			d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,  WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
			d.setTitle("Much more fun with Augmented Reality!");
			
			
			LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View v = li.inflate(R.layout.ar_info_dialog,null);
	        d.setContentView(v);
	        d.show();

	        TextView arInfoText = (TextView)d.findViewById(R.id.arInfoText);
	        arInfoText.setText(Html.fromHtml(getResources().getString(R.string.arInfo)));
	        
	        // A click anywhere on the inflated content goes to DialogDismissClickListener with
	        // this dialog.
	        v.setOnClickListener(new DialogDismissClickListener(this, d));
            d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,  WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
			return d;			
			
		}
		else if (id == 7) // 3illiards info dialog
		{
			final Dialog d = new Dialog(this);
			d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,  WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
			d.setTitle("3ILLIARDS: our new 3D Billiards Game!");
			
			
			LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View v = li.inflate(R.layout.billiards_info_dialog,null);
	        d.setContentView(v);
	        d.show();

	        TextView arInfoText = (TextView)d.findViewById(R.id.billiardsPromoText);
	        arInfoText.setText(Html.fromHtml(getResources().getString(R.string.billiardsPromoText)));
	        
	        // A click anywhere on the promo content goes to BilliardsPromoClickListener with this
	        // dialog.
	        v.setOnClickListener(new BilliardsPromoClickListener(this, d));
            d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,  WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
			return d;			
			
		}		
		else
		{
			return super.onCreateDialog(id);
		}
	}
	
	
	@Override
	public void onDestroy() 
	{
		// Stops the shared Bluetooth service when the menu is destroyed, ending any hosting or
		// joining begun here.
		BluetoothService.getInstance().stop();
		super.onDestroy();	
	}
	
	
	public void onItemClick(AdapterView parent, View view, int position, long id) 
	{
		Gallery gallery = (Gallery)findViewById(R.id.mainMenuGallery);
		
		// Selected compo
		if (view == gallery.getSelectedView())
		{
			int button = mainGallery.getSelectedItemPosition();
			if (button == 0)
			{	
				// Create new level
				BluetoothService.getInstance().enable(this);
				// The listener is set before makeDiscoverable so the onDiscoverable callback
				// reaches this activity.
				BluetoothService.getInstance().setListener(this);
				BluetoothService.getInstance().makeDiscoverable();
			}
			
			// practice
			if (button == 2)
			{
				// Practice drops any link and stops the service, so map choice starts with no
				// Bluetooth session.
				BluetoothService.getInstance().disconnect();
				BluetoothService.getInstance().stop();
				Intent i = new Intent(this, MenuChooseMapActivity.class);
				startActivity(i);
			}
			
			// Join level
			if (button == 1)
			{
				// Check if scanning and initialized
				if (BluetoothService.getInstance().discovering && BluetoothService.getInstance().connected)
				{
					Intent i = new Intent(this, MenuChooseCarActivity.class);
					startActivity(i);					
				}
				else // else start discovery
				{
					BluetoothService.getInstance().enable(this);
					BluetoothService.getInstance().setListener(this);
					showDialog(1);
					// Must follow showDialog(1), which creates deviceListLayout on first use; it
					// also clears devices left from an earlier scan in the reused dialog.
					showDiscoveringView();
					BluetoothService.getInstance().startDiscovery();
				}
			}
			
			// how to play
			if (button == 3)
			{
				Intent i = new Intent(this, HowToPlayActivity.class);
				startActivity(i);					
			}
			
			// settings
			if (button == 4)
			{
				Intent i = new Intent(this, SettingsActivity.class);
				startActivity(i);
			}
				
			// about
			if (button == 5)
			{
				Intent i = new Intent(this, AboutActivity.class);
				startActivity(i);
			}	
		}
	}
	

	public void onItemSelected(AdapterView parent, View v, int position, long id) {
		// Records the gallery position; onItemClick reads the gallery's own selection instead.
		selectedIndex = position;
		
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) 
	{
	    // Trap the ringer adjustment keys
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			// Returning true swallows volume keys, so they do nothing on this screen.
			return true;
		}
		
	    return super.onKeyDown(keyCode, msg);
	}	

	public void onNothingSelected(AdapterView parent) {
		
	}
	
    @Override
    protected void onPause() 
    {
    	super.onPause();
    }	
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		try
		{
			// When the intent has no extras, getExtras() returns null, and the catch below
			// swallows the resulting exception.
			if (getIntent().getExtras().getBoolean("NewRace"))
			{
				runOnUiThread(new OpenCarMenuRunnable(this));
				// getExtras() returns a copy, so the flag is reset on the intent itself
				getIntent().putExtra("NewRace", false);
			}
		}
		
		catch(Exception ex)
		{
		}
		
		ImageView img = (ImageView)findViewById(R.id.backgroundDeska);
				
		FrameLayout container;
		container = ((FrameLayout)findViewById(R.id.mainContainer));
		final ViewTreeObserver vto = container.getViewTreeObserver(); 
		// A new layout listener is added on each resume, with the background image and container
		// it works on.
		vto.addOnGlobalLayoutListener(new MenuLayoutListener(this, img, container)); 
		
	}

	
	
	public boolean onTouch(View v, MotionEvent event) 
	{
		// Returning false lets touches on the container go on to normal handling.
		return false;
	}
}
