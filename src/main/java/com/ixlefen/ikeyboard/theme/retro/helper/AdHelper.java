package com.ixlefen.ikeyboard.theme.retro.helper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Hooks a banner ad up to the event recording and loads it.
 */
public final class AdHelper
{
	private AdHelper()
	{
	}

	public static void loadAd(AdView adView)
	{
		adView.setAdListener(new AdTrackingListener(adView.getContext()));
		adView.loadAd(new AdRequest.Builder().build());
	}
}
