/*
 * Sends HTTP requests and returns the response body as a string. Both request methods build a
 * client with a 10 second connect timeout and a 35 second read timeout, and they always shut its
 * connection manager down afterwards. They return null on any exception or on a status other than
 * 200, and retrieveInputStream decodes the body as UTF-8 for both. The POST form picks its
 * endpoint from a flag between 0 and 8 and sends either form fields or a multipart body.
 */
package com.melronia.util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class MyUtil {
	public String getRequest(String url){
		String result = null;
		DefaultHttpClient client = null;
		try {
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpConnectionParams.setSoTimeout(httpParams, 35000);
			
			HttpGet httpRequest = new HttpGet(url);
			client = new DefaultHttpClient(httpParams);
			HttpResponse httpResponse = client.execute(httpRequest);
			// Only status 200 yields a body; any other status aborts the request and leaves result
			// null.
			if(httpResponse.getStatusLine().getStatusCode() == 200){
				result = retrieveInputStream(httpResponse.getEntity());

			}else{
				httpRequest.abort();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (client != null)
				client.getConnectionManager().shutdown();
		}
		return result;
	}
	
	public String getRequest(int flag,List<NameValuePair> props,MultipartEntity mEntity){
		String result = null;
		DefaultHttpClient client = null;
		try {
			String mUrl = null;
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
			HttpConnectionParams.setSoTimeout(httpParams, 35000);
			// Any flag outside 0 to 8 leaves mUrl null.
			if(flag == 0){
				mUrl = "http://android.app-host.example/v1_0_0/friendlist.php";
			}else if(flag == 1){
				mUrl = "http://android.app-host.example/v1_0_0/pmsend.php";
			}else if(flag == 2){
				mUrl = "http://android.app-host.example/v1_0_0/postreceiver.php";
			}else if(flag == 3){
				mUrl = "http://android.app-host.example/v1_0_0/profile.php";
			}else if(flag == 4){
				mUrl = "http://android.app-host.example/v1_0_0/userthreads.php";
			}else if(flag == 5){
				mUrl = "http://android.app-host.example/v1_0_0/threadlist.php";
			}else if(flag == 6){
				mUrl = "http://android.app-host.example/v1_0_0/favorite.php";
			}else if(flag == 7){
				mUrl = "http://android.app-host.example/v1_0_0/notice.php";
			}else if(flag == 8){
				mUrl = "http://android.app-host.example/v1_0_0/get_upm_unot_num.php";
			}
			HttpPost httpRequest = new HttpPost(mUrl);
			// When props is non-null, the fields are sent URL-encoded as UTF-8 and mEntity is
			// ignored; mEntity is used only when props is null.
			if(props != null){
				httpRequest.setEntity(new UrlEncodedFormEntity(props, HTTP.UTF_8));
			}else{
				httpRequest.setEntity(mEntity);
			}
			client = new DefaultHttpClient(httpParams);
			HttpResponse httpResponse = client.execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode() == 200){
				System.out.println("獲取成功");
				result = retrieveInputStream(httpResponse.getEntity());
			}else{
				System.out.println("獲取失败");
				httpRequest.abort();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (client != null)
				client.getConnectionManager().shutdown();
		}
		return result;	
	}
	
	protected String retrieveInputStream(HttpEntity httpEntity){
		// getContentLength gives -1 when the length is unknown, and that case falls back to a
		// 10000-char buffer. A known length sizes both the StringBuffer and each read chunk, so
		// 512 gives 512-char reads until read returns -1. A length of 0 gives a zero-size buffer,
		// so the first read returns 0 and the result is an empty string.
		int length = (int) httpEntity.getContentLength();
		System.out.println("length -----> "+length);
		length = length < 0?10000:length;
		StringBuffer stringBuffer = new StringBuffer(length);
		try {
			InputStreamReader inputStreamReader = new InputStreamReader(httpEntity.getContent(),HTTP.UTF_8);
			char buffer[] = new char[length];
			int count;
			while((count = inputStreamReader.read(buffer, 0, length)) > 0){
				stringBuffer.append(buffer, 0, count);
			}
			inputStreamReader.close();
			System.out.println("haha"+stringBuffer.toString());
		} catch (IOException e) {
			e.printStackTrace();
			// a body cut short is no answer: the caller reports a failed request
			return null;
		}
		return stringBuffer.toString();
	}

}
