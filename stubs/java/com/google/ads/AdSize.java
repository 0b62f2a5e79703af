// Stand-in for the AdMob SDK's AdSize: the banner size the app asks for.
package com.google.ads;

public class AdSize {
	/**
	 * Only BANNER exists, with no width or height, unlike the AdMob SDK's AdSize.
	 */
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
