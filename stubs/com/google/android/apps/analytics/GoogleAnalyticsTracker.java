// Stand-in for Google Analytics' tracker: the service can't be had here, so it sends nothing.
// Hits wait in a queue as they would for the real tracker; each is logged under the tag
// "GoogleAnalyticsTracker" when recorded and again when dispatch would send it.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class GoogleAnalyticsTracker {

	public static final String CST_LOG_TAG = "GoogleAnalyticsTracker";

	private static GoogleAnalyticsTracker __oInstance;

	private String _sAccountId;
	private ArrayList<String> _oPendingHits = new ArrayList<String>();

	public static GoogleAnalyticsTracker getInstance() {
		if (__oInstance == null) {
			__oInstance = new GoogleAnalyticsTracker();
		}
		return __oInstance;
	}

	/**
	 * The dispatch period is only logged. This stub never dispatches on its own, while the real
	 * tracker dispatches automatically every that many seconds when the period is positive.
	 */
	public void start(String i_sAccountId, int i_iDispatchPeriod, Context i_oContext) {
		_sAccountId = i_sAccountId;
		Log.i(CST_LOG_TAG, "start " + i_sAccountId + ", dispatch every " + i_iDispatchPeriod + " s");
	}

	public void trackPageView(String i_sPage) {
		AddHit("page " + i_sPage);
	}

	public void trackEvent(String i_sCategory, String i_sAction, String i_sLabel, int i_iValue) {
		AddHit("event " + i_sCategory + "/" + i_sAction + "/" + i_sLabel + "/" + i_iValue);
	}

	// Would send the queued hits; here they are only logged and dropped.
	public boolean dispatch() {
		for (String sHit : _oPendingHits) {
			Log.i(CST_LOG_TAG, "not sent to " + _sAccountId + ": " + sHit);
		}
		_oPendingHits.clear();
		return true;
	}

	public void stop() {
		Log.i(CST_LOG_TAG, "stop");
	}

	private void AddHit(String i_sHit) {
		_oPendingHits.add(i_sHit);
		Log.i(CST_LOG_TAG, i_sHit);
	}
}
