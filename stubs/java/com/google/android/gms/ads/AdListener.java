// Stand-in for Google's ad service (not rebuilt): what an ad reports to.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}
}
