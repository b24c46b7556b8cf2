/*
 * Stand-in for the banner ad service's listener; the stand-in banner never calls it.
 */
package com.appems.AppemsSSP;

public interface AppemsBannerAdListener {

	void onBannerLoaded(AppemsBanner banner);

	void onBannerClicked(AppemsBanner banner);

	void onBannerFailed(AppemsBanner banner, AppemsErrorCode error);
}
