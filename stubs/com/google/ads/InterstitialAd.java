// Stands in for the ad SDK's InterstitialAd (com.google.ads): a plain stand-in that calls no
// network, never has an ad and shows nothing.
package com.google.ads;

import android.app.Activity;

public class InterstitialAd implements Ad {
	private AdListener listener;

	public InterstitialAd(Activity activity, String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/** With no network there is no ad, which the listener hears as NO_FILL. */
	public void loadAd(AdRequest request) {
		// The listener hears the failure before loadAd returns, where the SDK answers later, after
		// its request.
		if (listener != null)
			listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
	}

	/** Shows the ad: there is none, so nothing is shown. */
	public void show() {
	}
}
