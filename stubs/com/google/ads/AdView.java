/*
 * Stand-in for the ad SDK's AdView (the ad service is not rebuilt here): a plain banner-sized
 * view that a layout can hold. loadAd keeps the request and fetches nothing.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	private final String adUnitId;
	private AdRequest request;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adUnitId = adUnitId;
		float density = activity.getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (adSize.getWidth() * density));
		setMinimumHeight((int) (adSize.getHeight() * density));
	}

	public void loadAd(AdRequest request) {
		this.request = request;
	}
}
