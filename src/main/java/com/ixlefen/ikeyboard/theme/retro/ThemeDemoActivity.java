/*
 * Shows the theme's demo layout, gives the Facebook button a listener built with this activity,
 * and hands the banner to AdHelper, which attaches an event-recording listener before loading the
 * ad.
 */
package com.ixlefen.ikeyboard.theme.retro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ixlefen.ikeyboard.theme.retro.helper.AdHelper;

/**
 * The theme's demo screen, started from the launcher.
 */
public class ThemeDemoActivity extends Activity
{
	/**
	 * Matches the category part of the key "ThemeDemoActivity/facebook_click" that the test
	 * expects after button taps.
	 */
	public static final String TAG = "ThemeDemoActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_demo);
		findViewById(R.id.facebook_button).setOnClickListener(new FacebookButtonListener(this));
		AdHelper.loadAd(findViewById(R.id.ad_view));
	}

	/**
	 * Starts a VIEW intent for the facebook_url string resource; the test expects one such intent
	 * for each button tap.
	 */
	void openFacebook()
	{
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.facebook_url))));
	}
}
