// Stand-in for Google's ad service (not rebuilt): the ad request's builder, under the name the
// app's code gives it.
package com.google.android.gms.ads;

public final class f {

	public AdRequest a() {
		return new AdRequest();
	}
}
