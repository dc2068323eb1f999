// Stand-in for the Admofi ad SDK's callback interface (the SDK is not served); the methods that AdmofiHelper implements.
package com.admofi.sdk.lib.and;

public interface AdmofiViewCallback
{
	void onAdmAdLoaded(AdmofiView admv, boolean status);

	void onAdmAdReady(AdmofiView admv);

	void onAdmErrorNoNetwork(AdmofiView admv);

	void onAdmException(AdmofiView admv, Exception exception);

	void onAdmIllegalHttpStatusCode(AdmofiView admv, int errCode, String errMsg);

	void onAdmAdClicked(AdmofiView admv);

	void onAdmCompleted(AdmofiView admv);

	void onAdmNoAd(AdmofiView admv);
}
