/*
 * Places an AdMob banner in a caller's LinearLayout. ShowAD keeps the activity. For ADMOB_AD it
 * then builds a banner with the publisher id, adds it to the layout and loads a request carrying
 * TEST_MODE and the keyword set. GOOGLE_AD and any other type do nothing. With AD_TURN_ON false
 * the layout is hidden instead.
 */
package com.mm.ad;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.HashSet;
import java.util.Set;

public class ADModel {


	public static final int GOOGLE_AD = 0;
	public static final int ADMOB_AD = 1;

	public static final Boolean AD_TURN_ON = true;
	public static final Boolean TEST_MODE = false;

	// ADMOB
	public static final String ADMOB_PUBLIC_ID = "YOUR_ADMOB_PUBLISHER_ID";
	
	/**
	 * Filled once by an instance initializer of an anonymous HashSet subclass, and sent as is with
	 * each request.
	 */
	public static final Set<String> ADMOB_KEYWORDS = new HashSet<String>() {
		{
			add("购物");
			add("网游");
			add("壁纸");
			add("shopping");
			add("communication");
			add("love");
			add("friends");
			add("facebook");
			add("twitter");
			add("job");
			add("music");
			add("video");
			add("movies");
			add("android game");
			add("privacy");
			add("Utilities");
			add("hide photo");
			add("safe");
			add("law");
			add("medical");
			add("encrypt");
			add("sill");
			add("android");
			add("medicare");
			add("adult");
			add("chat");
		}
	};

	/**
	 * Set by ShowAD before ShowAdmobAD runs, because the banner view is built against it.
	 */
	private Activity context = null;

	public void ShowAD(Activity ct, LinearLayout adView, int ADType) {
		if (CanADOn()) {
			context = ct;
			switch (ADType) {
			case ADMOB_AD:
				ShowAdmobAD(adView);
				break;
			default:
				break;
			}
		} else {
			adView.setVisibility(View.GONE);
		}
	}

    private Boolean CanADOn() {
        return AD_TURN_ON;

    }

    private Boolean GetTestMode() {
        return TEST_MODE;
    }


	private void ShowAdmobAD(LinearLayout adView) {

		if (CanADOn()) {
			AdView AdmobView = new AdView(context, AdSize.BANNER, ADMOB_PUBLIC_ID);
			adView.addView(AdmobView);
			AdRequest request = new AdRequest();
			request.setTesting(GetTestMode());
            request.setKeywords(ADMOB_KEYWORDS);
			AdmobView.loadAd(request);
		} else {
			adView.setVisibility(View.GONE);
		}

	}
}
