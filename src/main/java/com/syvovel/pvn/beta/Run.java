package com.syvovel.pvn.beta;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.syvovel.pvn.AbstractRun;
import com.syvovel.pvn.Help;
import com.syvovel.pvn.SoundManager;
import com.syvovel.pvn.UserInterfaceController;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

public class Run extends AbstractRun
{
	private UserInterfaceController _ui;
	private PowerManager.WakeLock wl;
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// A view can have only one parent, so the controller is detached here to let the next
		// activity's onCreate add it to its own layout.
		RelativeLayout oLayoutRoot = (RelativeLayout)findViewById(R.id.layout_root);

		//Remove the ui from the old view
		oLayoutRoot.removeView(_ui);
		
		return _ui;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Log.d("PVN", "onCreate");
		
		// This must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		//Grab the version number if we can.
	    try
	    {
		    ComponentName comp = new ComponentName(this.getApplicationContext(), Run.class);
		    PackageInfo pinfo = this.getApplicationContext().getPackageManager().getPackageInfo(comp.getPackageName(), 0);
		    // If the package lookup fails, CST_VERSION_NUMBER keeps its earlier value.
		    CST_VERSION_NUMBER = pinfo.versionName;
	    } catch ( PackageManager.NameNotFoundException unfe )
	    {
	    }
	    
	    //see if we have a saved config
		UserInterfaceController oLastConfig = (UserInterfaceController) getLastNonConfigurationInstance();
		if (oLastConfig != null)
		{
			// A controller kept across a configuration change is reused and bound to this new
			// activity, so the game state survives rotation.
			_ui = oLastConfig.ConfigSaved_UserInterfaceController(this, this);
		}
		else
		{
			//Not a saved config
			_ui = new UserInterfaceController(this, this, new Version());
			
			//Initial application state
			_ui._iAppState = UserInterfaceController.CST_APP_SPLASH;
		}

		// Set View
		setContentView(R.layout.main);

		RelativeLayout oLayoutRoot = (RelativeLayout)findViewById(R.id.layout_root);
		// Index 0 puts the game view first among the root's children, so later children such as
		// the ad view draw over it.
		oLayoutRoot.addView(_ui, 0);

		//Start analytics tracking
		_ui._oVersion.StartTracker(this);
		_ui._oVersion.RecordError("Run.OnCreate()", new Exception("On Create Test"));
		
		//Keep the screen on
		wl = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
		
