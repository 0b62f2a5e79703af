/*
 * Shows one forum thread inside a WebView, one page at a time, and lets the user page, jump to a
 * page, reply, quote, message a poster, bookmark the thread or browse its images. Each page load
 * ends with injected JavaScript that hands the page body to InJavaScriptLocalObj.showSource, which
 * stores it in html, computes the page count once, and posts what 150 to mainHandler to refresh
 * the toolbar. Links are intercepted in shouldOverrideUrlLoading and turned into activity
 * launches. Bookmarking is posted to a background ParseXml thread whose results come back to
 * mainHandler. The isCertain flag marks the page picker as open, and most taps first close it.
 */
package com.melronia.gugubaby;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.melronia.bean.ThreadBean;
import com.melronia.parse.ParseXml;
import com.melronia.util.VersionUtils;
import com.melronia.wheelview.ArrayWheelAdapter;
import com.melronia.wheelview.WheelView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ThreadContentActivity extends Activity implements
		View.OnClickListener {
	/** 帖子内容 */
	private String html = "";
	private WebView webView;
	private TextView tvBack;
	private ImageView imBack;
	private Button btnMenu;
	/** 当前浏览页码 */
	private int current = 1;
	/** 总页数 */
	private int total = 0;
	/**
	 * Page shown before the picker opened; closing the picker without confirming restores current
	 * from it, and each finished load resets it to current.
	 */
	private int hisPage = 1;
	private AlertDialog.Builder builder;
	/**
	 * Message what code that doSend uses for the bookmark request sent to parseXmlHandler.
	 */
	public static final int BOOKT = 55;
	private ProgressDialog progressDialog;
	/**
	 * Static and assigned in onCreate; getContentUrl, the link handler and onResume read the
	 * logged-in uid from it, so it must be set before init runs.
	 */
	private static SharedPreferences sp;
	/**
	 * True while the page picker wheel is visible; the label of tvChosePage then reads 确定 instead
	 * of current/total.
	 */
	private boolean isCertain = false;
	/**
	 * Set only in onResume when a uid is stored; the options menu checks it before reply, new
	 * thread and bookmark.
	 */
	private boolean isLogin = false;
	private WheelView wheelView;
	private RelativeLayout rLayout;
	private TextView tvPageUp;
	private TextView tvPageDown;
	private TextView tvChosePage;
	private TextView tvFlush;
	private ThreadBean threadBean;
	/**
	 * Anchor appended as the URL fragment by getContentUrl; "0" when the intent gives none.
	 */
	private String pid;
	private Display display;
	private ParseXml parseXml;
	/**
	 * Handler owned by the ParseXml thread; doSend posts to it, and onDestroy quits its looper.
	 */
	private Handler parseXmlHandler;
	private ProgressBar progressBar;
	private GoogleAnalyticsTracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.content);
		// Must run before init, which calls getContentUrl and so reads sp.
		sp = getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
		WindowManager windowManager = getWindowManager();
		display = windowManager.getDefaultDisplay();
		init();
	}

	public void init() {
		rLayout = (RelativeLayout) findViewById(R.id.relativeLayout3);
		rLayout.setBackgroundColor(Color.argb(85, 85, 85, 85));
		// ParseXml gets mainHandler so its replies arrive on the UI thread.
		parseXml = new ParseXml(mainHandler);
		parseXml.start();
		// Spins until the started thread has made its handler, so parseXmlHandler is non-null
		// before doSend or onDestroy use it.
		while (true) {
			parseXmlHandler = parseXml.getParseHandler();
			if (parseXmlHandler != null)
				break;
		}

		threadBean = (ThreadBean) getIntent().getSerializableExtra("threadbean");

		// The page extra is a string; with none, the thread opens at page 1.
		if (getIntent().getStringExtra("page") != null) {
			current = Integer.parseInt(getIntent().getStringExtra("page"));
		} else {
			current = 1;
		}

		if (getIntent().getStringExtra("pid") != null) {
			pid = getIntent().getStringExtra("pid");
		} else {
			pid = "0";
		}
		imBack = (ImageView) findViewById(R.id.imageView1);
		imBack.setOnClickListener(this);
		btnMenu = (Button) findViewById(R.id.button1);
		btnMenu.setOnClickListener(this);

		wheelView = (WheelView) findViewById(R.id.page);
		wheelView.setVisibility(View.GONE);

		tvBack = (TextView) findViewById(R.id.textView1);
		// Names over four characters are cut to four plus a dot, e.g. "Android开发" shows as
		// "◁Andr.". The name extra must be present, or length() throws.
		if (getIntent().getStringExtra("name").length() <= 4) {
			tvBack.setText("◁" + getIntent().getStringExtra("name"));
		} else {
			tvBack.setText("◁"
					+ getIntent().getStringExtra("name").substring(0, 4) + ".");
		}
		tvBack.setTextColor(Color.WHITE);
		tvPageUp = (TextView) findViewById(R.id.textView4);
		tvChosePage = (TextView) findViewById(R.id.textView2);
		tvPageDown = (TextView) findViewById(R.id.textView5);
		tvFlush = (TextView) findViewById(R.id.textView3);

		tvBack.setOnClickListener(this);
		tvPageUp.setOnClickListener(this);
		tvChosePage.setOnClickListener(this);
		tvPageDown.setOnClickListener(this);
		tvFlush.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);

		webView = (WebView) findViewById(R.id.webView1);
		// Registers the object the injected script in onPageFinished calls as
		// window.local_obj.showSource.
		webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// threadBean must be set above, since both this call and getContentUrl read it.
		webView.loadUrl(getContentUrl(current, threadBean.getTid(), pid)
				.toString());
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While the picker is open, a touch on the page only closes it and restores the
				// old page, and returning true keeps the WebView from acting on that touch.
				if (isCertain) {
					isCertain = false;
					updateChosePage(isCertain, 2);
					return true;
				}
				return false;
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// 把页面body的内容回传给本地对象
				view.loadUrl("javascript:window.local_obj.showSource(''+"
						+ "document.getElementsByTagName('body')[0].innerHTML+'');");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Always returns true, so the WebView never follows a link itself; only the forms
				// below lead to any action.
				if (isCertain) {
					isCertain = false;
					updateChosePage(isCertain, 2);
				} else {
					System.out.println("url=" + url);
					// Jumps to a post: for a link ending in "&pid=123&ptid=456", split on & gives
					// strs[2] "pid=123" and strs[3] "ptid=456", so 456 is passed as tid and 123 as
					// the anchor.
					if (url.indexOf("forum.php?mod=redirect&goto=findpost&pid") != -1) {
						String[] strs = url.split("&");
						current = 1;
						webView.loadUrl(getContentUrl(current,
								strs[3].substring(5), strs[2].substring(4))
								.toString());
					}
					// A non-empty stored uid counts as logged in; otherwise the custom links only
					// show the login prompt below.
					if (sp.getString("uid", "").length() != 0) {

						if (url.indexOf("uinfo://") != -1) {
							Intent intent = new Intent(
									ThreadContentActivity.this,
									UserInfoActivity.class);
							intent.putExtra("uuid", url.split("/")[2]);
							intent.putExtra("backname", "主题");
							startActivity(intent);
						} else if (url.indexOf("pmto://") != -1) {
							// A message link pointing at the user's own uid does nothing.
							if (!sp.getString("uid", "").equals(
									url.split("/")[2])) {
								Intent intent = new Intent(
										ThreadContentActivity.this,
										SendPMActivity.class);
								System.out.println("咦" + url.split("/")[2]);
								// The target uid and URL-decoded name go through the Other
								// preferences, not the intent; an unsupported-encoding error just
								// leaves touname unset.
								SharedPreferences spOther = getSharedPreferences(
										"Other", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = spOther.edit();
								editor.putString("touid", url.split("/")[2]);
								try {
									String touname = URLDecoder.decode(
											url.split("/")[3], "utf-8");
									editor.putString("touname", touname);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								editor.commit();
								startActivity(intent);
							}
						} else if (url.indexOf("reply://") != -1
								|| url.indexOf("quote://") != -1) {
							Intent intent = new Intent(
									ThreadContentActivity.this,
									SendActivity.class);
							// Reply and quote differ only in the type label and in whether the
							// post id goes in reppost (with x true) or repquote; both pass the
							// decoded fourth path part as text.
							if (url.indexOf("reply://") != -1) {
								intent.putExtra("type", "回复：");
								intent.putExtra("x", true);
								intent.putExtra("reppost", url.split("/")[2]);
							} else if (url.indexOf("quote://") != -1) {
								intent.putExtra("type", "引用：");
								intent.putExtra("repquote", url.split("/")[2]);
							}
							try {
								String text = URLDecoder.decode(
										url.split("/")[3], "utf-8").trim();
								intent.putExtra("text", text);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							intent.putExtra("tid", threadBean.getTid());
							intent.putExtra("fid", threadBean.getFid());
							startActivity(intent);
						}
					} else {
						if (url.indexOf("uinfo://") != -1
								|| url.indexOf("pmto://") != -1
								|| url.indexOf("reply://") != -1
								|| url.indexOf("quote://") != -1) {
							builder = new AlertDialog.Builder(
									ThreadContentActivity.this);
							builder.setTitle("提示");
							builder.setMessage("请先在首页登入");
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							builder.create().show();
						}
					}
				}
				return true;
			}
		});

		ViewGroup.LayoutParams params;
		params = webView.getLayoutParams();
		// The page area takes 77 percent of the screen height, e.g. 616 pixels on an 800-pixel
		// display.
		params.height = (int) (display.getHeight() * 0.77);
		webView.setLayoutParams(params);

		// Dismissed by mainHandler once the injected script reports the loaded page.
		progressDialog = ProgressDialog.show(this, null, "更新中...");
		try {
			tracker = GoogleAnalyticsTracker.getInstance();
			// Analytics errors are caught and only logged so they never stop the screen from
			// opening.
			tracker.setCustomVar(1, "version", VersionUtils.getVersion(this));
			tracker.trackPageView("view_thread.php?tid=" + threadBean.getTid()
					+ "&page=" + 1);
			tracker.dispatch();
		} catch (Exception e) {
			System.out.println("统计失败");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (sp.getString("uid", "").length() != 0) {
			isLogin = true;
		}
		// Set elsewhere after a reply is sent; the page and pid stored under Reply bring the view
		// to the new post.
		if (MainActivity.isNewR) {
			MainActivity.isNewR = false;
			SharedPreferences spReply = getSharedPreferences("Reply",
					Context.MODE_PRIVATE);
			// Resetting total makes showSource recount pages and rebuild the wheel, since the
			// reply may have added one.
			total = 0;
			// onDestroy stores null for both keys, which removes them, so these defaults apply
			// when nothing was saved.
			current = Integer.parseInt(spReply.getString("page", "1"));
			System.out.println("page1=" + current);
			hisPage = current;
			// Cleared so the back history does not lead to the page as it was before the reply.
			webView.clearHistory();
			webView.loadUrl(getContentUrl(current, threadBean.getTid(),
					spReply.getString("pid", "0")).toString());
		}
	}

	public StringBuilder getContentUrl(int page, String tid, String pid) {
		StringBuilder url = new StringBuilder(
				"http://android.forum.example/v1_0_0/view_thread.php");
		url.append("?");
		url.append("uid=").append(sp.getString("uid", ""));
		url.append("&");
		url.append("tid=").append(tid);
		url.append("&");
		url.append("fid=").append(threadBean.getFid());
		url.append("&");
		url.append("page=").append(page);
		url.append("&");
		// The current time makes each URL differ from earlier ones, so LOAD_CACHE_ELSE_NETWORK
		// does not reuse a cached page loaded at another second.
		url.append("time=").append(DateFormat.getTimeInstance().format(new Date()));
		// The fragment scrolls the page to the anchor named by pid.
		url.append("#").append(pid);
		System.out.println("帖子内容url-->" + url);
		return url;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			if (isCertain) {
				isCertain = false;
				updateChosePage(isCertain, 2);
			} else {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.textView1:
			if (isCertain) {
				isCertain = false;
				updateChosePage(isCertain, 2);
			} else {
				tvBack.setTextColor(Color.rgb(0, 255, 255));
				finish();
			}
			break;
		case R.id.textView2:
			hisPage = current;
			// Toggles the picker: opening shows the wheel, and a second tap confirms, loading the
			// chosen page through updateChosePage with flag 1.
			isCertain = !isCertain ? true : false;
			updateChosePage(isCertain, 1);
			break;
		case R.id.textView3:
			if (isCertain) {
				isCertain = false;
				updateChosePage(isCertain, 2);
			} else {
				// Refresh swaps the button for the small progress bar, which mainHandler swaps
				// back, and always returns to page 1 with the original pid.
				tvFlush.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				current = 1;
				hisPage = current;
				webView.clearHistory();
				webView.loadUrl(getContentUrl(current, threadBean.getTid(), pid)
						.toString());
			}
			break;
		case R.id.textView4:
			if (isCertain) {
				isCertain = false;
				updateChosePage(isCertain, 2);
			} else {
				// Nothing happens on the first page; total is 0 until the first page reports, so
				// page-down also does nothing before then.
				if (current > 1) {
					tvPageUp.setTextColor(Color.rgb(0, 255, 255));
					current--;
					webView.loadUrl(getContentUrl(current, threadBean.getTid(),
							pid).toString());
					progressDialog = ProgressDialog.show(this, null, "更新中...");
				}
			}
			break;
		case R.id.textView5:
			if (isCertain) {
				isCertain = false;
				updateChosePage(isCertain, 2);
			} else {
				if (current < total) {
					tvPageDown.setTextColor(Color.rgb(0, 255, 255));
					current++;
					webView.loadUrl(getContentUrl(current, threadBean.getTid(),
							pid).toString());
					progressDialog = ProgressDialog.show(this, null, "更新中...");
				}
			}
			break;
		case R.id.button1:
			if (isCertain) {
				isCertain = false;
				updateChosePage(isCertain, 2);
			} else {
				openOptionsMenu();
			}
			break;
		}
	}

	/**
	 * 返回页码
	 * 
	 * @param totalPages
	 */
	public String[] setPage(int totalPages) {
		// Builds the wheel labels, e.g. setPage(3) gives 第1页, 第2页, 第3页; zero pages gives an empty
		// array.
		String[] page = new String[totalPages];
		for (int i = 0; i < page.length; i++) {
			page[i] = "第" + (i + 1) + "页";
		}
		return page;
	}

	public void updateChosePage(boolean isCertain, int flag) {
		// Flag 1 means confirm: wheel item 4 becomes page 5 and is loaded. Any other flag means
		// cancel and restores current from hisPage without loading.
		if (isCertain) {
			wheelView.setVisibility(View.VISIBLE);
			tvChosePage.setText("确定");
		} else {
			if (flag == 1) {
				current = wheelView.getCurrentItem() + 1;
				webView.loadUrl(getContentUrl(current, threadBean.getTid(), pid)
						.toString());
				progressDialog = ProgressDialog.show(this, null, "更新中...");
			} else {
				current = hisPage;
			}
			wheelView.setVisibility(View.GONE);
			tvChosePage.setText(current + "/" + total);
		}
	}

	public void updateToolBar(int currentPage, int totalPages) {
		// Greys (188,188,188) and disables the controls that cannot act: all three on a single
		// page, page-up on the first page, page-down on the last.
		if (currentPage == 1) {
			if (totalPages == 1) {
				tvPageUp.setEnabled(false);
				tvChosePage.setEnabled(false);
				tvPageDown.setEnabled(false);
				tvPageUp.setTextColor(Color.rgb(188, 188, 188));
				tvPageDown.setTextColor(Color.rgb(188, 188, 188));
				tvChosePage.setTextColor(Color.rgb(188, 188, 188));
			} else {
				tvPageUp.setEnabled(false);
				tvChosePage.setEnabled(true);
				tvPageDown.setEnabled(true);
				tvPageUp.setTextColor(Color.rgb(188, 188, 188));
				tvChosePage.setTextColor(Color.WHITE);
				tvPageDown.setTextColor(Color.WHITE);
			}
		} else if (currentPage == totalPages) {
			tvPageUp.setEnabled(true);
			tvChosePage.setEnabled(true);
			tvPageDown.setEnabled(false);
			tvPageUp.setTextColor(Color.WHITE);
			tvChosePage.setTextColor(Color.WHITE);
			tvPageDown.setTextColor(Color.rgb(188, 188, 188));
		} else {
			tvPageUp.setEnabled(true);
			tvChosePage.setEnabled(true);
			tvPageDown.setEnabled(true);
			tvPageUp.setTextColor(Color.WHITE);
			tvChosePage.setTextColor(Color.WHITE);
			tvPageDown.setTextColor(Color.WHITE);
		}
	}

	public ArrayList<String> getContentImgs() {
		String src = html;
		// First drops every tag except those starting with img or a, so img tags remain for the
		// search below.
		String regEx_html = "<(?!img|a)[^>]*>"; // 定义HTML标签的正则表达式(保留img和a标签)
		src = src.replaceAll(regEx_html, "");
		ArrayList<String> list = new ArrayList<String>();
		// The greedy match can span several img tags, so the inner loop collects every src inside
		// each match.
		String regExImg = "<img.*src=(.*?)[^>]*?>";
		String regEx = "(src=\"[^\"]+)";
		Pattern p = Pattern.compile(regExImg);
		Matcher m = p.matcher(src);
		while (m.find()) {
			Pattern p1 = Pattern.compile(regEx);
			Matcher m1 = p1.matcher(m.group());
			while (m1.find()) {
				// substring(5) drops the leading src=" text: src="/data/attachment/forum/a.jpg
				// becomes /data/attachment/forum/a.jpg. Only forum attachment paths are kept.
				if (m1.group(1).substring(5).indexOf("/data/attachment/forum/") != -1) {
					System.out.println("图片路径=" + m1.group(1).substring(5));
					list.add(m1.group(1).substring(5));
				}
			}
		}
		return list;
	}

	/**
	 * 得到帖子的总页数
	 */
	public int getTotalPages() {
		String src = html;
		// Reads the first number of an "N/M" cell; with no match the thread counts as one page.
		String regEx = "<td align=\"right\">([0-9]+)/([0-9]+)</td>";
		String regEx_html = "<[^>]*>"; // 定义HTML标签的正则表达式
		int totalPages = 1;
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(src);
		if (m.find()) {
			String views = m.group().replaceAll(regEx_html, "");
			System.out.println("页码=" + views.split("/")[0]);
			// Treats the first number plus one as a post count at ten per page, e.g. "25/100"
			// gives ceil(26 / 10.0) = 3 pages.
			totalPages = (int) Math.ceil((Integer.parseInt(views.split("/")[0]) + 1) / 10.0);
		}
		return totalPages;
	}

	public String getHtmlTitle() {
		String src = html;
		// Group 2 is the text between the h2 opening tag and the first anchor; an empty string is
		// returned when the pattern is absent.
		String regEx = "<h2 style=\"(.*?)\">(.*?)<a name=\"first\" id=\"first\"></a></h2>";
		String result = "";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(src);
		if (m.find()) {
			result = m.group(2);
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 to 4 are the cases handled in onOptionsItemSelected.
		menu.add(0, 0, 0, "回复");
		menu.add(0, 1, 0, "发新帖");
		menu.add(0, 2, 0, "收藏主题");
		menu.add(0, 3, 0, "帖内图片浏览");
		menu.add(0, 4, 0, "返回");
		return true;
	}

	final class InJavaScriptLocalObj {

		// The WebView calls this on its own thread; the page's fields and views are the UI
		// thread's, so the work runs there.
		@JavascriptInterface
		public void showSource(final String html) {
			runOnUiThread(new Runnable() {
				public void run() {
					ThreadContentActivity.this.html = html;
					// total is computed only on the first report after it was reset to 0, so the
					// wheel is built once per thread or reply.
					if (total == 0) {
						total = getTotalPages();
						wheelView.setAdapter(new ArrayWheelAdapter<String>(setPage(total)));
						// Starts the wheel at the current page, as items are zero-based.
						wheelView.setCurrentItem(current - 1);
					}
					// Posted rather than handled here so the toolbar refresh and dialog dismissal
					// run in mainHandler's single place.
					Message msg = new Message();
					msg.what = 150;
					mainHandler.sendMessage(msg);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SharedPreferences spReply = getSharedPreferences("Reply",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spReply.edit();
		// Storing null removes the keys, so the next reply flow starts from defaults.
		editor.putString("page", null);
		editor.putString("pid", null);
		editor.commit();
		// ends the ParseXml thread started in init
		parseXmlHandler.getLooper().quit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		Intent intent;
		ArrayList<String> list;
		switch (item.getItemId()) {
		case 0:
			flag = true;
			if (isLogin) {
				intent = new Intent(this, SendActivity.class);
				intent.putExtra("type", "回复：");
				intent.putExtra("x", false);
				// A reply to the whole thread passes the title from getHtmlTitle as quoted text
				// with x false, unlike a reply to a single post.
				intent.putExtra("text", getHtmlTitle());
				intent.putExtra("tid", threadBean.getTid());
				intent.putExtra("fid", threadBean.getFid());
				startActivity(intent);
			} else {
				builder = new AlertDialog.Builder(ThreadContentActivity.this);
				builder.setTitle("提示");
				builder.setMessage("请先在首页登入");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
			break;
		case 1:
			flag = true;
			if (isLogin) {
				intent = new Intent(this, PostActivity.class);
				intent.putExtra("fid", threadBean.getFid());
				startActivity(intent);
			} else {
				builder = new AlertDialog.Builder(ThreadContentActivity.this);
				builder.setTitle("提示");
				builder.setMessage("请先在首页登入");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
			break;
		case 2:
			flag = true;
			if (isLogin) {
				// The progress dialog is dismissed by the finally block in mainHandler when
				// ParseXml replies.
				doSend(getBookTUrl());
				progressDialog = ProgressDialog.show(this, null, "更新中...");
			} else {
				builder = new AlertDialog.Builder(ThreadContentActivity.this);
				builder.setTitle("提示");
				builder.setMessage("请先在首页登入");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
			break;
		case 3:
			flag = true;
			// Scans the html of the last loaded page only, so it covers the page currently shown.
			list = getContentImgs();
			if (list.size() > 0) {
				Intent mintent = new Intent(this, PictureActivity.class);
				mintent.putStringArrayListExtra("listimg", list);
				startActivity(mintent);
			} else {
				builder = new AlertDialog.Builder(ThreadContentActivity.this);
				builder.setTitle("提示");
				builder.setMessage("帖内没有图片");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
			break;
		case 4:
			// Returns true with no action, so selecting it just closes the menu.
			flag = true;
			break;
		}
		return flag;
	}

	public List<NameValuePair> getBookTUrl() {
		// The stored name and password go with each request; a missing key gives a null value.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// 用户名
		params.add(new BasicNameValuePair("username", sp.getString("uname",
				null)));
		// 密码
		params.add(new BasicNameValuePair("password",
				sp.getString("upsw", null)));
		// 参数
		params.add(new BasicNameValuePair("ac", "add"));
		// 主题还是其他
		params.add(new BasicNameValuePair("idtype", "tid"));
		// 主题id
		params.add(new BasicNameValuePair("id", threadBean.getTid()));
		// 描述
		params.add(new BasicNameValuePair("desc", ""));
		return params;
	}

	/**
	 * 把收藏主题的请求交给解析线程发送
	 * 
	 * @param params
	 */
	public void doSend(List<NameValuePair> params) {
		Message msg = new Message();
		msg.what = BOOKT;
		msg.obj = params;
		// Runs on the ParseXml thread; mainHandler receives the BOOKT_OK or BOOKT_FAIL reply.
		parseXmlHandler.sendMessage(msg);
	}

	private Handler mainHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (msg.what == ParseXml.BOOKT_OK) {
					builder = new AlertDialog.Builder(ThreadContentActivity.this);
					// Result "1" means saved and sets MainActivity.isNewBT; "0" means the save
					// failed, for example because the thread is already bookmarked.
					if (msg.obj.toString().equals("1")) {
						MainActivity.isNewBT = true;
						builder.setMessage("收藏主题成功");
					} else if (msg.obj.toString().equals("0")) {
						builder.setMessage("收藏主题失败,可能已经收藏过了");
					}
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
					builder.create().show();
				} else if (msg.what == ParseXml.BOOKT_FAIL) {
					builder = new AlertDialog.Builder(ThreadContentActivity.this);
					// arg2 tells a request failure (0) from a refusal by the server (1).
					if (msg.arg2 == 0) {
						builder.setTitle("错误代号：04505");
						builder.setMessage("网络不稳定，请求服务器失败");
					} else if (msg.arg2 == 1) {
						builder.setTitle("错误代号：04403");
						builder.setMessage("收藏主题失败");
					}
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
					builder.create().show();
				} else if (msg.what == 150) {
					tvFlush.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					progressDialog.dismiss();
					hisPage = current;
					tvChosePage.setText(current + "/" + total);
					updateToolBar(current, total);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs for every message and after any exception, so no reply leaves the progress
				// dialog open.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	};
}
