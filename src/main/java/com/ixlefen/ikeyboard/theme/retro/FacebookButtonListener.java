/*
 * Handles a button click by logging a facebook_click event under the demo activity's tag, then
 * asking that same activity to open Facebook.
 */
package com.ixlefen.ikeyboard.theme.retro;

import android.view.View;

import com.elrotix.app.ElroTixMain;

class FacebookButtonListener implements View.OnClickListener
{
	final ThemeDemoActivity activity;

	FacebookButtonListener(ThemeDemoActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		ElroTixMain.recordEvent(activity, ThemeDemoActivity.TAG, "facebook_click");
		activity.openFacebook();
	}
}
