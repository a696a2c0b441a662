/*
 * Game screen. Before building the layout, it reads the useAR extra, the steering preference as a
 * mode number and the gearbox preference, then shows only the matching overlay views. It puts a
 * GLSurfaceView under the GUI container and creates a GameSceneRenderer whose scene gets the mode,
 * the gearbox choice and the camera as key listener. Dialogs are built on demand by numeric id,
 * and some of them set the waitingDialog, waitingText and resultText fields. The lifecycle methods
 * pass pause and resume to the GL view, the AR manager and the scene's sound. On pause during
 * Bluetooth discovery, the activity returns to the main menu.
 */
package com.valnezo.physcar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnezo.ar.qcar.ARManager;
import com.valnezo.bluetooth.BluetoothService;
import com.valnezo.physcar.game.GameSceneRenderer;
import com.valnezo.util.TextUtil;

public class MainActivity extends Activity implements OnCancelListener{
	public GLSurfaceView glView;
	public PhysCarRenderer game;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must run before setContentView below, since window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        boolean useAR = false;
        try {
        // getExtras returns null when the intent has no extras; the exception is caught, so useAR
        // stays false.
        useAR = getIntent().getExtras().getBoolean("useAR");
        } catch (Exception e) {}
        if(useAR) {
        	// arManager stays null unless AR was requested, and the later AR calls check for that.
        	arManager=new ARManager();
        }
        glView = new InputSurfaceView(this);
        
        String steering = "goto";
        int mode = 0;
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        steering = prefs.getString("steeringPref", "goto");
        
        // Maps steering names to modes: goto 3, vpcar 1, vpcamera 2, leftright 4, sensor 5,
        // sensorcam 6. Any other name gives 0. The default "goto" gives mode 3.
        mode = 0;
        if (steering.contentEquals("goto")) mode = 3;
        if (steering.contentEquals("vpcar")) mode = 1;
        if (steering.contentEquals("vpcamera")) mode = 2;
        if (steering.contentEquals("leftright")) mode = 4;
        if (steering.contentEquals("sensor")) mode = 5;
        if (steering.contentEquals("sensorcam")) mode = 6;
        
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String gearbox = prefs.getString("gearboxPref", "auto");
        
        boolean automaticGearbox = true;
        // Only the exact value "manual" turns off the automatic gearbox.
        if (gearbox.contentEquals("manual")) automaticGearbox = false;
        
        setContentView(R.layout.game);
       
        // Each overlay is checked for null first, so a layout without that view is skipped. The
        // steering image shows for modes 1 and 2, gear buttons only for a manual gearbox,
        // left/right pads for mode 4, and the sensor indicator and cross for modes 5 and 6.
        if (findViewById(R.id.StearingImage)!=null)
        findViewById(R.id.StearingImage).setVisibility((mode==1) || (mode==2) ?View.VISIBLE:View.GONE);
        if (findViewById(R.id.GearboxContainer)!=null)
        findViewById(R.id.GearboxContainer).setVisibility((automaticGearbox)?View.GONE:View.VISIBLE);
        if (findViewById(R.id.LeftRightSteering)!=null)
        findViewById(R.id.LeftRightSteering).setVisibility(mode==4 ?View.VISIBLE:View.GONE);
        if (findViewById(R.id.SensorIndicator)!=null)
        findViewById(R.id.SensorIndicator).setVisibility((mode==5) || (mode==6) ?View.VISIBLE:View.GONE);
        if (findViewById(R.id.SensorIndicatorCross)!=null)
        findViewById(R.id.SensorIndicatorCross).setVisibility(mode==5 || mode==6?View.VISIBLE:View.GONE);
        
        
        FrameLayout g = (FrameLayout) findViewById(R.id.MainContainer);
        g.addView(glView);
        
        
        // The GL view was just added as the last child, so the GUI is brought to the front to be
        // drawn above it.
        findViewById(R.id.GUIContainer).bringToFront();
        
