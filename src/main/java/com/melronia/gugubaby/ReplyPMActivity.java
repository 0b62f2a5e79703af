/*
 * Lets the user type a reply to a private message and sends it through a background ParseXml
 * worker. init starts that worker and waits until its handler exists. The send button packs the
 * reply, stored login fields and intent extras into name-value pairs and posts them as a REPLYPM
 * message. Results come back to mainHandler: a status of "1" closes the screen, "0" shows the
 * server's error text, and REPLYPM_FAIL shows a dialog chosen by arg2.
 */
package com.melronia.gugubaby;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.melronia.bean.SendBean;
import com.melronia.parse.ParseXml;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 回复短消息
 *
 */
public class ReplyPMActivity extends Activity implements View.OnClickListener {

	private Button btnBack;
	private Button btnSend;
	private EditText etReply;
	private Handler parseXmlHandler;
	private ProgressDialog progressDialog;
	private ParseXml parseXml;
	
	private AlertDialog.Builder builder;
	/**
	 * Message code that tells the ParseXml worker the pairs in obj are a reply to send.
	 */
	public static final int REPLYPM = 105;
	/**
	 * Created with the no-argument constructor while the activity is built, so it handles messages
	 * on the main thread and may touch views and dialogs.
	 */
	private Handler mainHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (msg.what == ParseXml.REPLYPM_OK) {
					SendBean sendBean = (SendBean) msg.obj;
					// A status other than "0" or "1" shows nothing; only the finally block runs.
					if (sendBean.getStatu().equals("0")) {
						builder = new AlertDialog.Builder(ReplyPMActivity.this);
						builder.setMessage("消息发送失败，失败原因如下:\n"
								+ sendBean.getError());
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// Clears the rejected text before closing the dialog, so
										// the next reply starts empty.
										etReply.setText("");
										dialog.cancel();
									}
								});
						builder.create().show();
					} else if (sendBean.getStatu().equals("1")) {
						finish();
					}
				} else if (msg.what == ParseXml.REPLYPM_FAIL) {
					builder = new AlertDialog.Builder(ReplyPMActivity.this);
					// arg2 picks the dialog text: 0 for a failed request, 1 for a parse failure;
					// any other value gives a dialog with only the button.
					if (msg.arg2 == 0) {
						builder.setTitle("错误代号：15505");
						builder.setMessage("网络不稳定，请求服务器失败");
					} else if (msg.arg2 == 1) {
						builder.setTitle("错误代号：15403");
						builder.setMessage("发送消息数据解析失败");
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
				return;
			} finally {
				// Runs after every branch and after a caught exception, closing the spinner that
				// onClick showed before sending.
				progressDialog.dismiss();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.replypm);
		init();
	}

	public void init() {
		btnBack = (Button) findViewById(R.id.button1);
		btnSend = (Button) findViewById(R.id.button2);
		btnBack.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		etReply = (EditText) findViewById(R.id.editText1);
		// The worker receives mainHandler so it can post results back to this screen.
		parseXml = new ParseXml(mainHandler);
		parseXml.start();
		// Polls until the started thread has created its handler, because doSend needs a non-null
		// parseXmlHandler.
		do {
			parseXmlHandler = parseXml.getParseHandler();
		} while (parseXmlHandler == null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			InputMethodManager imm = (InputMethodManager) btnBack.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(btnBack.getWindowToken(), 0); // 强制隐藏键盘
			ReplyPMActivity.this.finish();
			break;
		case R.id.button2:
			// Trimmed, so input of only spaces counts as empty and gets the prompt dialog instead
			// of a send.
			final String reply = etReply.getText().toString().trim();
			if (reply.length() > 0) {
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				InputMethodManager imm1 = (InputMethodManager) btnSend
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm1.hideSoftInputFromWindow(btnSend.getWindowToken(), 0); // 强制隐藏键盘
				doSend(getReplyPMUrl(reply));
				// mainHandler dismisses this dialog when the worker reports back.
				progressDialog = ProgressDialog.show(ReplyPMActivity.this,
						null, "发送中...");
			}else{
				builder = new AlertDialog.Builder(ReplyPMActivity.this);
				builder.setTitle("提示");
				builder.setMessage("内容不可为空");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
			break;
		}
	}

	/**
	 * Gathers pairs from three sources: the LoginInfo preferences for uid, uname and upsw, the
	 * launching intent's rpmuid, rsubject and rpmid extras, and the trimmed reply text. A missing
	 * uid becomes an empty string, while a missing name, password or extra stays null.
	 */
	public List<NameValuePair> getReplyPMUrl(String message) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		SharedPreferences sp_loginInfo = getSharedPreferences("LoginInfo",
				MODE_PRIVATE);
		params.add(new BasicNameValuePair("uid", sp_loginInfo.getString("uid", "")));
		params.add(new BasicNameValuePair("uname", sp_loginInfo.getString("uname", null)));//取出用户名
		params.add(new BasicNameValuePair("upsw", sp_loginInfo.getString("upsw", null)));//取出密码
		params.add(new BasicNameValuePair("touid", getIntent().getStringExtra("rpmuid")));//接收人id
		params.add(new BasicNameValuePair("subject", getIntent().getStringExtra("rsubject")));//主题
		params.add(new BasicNameValuePair("message", message));//回复内容
		params.add(new BasicNameValuePair("pmid", getIntent().getStringExtra("rpmid")));//要回复的私信id
		return params;
	}
	
	/**
	 * Returns at once; the outcome arrives later as a message in mainHandler, not as a return
	 * value.
	 */
	public void doSend(List<NameValuePair> params) {
		Message msg = new Message();
		msg.what = REPLYPM;
		msg.obj = params;
		parseXmlHandler.sendMessage(msg);
	}
}
