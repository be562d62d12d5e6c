// Stand-in for the ad SDK's banner sizes, which can't be had here.
package com.google.android.gms.ads;

public class AdSize {
	/**
	 * Carries no width or height, unlike the SDK's sizes.
	 */
	public static final AdSize SMART_BANNER = new AdSize();
}
