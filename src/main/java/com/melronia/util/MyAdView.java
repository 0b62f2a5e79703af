/*
 * Provides an AdView banner. When it is built with only an Activity, it uses the banner size and a
 * fixed unit id, and it attaches a listener that prints each ad lifecycle event to standard
 * output.
 */
package com.melronia.util;

import android.app.Activity;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class MyAdView extends AdView {
	private AdListener adListener = new AdListener(){

		public void onDismissScreen(Ad ad) {
			System.out.println(">>>>>onDismissScreen:");
		}

		public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
			System.out.println(">>>>>onFailedToReceiveAd:");
		}

		public void onLeaveApplication(Ad ad) {
			System.out.println(">>>>>onLeaveApplication:");
		}

		public void onPresentScreen(Ad ad) {
			System.out.println(">>>>>onPresentScreen:");
		}

		public void onReceiveAd(Ad ad) {
			System.out.println(">>>>>onReceiveAd:");
		}
	};

	public MyAdView(Activity context, AdSize size, String unit) {
		super(context, size, unit);
	}
	
	public MyAdView(Activity context) {
		this(context, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		// Only this constructor attaches the printing listener; the three-argument constructor
		// leaves any listener to the caller.
		setAdListener(adListener);
	}

}
