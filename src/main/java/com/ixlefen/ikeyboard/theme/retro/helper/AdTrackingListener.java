/*
 * Logs ad lifecycle callbacks as AD_VIEW events through ElroTixMain.recordEvent, using the context
 * given at construction; each override calls the base AdListener method before recording.
 */
package com.ixlefen.ikeyboard.theme.retro.helper;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.elrotix.app.ElroTixMain;

final class AdTrackingListener extends AdListener
{
	final Context context;

	AdTrackingListener(Context context)
	{
		this.context = context;
	}

	@Override
	public void onAdClosed()
	{
		super.onAdClosed();
		ElroTixMain.recordEvent(context, "AD_VIEW", "AD_CLOSE");
	}

	@Override
	public void onAdLeftApplication()
	{
		super.onAdLeftApplication();
		// Leaving the app is the callback that gets recorded as a click.
		ElroTixMain.recordEvent(context, "AD_VIEW", "AD_CLICK");
	}

	@Override
	public void onAdOpened()
	{
		super.onAdOpened();
		ElroTixMain.recordEvent(context, "AD_VIEW", "AD_SHOW");
	}
}
