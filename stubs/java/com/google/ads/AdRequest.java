// Stand-in for the AdMob SDK's AdRequest: an empty request, since no ad is ever fetched.
package com.google.ads;

public class AdRequest {
	/**
	 * Only NO_FILL exists here; the AdMob SDK's ErrorCode also has INVALID_REQUEST, NETWORK_ERROR
	 * and INTERNAL_ERROR.
	 */
	public enum ErrorCode {
		NO_FILL
	}
}
