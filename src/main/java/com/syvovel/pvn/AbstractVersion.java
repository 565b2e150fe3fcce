package com.syvovel.pvn;

//
// This class will define a number of abstract functions for activity extensionsd. These functions 
// will be used to control if any additional features of that package are supported.
//
public abstract class AbstractVersion {

	// Page types passed to RecordPage.
	public static final int CST_RECORD_PAGE_WON = 21;
	/**
	 * Page type codes run from 21 to 24 and must stay distinct, because RecordPage tells pages
	 * apart by these values.
	 */
	public static final int CST_RECORD_PAGE_LOSE = 22;
	public static final int CST_RECORD_PAGE_LEAK_BOSS = 23;
	public static final int CST_RECORD_PAGE_NEW_GAME = 24;

	public boolean _bAdShown = false;

	// Game options supported by this version.
	public abstract int GetTotalGameLevels();
	public abstract boolean IsExpertEnabled();
	public abstract boolean IsHardEnabled();
	public abstract boolean IsNinjaEnabled();
	public abstract boolean IsEasyEnabled();

	/**
	 * Takes the engine so the options can depend on the current game state.
	 */
	public abstract int[] GetTowerUpgradeOptions(int i_iTowerType, GameEngine i_oEngine);

	// Control wheter or not ads are supported on this screen
	public abstract boolean IsAdsSupportedOnScreen(UserInterfaceController i_oUI);

	// The expected tracking functions.
	public abstract void StartTracker(AbstractRun i_oRun);
	public abstract void StopTracker();
	public abstract void RecordPage(int i_iPageType, String i_sExtractedInfo);
	public abstract void RecordError(String i_sOptionalMesage, Exception i_oException);
	
	// If this activity wants to handle an ad then place that logic here. All controls 
	// will be setup by UserInterfaceController. This method should be called while the App
	// is drawing an ad.
	public void ManageAd(UserInterfaceController i_oUI) {}

	// Return the height of the add that you are trying to place in this project version.
	public int GetAdHeight(UserInterfaceController i_oUI)
	{
		// A version that draws no ad keeps this zero height.
		return 0;
	}

}
