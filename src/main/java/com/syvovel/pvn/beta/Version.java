package com.syvovel.pvn.beta;

import android.util.Log;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdView;
import com.syvovel.pvn.AbstractRun;
import com.syvovel.pvn.AbstractVersion;
import com.syvovel.pvn.GameEngine;
import com.syvovel.pvn.Tower;
import com.syvovel.pvn.UserInterfaceController;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Version extends AbstractVersion
{
	AdView av;
	private boolean _bHandlerInitialized;
	private GoogleAnalyticsTracker tracker;
	
	public Version()
	{
		_bHandlerInitialized = false;
	}
	
	public class MyAdListener implements AdListener
	{
		Runnable _hPostNewAd = new Runnable()
		{
			@Override
			public void run()
			{
			}
		};

		private Version _oVersion;
		private UserInterfaceController _oUI;

		public MyAdListener(Version i_oVersion, UserInterfaceController i_oUI)
		{
			_oVersion = i_oVersion;
			_oUI = i_oUI;
		}

		@Override
		public void onFailedToReceiveAd(AdView adView)
		{
			_oVersion._bAdShown = false;
		}

		@Override
		public void onFailedToReceiveRefreshedAd(AdView adView)
		{
			_oVersion._bAdShown = false;
		}

		@Override
		public void onReceiveAd(AdView adView)
		{
			_oVersion._bAdShown = true;
		}

		@Override
		public void onReceiveRefreshedAd(AdView adView)
		{
			_oVersion._bAdShown = true;
		}
	}
	
	/* This function manages the AD on the device for this version */
    public void ManageAd(final UserInterfaceController i_oUI)
    {
    	//Get access to the AdMobView on the display
		av = (AdView)i_oUI._oRunRef.findViewById(R.id.layout_ad);

		// The listener and the 60-second refresh are set only on the first call for each Version,
		// even though av is looked up again on every call.
		if (_bHandlerInitialized == false)
		{
			_bHandlerInitialized = true;
			av.setAdListener(new MyAdListener(this, i_oUI));

			//Set the ad to refresh every X seconds
			av.setRequestInterval(60);
		}
		
    	//See if an ad is supported on this screen
		if (IsAdsSupportedOnScreen(i_oUI))
		{
			av.setVisibility(AdView.VISIBLE);
		}
		else
		{
			// GONE, unlike INVISIBLE, frees the ad's layout space on other screens.
			av.setVisibility(AdView.GONE);
		}
    }

    /* Returns true if an ad should be shown on the current screen */
    public boolean IsAdsSupportedOnScreen(UserInterfaceController i_oUI)
    {
    	//Only show ads while paused or playing
    	return (i_oUI._iAppState == UserInterfaceController.CST_APP_PAUSE
    			|| i_oUI._iAppState == UserInterfaceController.CST_APP_PLAY);
    }
	
    /* get the height of the ad. */
    public int GetAdHeight(UserInterfaceController i_oUI)
    {
    	// An ad takes 52 pixels only on the play and pause screens once one has loaded, and 0
    	// otherwise. av is set in ManageAd, so ManageAd must run before this.
    	if (IsAdsSupportedOnScreen(i_oUI) && av.hasAd())
    	{
    		//return AdMob.HEIGHT in pixels
    		return 52;
    	}

    	//Ads are not supported on this screen, return 0
    	return 0;
    }

    /* This function returns true if the Ninja playable character is enabled or disabled for this version */
    public boolean IsNinjaEnabled()
    {
    	// This version always disables this option, as it does the easy, hard and expert
    	// difficulties below.
    	return false;
    }

    /* This function returns true if the Easy playable difficulty level is enabled or disabled for this version */
    public boolean IsEasyEnabled()
    {
    	return false;
    }

    /* This function returns true if the Hard playable difficulty level is enabled or disabled for this version */
    public boolean IsHardEnabled()
    {
    	return false;
    }

    /* This function returns true if the Expert playable difficulty level is enabled or disabled for this version */
    public boolean IsExpertEnabled()
    {
    	return false;
    }

    /* Returns the number of levels that can be selected by the user. */
    public int GetTotalGameLevels()
    {
    	// Levels 1 to 30 can be chosen.
    	return 30;
    }
    
	// Start the tracker
    public void StartTracker(AbstractRun i_oRun)
    {
		tracker = GoogleAnalyticsTracker.getInstance();
		// The 20 is the dispatch period in seconds.
		tracker.start("UA-XXXXXXXX-X", 20, i_oRun.getApplicationContext());
    }
    
    // Record the page
    public void RecordPage(int i_iPage, String i_sExtractedInfo)
    {
    	// The page numbers match the menu, play, pause and help app states. For example,
    	// CST_RECORD_PAGE_WON with "5" records "/winGame_5", and any unlisted number records
    	// nothing.
    	String sPage = null;
    	
		switch (i_iPage)
		{			
			case UserInterfaceController.CST_APP_MENU_PVN:
				sPage = "/menu";
				break;

			case UserInterfaceController.CST_APP_HELP:
				sPage = "/help";
				break;

			case UserInterfaceController.CST_APP_PLAY:
				sPage = "/play";
				break;

			case UserInterfaceController.CST_APP_PAUSE:
				sPage = "/pause";
				break;

			case CST_RECORD_PAGE_LEAK_BOSS:
				sPage = "/leakBoss_" + i_sExtractedInfo;
				break;

			case CST_RECORD_PAGE_LOSE:
				sPage = "/loseGame_" + i_sExtractedInfo;
				break;

			case CST_RECORD_PAGE_WON:
				sPage = "/winGame_" + i_sExtractedInfo;
				break;

			case CST_RECORD_PAGE_NEW_GAME:
				sPage = "/newGame_" + i_sExtractedInfo;
				break;
		}
		
		//Record the page with analytics, if possible
		if (sPage != null)
		{
			Log.v("PVN", "Recod page hit: " + sPage);
			// StartTracker must have run first, since tracker is assigned only there.
			tracker.trackPageView(sPage);
		}
    }
    
    // Stop the tracker
    public void StopTracker()
    {
    	// Dispatching before stop sends the hits still queued.
    	tracker.dispatch();
    	tracker.stop();
    }
    
    // Record an error that was caught
    public void RecordError(String i_sCatchingFunction, Exception ex)
    {
    	StringWriter sw = new StringWriter();
    	PrintWriter pw = new PrintWriter(sw);
    	ex.printStackTrace(pw);

    	// The full stack trace goes as the event label, with value 0.
    	tracker.trackEvent("Error", i_sCatchingFunction, sw.toString(), 0);
    }

    /* Returns a list of tower upgrade options for the given tower type.  -100 is the sell option. */
    public int[] GetTowerUpgradeOptions(int i_iTowerType, GameEngine i_oGE)
    {
    	// The result is never null. Unknown types log an error and get an empty array, like the
    	// blank tower -1.
    	int[] oTowerUpgradeList = new int[0];
    	switch (i_iTowerType)
    	{
    		//This is the blank tower so there are no upgrades available.
    		case Tower.CST_NONE:
    			oTowerUpgradeList = new int[0];
    			break;

    		case Tower.CST_PIRATE_PISTOL:
    			// Only towers 1 and 21 can be upgraded, each into three types. Every list ends
    			// with -100, the sell option.
    			oTowerUpgradeList = new int[]{Tower.CST_PIRATE_CANNON, Tower.CST_PIRATE_HARPOON, Tower.CST_PIRATE_DPISTOL, Tower.CST_TOWER_SELL_BACK};
    			break;
    			
    		case Tower.CST_PIRATE_CANNON:
    			oTowerUpgradeList = new int[]{Tower.CST_TOWER_SELL_BACK};
    			break;

    		case Tower.CST_PIRATE_ECANNON:
    			oTowerUpgradeList = new int[]{Tower.CST_TOWER_SELL_BACK};
    			break;

    		case Tower.CST_PIRATE_CCANNON:
    			oTowerUpgradeList = new int[]{Tower.CST_TOWER_SELL_BACK};
    			break;

    		case Tower.CST_PIRATE_HARPOON:
    			oTowerUpgradeList = new int[]{Tower.CST_TOWER_SELL_BACK};
    			break;

    		case Tower.CST_PIRATE_DHARPOON:
    			oTowerUpgradeList = new int[]{Tower.CST_TOWER_SELL_BACK};
    			break;

    		case Tower.CST_PIRATE_BALISTA:
    			oTowerUpgradeList = new int[]{Tower.CST_TOWER_SELL_BACK};
    			break;

    		case Tower.CST_PIRATE_DPISTOL:
    			oTowerUpgradeList = new int[]{Tower.CST_TOWER_SELL_BACK};
    			break;

    		case Tower.CST_PIRATE_BLUNDERBUS:
    			oTowerUpgradeList = new int[]{Tower.CST_TOWER_SELL_BACK};
    			break;

    		case Tower.CST_PIRATE_MUSKET:
    			oTowerUpgradeList = new int[]{Tower.CST_TOWER_SELL_BACK};
    			break;
    			
    		case Tower.CST_NINJA_SHURKEN:
    			oTowerUpgradeList = new int[]{Tower.CST_NINJA_ARROW, Tower.CST_NINJA_NEEDLE, Tower.CST_NINJA_LIGHTNING_SHURKEN, Tower.CST_TOWER_SELL_BACK};
    			break;

    		case Tower.CST_NINJA_ARROW:
    			oTowerUpgradeList = new int[]{Tower.CST_TOWER_SELL_BACK};
    			break;

    		case Tower.CST_NINJA_LIGHTNING_ARROW:
    			oTowerUpgradeList = new int[]{Tower.CST_TOWER_SELL_BACK};
    			break;

    		case Tower.CST_NINJA_STEEL_ARROW:
    			oTowerUpgradeList = new int[]{Tower.CST_TOWER_SELL_BACK};
    			break;

    		case Tower.CST_NINJA_NEEDLE:
    			oTowerUpgradeList = new int[]{Tower.CST_TOWER_SELL_BACK};
    			break;

    		case Tower.CST_NINJA_POISON_NEEDLE:
    			oTowerUpgradeList = new int[]{Tower.CST_TOWER_SELL_BACK};
    			break;

    		case Tower.CST_NINJA_PARALIZE_NEEDLE:
    			oTowerUpgradeList = new int[]{Tower.CST_TOWER_SELL_BACK};
    			break;

    		case Tower.CST_NINJA_LIGHTNING_SHURKEN:
    			oTowerUpgradeList = new int[]{Tower.CST_TOWER_SELL_BACK};
    			break;

    		case Tower.CST_NINJA_POISON_SHURKEN:
    			oTowerUpgradeList = new int[]{Tower.CST_TOWER_SELL_BACK};
    			break;

    		case Tower.CST_NINJA_SPLITING_SHURKEN:
    			oTowerUpgradeList = new int[]{Tower.CST_TOWER_SELL_BACK};
    			break;
    			
    		default:
    			Log.e("PVN", "Tower.GetTowerUpgradeOptions().  Cannot find tower: " + i_iTowerType );
    			break;
    	}
    	
    	return oTowerUpgradeList;
    }
}