        // The container must be able to take focus in touch mode, or the camera key listener set
        // below would not receive keys.
        g.setFocusableInTouchMode(true);
        
       
        game = new GameSceneRenderer(this);
		
        
        glView.setRenderer(game);
		// The renderer starts paused, and the scene state is set to 1 below.
		game.paused = true;
		game.scene.activity=this;
		
		g.setOnKeyListener(game.scene.camera);
		
		
		
		game.scene.automatic = automaticGearbox;
		game.scene.mode = mode;
		game.scene.state = 1;
		
		game.arManager = arManager;
		// The sensor service is only fetched for the two sensor steering modes; other modes leave
		// sensorManager unset.
		if (mode==5 || mode==6) {
			game.scene.sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			game.scene.sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		} 
		
		if(arManager!=null) {
			arManager.init(this);
			arManager.startTracking();
		}
		
		AdsInitializer.init(this);
    }
    ARManager arManager;
    public ProgressDialog loadingDialog;
    public ProgressDialog joiningDialog;
    @Override
    public void onCancel(DialogInterface dialog) {
    	// Only cancelling the waiting dialog closes the activity; cancelling any other dialog is
    	// ignored here.
    	if (dialog==this.waitingDialog) {
    		this.finish();
    		return;
    	}
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder;
        // Dialog ids: 1 joining, 8 loading, 2 waiting for players with a Start button, 3 waiting
        // for the race, 4 and 5 race finished, 6 and 7 new record. Any other id returns null.
        if (id==1) {
        	joiningDialog = ProgressDialog.show(this, "", "Joining game, please wait...", true);
			joiningDialog.setCancelable(true);
			joiningDialog.setOnCancelListener(new MainExitOnCancelListener(this));
			
			return joiningDialog;
        }
        if (id==8) {
        	// The loading dialog can be cancelled, and its cancel listener is the exit-on-back
        	// one. Its window is also set to blur what lies behind it.
        	loadingDialog = ProgressDialog.show(this, "", "Loading, please wait...", true);
			loadingDialog.setCancelable(true);
			loadingDialog.setOnCancelListener(new MainExitOnBackListener(this));
			loadingDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
			return loadingDialog;
        }
        if (id==2) {
	    	builder = new AlertDialog.Builder(this);
	    	
	    	
	    	
	        LinearLayout ll = new LinearLayout(this);
	        ll.setOrientation(LinearLayout.VERTICAL);
	        ll.setPadding(30,0,30,10);
	        
	        waitingText = new TextView(this);
	        ll.addView(waitingText);
	        
			builder.setTitle("Waiting for other players...");
			builder.setCancelable(false);
			builder.setView(ll);
			builder.setPositiveButton("Start", new MainResumeClickListener(this));
			
			// Ids 2 and 3 both write waitingDialog and waitingText, so the fields refer to
			// whichever of the two was created last.
			this.waitingDialog = builder.create();
			
			dialog = this.waitingDialog;
        }
        if (id==3) {
	    	builder = new AlertDialog.Builder(this);
	        LinearLayout ll = new LinearLayout(this);
	        ll.setOrientation(LinearLayout.VERTICAL);
	        ll.setPadding(30,0,30,10);
	        
	        waitingText = new TextView(this);
	        ll.addView(waitingText);
	        
			builder.setTitle("Waiting for race to start...");
			builder.setCancelable(false);
			builder.setView(ll);
			
			this.waitingDialog = builder.create();
			dialog = this.waitingDialog;
        }
        if (id==4) {
	    	builder = new AlertDialog.Builder(this);
	        LinearLayout ll = new LinearLayout(this);
	        ll.setOrientation(LinearLayout.VERTICAL);
	        ll.setPadding(30,0,30,10);

	        // Ids 4 and 5 both write resultText; 4 offers only Exit, while 5 also offers "New
	        // race".
	        resultText = new TextView(this);
	        ll.addView(resultText);
	        
			builder.setTitle("Race finished!");
			builder.setView(ll);
			builder.setCancelable(false);
			builder.setPositiveButton("Exit", new MainPrimaryClickListener(this));
			
			dialog = builder.create();
        }
        if (id==5) {
	    	builder = new AlertDialog.Builder(this);
	        LinearLayout ll = new LinearLayout(this);
	        ll.setOrientation(LinearLayout.VERTICAL);
	        ll.setPadding(10,0,10,10);
	        
			builder.setCancelable(false);
	        resultText = new TextView(this);
	        ll.addView(resultText);
	        
			builder.setTitle("Race finished!");
			builder.setView(ll);
			builder.setPositiveButton("Exit", new MainSecondaryClickListener(this));
			builder.setNegativeButton("New race", new MainStartMapMenuListener(this));
			dialog = builder.create();
        }
        if (id==6) {
	    	builder = new AlertDialog.Builder(this);
			builder.setTitle("New record!");
			// Managed dialogs are created once per id and then reused, so the time shown is read
			// from raceElapsed when this id is first created.
			builder.setMessage(Html.fromHtml("New personal best time for this map: <br/><b><big><center>" + TextUtil.formatTime(game.scene.raceElapsed) + "</center></big></b><br/> Congratulations!"));
			
			builder.setPositiveButton("OK", new MainDismissClickListener(this));
			dialog = builder.create();
        }
        if (id==7) {
	    	builder = new AlertDialog.Builder(this);
			builder.setTitle("New record!");
			
			// Like id 6, but it also shows the scene's lastMessage as the car that was unlocked.
			builder.setMessage(Html.fromHtml("New personal best time for this map: <br/><b><big><center>" + TextUtil.formatTime(game.scene.raceElapsed) + "</center></big></b><br/> Congratulations!<br/><br/>New car unlocked: <br/><big><b>"+game.scene.lastMessage + "</b></big>"));
			builder.setPositiveButton("OK", new MainIgnoreClickListener(this));
			dialog = builder.create();
        }
		
		return dialog;
	}
    Dialog waitingDialog;
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Sound is paused and then stopped when the activity is destroyed.
    	game.scene.pauseSound();
    	game.scene.stopSound();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The menu key ends the game through the scene instead of opening a menu.
    	if (keyCode == KeyEvent.KEYCODE_MENU) {
    		game.scene.finishActivity();
    		return true;
    	} else {
    		return super.onKeyDown(keyCode, event);
    	}
    }
    
    protected void onPause() {
    	try {
    		if (loadingDialog!=null) loadingDialog.dismiss();
    	} catch (Exception e) {}
    	try {
    		if (joiningDialog!=null) joiningDialog.dismiss();
    	} catch (Exception e) {}
    	// raceRunning stays true unless the race is over or this device is not hosting. It also
    	// stays true when game or its scene is null.
    	boolean raceRunning = true;
    	if (game!=null)
    		if (game.scene!=null) {
    		if (game.scene.raceOver || !game.scene.hosting) {
    			raceRunning = false;
    		}
    	}
    	
    	if(arManager!=null){
    		arManager.pause();
    	}
    	
    	// The GL view is paused before the activity's own onPause, and the sound is paused after
    	// it.
    	if (glView!=null) glView.onPause();
        super.onPause();
        game.scene.pauseSound();
        
        // When the race counts as running and Bluetooth discovery is active, the connection is
        // dropped and stopped. The main menu is then started with CLEAR_TOP, and this activity
        // finishes.
        if (raceRunning&&BluetoothService.getInstance().discovering) {
        	BluetoothService.getInstance().disconnect();
        	BluetoothService.getInstance().stop();
			Intent i = new Intent(this, MenuMainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(i);
			this.finish();
        }
        
        
    }
    
    protected void onResume() {
    	// The GL view and AR tracking resume before super.onResume; sound resumes last.
    	if (glView!=null)
    		glView.onResume();
    	if(arManager!=null){
    		arManager.resume();
    	}
        super.onResume();
        game.scene.resumeSound();
    }
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch is passed to the GL view, and returning true marks it as handled here.
		glView.onTouchEvent(event);
		return true;
	}
    /**
     * Null until one of the dialogs that creates these texts has been built.
     */
    public TextView waitingText;
    public TextView resultText;
}
