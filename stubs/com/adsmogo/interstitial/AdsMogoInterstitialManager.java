/*
 * Stand-in for the interstitial ad service: it shows no ad; it only logs what it is asked, under
 * the tag "AdsMogoInterstitial".
 */
package com.adsmogo.interstitial;

import android.app.Activity;
import android.util.Log;

public class AdsMogoInterstitialManager {

	private static final AdsMogoInterstitialManager instance = new AdsMogoInterstitialManager();
	private final AdsMogoInterstitial interstitial = new AdsMogoInterstitial();

	public static void setDefaultInitAppKey(String appKey) {
		Log.d("AdsMogoInterstitial", "setDefaultInitAppKey " + appKey);
	}

	public static void setInitActivity(Activity activity) {
	}

	public static AdsMogoInterstitialManager shareInstance() {
		return instance;
	}

	public void initDefaultInterstitial() {
		Log.d("AdsMogoInterstitial", "initDefaultInterstitial");
	}

	public void defaultInterstitialShow(boolean show) {
		Log.d("AdsMogoInterstitial", "defaultInterstitialShow " + show);
	}

	public void defaultInterstitialCancel() {
		Log.d("AdsMogoInterstitial", "defaultInterstitialCancel");
	}

	public AdsMogoInterstitial defaultInterstitial() {
		return interstitial;
	}

	public void removeDefaultInterstitialInstance() {
		Log.d("AdsMogoInterstitial", "removeDefaultInterstitialInstance");
	}
}