		//Make the default orientation landscape
		setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		//Only do this if the UI was initialized and loaded.
		if (_ui != null)
		{
			Log.d("PVN", "onResume");
			
			_ui._bRunning = true;
			_ui.Start();

			//Disable the screen sleep
			wl.acquire();
		}
	}

	@Override
	public void onRestart()
	{
		super.onRestart();

		// onStop stopped the tracker, so it starts again when the activity comes back
		if (_ui != null)
		{
			_ui._oVersion.StartTracker(this);
		}
	}

	@Override
	public void onPause()
	{
		Log.d("PVN", "onPause");
		super.onPause();
		
		//stop all sounds - backup
		if (_ui != null)
		{
			SoundManager.StopAll();
			
			//Playing -> paused
			if(_ui._iAppState == UserInterfaceController.CST_APP_PLAY )
				_ui._iAppState = UserInterfaceController.CST_APP_PAUSE;
			
			_ui._bRunning = false;
			
			// This pairs with the acquire in onResume. Both sit behind the same null check, and
			// the lock always exists once _ui does.
			wl.release();
		}
	}

	@Override
	public void onStop()
	{
		Log.d("PVN", "onStop");
		super.onStop();
		
		//stop all sounds - backup
		if (_ui != null)
		{
			SoundManager.StopAll();

			//Playing -> paused
			if(_ui._iAppState == UserInterfaceController.CST_APP_PLAY )
				_ui._iAppState = UserInterfaceController.CST_APP_PAUSE;
			
			// The game is moved from playing to paused first because SaveGame writes only in the
			// paused state.
			SaveGame();
			
			_ui._bRunning = false;
			
			_ui._oVersion.StopTracker();
		}
	}
	
	public void SaveGame()
	{
		//Only a paused game is saved
		if(_ui._oGameEngine != null && _ui._iAppState == UserInterfaceController.CST_APP_PAUSE)
		{
			try (FileOutputStream fos = openFileOutput(UserInterfaceController.CST_SAVE_GAME_FILE, Context.MODE_PRIVATE )) {
				// Each save overwrites the private file "PVN_Save" with the whole serialized
				// engine, so everything it reaches must be Serializable.
				ObjectOutputStream out = new ObjectOutputStream( fos );
				out.writeObject( _ui._oGameEngine );
				out.close();
				
				Toast.makeText(_ui._oContext, "Game Saved", Toast.LENGTH_LONG).show();
				Log.d("PVN", "GameSaved");
			}
			catch(Exception ex)
			{
				Log.e("PVN", "Error saving the game");
				ex.printStackTrace();

				Toast.makeText(_ui._oContext, "ERROR!  Game could not be saved", Toast.LENGTH_LONG).show();
			}
		}		
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (_ui == null)
		{
			return false;
		}
					
		// This runs every time the menu opens, so without the clear the items would be inflated
		// again each time.
		menu.clear();

		MenuInflater inflater = getMenuInflater();
		//Game menu while playing or paused
		if (_ui._iAppState == UserInterfaceController.CST_APP_PLAY ||
			_ui._iAppState == UserInterfaceController.CST_APP_PAUSE)
		{
			inflater.inflate(R.menu.game_menu, menu);
		}
		else
		{
			inflater.inflate(R.menu.main_menu, menu);
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		//handle divider menu option items
		switch (item.getItemId())
		{
			case R.id.menu_new:
				//This will take the character back to the main menu.
				SaveGame();
				_ui._iAppState = UserInterfaceController.CST_APP_MENU_PVN;
				
				break;

			// This is only the parent of the zoom, video and sound items, which are handled below.
			case R.id.menu_settings:
				break;

			case R.id.menu_settings_zoom:
				OpenZoomSettings();
				break;

			case R.id.menu_settings_video:
				OpenVideoSettings();
				break;

			case R.id.menu_settings_sound:
				OpenSoundSettings();
				break;
				
			case R.id.menu_help:
				//Already showing help
				if (_ui._iAppState == UserInterfaceController.CST_APP_HELP)
				{
					// Returning here keeps _iLastAppState from being overwritten with the help state,
					// which would leave help with nowhere to return to.
					return false;
				}
				
				_ui._oHelp = new Help(_ui._oContext, _ui);
				
				// Help goes back to this state when it closes.
				_ui._oHelp._iLastAppState = _ui._iAppState;
				_ui._iAppState = UserInterfaceController.CST_APP_HELP;
				_ui._oHelp.ClearData();
				
				break;

			case R.id.menu_quit:
				finish();
				break;

			default:
				Log.e("PVN", "Run.onOptionsItemSelected().  Could not find menu item");
				return false;
		}

		return false;
	}
	
	private void OpenVideoSettings()
	{
		final CharSequence[] items = {"Low Quality", "High Quality"};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Video Settings");
		
		// Low quality maps to item 0 and high to item 1. Any other value leaves no item checked.
		int iSelected = -1;
		if (_ui._iVideoQuality == UserInterfaceController.CST_VIDEO_LOW)
		{
			iSelected = 0;
		}
		if (_ui._iVideoQuality == UserInterfaceController.CST_VIDEO_HIGH)
		{
			iSelected = 1;
		}
		
		builder.setSingleChoiceItems(items, iSelected, new DialogInterface.OnClickListener()
		{
		    public void onClick(DialogInterface dialog, int item)
		    {
		    	// The choice takes effect at once. Done only persists it.
		    	if (item == 0)
		    	{
		    		_ui._iVideoQuality = UserInterfaceController.CST_VIDEO_LOW;
		    	}
		    	if (item == 1)
		    	{
		    		_ui._iVideoQuality = UserInterfaceController.CST_VIDEO_HIGH;
		    	}
		    }
		});
		
		builder.setPositiveButton("Done", new DialogInterface.OnClickListener()
		{
	    public void onClick(DialogInterface dialog, int item)
	    {
			// All three dialogs share the "PiratesVsNinjas" preferences, under the keys "video",
			// "zoom" and "sound".
			SharedPreferences settings = getSharedPreferences(UserInterfaceController.CST_PREFS_FILE_NAME, MODE_PRIVATE);
	
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("video", _ui._iVideoQuality);
	
			//commit!
			editor.commit();
	
			dialog.dismiss();
	    }
		});

		
		AlertDialog alert = builder.create();
		alert.show();		
	}
	
	private void OpenZoomSettings()
	{
		final CharSequence[] items = {"Button", "Pinch"};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Zoom Settings");

		// The mapping is reversed here: the button setting is item 0 and the pinch setting is
		// item 1.
		int iSelected = -1;
		if (_ui._iZoomSetting == UserInterfaceController.CST_ZOOM_PINCH)
		{
			iSelected = 1;
		}
		if (_ui._iZoomSetting == UserInterfaceController.CST_ZOOM_BUTTON)
		{
			iSelected = 0;
		}

		builder.setSingleChoiceItems(items, iSelected, new DialogInterface.OnClickListener()
		{
		    public void onClick(DialogInterface dialog, int item)
		    {
		    	if (item == 1)
		    	{
		    		_ui._iZoomSetting = UserInterfaceController.CST_ZOOM_PINCH;
		    	}
		    	if (item == 0)
		    	{
		    		_ui._iZoomSetting = UserInterfaceController.CST_ZOOM_BUTTON;
		    	}
		    }
		});

		builder.setPositiveButton("Done", new DialogInterface.OnClickListener()
		{
	    public void onClick(DialogInterface dialog, int item)
	    {
			SharedPreferences settings = getSharedPreferences(UserInterfaceController.CST_PREFS_FILE_NAME, MODE_PRIVATE);
	
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("zoom", _ui._iZoomSetting);
	
			//commit!
			editor.commit();
	
			dialog.dismiss();
	    }
		});

		
		AlertDialog alert = builder.create();
		alert.show();		
	}
	
	private void OpenSoundSettings()
	{
		final CharSequence[] items = {"Off", "On"};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Sound Settings");

		int iSelected = 1;
		if (_ui._bSoundOn == false)
		{
			iSelected = 0;
		}

		builder.setSingleChoiceItems(items, iSelected, new DialogInterface.OnClickListener()
		{
		    public void onClick(DialogInterface dialog, int item)
		    {
		    	if (item == 1)
		    	{
		    		_ui._bSoundOn = true;
		    	}
		    	else
		    	{
		    		// Turning sound off also silences whatever is already playing.
		    		_ui._bSoundOn = false;
		    		//need to stop the music
		    		SoundManager.StopAll();
		    	}
		    }
		});

		builder.setPositiveButton("Done", new DialogInterface.OnClickListener()
		{
	    public void onClick(DialogInterface dialog, int item)
	    {
			SharedPreferences settings = getSharedPreferences(UserInterfaceController.CST_PREFS_FILE_NAME, MODE_PRIVATE);
	
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("sound", _ui._bSoundOn);
	
			//commit!
			editor.commit();
	
			dialog.dismiss();
	    }
		});

		
		AlertDialog alert = builder.create();
		alert.show();		
	}

	/* The following functions pass the key events along to the ui */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Keys pressed before the controller exists are reported as unhandled, so the default
		// handling applies.
		if (_ui == null) { return false; }
		
		return _ui.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (_ui == null) { return false; }

		return _ui.onKeyUp(keyCode, event);
	}

}
