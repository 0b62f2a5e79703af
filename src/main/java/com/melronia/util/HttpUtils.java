package com.melronia.util;

import java.io.InputStream;

import org.apache.http.HttpResponse;

public class HttpUtils {
	/**
	 * Opens the address and returns its body, or null when the request fails or the reply is not
	 * 200.
	 */
	public static InputStream getStreamFromURL(String url) {
		try {
			HttpResponse response = NetUtils.getData(url);
			if (response.getStatusLine().getStatusCode() == 200)
				return response.getEntity().getContent();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
