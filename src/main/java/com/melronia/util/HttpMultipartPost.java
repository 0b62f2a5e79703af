/*
 * Uploads files and extra form parts to a URL as one multipart POST on an AsyncTask and reports
 * progress and the final server reply through optional callbacks. onPreExecute rejects URLs that
 * are not http or https. doInBackground builds the body and posts it, and it turns non-200
 * statuses and IO errors into a JSON error string. onProgressUpdate and onPostExecute forward to
 * CallBack and CallBackMsg on the UI thread. Set the callbacks before execute so that no update is
 * lost.
 */
package com.melronia.util;

import android.os.AsyncTask;
import android.util.Log;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * async up loader
 * 
 */
public class HttpMultipartPost extends AsyncTask<HttpResponse, Integer, String> {

	private static final String TAG = HttpMultipartPost.class.getSimpleName();

	private String url;
	private String[] files;
	/**
	 * Filled in only after every part is added, right before the request runs; the progress
	 * listener divides by it.
	 */
	private long totalSize;
	private FormBodyPart[] parts;
	private CallBack mCallBack;
	private CallBackMsg mCallBackMsg;

	public interface CallBack {
		public void update(Integer val);// 回傳上傳百分比
	}
	public interface CallBackMsg {
		public void msg(String msg);// 回傳上傳訊息
	}
	/**
	 * files may be null for a form-only post; every FormBodyPart is added after the file parts.
	 */
	public HttpMultipartPost(String url, String[] files,
			FormBodyPart... parts) {
		this.url = url;
		this.files = files;
		this.parts = parts;
		
	}

	@Override
	protected void onPreExecute() {
		// URLUtil.isNetworkUrl accepts only http and https URLs; anything else throws here on the
		// calling thread before any work starts.
		if (!URLUtil.isNetworkUrl(url)) {
			throw new IllegalArgumentException("unvalid url for post!");
		}
	}

	@Override
	protected String doInBackground(HttpResponse... arg0) {
		String serverResponse;
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(url);
		try {

			CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(
					new CustomMultiPartEntity.ProgressListener() {
						@Override
						public void transferred(long num) {
							// Converts bytes written to a percentage, for example 250000 of
							// 1000000 gives 25.
							publishProgress((int) ((num / (float) totalSize) * 100));
						}
					});
			if (files != null) {
			for (String f : files) {
				File file = new File(f);
			
					// Every file is sent under the same part name "photo", in array order.
					multipartContent.addPart("photo", new FileBody(file));
			}
	
			}
			for (FormBodyPart p : parts) {
				multipartContent.addPart(p);
			}
			totalSize = multipartContent.getContentLength();
			httpPost.setEntity(multipartContent);
			// The response body is read before the status is checked, so the text is already
			// consumed even when an error string replaces it.
			HttpResponse response = httpClient.execute(httpPost, httpContext);
			serverResponse = EntityUtils.toString(response
					.getEntity());
			if (response != null && response.getStatusLine() != null) {
				Log.d(TAG,
						"response status code "
								+ response.getStatusLine().getStatusCode());
				String msg;
				// 200 returns the body unchanged; the other listed codes map to fixed messages,
				// and any other code gets the general network message. All of them are wrapped in
				// the same JSON shape with statu -2.
				switch (response.getStatusLine().getStatusCode()) {
				case HttpStatus.SC_OK:
					return serverResponse;
				case 400:
					msg = "錯誤請求!";
					break;
				case 401:
					msg = "無權限瀏覽!";
					break;
				case 403:
					msg = "訪問被禁止!";
					break;
				case 404:
					msg = "頁面未找到!";
					break;
				case 500:
					msg = "服務器內部錯誤!";
					break;
				case 501:
					msg = "Not implemented!";
					break;
				case 502:
					msg = "錯誤網關!";
					break;
				case 503:
					msg = "服務不可用!";
					break;
				default:
					msg = "網絡不穩定，請檢查網絡連接!";
					break;
				}
				return "{\"statu\":-2,\"msg\":\""+msg+"\",\"error\":\"post failed!\"}";
			}
		}  catch (IOException e) {
			return "{\"statu\":-2,\"msg\":\""+"post failed!"+"\",\"error\":\"post failed!\"}";
		} finally {
			// Runs on every path, closing the client's connections after the body has been read or
			// an error returned.
			httpClient.getConnectionManager().shutdown();
		}
		return serverResponse;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		if (mCallBack != null)
			mCallBack.update(progress[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		Log.d(TAG, result + "");
		if(mCallBackMsg!=null){
			// A body of exactly this text (after trimming) is reported as the page-not-found JSON;
			// a null result reaches the callback as the text "null".
			if("No input file specified.".equals((result+"").trim())){
				result = "{\"statu\":-2,\"msg\":\""+"頁面未找到!"+"\",\"error\":\"post failed!\"}";
			}
			mCallBackMsg.msg(result+"");

		}
	}

	public void setCallBack(CallBack mCallBack) {
		this.mCallBack = mCallBack;
	}
	public void setCallBackMsg(CallBackMsg mCallBackMsg) {
		this.mCallBackMsg = mCallBackMsg;
	}
}
