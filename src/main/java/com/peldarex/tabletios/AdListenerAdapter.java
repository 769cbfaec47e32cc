/*
 * Ad listener bound to one interstitial. It ignores every callback except receipt, on which it
 * shows the ad at once; failures and dismissals do nothing.
 */
package com.peldarex.tabletios;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

class AdListenerAdapter
	implements AdListener
{

	@Override
	public void onDismissScreen(Ad ad)
	{
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error)
	{
	}

	@Override
	public void onLeaveApplication(Ad ad)
	{
	}

	@Override
	public void onPresentScreen(Ad ad)
	{
	}

	@Override
	public void onReceiveAd(Ad ad)
	{
		// Only this callback does anything: the ad is shown as soon as it is received.
		interstitial.show();
	}

	/**
	 * The ad shown when a load completes. It is fixed at construction, so each listener serves
	 * exactly this one ad.
	 */
	private final InterstitialAd interstitial;
	final HomeScreenController owner;

	AdListenerAdapter(HomeScreenController homeScreenController, InterstitialAd interstitial)
	{
		super();
		owner = homeScreenController;
		this.interstitial = interstitial;
	}
}
