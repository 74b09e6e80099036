// Stand-in for Google's ad service (not rebuilt): only the member this app uses.
package com.google.android.gms.ads;

public final class AdSize {

	// The banner's size, in dp
	public static final AdSize g = new AdSize(320, 50);

	final int width;
	final int height;

	AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
