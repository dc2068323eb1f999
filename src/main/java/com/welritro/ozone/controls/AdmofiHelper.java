/*
 * Wraps the Admofi ad SDK behind a process-wide singleton that manages two independent banner
 * slots and four independent interstitial slots. mInit must run before instance() returns anything
 * but null, and it stores the Activity whose UI thread and content view every ad operation uses.
 * Each banner is an AdmofiView placed in a frame layout inside a full-screen relative layout that
 * is added over the activity content; the show, hide and destroy calls toggle or tear down that
 * hierarchy. Interstitials are fetched by the request methods, become ready only when onAdmAdReady
 * fires for the matching view, and can be shown once per ready flag. The SDK callbacks find the
 * slot by comparing references against the stored views, and they refetch after failures or
 * completion.
 */
package com.welritro.ozone.controls;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.admofi.sdk.lib.and.AdmofiView;
import com.admofi.sdk.lib.and.AdmofiViewCallback;

/**
 * Passes itself as the callback to every view it creates, so SDK events for all six slots arrive
 * in the handlers below.
 */
public class AdmofiHelper implements AdmofiViewCallback
{
	/**
	 * The single shared instance; it stays null until the first mInit call.
	 */
	private static AdmofiHelper mInstance;
	private static String TAG ="Admofi";
	public Activity mActivity;
	/**
	 * Delay passed to setAdDelay before an interstitial refetches after a failure or an empty
	 * response; the request and completion paths use 0 instead.
	 */
	private static int RETRY_TIMEOUT = 10;

	/**
	 * Private, so instances are made only through mInit.
	 */
	private AdmofiHelper(Activity _activity)
	{
		mActivity = _activity;
	}

	/**
	 * Creates the singleton on first use and otherwise retargets it to the given activity, so
	 * later runOnUiThread and addContentView calls go to whichever activity was passed last. Ad
	 * views that already exist keep the context they were built with.
	 */
	public static void mInit(Activity _activity)
	{
		if (mInstance == null)
		{
			mInstance = new AdmofiHelper(_activity);
		}

		// On the first call this compares the activity with itself and changes nothing; it swaps
		// the activity only on later calls that pass a different one.
		if (!mInstance.mActivity.equals(_activity))
		{
			mInstance.mActivity = _activity;
		}
	}

	/**
	 * Returns null until mInit has been called.
	 */
	public static AdmofiHelper instance()
	{
		return mInstance;
	}

	public void updateActivity()
	{
	}

	/**
	 * Reads the field at each use instead of caching it, so work posted after mInit switches
	 * activities targets the new one.
	 */
	private Activity getActivity()
	{
		return AdmofiHelper.this.mActivity;
	}

	// Logging function
	private void LogMessage(String pTarget, String pResponse, String pData)
	{
		// Writes only to the debug log, joining target, response and data with colons after a
		// fixed prefix; the data part is empty in every call here.
		Log.println(Log.DEBUG, "ADMOFI_UNITY",
					"UnitySendMessage:" + pTarget + ":" + pResponse + ":"
						+ pData);
	}

	// Banner container views
	private RelativeLayout mRootLayout1;
	private FrameLayout mAdLayout1;
	private RelativeLayout mRootLayout2;
	private FrameLayout mAdLayout2;

	// Ad views and interstitial ready flags
	private AdmofiView mAdmofiInterstitial1 = null;
	private AdmofiView mAdmofiInterstitial2 = null;
	private AdmofiView mAdmofiInterstitial3 = null;
	private AdmofiView mAdmofiInterstitial4 = null;
	private AdmofiView mAdmofiBanner1 = null;
	private AdmofiView mAdmofiBanner2 = null;
	private boolean bIsInterstitialReady1 = false;
	private boolean bIsInterstitialReady2 = false;
	private boolean bIsInterstitialReady3 = false;
	private boolean bIsInterstitialReady4 = false;

	/**
	 * A static call on AdmofiView, not tied to any view held here.
	 */
	public void setPartnerID (String sPartnerID)
	{
	  AdmofiView.vSetParID(sPartnerID);
	}


