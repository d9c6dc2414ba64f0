/*
 * Launches the activity through the app's own launch intent and drives it with taps. The Facebook
 * test checks that each tap starts a VIEW intent for the facebook_url resource and that two taps
 * count two events. The ad test taps the banner, whose tap reports opened, left-application and
 * closed in turn, so two taps should add two to each of three ad event keys.
 */
package com.ixlefen.ikeyboard.theme.retro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its launcher does and uses the demo screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeDemoActivityTest
{
	private Activity start()
	{
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails early if the manifest's launcher entry names another activity.
		assertEquals(ThemeDemoActivity.class.getName(), launch.getComponent().getClassName());
		// setup() runs the activity through create, start, resume and visible, so onCreate has
		// wired the button and loaded the ad before any tap.
		return Robolectric.buildActivity(ThemeDemoActivity.class, launch).setup().get();
	}

	private static int count(Activity activity, String key)
	{
		SharedPreferences events = activity.getSharedPreferences("elrotix_events", Context.MODE_PRIVATE);
		return events.getInt(key, 0);
	}

	@Test
	public void facebookButtonRecordsTheEventAndOpensThePage()
	{
		Activity activity = start();
		for (int tap = 0; tap < 2; tap++)
		{
			activity.findViewById(R.id.facebook_button).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass of the loop sees
			// only the intent from its own tap.
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, started.getAction());
			assertEquals(activity.getString(R.string.facebook_url), started.getDataString());
		}
		assertEquals(2, count(activity, "ThemeDemoActivity/facebook_click"));
	}

	@Test
	public void adTapsRecordTheAdEvents()
	{
		Activity activity = start();
		activity.findViewById(R.id.ad_view).performClick();
		activity.findViewById(R.id.ad_view).performClick();
		// One tap feeds all three AD_VIEW counts, so each must equal the number of taps.
		assertEquals(2, count(activity, "AD_VIEW/AD_SHOW"));
		assertEquals(2, count(activity, "AD_VIEW/AD_CLICK"));
		assertEquals(2, count(activity, "AD_VIEW/AD_CLOSE"));
	}
}
