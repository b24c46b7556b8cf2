/*
 * Stand-in for the interstitial ad that AdsMogoInterstitialManager.defaultInterstitial() returns:
 * it shows no ad.
 */
package com.adsmogo.interstitial;

import android.app.Activity;

public class AdsMogoInterstitial {

	public void changeCurrentActivity(Activity activity) {
	}
}
