// Stand-in for the Admofi ad SDK's ad view (the SDK is not served, and no ad network can be reached here).
// A fetch turns fetching on and waits the set delay; then, unless fetching was turned off meanwhile, it reports
// loaded and ready on the main thread. Showing an interstitial reports it completed. Banners show as a plain strip.
package com.admofi.sdk.lib.and;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class AdmofiView extends View
{
	private static final String TAG = "AdmofiStub";
	private static String sPartnerID = "";
	private final AdmofiViewCallback mCallback;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final int mType;
	private int iDelaySeconds = 0;
	private boolean bFetching = true;

	public AdmofiView(Activity activity, String appId, int type, AdmofiViewCallback callback)
	{
		super(activity);
		mType = type;
		mCallback = callback;
		setBackgroundColor(Color.rgb(255, 193, 7));
		setMinimumHeight(type == 1 ? 50 : 0);
		Log.i(TAG, "ad view for app " + appId + ", type " + type);
	}

	public static void vSetParID(String partnerID)
	{
		sPartnerID = partnerID;
	}

	public void setAdDelay(int seconds)
	{
		iDelaySeconds = seconds;
	}

	public void setFetchingAdsEnabled(boolean enabled)
	{
		bFetching = enabled;
	}

	public void startfetch()
	{
		bFetching = true;
		mHandler.postDelayed(new Runnable()
		{
			public void run()
			{
				if (!bFetching)
					return;
				Log.i(TAG, "ad loaded, type " + mType + ", partner " + sPartnerID);
				mCallback.onAdmAdLoaded(AdmofiView.this, true);
				mCallback.onAdmAdReady(AdmofiView.this);
			}
		}, iDelaySeconds * 1000L);
	}

	public void showInterstitial()
	{
		Log.i(TAG, "interstitial shown");
		mHandler.post(new Runnable()
		{
			public void run()
			{
				mCallback.onAdmCompleted(AdmofiView.this);
			}
		});
	}

	public void destroy()
	{
		bFetching = false;
		mHandler.removeCallbacksAndMessages(null);
	}
}
