/*
 * Stand-in for the ad SDK's AdView (the ad service is not rebuilt here): a plain banner-sized
 * view that a layout can hold. loadAd keeps the request and fetches nothing.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	private final AdSize adSize;
	private final String adUnitId;
	private AdRequest request;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
		this.adUnitId = adUnitId;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (adSize.getWidth() * density), widthMeasureSpec),
				resolveSize((int) (adSize.getHeight() * density), heightMeasureSpec));
	}

	/**
	 * Only keeps the request; unlike the SDK's AdView, loads and shows no ad.
	 */
	public void loadAd(AdRequest request) {
		this.request = request;
	}
}
