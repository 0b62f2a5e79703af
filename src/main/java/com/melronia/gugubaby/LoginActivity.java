/*
 * Runs a login screen that checks the name and password fields, then hands a request URL to a
 * background parser thread and reacts to its reply. Submission starts either from the commit
 * button or from Enter in the password field, and both paths share the same checks and request
 * building. The request goes to the handler owned by the ParseXml thread, and results come back as
 * LOGIN_OK or LOGIN_FAIL messages on mainHandler, which runs on the UI thread. On success the
 * returned uid, name and password are stored in the "LoginInfo" preferences and the screen closes.
 */
package com.melronia.gugubaby;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.melronia.bean.LoginBean;
import com.melronia.parse.ParseXml;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText etName, etPassword;
	private Button btnRegist, btnCommit;
	private ImageView imBack;
	private ProgressDialog progressDialog;
	private AlertDialog.Builder builder;
	
	/**
	 * Allows one Enter-triggered submission. It is cleared after a submission and set again only
	 * when the password field is clicked, so the down and up key events of one press send only one
	 * request.
	 */
	private boolean flag=true;
	private ParseXml parseXml;
	/**
	 * The what code that tells the parser thread's handler that obj holds a login URL to fetch.
	 */
	public static final int LOGIN=10;
	/**
	 * The handler owned by the ParseXml thread. init fills it, and both submit paths post to it.
	 */
	private Handler parseXmlHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.login);
		init();
	}
	public void init(){
		
		etName=(EditText) findViewById(R.id.editText1);
		etName.requestFocus();
		etPassword=(EditText) findViewById(R.id.editText2);
		etPassword.setOnClickListener(this);
		// Handles Enter in the password field the same way as the commit button, using the flag
		// field to limit it to one request.
		etPassword.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flags =false;
				if(flag&&keyCode==KeyEvent.KEYCODE_ENTER){
					flag=false;
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					InputMethodManager im=(InputMethodManager) etPassword.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);
					// An empty name gets a dialog whose title changes with whether the password is
					// empty too. An empty password alone gets its own dialog. Only when both are
					// filled is a request sent. Values are trimmed first, so a name of only spaces
					// counts as empty.
					if(etName.getText().toString().trim().length()==0){
						builder = new AlertDialog.Builder(LoginActivity.this);
					
						if(etPassword.getText().toString().trim().length()==0){
							builder.setTitle("账户和密码不可为空");
						}else{
							builder.setTitle("账户不可为空");						
						} 
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								});
						AlertDialog alertDialog = builder.create();
						alertDialog.show();		
					}else if(etPassword.getText().toString().trim().length()==0){
						builder = new AlertDialog.Builder(LoginActivity.this);
						builder.setTitle("密码不可为空");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								});
						AlertDialog alertDialog = builder.create();
						alertDialog.show();		
					}else{
						TelephonyManager tm = (TelephonyManager) (LoginActivity.this.getSystemService(Service.TELEPHONY_SERVICE));
						String PhoneId = tm.getDeviceId();
						// The message carries the StringBuilder from getLoginUrl as obj. The
						// progress dialog opens only if none is showing yet, so repeated submits
						// never stack dialogs.
						Message msg = new Message();
						msg.what = LOGIN;
						msg.obj=getLoginUrl(PhoneId);
						parseXmlHandler.sendMessage(msg);
						if (progressDialog == null || !progressDialog.isShowing()) {
							progressDialog = ProgressDialog.show(
									LoginActivity.this, null, "正在登入...");
						}
					}
					// Returning true marks the Enter event as consumed. Other keys return false
					// and keep their normal handling.
					flags=true;				
				}
				return flags;
			}
		});
		imBack=(ImageView) findViewById(R.id.imageView1);
		btnRegist=(Button) findViewById(R.id.button1);
		btnCommit=(Button) findViewById(R.id.button2);
		imBack.setOnClickListener(this);
		btnRegist.setOnClickListener(this);
		btnCommit.setOnClickListener(this);
		
		//解析服务器返回数据的线程
		//mainHandler直接传递到ParseXml中，可以直接发送消息到主线程进行界面的修改
		parseXml=new ParseXml(mainHandler);
		parseXml.start();
		//等待parseXmlHandler初始化成功
		do{
			parseXmlHandler=parseXml.getParseHandler();
		}while(parseXmlHandler==null);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			InputMethodManager im1=(InputMethodManager) imBack.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
			im1.hideSoftInputFromWindow(imBack.getWindowToken(), 0);
			finish();
			break;
		// Clicking the password field re-arms Enter submission after a previous one cleared the
		// flag.
		case R.id.editText2:
			flag=true;
			break;
		case R.id.button1:
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			InputMethodManager im2=(InputMethodManager) btnRegist.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
			im2.hideSoftInputFromWindow(btnRegist.getWindowToken(), 0);
			Intent intent=new Intent(this,RegistActivity.class);
			startActivity(intent);
		
			break;
		// The commit button repeats the Enter-key checks and request, without any check on the
		// flag.
		case R.id.button2:
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			InputMethodManager im=(InputMethodManager) etPassword.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);
			if(etName.getText().toString().trim().length()==0){
				builder = new AlertDialog.Builder(LoginActivity.this);
				if(etPassword.getText().toString().trim().length()==0){
					builder.setTitle("账户和密码不可为空");
				}else{
					builder.setTitle("账户不可为空");						
				}
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();	
			}else if(etPassword.getText().toString().trim().length()==0){
				builder = new AlertDialog.Builder(LoginActivity.this);
				builder.setTitle("密码不可为空");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();	
			}else{
				TelephonyManager tm = (TelephonyManager) (LoginActivity.this.getSystemService(Service.TELEPHONY_SERVICE));
				String PhoneId = tm.getDeviceId();
				Message msg = new Message();
				msg.what = LOGIN;
				msg.obj=getLoginUrl(PhoneId);
				parseXmlHandler.sendMessage(msg);
				if (progressDialog == null || !progressDialog.isShowing()) {
					progressDialog = ProgressDialog.show(LoginActivity.this, null, "正在登入...");
				}
			}
			break;
		}
	}
	/**
	 * Created as a field with no looper given, so it binds to the thread that builds the activity,
	 * which is the UI thread. Dialogs and finish() are therefore safe to call here.
	 */
	private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == ParseXml.LOGIN_OK) {
					System.out.println("loginBean的uid-->"+((LoginBean) msg.obj).getUid());
					// A LoginBean with an empty name is treated as wrong credentials. The dialog's
					// button also clears the password field so the user can retype it.
					if(((LoginBean) msg.obj).getName().length()==0){
						builder = new AlertDialog.Builder(LoginActivity.this);
						builder.setTitle("错误代号：01302");
						builder.setMessage("账户或密码错误");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										etPassword.setText("");
										dialog.cancel();
									}
								});
						AlertDialog alertDialog = builder.create();
						alertDialog.show();
						
					}else{
						// The login is saved under the keys upsw, uname and uid. commit writes it
						// at once, before finish closes the screen.
						SharedPreferences sp = getSharedPreferences("LoginInfo",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("upsw",((LoginBean) msg.obj).getPassword());
						editor.putString("uname",((LoginBean) msg.obj).getName());
						editor.putString("uid",((LoginBean) msg.obj).getUid());
						editor.commit();
						MainActivity.NewLogin=true;
						finish();
					}
				
				}else if(msg.what==ParseXml.LOGIN_FAIL){
					builder = new AlertDialog.Builder(LoginActivity.this);
					// arg2 selects the failure text: 0 for a failed server request, 1 for a failed
					// parse of the login data. Any other value leaves the dialog with only its
					// button.
					if(msg.arg2==0){
						builder.setTitle("错误代号：01505");
						builder.setMessage("网络不稳定，请求服务器失败");
					}else if(msg.arg2==1){
						builder.setTitle("错误代号：01403");
						builder.setMessage("登入数据解析失败");
					}
					
					
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									etName.requestFocus();
									dialog.cancel();
								}
							});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs for every message, whether it succeeds, fails or throws, so the login
				// progress dialog is always closed once a reply arrives.
				progressDialog.dismiss();
			}
		}
	};
	/**
	 * Adds the username, password and device id as query parameters. Name and password are UTF-8
	 * URL-encoded, but the device id is appended as is. For example, name "a b" and password "x&y"
	 * give "username=a+b&password=x%26y&devicetoken=" followed by the id.
	 */
	public StringBuilder getLoginUrl(String PhoneId){
		StringBuilder url = new StringBuilder(
				"http://app.example/v1_0_0/checkuser.php");
		url.append("?");
		try {
			url.append("username=").append(URLEncoder.encode(etName.getText().toString(),"utf-8"));
			url.append("&");
			url.append("password=").append(URLEncoder.encode(etPassword.getText().toString(),"utf-8"));
		} catch (UnsupportedEncodingException e) {
			
			// If encoding throws, the trace is printed and the rest of the URL is still appended.
			e.printStackTrace();
		}
		url.append("&");
		url.append("devicetoken=").append(PhoneId);
		return url;
	}
}
