/*
 * Shows the private-message thread with one user, named by the pmuid extra, and offers write and
 * reply actions. Each onResume builds a URL from the saved uid and pmuid and posts it to the
 * ParseXml handler, so the thread reloads after returning from a reply. mainHandler stores the
 * parsed messages in reverse order in list, binds them and moves to the end. The reply button
 * takes the pmid of the last entry in list.
 */
package com.melronia.gugubaby;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.melronia.adapter.MyPMDetailAdapter;
import com.melronia.bean.PMdetailBean;
import com.melronia.parse.ParseXml;

import java.util.ArrayList;
import java.util.List;

/**
 * Name: PMDetailActivity
 * Function : 短信息详细信息列表
 */
public class PMDetailActivity extends Activity implements View.OnClickListener {
	/**
	 * The request code that doSend puts in msg.what.
	 */
	public static final int PMDETAIL = 100;
	private Button btnBack, btnWrite, btnReply;
	private RelativeLayout rLayout;
	private ListView listView;
	private Display display;
	/**
	 * Holds the displayed messages in reverse parser order; only setListPM changes it.
	 */
	private List<PMdetailBean> list = new ArrayList<PMdetailBean>();
	private ParseXml parseXml;
	private Handler parseXmlHandler;
	private String pmuid, subject;
	private ProgressDialog progressDialog;
	/**
	 * Set in onCreate; the handler and getPMDetailUrl read the uid from it.
	 */
	private static SharedPreferences sp;
	private AlertDialog.Builder builder;

	// 数据解析handler
	private Handler mainHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (msg.what == ParseXml.PMDETAIL_OK) {
					// Reply is allowed after any successful load, including an empty one, which
					// then sends rpmid "0".
					btnReply.setEnabled(true);
					List<PMdetailBean> listPMD = parseXml.getListPMdetail();
					if (listPMD.size() > 0) {
						setListPM(listPMD);
						listView.setAdapter(new MyPMDetailAdapter(PMDetailActivity.this, list, sp.getString("uid", "")));
						// Selects position list.size(), one past the last index, to move the list
						// to its end.
						listView.setSelection(list.size());
					} else {
						btnReply.setText("发送短信");
						builder = new AlertDialog.Builder(PMDetailActivity.this);
						builder.setTitle("不好意思，短信息为空");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						builder.create().show();
					}
				} else if (msg.what == ParseXml.PMDETAIL_FAIL) {
					// Disabled after a failure so no reply is started without a loaded thread.
					btnReply.setEnabled(false);
					builder = new AlertDialog.Builder(PMDetailActivity.this);
					if (msg.arg2 == 0) {
						builder.setTitle("错误代号：14505");
						builder.setMessage("网络不稳定，请求服务器失败");
					} else if (msg.arg2 == 1) {
						builder.setTitle("错误代号：14403");
						builder.setMessage("短信息获取失败");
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
				// Closes the dialog on every reply, even when handling threw.
				progressDialog.dismiss();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.person_detail);
		sp = getSharedPreferences("LoginInfo", MODE_PRIVATE);
		WindowManager windowManager = getWindowManager();
		display = windowManager.getDefaultDisplay();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume init's dialog is still showing, so no second one opens. On later
		// resumes the field still holds the dismissed dialog, so the reload runs without one.
		if (progressDialog == null)
			progressDialog = ProgressDialog.show(PMDetailActivity.this, null, "更新中...");
		// Runs on every resume, so new replies appear when coming back.
		doSend(getPMDetailUrl());
	}

	public void init() {
		rLayout = (RelativeLayout) findViewById(R.id.relativeLayout3);
		// Alpha 180 of 255 gives a translucent grey.
		rLayout.setBackgroundColor(Color.argb(180, 0x55, 0x55, 0x55));

		pmuid = getIntent().getStringExtra("pmuid");
		subject = getIntent().getStringExtra("subject");

		btnBack = (Button) findViewById(R.id.button1);
		btnWrite = (Button) findViewById(R.id.button2);
		btnReply = (Button) findViewById(R.id.button3);

		btnBack.setOnClickListener(this);
		btnWrite.setOnClickListener(this);
		btnReply.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listView1);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// The list gets 77% of the display height; on an 800-pixel display that is (int)(800 *
		// 0.77) = 616.
		params.height = (int) (display.getHeight() * 0.77);
		listView.setLayoutParams(params);

		// 初始化解析handler
		parseXml = new ParseXml(mainHandler);
		parseXml.start();
		// 判断解析handler是否为空
		do {
			parseXmlHandler = parseXml.getParseHandler();
		} while (parseXmlHandler == null);
		progressDialog = ProgressDialog.show(PMDetailActivity.this, null, "更新中...");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:// 返回
			finish();
			break;
		case R.id.button2:// 写短信息
			Intent intent = new Intent(PMDetailActivity.this, SendPMActivity.class);
			startActivity(intent);
			break;
		case R.id.button3:// 回复
			Intent intent1 = new Intent(PMDetailActivity.this, ReplyPMActivity.class);
			intent1.putExtra("rpmuid", pmuid);
			// After reversal the last element is the first one the parser returned: with parsed
			// [a,b,c], list is [c,b,a], so rpmid comes from a.
			if (list.size() > 0)
				intent1.putExtra("rpmid", list.get(list.size() - 1).getPmid());
			else
				intent1.putExtra("rpmid", "0");
			intent1.putExtra("rsubject", subject);
			startActivity(intent1);
			break;
		default:
			break;
		}
	}

	/**
	 * 拼接短信息详细内容的请求url
	 */
	public StringBuilder getPMDetailUrl() {
		// Query string built by hand from uid and pmuid, with no encoding applied.
		StringBuilder url = new StringBuilder("http://android.app.example/v1_0_0/pmview.php");
		url.append("?");
		url.append("uid=").append(sp.getString("uid", ""));
		url.append("&");
		url.append("pmuid=").append(pmuid);
		System.out.println("PM内容url-->" + url);
		return url;
	}
	/**
	 * 发送url请求到解析线程
	 */
	public void doSend(StringBuilder url) {
		Message msg = new Message();
		msg.what = PMDETAIL;
		msg.obj = url;
		parseXmlHandler.sendMessage(msg);
	}

	// 倒序填充列表，先清空以免重新加载时重复
	public void setListPM(List<PMdetailBean> listPMD) {
		// Cleared first because every resume reloads; without it, messages would repeat.
		list.clear();
		// Walks the parsed list backwards: [a,b,c] becomes [c,b,a].
		for (int i = listPMD.size() - 1; i >= 0; i--) {
			list.add(listPMD.get(i));
		}
	}
}
