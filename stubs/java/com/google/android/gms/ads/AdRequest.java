// Stand-in for Google's ad service (not rebuilt): the request that f.a() builds.
package com.google.android.gms.ads;

public final class AdRequest {

	AdRequest() {
	}
}
