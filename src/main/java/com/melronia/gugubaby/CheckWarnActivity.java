/*
 * Shows the logged-in user's reminder list one page at a time. Requests go to a ParseXml worker
 * thread through its handler as a WARN message carrying uid and page parameters. Results come back
 * to mainHandler on the UI thread as WARN_OK or WARN_FAIL. Each non-empty page is appended to
 * listHistory, which the adapter displays. Tapping past the last item asks for the next page, and
 * an empty or failed page rolls page back to historyPage. Tapping a reply row, or a system row
 * that holds a thread link, opens ThreadContentActivity.
 */
package com.melronia.gugubaby;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.melronia.adapter.MyWarnAdapter;
import com.melronia.bean.ThreadBean;
import com.melronia.bean.WarnBean;
import com.melronia.parse.ParseXml;
import com.melronia.util.VersionUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CheckWarnActivity extends Activity {
	private ListView listView;
	private MyWarnAdapter myWarnAdapter;
	private ImageView imBack;
	/**
	 * The page most recently requested, raised before each next-page request.
	 */
	private int page = 1;
	/*
	 * 启动线程事件ID定义
	 */
	public static final int WARN = 110;
	/*
	 * 记录历史页码
	 */
	private int historyPage = 1;
	/*
	 * 记录刷新次数
	 */
	private int count = 1;
	/**
	 * True until the first non-empty page arrives; it decides between an empty-list alert and a
	 * quiet refresh.
	 */
	private boolean isFirst = true;
	private List<WarnBean> listHistory = new ArrayList<WarnBean>();
	/**
	 * Static, so it outlives this activity: true after a page loads, false after a later empty
	 * page, a failure or onDestroy.
	 */
	public static boolean isShow = false;
	private Handler parseXmlHandler;
	private ProgressDialog progressDialog;
	private ParseXml parseXml;
	private AlertDialog.Builder builder;
	private GoogleAnalyticsTracker tracker;

	private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// 111: parse result ready, 112: request or parse error
				if (msg.what == ParseXml.WARN_OK) {
					List<WarnBean> list = parseXml.getListWarn();
					// A non-empty page confirms the requested number as historyPage, appends its
					// items and hands the whole accumulated list to the adapter.
					if (list.size() > 0) {
						historyPage = page;
						isFirst = false;
						isShow = true;
						setList(list);
						myWarnAdapter.saveLinear(listHistory);
						myWarnAdapter.notifyDataSetChanged();
					} else {
						// Rolling back means the next tap asks for the same page again: page 3
						// coming back empty sets page to 2, so a later tap requests 3 again.
						page = historyPage;
						if (isFirst) {
							builder = new AlertDialog.Builder(
									CheckWarnActivity.this);
							builder.setTitle("不好意思，提醒列表为空");
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									});
							builder.create().show();
						} else {
							isShow = false;
							myWarnAdapter.notifyDataSetChanged();
						}
					}
				} else if (msg.what == ParseXml.WARN_FAIL) {
					page = historyPage;
					isShow = false;
					myWarnAdapter.notifyDataSetChanged();
					builder = new AlertDialog.Builder(CheckWarnActivity.this);
					// arg2 picks the message: 0 for a network failure, 1 for a list failure; any
					// other value shows a dialog with neither title nor message.
					if (msg.arg2 == 0) {
						builder.setTitle("错误代号：16505");
						builder.setMessage("网络不稳定，请求服务器失败");
					} else if (msg.arg2 == 1) {
						builder.setTitle("错误代号：16403");
						builder.setMessage("提醒列表获取失败");
					}
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
					builder.create().show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Dismissed on every path, including exceptions. progressDialog is always assigned
				// before a reply can be handled, because both run on the UI thread and the
				// assignment follows doSend in the same call.
				progressDialog.dismiss();
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared here because a static field keeps its value after the activity is gone.
		CheckWarnActivity.isShow = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.warn);
		init();
	}

	public void init() {
		imBack = (ImageView) findViewById(R.id.imageView1);
		imBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(CheckWarnActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.listView1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 is not an item: row n maps to listHistory[n - 1]. With 20 items, rows 1 to
				// 20 are items and row 21 or later loads the next page.
				if (position != 0 && position <= listHistory.size()) {
					if ((listHistory.get(position - 1).getType().equals("系统") && listHistory
							.get(position - 1).getNote()
							.indexOf("http://www.forum.example/thread-") != -1)
							|| listHistory.get(position - 1).getType()
									.equals("回复")) {
						Intent intent = new Intent(CheckWarnActivity.this,
								ThreadContentActivity.class);
						ThreadBean tb;
						if (listHistory.get(position - 1).getType().equals("系统")) {
							String[] str = listHistory.get(position - 1).getNote()
									.split("http://www.forum.example/");
							String[] tid = str[1].split("-");
							tb = new ThreadBean();
							tb.setTid(tid[1]);
							tb.setFid("");
						} else {
							tb = new ThreadBean();
							// Reply rows carry their own tid, fid, target page and pid, so the
							// thread can open at the replied post.
							tb.setTid(listHistory.get(position - 1).getTid());
							tb.setFid(listHistory.get(position - 1).getFid());
							intent.putExtra("page", listHistory.get(position - 1)
									.getPageto());
							intent.putExtra("pid", listHistory.get(position - 1)
									.getPid());
						}
						intent.putExtra("threadbean", tb);
						intent.putExtra("name", "提醒");
						startActivity(intent);
					}
				} else if (position > listHistory.size()) {
					count++;
					// mainHandler moves page back to historyPage if this page turns out empty or
					// fails.
					page++;
					List<NameValuePair> params = getWarnUrl(page);
					doSend(params);
					progressDialog = ProgressDialog.show(
							CheckWarnActivity.this, null, "更新中...");
				}
			}
		});
		myWarnAdapter = new MyWarnAdapter(this, listHistory);
		listView.setAdapter(myWarnAdapter);
		parseXml = new ParseXml(mainHandler);
		// The worker creates its handler on its own thread after start. This loop spins on the UI
		// thread until the handler exists, so doSend never gets a null handler.
		parseXml.start();
		// wait until the parser thread has created its handler
		while (true) {
			parseXmlHandler = parseXml.getParseHandler();
			if (parseXmlHandler != null)
				break;
		}
		// The first load requests page 1 and records it as historyPage before any reply arrives.
		historyPage = page;
		List<NameValuePair> params = getWarnUrl(page);
		doSend(params);
		progressDialog = ProgressDialog.show(CheckWarnActivity.this, null,
				"更新中...");
		// An analytics error is only printed, so the list still loads.
		try {
			// version
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.setCustomVar(1, "version", VersionUtils.getVersion(this));
			// 归类
			tracker.trackPageView("提醒");
			tracker.dispatch();
		} catch (Exception e) {
			System.out.println("统计失败");
		}
	}

	/**
	 * uid comes from the LoginInfo preferences and is empty if never saved; page is sent as its
	 * decimal string, for example "2".
	 */
	public List<NameValuePair> getWarnUrl(int page) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		SharedPreferences sharedPreference = getSharedPreferences("LoginInfo",
				MODE_PRIVATE);
		params.add(new BasicNameValuePair("uid", sharedPreference.getString(
				"uid", "")));
		params.add(new BasicNameValuePair("page", page + ""));
		return params;
	}

	/**
	 * Only the worker's handler sees this message; the WARN code tells it which request to
	 * perform.
	 */
	public void doSend(List<NameValuePair> list) {
		Message msg = new Message();
		msg.what = CheckWarnActivity.WARN;
		msg.obj = list;
		parseXmlHandler.sendMessage(msg);
	}

	/**
	 * Items are appended in order and listHistory is never cleared, so it holds every page loaded
	 * so far.
	 */
	public void setList(List<WarnBean> list) {
		for (int i = 0; i < list.size(); i++) {
			listHistory.add(list.get(i));
		}
	}
}