	/**
	 * Shows banner slot one at the given location (0 to 6, see prepLayout). If the slot already
	 * has a view, the location is not used: the call only makes the existing banner visible again
	 * and re-enables fetching through hideBannerAd(false). Otherwise it builds the view, starts
	 * fetching and attaches a new container over the activity content.
	 */
	public void showBannerAd(final String mAppID, final int location)
	{
		// All view work runs on the UI thread, so these methods may be called from any thread.
		getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (mAdmofiBanner1 != null)
				{
					hideBannerAd(false);
				}
				else
				{
					// create an adview and add the rootcontainer view
					mAdmofiBanner1 = new AdmofiView(getActivity(), mAppID,
							1,
							AdmofiHelper.this);
					mAdmofiBanner1.startfetch();
					// Must run before the next lines because it creates mAdLayout1 and
					// mRootLayout1, which are null after construction or after destroyBannerAd.
					prepLayout(location);
					mAdLayout1.addView(mAdmofiBanner1);
					// Adds the full-screen root as an extra layer over the existing content and
					// leaves the activity's own views in place; the banner's position inside it
					// comes from the rules set in prepLayout.
					getActivity().addContentView(mRootLayout1,
							new LayoutParams(LayoutParams.FILL_PARENT,
									LayoutParams.FILL_PARENT));
					mRootLayout1.setVisibility(View.VISIBLE);

				}
			}
		});
	}

	/**
	 * Same flow as showBannerAd for the second banner slot, using prepLayout2 and the slot-two
	 * fields; the two slots are independent and can be shown at different locations at once.
	 */
	public void showBannerAd1(final String mAppID, final int location)
	{
		getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (mAdmofiBanner2 != null)
				{
					hideBannerAd1(false);
				}
				else
				{
					// create an adview and add the rootcontainer view
					mAdmofiBanner2 = new AdmofiView(getActivity(), mAppID,
							1,
							AdmofiHelper.this);
					mAdmofiBanner2.startfetch();
					prepLayout2(location);
					mAdLayout2.addView(mAdmofiBanner2);
					getActivity().addContentView(mRootLayout2,
							new LayoutParams(LayoutParams.FILL_PARENT,
									LayoutParams.FILL_PARENT));
					mRootLayout2.setVisibility(View.VISIBLE);

				}
			}
		});
	}

	/**
	 * Hides banner slot one when isHide is true and shows it when false, switching the SDK's
	 * fetching off or on with it so a hidden banner stops loading. Does nothing if the slot has no
	 * view.
	 */
	public void hideBannerAd(final boolean isHide)
	{
		if (mAdmofiBanner1 != null)
		{
			getActivity().runOnUiThread(new Runnable()
			{
				public void run()
				{
					Log.println(Log.DEBUG, "ADMOFI_UNITY", "hideBannerAd Called");
					// Checked again because a destroyBannerAd posted earlier may already have run
					// and cleared the field before this runnable.
					if (mAdmofiBanner1 == null)
						return;
					// All three levels of the hierarchy are toggled, so no part of the container
					// stays visible.
					if (isHide == true)
					{
						mAdmofiBanner1.setVisibility(View.GONE);
						mAdLayout1.setVisibility(View.GONE);
						mRootLayout1.setVisibility(View.GONE);
						mAdmofiBanner1.setFetchingAdsEnabled(false);
					}
					else
					{
						mAdmofiBanner1.setVisibility(View.VISIBLE);
						mAdLayout1.setVisibility(View.VISIBLE);
						mRootLayout1.setVisibility(View.VISIBLE);
						mAdmofiBanner1.setFetchingAdsEnabled(true);
					}
				}
			});
		}
	}

	/**
	 * Slot-two version of hideBannerAd, with the same rules.
	 */
	public void hideBannerAd1(final boolean isHide)
	{
		if (mAdmofiBanner2 != null)
		{
			getActivity().runOnUiThread(new Runnable()
			{
				public void run()
				{
					Log.println(Log.DEBUG, "ADMOFI_UNITY", "hideBannerAd Called");
					if (mAdmofiBanner2 == null)
						return;
					if (isHide == true)
					{
						mAdmofiBanner2.setVisibility(View.GONE);
						mAdLayout2.setVisibility(View.GONE);
						mRootLayout2.setVisibility(View.GONE);
						mAdmofiBanner2.setFetchingAdsEnabled(false);
					}
					else
					{
						mAdmofiBanner2.setVisibility(View.VISIBLE);
						mAdLayout2.setVisibility(View.VISIBLE);
						mRootLayout2.setVisibility(View.VISIBLE);
						mAdmofiBanner2.setFetchingAdsEnabled(true);
					}
				}
			});
		}
	}

	/**
	 * Tears down banner slot one and clears its fields, so the next showBannerAd builds a fresh
	 * view and container. Unlike hide, it posts even when the slot is empty and checks inside the
	 * runnable.
	 */
	public void destroyBannerAd()
	{
		getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				Log.println(Log.DEBUG, "ADMOFI_UNITY", "destroyBannerAd Called");
				if (mAdmofiBanner1 != null && mAdLayout1 != null)
				{
					// Views are detached from the frame and the root before the root is removed
					// from the activity content, and only then is the SDK view destroyed.
					mAdLayout1.removeAllViews();
					mAdLayout1.setVisibility(View.GONE);
					mRootLayout1.removeAllViews();
					// Any exception while detaching the root is caught and ignored, so the view is
					// still destroyed and the fields still cleared.
					try
					{
						if (mRootLayout1.getParent() != null)
							((ViewGroup) mRootLayout1.getParent())
									.removeView(mRootLayout1);
					}
					catch (Exception e)
					{

					}
					mAdmofiBanner1.destroy();
					// Clearing these fields lets showBannerAd and prepLayout recreate the slot on
					// the next call.
					mAdmofiBanner1 = null;
					mAdLayout1 = null;
					mRootLayout1 = null;
				}
			}
		});
	}

	/**
	 * Slot-two version of destroyBannerAd, with the same order of steps.
	 */
	public void destroyBannerAd1()
	{
		getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				Log.println(Log.DEBUG, "ADMOFI_UNITY", "destroyBannerAd Called");
				if (mAdmofiBanner2 != null && mAdLayout2 != null)
				{
					mAdLayout2.removeAllViews();
					mAdLayout2.setVisibility(View.GONE);
					mRootLayout2.removeAllViews();
					try
					{
						if (mRootLayout2.getParent() != null)
							((ViewGroup) mRootLayout2.getParent())
									.removeView(mRootLayout2);
					}
					catch (Exception e)
					{

					}
					mAdmofiBanner2.destroy();
					mAdmofiBanner2 = null;
					mAdLayout2 = null;
					mRootLayout2 = null;
				}
			}
		});
	}

	/**
	 * Starts another fetch on banner one if it exists. Unlike the show and hide methods, this call
	 * is made directly on the caller's thread and is not posted to the UI thread.
	 */
	public void refreshBannerAd()
	{
		Log.println(Log.DEBUG, "ADMOFI_UNITY","refreshBannerAd Called");
		if(mAdmofiBanner1!=null)
			mAdmofiBanner1.startfetch();
		return;
	}

	/**
	 * Same as refreshBannerAd, for banner two.
	 */
	public void refreshBannerAd1()
	{
		Log.println(Log.DEBUG, "ADMOFI_UNITY", "refreshBannerAd Called");
		if (mAdmofiBanner2 != null)
			mAdmofiBanner2.startfetch();
		return;
	}

	/**
	 * Starts another fetch on interstitial slot one if a view exists, without touching its ready
	 * flag or its delay; the refresh methods for slots two to four work the same way.
	 */
	public void refreshInterstitialAd1()
	{
		Log.println(Log.DEBUG, "ADMOFI_UNITY", "refreshInterstitialAd Called");
		if(mAdmofiInterstitial1!=null)
			mAdmofiInterstitial1.startfetch();
		return;
	}
	public void refreshInterstitialAd2()
	{
		Log.println(Log.DEBUG, "ADMOFI_UNITY", "refreshInterstitialAd Called");
		if(mAdmofiInterstitial2!=null)
			mAdmofiInterstitial2.startfetch();
		return;
	}

	public void refreshInterstitialAd3()
	{
		Log.println(Log.DEBUG, "ADMOFI_UNITY", "refreshInterstitialAd Called");
		if (mAdmofiInterstitial3 != null)
			mAdmofiInterstitial3.startfetch();
		return;
	}

	public void refreshInterstitialAd4()
	{
		Log.println(Log.DEBUG, "ADMOFI_UNITY", "refreshInterstitialAd Called");
		if (mAdmofiInterstitial4 != null)
			mAdmofiInterstitial4.startfetch();
		return;
	}

	/**
	 * Builds a new interstitial view for slot one with no ad delay and starts fetching; the slot
	 * becomes showable only after onAdmAdReady fires for this exact view.
	 */
	public void requestInterstitalAd1(final String mAppID)
	{
		getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Each request destroys and replaces the previous view for this slot. Callbacks from the old
				// view then no longer match any field and are ignored by the handlers below.
				if (mAdmofiInterstitial1 != null)
					mAdmofiInterstitial1.destroy();
				mAdmofiInterstitial1 = new AdmofiView(getActivity(), mAppID,
						2,
						AdmofiHelper.this);

				// Cleared before fetching, so a ready state left by the destroyed view cannot make
				// showInterstitalAd1 act on the new, unloaded one.
				bIsInterstitialReady1 = false;
				mAdmofiInterstitial1.setAdDelay(0);
				mAdmofiInterstitial1.startfetch();
			}
		});
	}

	/**
	 * Slot-two version of requestInterstitalAd1, destroying and replacing the previous slot-two
	 * view in the same way.
	 */
	public void requestInterstitalAd2(final String mAppID)
	{
		getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (mAdmofiInterstitial2 != null)
					mAdmofiInterstitial2.destroy();
				mAdmofiInterstitial2 = new AdmofiView(getActivity(), mAppID,
						2,
						AdmofiHelper.this);

				bIsInterstitialReady2 = false;
				mAdmofiInterstitial2.setAdDelay(0);

				mAdmofiInterstitial2.startfetch();
			}
		});
	}

	/**
	 * Slot-three version of requestInterstitalAd1.
	 */
	public void requestInterstitalAd3(final String mAppID)
	{
		getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (mAdmofiInterstitial3 != null)
					mAdmofiInterstitial3.destroy();
				mAdmofiInterstitial3 = new AdmofiView(getActivity(), mAppID,
						2,
						AdmofiHelper.this);

				bIsInterstitialReady3 = false;
				mAdmofiInterstitial3.setAdDelay(0);

				mAdmofiInterstitial3.startfetch();
			}
		});
	}

	/**
	 * Slot-four version of requestInterstitalAd1.
	 */
	public void requestInterstitalAd4(final String mAppID)
	{
		getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (mAdmofiInterstitial4 != null)
					mAdmofiInterstitial4.destroy();
				mAdmofiInterstitial4 = new AdmofiView(getActivity(), mAppID,
						2,
						AdmofiHelper.this);

				bIsInterstitialReady4 = false;
				mAdmofiInterstitial4.setAdDelay(0);

				mAdmofiInterstitial4.startfetch();
			}
		});
	}

	/**
	 * Shows interstitial one only if it exists and is ready; otherwise it returns without doing
	 * anything.
	 */
	public void showInterstitalAd1()
	{
		getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				Log.println(Log.DEBUG, "ADMOFI_UNITY",
						"showInterstitalAd Called");
				if (mAdmofiInterstitial1 != null && bIsInterstitialReady1)
				{
					// Cleared before showing, so a second call before the next onAdmAdReady does
					// nothing and the same ad is not shown twice.
					bIsInterstitialReady1 = false;
					mAdmofiInterstitial1.showInterstitial();
				}
			}
		});
	}

	/**
	 * Same rules as showInterstitalAd1, for slot two.
	 */
	public void showInterstitalAd2()
	{
		getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				Log.println(Log.DEBUG, "ADMOFI_UNITY",
						"showInterstitalAd Called");
				if (mAdmofiInterstitial2 != null && bIsInterstitialReady2)
				{
					bIsInterstitialReady2 = false;
					mAdmofiInterstitial2.showInterstitial();
				}
			}
		});
	}

	/**
	 * Same rules as showInterstitalAd1, for slot three.
	 */
	public void showInterstitalAd3()
	{
		getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				Log.println(Log.DEBUG, "ADMOFI_UNITY",
						"showInterstitalAd Called");
				if (mAdmofiInterstitial3 != null && bIsInterstitialReady3)
				{
					bIsInterstitialReady3 = false;
					mAdmofiInterstitial3.showInterstitial();
				}
			}
		});
	}

	/**
	 * Same rules as showInterstitalAd1, for slot four.
	 */
	public void showInterstitalAd4()
	{
		getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				Log.println(Log.DEBUG, "ADMOFI_UNITY",
						"showInterstitalAd Called");
				if (mAdmofiInterstitial4 != null && bIsInterstitialReady4)
				{
					bIsInterstitialReady4 = false;
					mAdmofiInterstitial4.showInterstitial();
				}
			}
		});
	}

	/**
	 * Returns slot one's flag as last set by request, show or the callbacks. Right after
	 * requestInterstitalAd1 it can still return the previous value, because the reset happens
	 * later in the posted runnable.
	 */
	public boolean IsReadyInterstitalAd1()
	{
		return bIsInterstitialReady1;
	}

	/**
	 * Slot-two counterpart of IsReadyInterstitalAd1.
	 */
	public boolean IsReadyInterstitalAd2()
	{
		return bIsInterstitialReady2;
	}

	public boolean IsReadyInterstitalAd3()
	{
		return bIsInterstitialReady3;
	}

	public boolean IsReadyInterstitalAd4()
	{
		return bIsInterstitialReady4;
	}

	/**
	 * A load event does not make a slot ready: the flag is set to false here and only onAdmAdReady
	 * sets it true. The status argument is not read, and events from banner views match no branch
	 * and are dropped.
	 */
	@Override
	public void onAdmAdLoaded(AdmofiView admv, boolean status)
	{
		// Slots are matched by reference, so an event from a view that a newer request has
		// replaced falls through every branch.
		if (admv == mAdmofiInterstitial1)
		{
			bIsInterstitialReady1 = false;
			LogMessage("AdmofiAndroidManager", "onAdmAdLoadedInterstitial1", "");
		}
		else if (admv == mAdmofiInterstitial2)
		{
			bIsInterstitialReady2 = false;
			LogMessage("AdmofiAndroidManager", "onAdmAdLoadedInterstitial2", "");
		}
		else if (admv == mAdmofiInterstitial3)
		{
			bIsInterstitialReady3 = false;
			LogMessage("AdmofiAndroidManager", "onAdmAdLoadedInterstitial3", "");
		}
		else if (admv == mAdmofiInterstitial4)
		{
			bIsInterstitialReady4 = false;
			LogMessage("AdmofiAndroidManager", "onAdmAdLoadedInterstitial4", "");
		}
	}

	/**
	 * Marks the matching interstitial ready and turns its fetching off, so the loaded ad is kept
	 * until it is shown.
	 */
	@Override
	public void onAdmAdReady(AdmofiView admv)
	{
		if (admv == mAdmofiInterstitial1)
		{
			mAdmofiInterstitial1.setFetchingAdsEnabled(false);
			bIsInterstitialReady1 = true;
			LogMessage("AdmofiAndroidManager", "onAdmAdReadyInterstitial", "");
		}
		else if (admv == mAdmofiInterstitial2)
		{
			mAdmofiInterstitial2.setFetchingAdsEnabled(false);
			bIsInterstitialReady2 = true;
			LogMessage("AdmofiAndroidManager", "onAdmAdReadyInterstitial", "");
		}
		else if (admv == mAdmofiInterstitial3)
		{
			mAdmofiInterstitial3.setFetchingAdsEnabled(false);
			bIsInterstitialReady3 = true;
			LogMessage("AdmofiAndroidManager", "onAdmAdReadyInterstitial", "");
		}
		else if (admv == mAdmofiInterstitial4)
		{
			mAdmofiInterstitial4.setFetchingAdsEnabled(false);
			bIsInterstitialReady4 = true;
			LogMessage("AdmofiAndroidManager", "onAdmAdReadyInterstitial", "");
		}
	}

	/**
	 * On a network error the matching slot is marked not ready and starts a new fetch after the
	 * RETRY_TIMEOUT delay, so each failure schedules another attempt without any call from
	 * outside.
	 */
	@Override
	public void onAdmErrorNoNetwork(AdmofiView admv)
	{
		if (admv == mAdmofiInterstitial1)
		{
			bIsInterstitialReady1 = false;
			mAdmofiInterstitial1.setAdDelay(RETRY_TIMEOUT);
			mAdmofiInterstitial1.startfetch();
			LogMessage("AdmofiAndroidManager", "onAdmErrorNoNetworkInterstitial", "");
		}
		else if (admv == mAdmofiInterstitial2)
		{
			bIsInterstitialReady2 = false;
			mAdmofiInterstitial2.setAdDelay(RETRY_TIMEOUT);
			mAdmofiInterstitial2.startfetch();
			LogMessage("AdmofiAndroidManager", "onAdmErrorNoNetworkInterstitial", "");
		}
		else if (admv == mAdmofiInterstitial3)
		{
			bIsInterstitialReady3 = false;
			mAdmofiInterstitial3.setAdDelay(RETRY_TIMEOUT);
			mAdmofiInterstitial3.startfetch();
			LogMessage("AdmofiAndroidManager", "onAdmErrorNoNetworkInterstitial", "");
		}
		else if (admv == mAdmofiInterstitial4)
		{
			bIsInterstitialReady4 = false;
			mAdmofiInterstitial4.setAdDelay(RETRY_TIMEOUT);
			mAdmofiInterstitial4.startfetch();
			LogMessage("AdmofiAndroidManager", "onAdmErrorNoNetworkInterstitial", "");
		}
	}

	/**
	 * Handled the same way as onAdmErrorNoNetwork: not ready, then a delayed refetch. The
	 * exception is not logged, and the log label is the one used for network errors.
	 */
	@Override
	public void onAdmException(AdmofiView admv, Exception exception)
	{
		if (admv == mAdmofiInterstitial1)
		{
			bIsInterstitialReady1 = false;
			mAdmofiInterstitial1.setAdDelay(RETRY_TIMEOUT);
			mAdmofiInterstitial1.startfetch();
			LogMessage("AdmofiAndroidManager", "onAdmErrorNoNetworkInterstitial", "");
		}
		else if (admv == mAdmofiInterstitial2)
		{
			bIsInterstitialReady2 = false;
			mAdmofiInterstitial2.setAdDelay(RETRY_TIMEOUT);
			mAdmofiInterstitial2.startfetch();
			LogMessage("AdmofiAndroidManager", "onAdmErrorNoNetworkInterstitial", "");
		}
		else if (admv == mAdmofiInterstitial3)
		{
			bIsInterstitialReady3 = false;
			mAdmofiInterstitial3.setAdDelay(RETRY_TIMEOUT);
			mAdmofiInterstitial3.startfetch();
			LogMessage("AdmofiAndroidManager", "onAdmErrorNoNetworkInterstitial", "");
		}
		else if (admv == mAdmofiInterstitial4)
		{
			bIsInterstitialReady4 = false;
			mAdmofiInterstitial4.setAdDelay(RETRY_TIMEOUT);
			mAdmofiInterstitial4.startfetch();
			LogMessage("AdmofiAndroidManager", "onAdmErrorNoNetworkInterstitial", "");
		}
	}

	/**
	 * Same delayed retry for an unexpected HTTP status; errCode and errMsg are not read.
	 */
	@Override
	public void onAdmIllegalHttpStatusCode(AdmofiView admv, int errCode,
			String errMsg)
	{
		if (admv == mAdmofiInterstitial1)
		{
			bIsInterstitialReady1 = false;
			mAdmofiInterstitial1.setAdDelay(RETRY_TIMEOUT);
			mAdmofiInterstitial1.startfetch();
			LogMessage("AdmofiAndroidManager", "onAdmErrorNoNetworkInterstitial", "");
		}
		else if (admv == mAdmofiInterstitial2)
		{
			bIsInterstitialReady2 = false;
			mAdmofiInterstitial2.setAdDelay(RETRY_TIMEOUT);
			mAdmofiInterstitial2.startfetch();
			LogMessage("AdmofiAndroidManager", "onAdmErrorNoNetworkInterstitial", "");
		}
		else if (admv == mAdmofiInterstitial3)
		{
			bIsInterstitialReady3 = false;
			mAdmofiInterstitial3.setAdDelay(RETRY_TIMEOUT);
			mAdmofiInterstitial3.startfetch();
			LogMessage("AdmofiAndroidManager", "onAdmErrorNoNetworkInterstitial", "");
		}
		else if (admv == mAdmofiInterstitial4)
		{
			bIsInterstitialReady4 = false;
			mAdmofiInterstitial4.setAdDelay(RETRY_TIMEOUT);
			mAdmofiInterstitial4.startfetch();
			LogMessage("AdmofiAndroidManager", "onAdmErrorNoNetworkInterstitial", "");
		}
	}

	/**
	 * A click changes no slot state.
	 */
	@Override
	public void onAdmAdClicked(AdmofiView admv)
	{
	}

	/**
	 * After a shown interstitial completes, its slot fetches the next ad at once with delay 0, so
	 * a new ready event can follow without another request call.
	 */
	@Override
	public void onAdmCompleted(AdmofiView admv)
	{
		if (admv == mAdmofiInterstitial1)
		{
			bIsInterstitialReady1 = false;
			mAdmofiInterstitial1.setAdDelay(0);
			mAdmofiInterstitial1.startfetch();
			LogMessage("AdmofiAndroidManager", "onAdmErrorNoNetworkInterstitial", "");
		}
		else if (admv == mAdmofiInterstitial2)
		{
			bIsInterstitialReady2 = false;
			mAdmofiInterstitial2.setAdDelay(0);
			mAdmofiInterstitial2.startfetch();
			LogMessage("AdmofiAndroidManager", "onAdmErrorNoNetworkInterstitial", "");
		}
		else if (admv == mAdmofiInterstitial3)
		{
			bIsInterstitialReady3 = false;
			mAdmofiInterstitial3.setAdDelay(0);
			mAdmofiInterstitial3.startfetch();
			LogMessage("AdmofiAndroidManager", "onAdmErrorNoNetworkInterstitial", "");
		}
		else if (admv == mAdmofiInterstitial4)
		{
			bIsInterstitialReady4 = false;
			mAdmofiInterstitial4.setAdDelay(0);
			mAdmofiInterstitial4.startfetch();
			LogMessage("AdmofiAndroidManager", "onAdmErrorNoNetworkInterstitial", "");
		}
	}

	/**
	 * An empty response follows the same delayed retry as the error callbacks.
	 */
	@Override
	public void onAdmNoAd(AdmofiView admv)
	{
		if (admv == mAdmofiInterstitial1)
		{
			bIsInterstitialReady1 = false;
			mAdmofiInterstitial1.setAdDelay(RETRY_TIMEOUT);
			mAdmofiInterstitial1.startfetch();
			LogMessage("AdmofiAndroidManager", "onAdmErrorNoNetworkInterstitial", "");
		}
		else if (admv == mAdmofiInterstitial2)
		{
			bIsInterstitialReady2 = false;
			mAdmofiInterstitial2.setAdDelay(RETRY_TIMEOUT);
			mAdmofiInterstitial2.startfetch();
			LogMessage("AdmofiAndroidManager", "onAdmErrorNoNetworkInterstitial", "");
		}
		else if (admv == mAdmofiInterstitial3)
		{
			bIsInterstitialReady3 = false;
			mAdmofiInterstitial3.setAdDelay(RETRY_TIMEOUT);
			mAdmofiInterstitial3.startfetch();
			LogMessage("AdmofiAndroidManager", "onAdmErrorNoNetworkInterstitial", "");
		}
		else if (admv == mAdmofiInterstitial4)
		{
			bIsInterstitialReady4 = false;
			mAdmofiInterstitial4.setAdDelay(RETRY_TIMEOUT);
			mAdmofiInterstitial4.startfetch();
			LogMessage("AdmofiAndroidManager", "onAdmErrorNoNetworkInterstitial", "");
		}
	}

	/**
	 * Builds the containers for banner one and positions the ad frame inside a full-screen
	 * relative layout. location selects one of seven placements: 0 top-left, 1 top-center, 2
	 * top-right, 3 center, 4 bottom-left, 5 bottom-center, 6 bottom-right. Any other value adds no
	 * rule, so the frame stays in RelativeLayout's default top-left corner.
	 */
	private void prepLayout(int location)
	{
		// The frame is reused if it exists; after destroyBannerAd it is null and is built again.
		if (mAdLayout1 == null)
		{
			mAdLayout1 = new FrameLayout(getActivity());
		}

		if (mRootLayout1 == null)
		{
			mRootLayout1 = new RelativeLayout(getActivity());
		}

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Example: location 5 adds ALIGN_PARENT_BOTTOM and CENTER_HORIZONTAL, which places the
		// wrap-content banner centered along the bottom edge.
		switch (location)
		{
			case 0 :
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP,
						RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
						RelativeLayout.TRUE);
				break;
			case 1 :
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP,
						RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL,
						RelativeLayout.TRUE);
				break;
			case 2 :
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP,
						RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
						RelativeLayout.TRUE);
				break;
			case 3 :
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL,
						RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.CENTER_VERTICAL,
						RelativeLayout.TRUE);
				break;
			case 4 :
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
						RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
						RelativeLayout.TRUE);
				break;
			case 5 :
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
						RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL,
						RelativeLayout.TRUE);
				break;
			case 6 :
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
						RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
						RelativeLayout.TRUE);
				break;
		}
		mAdLayout1.setLayoutParams(lp);

		// A new root is created on every call, replacing any root made above, so the root always
		// starts empty and sized to match its parent.
		mRootLayout1 = new RelativeLayout(getActivity());
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mRootLayout1.setLayoutParams(rlp);
		mRootLayout1.removeAllViews();

		// Finally add the ad framelayout to the rootview
		mRootLayout1.addView(mAdLayout1, lp);
		return;
	}

	// Layout for the second banner
	private void prepLayout2(int location)
	{
		// Same placement codes and build order as prepLayout, applied to the slot-two fields.
		if (mAdLayout2 == null)
		{
			mAdLayout2 = new FrameLayout(getActivity());
		}

		if (mRootLayout2 == null)
		{
			mRootLayout2 = new RelativeLayout(getActivity());
		}

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Same mapping as prepLayout: 0 to 2 along the top, 3 centered, 4 to 6 along the bottom,
		// and any other value leaves the top-left default.
		switch (location)
		{
			case 0 :
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP,
						RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
						RelativeLayout.TRUE);
				break;
			case 1 :
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP,
						RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL,
						RelativeLayout.TRUE);
				break;
			case 2 :
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP,
						RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
						RelativeLayout.TRUE);
				break;
			case 3 :
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL,
						RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.CENTER_VERTICAL,
						RelativeLayout.TRUE);
				break;
			case 4 :
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
						RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
						RelativeLayout.TRUE);
				break;
			case 5 :
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
						RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL,
						RelativeLayout.TRUE);
				break;
			case 6 :
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
						RelativeLayout.TRUE);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
						RelativeLayout.TRUE);
				break;
		}
		mAdLayout2.setLayoutParams(lp);

		// As in prepLayout, each call replaces the root with an empty full-screen layout before
		// the frame is added.
		mRootLayout2 = new RelativeLayout(getActivity());
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mRootLayout2.setLayoutParams(rlp);
		mRootLayout2.removeAllViews();

		// Finally add the ad framelayout to the rootview
		mRootLayout2.addView(mAdLayout2, lp);
		return;
	}
}
