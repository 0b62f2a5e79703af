/*
 * Shows the logged-in user's friend list and lets the user filter it by name. init starts a
 * ParseXml parser, waits for its handler, and sends it a MYFRIENDS request carrying the saved uid.
 * The reply comes back to mainHandler, which binds the list and enables search, or shows an alert.
 * listFriends keeps the full list and listNew the list currently on screen. Every place that
 * rebinds the adapter also reassigns listNew, because item clicks index listNew by position.
 */
package com.melronia.gugubaby;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.melronia.adapter.MyFriendAdapter;
import com.melronia.bean.FriendBean;
import com.melronia.parse.ParseXml;
import com.melronia.util.VersionUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyFriendsActivity extends Activity {
	/**
	 * Static, so the handler and listeners reach it through the class name; each init call points
	 * it at the current activity's view.
	 */
	public static ListView listView;
	private ImageView imBack;
	private EditText etSearch;
	private Button btnSure, btnBack;
	/**
	 * Flipped on every touch-down in the search box: true shows the confirm button, false hides
	 * it.
	 */
	private boolean isSure = false;
	/**
	 * listFriends is the full parsed list and is never filtered; listNew is whatever the adapter
	 * currently shows, so restoring the full view is just listNew = listFriends.
	 */
	private List<FriendBean> listFriends, listNew;
	private ParseXml parseXml;
	private Handler parseXmlHandler;
	public static final int MYFRIENDS = 90;
	private ProgressDialog progressDialog;
	private AlertDialog.Builder builder;
	private GoogleAnalyticsTracker tracker;
	// 数据解析handler
	private Handler mainHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (msg.what == ParseXml.MYFRIENDS_OK) {
					listFriends = parseXml.getFriendList();
					// Same reference, not a copy, so until a search runs both fields name one
					// list.
					listNew = listFriends;
					System.out.println("大小1=" + listNew.size());
					// Search stays disabled from init onward unless a non-empty list arrives here.
					if (listFriends.size() > 0) {
						btnSure.setEnabled(true);
						etSearch.setEnabled(true);
						// 设置适配器
						MyFriendsActivity.listView
								.setAdapter(new MyFriendAdapter(MyFriendsActivity.this, listNew));

					} else {
						builder = new AlertDialog.Builder(MyFriendsActivity.this);
						builder.setTitle("抱歉！您还没有好友");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						builder.create().show();
					}
				} else if (msg.what == ParseXml.MYFRIENDS_FAIL) {
					builder = new AlertDialog.Builder(MyFriendsActivity.this);
					// arg2 picks the alert text: 0 for a failed request, 1 for a failed list
					// fetch.
					if (msg.arg2 == 0) {
						builder.setTitle("错误代号：12505");
						builder.setMessage("网络不稳定，请求服务器失败");
					} else if (msg.arg2 == 1) {
						builder.setTitle("错误代号：12403");
						builder.setMessage("好友列表获取失败");
					}

					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					builder.create().show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs for every reply, including one that threw, so the dialog shown in init is
				// always closed.
				progressDialog.dismiss();
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the platform rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friends);
		init();
	}

	public void init() {
		listView = (ListView) findViewById(R.id.listView1);
		// ListView的单击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyFriendsActivity.listView.setFocusable(true);
				MyFriendsActivity.listView.requestFocusFromTouch();
				Intent intent = new Intent(MyFriendsActivity.this, UserInfoActivity.class);
				// position indexes listNew, the list behind the current adapter, so a click in
				// filtered results opens the friend actually shown.
				intent.putExtra("uuid", listNew.get(position).getUid());
				intent.putExtra("backname", "朋友名单");
				MyFriendsActivity.this.startActivity(intent);
			}
		});

		etSearch = (EditText) findViewById(R.id.editText1);
		etSearch.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Only touch-down toggles, and returning true consumes every touch, so focus and
				// the keyboard must be requested here by hand. First tap: isSure becomes true and
				// the button shows. Second tap: false with i=1, so the text is cleared and the
				// button hidden.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isSure = !isSure;
					setButtonIsV(isSure, etSearch, btnSure, 1);
					etSearch.setFocusable(true);
					etSearch.requestFocusFromTouch();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return true;
			}
		});
		/**
		 * 为输入框设置Key事件，当退格时输入框为空是重新加载所有好友信息
		 */
		etSearch.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// A non-repeated back key in the box hides the button without clearing text (i=0)
				// and is consumed, so the activity stays open.
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
					isSure = false;
					setButtonIsV(isSure, etSearch, btnSure, 0);
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_DEL
						&& etSearch.getText().toString().trim().length() == 0) {// 退格的实现
					listNew = listFriends;
					System.out.println("大小2=" + listNew.size());
					// 设置适配器
					MyFriendsActivity.listView.setAdapter(new MyFriendAdapter(MyFriendsActivity.this, listNew));
					return true;
				}
				return false;
			}
		});
		// Enabled only once a non-empty friend list has loaded.
		etSearch.setEnabled(false);

		btnSure = (Button) findViewById(R.id.button2);
		btnSure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String strSear = etSearch.getText().toString().trim();
				if (strSear.length() != 0) {
					List<FriendBean> listFriend = new ArrayList<FriendBean>();
					for (int i = 0; i < listFriends.size(); i++) {
						// Case-sensitive substring test: "an" matches "Jane" but not "Anna".
						if (listFriends.get(i).getUname().indexOf(strSear) != -1)
							listFriend.add(listFriends.get(i));
					}
					// A fresh list is built, leaving listFriends intact for the backspace restore.
					listNew = listFriend;
					System.out.println("大小3=" + listNew.size());
					MyFriendsActivity.listView.setAdapter(new MyFriendAdapter(MyFriendsActivity.this, listNew));
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					InputMethodManager im = (InputMethodManager) btnSure.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(btnSure.getWindowToken(), 0);
					// Resets the toggle so the next tap in the box shows the button again.
					isSure = false;
					setButtonIsV(isSure, etSearch, btnSure, 0);
				} else {
					builder = new AlertDialog.Builder(MyFriendsActivity.this);
					builder.setTitle("查找内容不可为空");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					builder.create().show();
				}
			}
		});

		btnSure.setEnabled(false);

		btnBack = (Button) findViewById(R.id.button1);
		// Unused here; navigation back goes through imBack instead.
		btnBack.setVisibility(View.GONE);

		imBack = (ImageView) findViewById(R.id.imageView1);
		imBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Opens MainActivity explicitly and then finishes this screen.
				Intent intent = new Intent(MyFriendsActivity.this, MainActivity.class);
				MyFriendsActivity.this.startActivity(intent);
				MyFriendsActivity.this.finish();
			}
		});
		// 初始化解析handler
		parseXml = new ParseXml(mainHandler);
		parseXml.start();
		// 判断解析handler是否为空
		do {
			parseXmlHandler = parseXml.getParseHandler();
		} while (parseXmlHandler == null);
		// 发送解析请求
		doSend(getFriendsUrl());

		// mainHandler runs on this thread's looper, so no reply can be handled before init returns
		// and progressDialog is already assigned by then.
		progressDialog = ProgressDialog.show(MyFriendsActivity.this, null, "数据更新中...");
		// isSure is false here, so this hides the confirm button at start.
		setButtonIsV(isSure, etSearch, btnSure, 0);

		// 统计信息
		try {
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.setCustomVar(1, "version", VersionUtils.getVersion(MyFriendsActivity.this));
			tracker.trackPageView("我的好友");
			tracker.dispatch();
		} catch (Exception e) {
			System.out.println("统计失败");
		}
	}

	// 显示或隐藏button,相应的按钮出现或隐藏
	public void setButtonIsV(boolean bool, EditText et, Button btn, int i) {
		if (bool) {
			btn.setVisibility(View.VISIBLE);
		} else {
			if (i == 1) {
				et.setText("");
			}
			btn.setVisibility(View.GONE);
		}
	}

	/**
	 * URL请求参数
	 */
	public List<NameValuePair> getFriendsUrl() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		SharedPreferences sp = getSharedPreferences("LoginInfo", MODE_PRIVATE);
		// Reads the uid saved under LoginInfo, falling back to the default when none is stored.
		params.add(new BasicNameValuePair("uid", sp.getString("uid", "")));
		return params;
	}
	/**
	 * 发送请求到解析线程
	 */
	public void doSend(List<NameValuePair> params) {
		// Needs parseXmlHandler from init's polling loop; the parser recognises the request by the
		// MYFRIENDS code.
		Message msg = new Message();
		msg.what = MYFRIENDS;
		msg.obj = params;
		parseXmlHandler.sendMessage(msg);
	}
}
