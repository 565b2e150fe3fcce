// Stand-in for AdMob's ad callbacks, as Version.MyAdListener implements them. The AdView stand-in
// serves no ad, so none of them is called.
package com.admob.android.ads;

public interface AdListener {

	public void onFailedToReceiveAd(AdView i_oAdView);

	public void onFailedToReceiveRefreshedAd(AdView i_oAdView);

	public void onReceiveAd(AdView i_oAdView);

	public void onReceiveRefreshedAd(AdView i_oAdView);
}
