/*
 * Sends single GET and POST requests and hands the raw HttpResponse back to the caller, logging
 * start and finish times around each call. Each call builds its own client. Reading the response
 * entity is left to the caller, and I/O and protocol errors propagate.
 */
package com.melronia.util;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class NetUtils {
	public static HttpResponse getData(String url) throws ClientProtocolException, IOException{
		HttpClient client = new DefaultHttpClient();
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
		HttpGet httpGet = new HttpGet(url);
		Log.i("get request time","start->"+System.currentTimeMillis());
		HttpResponse response = client.execute(httpGet);
		Log.i("get request time","finish->"+System.currentTimeMillis());
		return response;
	}
	
	public static HttpResponse postData(String url,HttpEntity data) throws ClientProtocolException, IOException{
		HttpClient client = new DefaultHttpClient();
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
        // The POST read timeout is 180 seconds, against 30 seconds for GET, so a POST may wait six
        // times as long for data.
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 180000);
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(data);
		Log.i("post request time","start->"+System.currentTimeMillis());
		HttpResponse response = client.execute(httpPost);
		Log.i("post request time","finish->"+System.currentTimeMillis());
		return response;
	}
}
