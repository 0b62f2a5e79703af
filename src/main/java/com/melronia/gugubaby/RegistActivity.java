/*
 * Shows web pages inside this activity, with back, forward and refresh controls, a progress bar
 * and a modal wait dialog. The "which" intent extra picks one of nine article pages; when it is
 * absent or 0, a registration page is loaded instead. A custom WebViewClient keeps followed links
 * inside the WebView and hides the loading indicators when a page finishes. Clicks are routed by
 * view id, and the options menu can hand the current URL to an external browser activity.
 */
package com.melronia.gugubaby;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class RegistActivity extends Activity implements OnClickListener{
	private TextView tvUp;
	private TextView tvDown;
	private TextView tvFlush;
	private ImageView imBack;
	private TextView tvBack;
	private ProgressBar progressBar;
	private WebView webView;
	private ProgressDialog progressDialog;
	private Button btnMenu;
	/**
	 * Read in onCreate before init() runs, because init() sizes the WebView from its height.
	 */
	private Display display;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.regist);
		WindowManager windowManager = getWindowManager();
		display = windowManager.getDefaultDisplay();
		// Must follow setContentView, since every findViewById in init() looks up views from that
		// layout.
		init();
	}
	
	public void init(){
		imBack = (ImageView)findViewById(R.id.imageView1);
		tvUp = (TextView)findViewById(R.id.textView2);
		tvDown = (TextView)findViewById(R.id.textView4);
		imBack.setOnClickListener(this);
		tvUp.setOnClickListener(this);
		tvDown.setOnClickListener(this);
		tvBack = (TextView)findViewById(R.id.textView1);
		// A caller-supplied label is shown after a "◁" prefix; when the extra is missing, a fixed
		// default label is used.
		if(getIntent().getStringExtra("backtext")!=null){
			tvBack.setText("◁"+getIntent().getStringExtra("backtext"));
		}else{
			tvBack.setText("◁返回");
		}
		tvBack.setOnClickListener(this);
		tvFlush = (TextView)findViewById(R.id.textView3);
		tvFlush.setOnClickListener(this);
		progressBar = (ProgressBar)findViewById(R.id.progressBar1);
		btnMenu = (Button)findViewById(R.id.button1);
		btnMenu.setOnClickListener(this);
		// Shown before any load starts and stays up until onPageFinished dismisses it.
		progressDialog = ProgressDialog.show(RegistActivity.this, null, "请稍候...");
		webView = (WebView)findViewById(R.id.webView1);
		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		ViewGroup.LayoutParams params = webView.getLayoutParams();
		// The WebView takes 77% of the display height, truncated to an int; for example, 1280 px
		// gives 985.6, which becomes 985.
		params.height = (int) (display.getHeight()*0.77);
		webView.setLayoutParams(params);
		// getIntExtra defaults to 0, so a missing extra takes the else branch. A nonzero value
		// outside 1 to 9 matches no case and loads nothing.
		if(getIntent().getIntExtra("which", 0)!=0){
			switch(getIntent().getIntExtra("which", 0)){
			case 1:
				webView.loadUrl("http://info.babyforum.example/show/1199.html");
				break;
			case 2:
				webView.loadUrl("http://info.babyforum.example/show/1073.html");
				break;
			case 3:
				webView.loadUrl("http://info.babyforum.example/show/1075.html");
				break;
			case 4:
				webView.loadUrl("http://info.babyforum.example/show/1077.html");
				break;
			case 5:
				webView.loadUrl("http://info.babyforum.example/show/1079.html");
				break;
			case 6:
				webView.loadUrl("http://info.babyforum.example/show/1081.html");
				break;
			case 7:
				webView.loadUrl("http://info.babyforum.example/show/1083.html");
				break;
			case 8:
				webView.loadUrl("http://info.babyforum.example/show/1085.html");
				break;
			case 9:
				webView.loadUrl("http://info.babyforum.example/show/1087.html");
				break;
			}
		}else{
			webView.loadUrl("http://www.babyforum.example/member.php?mod=register.php");
		}
        webView.setWebViewClient(new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url){
                super.onPageFinished(view, url);
                // Reverses what the refresh click did: the refresh label comes back, the bar hides
                // and the dialog closes.
                tvFlush.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
               	progressDialog.dismiss(); 
        	}	
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation in this WebView. The
                // old dialog is dismissed before a new one is stored, so only one dialog is
                // tracked.
                view.loadUrl(url);
                progressDialog.dismiss();
                progressDialog = ProgressDialog.show(RegistActivity.this, null, "请稍候...");
                return true;
        	}
        });
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The image goes back to MainActivity and finishes this activity, while the text label
		// only finishes it.
		case R.id.imageView1:
			Intent intent = new Intent(RegistActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.textView1:
			finish();
			break;
		case R.id.textView3://刷新
			// The refresh label is hidden and the progress bar shown until onPageFinished swaps
			// them back.
			tvFlush.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			progressDialog = ProgressDialog.show(RegistActivity.this, null, "请稍候...");
			webView.reload();
			break;
		case R.id.textView2://上一页
			webView.goBack();
			break;
		case R.id.textView4://下一页
			webView.goForward();
			break;
		case R.id.button1://菜单
			openOptionsMenu();
			break;
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Item ids 0 and 1 are the ids matched in onOptionsItemSelected.
		menu.add(0, 0, 0,"在Chrome Lite浏览器中打开");
		menu.add(0, 1, 0, "返回");
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()) {
		case 0:
			// Sends the current page URL to a browser activity named explicitly by package and
			// class.
			Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl()));
			it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
			startActivity(it);
			return true;
		case 1:
			return true;
		}
		// Returning false leaves any other item ids to default handling.
		return false;
	}
}
