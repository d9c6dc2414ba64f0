// Stand-in for Google Mobile Ads' banner view, which the registries here do not serve. A loaded ad
// shows a placeholder; a tap on it reports an ad that opens, sends the user out of the app and is
// closed on return.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView
{
	private AdListener adListener;

	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setAdListener(AdListener adListener)
	{
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest)
	{
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0x33, 0x66, 0x99));
		setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				adListener.onAdOpened();
				adListener.onAdLeftApplication();
				adListener.onAdClosed();
			}
		});
	}
}
