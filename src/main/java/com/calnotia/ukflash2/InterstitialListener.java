/*
 * Shows the given interstitial ad as soon as it reports loaded, so loading alone puts it on
 * screen.
 */
package com.calnotia.ukflash2;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

class InterstitialListener extends AdListener {

	final InterstitialAd interstitial;

	InterstitialListener(MainActivity a, InterstitialAd i) {
		interstitial = i;
	}

	@Override
	public void onAdLoaded() {
		interstitial.show();
	}

}
