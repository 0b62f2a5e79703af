/*
 * Composes and sends a private message to a recipient chosen elsewhere. onResume reads the
 * recipient id and name from the "Other" preferences, and the send button checks the title and
 * content. getPMUrl then builds the request fields from the stored login, and doSend passes them
 * to a ParseXml worker through that worker's handler. The worker answers on mainHandler, which
 * either finishes the screen or shows a dialog, and always dismisses the progress dialog. init
 * must finish before any send because it blocks until the worker's handler exists, and onDestroy
 * clears the stored recipient.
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

public class SendPMActivity extends Activity implements View.OnClickListener{
	private ProgressDialog progressDialog;
	private AlertDialog.Builder builder;
	private Button btnBack,btnSend,btnAdd;
	private String touid,touname;
	private EditText etReceive,etTitle,etContent;
	/**
	 * Value doSend puts in Message.what when it passes the parameter list to the parser handler.
	 */
	public static final int PM=36;
	private ParseXml parseXml;
	/**
	 * Belongs to the ParseXml worker and is assigned only in init; doSend dereferences it, so a
	 * send before init would throw NullPointerException.
	 */
	private Handler parseXmlHandler;
	/**
	 * Receives the worker's results on the main thread; PM_OK carries a SendBean in msg.obj, while
	 * PM_FAIL uses arg2 to choose which error text to show.
	 */
	private Handler mainHandler = new Handler() {
	public void handleMessage(Message msg) {
		try{
		      if(msg.what==ParseXml.PM_OK){
					SendBean sendBean= (SendBean) msg.obj;
					// Status is compared as a string: "1" finishes the activity, and "0" shows the
					// server's error and clears title and content when confirmed; any other value
					// shows nothing, though the finally block still dismisses the progress dialog.
					if(sendBean.getStatu().equals("0")){
						builder=new AlertDialog.Builder(SendPMActivity.this);
	        			builder.setMessage("消息发送失败，失败原因如下:\n"+sendBean.getError());
	        			builder.setPositiveButton("确定",
	        				new DialogInterface.OnClickListener()
	        				{
	        					public void onClick(DialogInterface dialog, int which)
	        					{
	        						etTitle.setText("");
	        						etContent.setText("");
	        						dialog.cancel();
	        					}
	        				});
	        			builder.create().show();
					}else if(sendBean.getStatu().equals("1")){
						finish();
					}
		      }else if(msg.what==ParseXml.PM_FAIL){
		    	builder=new AlertDialog.Builder(SendPMActivity.this);
		        // An arg2 other than 0 or 1 leaves the dialog with no title or message, but it is
		        // still shown.
		        if(msg.arg2==0){
		        	builder.setTitle("错误代号：07505");
		        	builder.setMessage("网络不稳定，请求服务器失败");
		        }else if(msg.arg2==1){
		        	builder.setTitle("错误代号：07403");
		        	builder.setMessage("发送消息数据解析失败");
		        }
		        builder.setPositiveButton("确定",
			        				new DialogInterface.OnClickListener()
			        				{
			        					public void onClick(DialogInterface dialog, int which)
			        					{
			        						dialog.cancel();
			        					}
			        				});
			     builder.create().show();
		      }
		}catch(Exception e){
			  e.printStackTrace();
		}finally{
			  // Runs for every message, including when building a dialog throws, so the spinner
			  // started by the send button is always taken down.
			  progressDialog.dismiss();
		}
	    
	}
	};
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sendpm);
		init();
    }
    
    /**
     * Rereads the recipient on every resume, so a recipient stored in the "Other" preferences
     * while another screen was in front appears when this one returns.
     */
    protected void onResume(){
    	super.onResume();
    	SharedPreferences spOther=getSharedPreferences("Other", MODE_PRIVATE);
    	touid=spOther.getString("touid",null);
    	touname=spOther.getString("touname",null);
    	// The visibility of etReceive serves as the has-recipient flag, and onClick refuses to
    	// send while it is invisible.
    	if(touname==null){
    		etReceive.setVisibility(android.view.View.INVISIBLE);
    	}else{
    		etReceive.setText(touname);
    		etReceive.setVisibility(android.view.View.VISIBLE);
    	}
    }
    
    public void init(){
    	btnBack=(Button)findViewById(R.id.button1);
    	btnSend=(Button)findViewById(R.id.button2);
    	btnAdd=(Button)findViewById(R.id.button3);
    	
    	btnBack.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		etReceive=(EditText)findViewById(R.id.editText1);
		etTitle=(EditText)findViewById(R.id.editText2);
		etContent=(EditText)findViewById(R.id.editText3);
		
		// The recipient field only displays the name from preferences and cannot be typed into.
		etReceive.setEnabled(false);
		etTitle.setFocusable(true);
		etTitle.requestFocusFromTouch();
		
		parseXml=new ParseXml(mainHandler);
		parseXml.start();
		// wait until the parser thread has created its handler
    	do{
  			// Spins on the UI thread until getParseHandler returns non-null, so onCreate does not
  			// return before the worker can accept messages.
  			parseXmlHandler=parseXml.getParseHandler();
  		}while(parseXmlHandler==null);
    }

	public void onClick(View v) {
		switch(v.getId()){
			case R.id.button1:
				// Hides the soft keyboard for both the window and the back button's token before
				// finishing.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);  
				InputMethodManager im1 = (InputMethodManager)btnBack.getContext().getSystemService(this.INPUT_METHOD_SERVICE);  
				im1.hideSoftInputFromWindow(btnBack.getWindowToken(), 0);
				finish();
				break;
			case R.id.button2:
				// Checks run in order: recipient, then trimmed title, then trimmed content. Each
				// failure shows its own prompt and sends nothing, and whitespace-only text counts
				// as empty, e.g. "  " trims to length 0.
				if(etReceive.getVisibility()==android.view.View.VISIBLE){
					String title=etTitle.getText().toString().trim();
					String content=etContent.getText().toString().trim();
					System.out.println("touid="+touid);
					if(title.length()>0){
						if(content.length()>0){
							// The request is queued first and the progress dialog shown after;
							// mainHandler dismisses it in its finally block.
							doSend(getPMUrl(title,content,touid));
							progressDialog=ProgressDialog.show(this, null, "发送中...");
						}else{
							builder=new AlertDialog.Builder(this);
			        		builder.setTitle("提示");
			        		builder.setMessage("内容不可为空");
			        		builder.setPositiveButton("确定",
				        				new DialogInterface.OnClickListener()
				        				{
				        					public void onClick(DialogInterface dialog, int which)
				        					{
				        						dialog.dismiss();
				        					}
				        				});
			        		builder.create().show();
						}
					}else{
						builder=new AlertDialog.Builder(this);
		        		builder.setTitle("提示");
		        		builder.setMessage("主题不可为空");
		        		builder.setPositiveButton("确定",
				        				new DialogInterface.OnClickListener()
				        				{
				        					public void onClick(DialogInterface dialog, int which)
				        					{
				        						dialog.dismiss();
				        					}
				        				});
		        		builder.create().show();
				    }
				}else{
					builder=new AlertDialog.Builder(this);
	        		builder.setTitle("提示");
	        		builder.setMessage("请选择收件人");
	        		builder.setPositiveButton("确定",
			        				new DialogInterface.OnClickListener()
			        				{
			        					public void onClick(DialogInterface dialog, int which)
			        					{
			        						dialog.dismiss();
			        					}
			        				});
	        		builder.create().show();
				}
				break;
			case R.id.button3:
				// Opens the friend list without asking for a result, and the recipient is read
				// again in onResume.
				Intent intent1=new Intent(this,FriendsActivity.class);
				startActivity(intent1);
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);  
				InputMethodManager im = (InputMethodManager)btnAdd.getContext().getSystemService(this.INPUT_METHOD_SERVICE);  
				im.hideSoftInputFromWindow(btnAdd.getWindowToken(), 0);
				break;
		}
	}
	
	/**
	 * Builds the send form: login uid, uname and upsw from "LoginInfo", the recipient id, subject,
	 * message, and pmid fixed at "0". A missing uid becomes an empty string, while a missing uname
	 * or upsw becomes null.
	 */
	public List<NameValuePair> getPMUrl(String title,String content,String htouid){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
    	SharedPreferences sp=getSharedPreferences("LoginInfo", MODE_PRIVATE);
    	params.add(new BasicNameValuePair("uid", sp.getString("uid","")));
		params.add(new BasicNameValuePair("uname", sp.getString("uname",null)));
		params.add(new BasicNameValuePair("upsw", sp.getString("upsw",null)));
		params.add(new BasicNameValuePair("touid", htouid));
		params.add(new BasicNameValuePair("subject", title));
		params.add(new BasicNameValuePair("message", content));
		params.add(new BasicNameValuePair("pmid", "0"));
		return params;
	}
	
	/**
	 * Wraps the parameters in a Message tagged PM and posts it to the worker's handler; the
	 * outcome arrives later on mainHandler.
	 */
	public void doSend(List<NameValuePair> params){
		Message msg=new Message();
		msg.what=SendPMActivity.PM;
		msg.obj=params;
		parseXmlHandler.sendMessage(msg);
	}
	
	/**
	 * Writes null for touid and touname and commits synchronously, so the next compose screen
	 * starts with no recipient and a hidden field.
	 */
	protected void onDestroy(){
		super.onDestroy();
		SharedPreferences spOther=getSharedPreferences("Other",MODE_PRIVATE);
		SharedPreferences.Editor editor=spOther.edit();
		editor.putString("touid", null);
		editor.putString("touname", null);
 		editor.commit();
	}
}
