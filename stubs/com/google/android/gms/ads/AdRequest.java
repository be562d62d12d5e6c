// Stand-in for the ad SDK's request, which can't be had here: it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		/**
		 * The device is ignored, unlike the SDK.
		 */
		public Builder addTestDevice(String device) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
