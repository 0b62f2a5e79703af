/*
 * Shows the logged-in user's friend list, lets the user filter it by name, and passes the tapped
 * friend on to SendPMActivity. init wires up the views and starts a ParseXml thread. It waits
 * until that thread exposes its handler, then posts a FRIENDS request carrying the stored uid and
 * shows a progress dialog. The reply arrives on mainHandler, which stores the list and enables
 * search only when the list is non-empty. listNew always holds the list currently shown, so item
 * positions are looked up in it rather than in listFriends.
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

import com.melronia.adapter.MyFriendAdapter;
import com.melronia.bean.FriendBean;
import com.melronia.parse.ParseXml;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 类说明 ：好友页面
 *
 */
public class FriendsActivity extends Activity implements AdapterView.OnItemClickListener{
	private Button btnBack;
	private Button btnSure;
	private ImageView imBack;
	private EditText etSearch;
	public ListView listView;
	private AlertDialog.Builder builder;
	private ProgressDialog progressDialog;
	private ParseXml parseXml;
	private Handler parseXmlHandler;
	/**
	 * Flipped on every touch-down in the search box; true shows the confirm button, and false
	 * hides it.
	 */
	private boolean isSure = false;
	/**
	 * Full list from the parser; listNew is whichever list (full or filtered) the ListView is
	 * currently showing.
	 */
	private List<FriendBean> listFriends;
	private List<FriendBean> listNew;
	/**
	 * Message code sent to the parser thread to request the friend list.
	 */
	public static final int FRIENDS = 0x19;//获取好友列表
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friends);
    	init();
	}
    /**
     * 组件变量初始化
     */
	public void init() {
		listView = (ListView) this.findViewById(R.id.listView1);
		listView.setOnItemClickListener(this);
		
		etSearch = (EditText) this.findViewById(R.id.editText1);
		etSearch.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					// Each tap toggles the state, so a second tap hides the button again and,
					// because page is 1, also clears the typed text.
					isSure = !isSure;
					setButtonIsV(isSure,etSearch,btnSure,1);
					etSearch.setFocusable(true);
					etSearch.requestFocusFromTouch();
					InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
					// toggleSoftInput shows the keyboard if it is hidden and hides it if it is
					// shown, matching the toggled button state.
					m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
				}
				return true;
			}
		});
		etSearch.setOnKeyListener(new View.OnKeyListener(){

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// A first Back press (repeat count 0) only hides the confirm button and keeps the
				// text (page 0); returning true marks the key as handled here.
				if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)){
					isSure = false;
					setButtonIsV(isSure,etSearch,btnSure,0);
				}else if ((keyCode == KeyEvent.KEYCODE_DEL)&&(etSearch.getText().toString().trim().length() == 0)){
					listNew = listFriends;
					System.out.println("大小2="+listNew.size());
					listView.setAdapter(new MyFriendAdapter(FriendsActivity.this,listNew));
				}else{
					return false;
				}
				return true;
			}
		});
		// Stays disabled until mainHandler receives a non-empty friend list.
		etSearch.setEnabled(false);
		
		btnSure = (Button) this.findViewById(R.id.button2);
		btnSure.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String keyword = etSearch.getText().toString().trim();
				if(keyword.length() != 0){
					List<FriendBean> listFriend = new ArrayList<FriendBean>();
					for(int i=0;i<listFriends.size();i++){
						// Case-sensitive substring match on the name: keyword "an" matches "Dan"
						// but not "Anna".
						if(listFriends.get(i).getUname().indexOf(keyword) != -1){
							listFriend.add(listFriends.get(i));
						}
					}
					listNew = listFriend;
					System.out.println("大小3="+listNew.size());
					listView.setAdapter(new MyFriendAdapter(FriendsActivity.this,listNew));
					// Hides the keyboard, then hides the button with page 0, so the keyword stays
					// visible next to the filtered results.
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					InputMethodManager im = (InputMethodManager) btnSure.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(btnSure.getWindowToken(), 0);
					isSure = false;
					setButtonIsV(isSure,etSearch,btnSure,0);
				}else{
					// An empty keyword only shows a dialog; the currently shown list is left
					// unchanged.
					builder = new AlertDialog.Builder(FriendsActivity.this);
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
		// Enabled together with the search box once friends have loaded.
		btnSure.setEnabled(false);
		
		btnBack = (Button) this.findViewById(R.id.button1);
		btnBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FriendsActivity.this, SendPMActivity.class);
				startActivity(intent);
				// Finishing here keeps this page from staying under SendPMActivity on the back
				// stack.
				finish();
			}
			
		});
		
		imBack = (ImageView) this.findViewById(R.id.imageView1);
		imBack.setVisibility(ImageView.GONE);
		
		// 启动解析XML的线程，并等待其Handler就绪
		parseXml = new ParseXml(mainHandler);
		parseXml.start();
		// getParseHandler is polled in a loop until the parser thread has created its handler, so
		// doSend below always has a target.
		do {
			parseXmlHandler = parseXml.getParseHandler();
		} while (parseXmlHandler == null);
		
		doSend(getFriendsUrl());
    	// The dialog is dismissed in mainHandler's finally block, whatever the reply.
    	progressDialog = ProgressDialog.show(this, null, "数据更新中...");
		setButtonIsV(isSure,etSearch,btnSure,0);
	}
	
	/**
	 * 获取好友列表请求参数
	 * 
	 */
	public List<NameValuePair> getFriendsUrl(){
		// Holds a single uid pair read from LoginInfo, which becomes an empty string if no uid was
		// saved.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		SharedPreferences sp = getSharedPreferences("LoginInfo", Activity.MODE_PRIVATE);
        params.add(new BasicNameValuePair("uid", sp.getString("uid", "")));
		return params;
	}
	
	/**
	 * 向解析线程发送好友列表请求
	 */
    public void doSend(List<NameValuePair> params) {
		Message msg = new Message();
		msg.what = FRIENDS;
		msg.obj = params;
		// The params list travels as msg.obj and is handled on the parser thread.
		parseXmlHandler.sendMessage(msg);
	}
	
    /**
	 * 解析返回数据主线程处理类
	 * 
	 */
	private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if(msg.what == ParseXml.FRIENDS_OK){//好友列表操作成功
					listFriends = parseXml.getFriendList();
					listNew = listFriends;
					System.out.println("大小1="+listNew.size());
					// With zero friends, a notice is shown and search stays disabled.
					if (listFriends.size() > 0){
						btnSure.setEnabled(true);
						etSearch.setEnabled(true);
						listView.setAdapter(new MyFriendAdapter(FriendsActivity.this,listNew));
					}else{
						builder = new AlertDialog.Builder(FriendsActivity.this);
						builder.setTitle("抱歉！您还没有好友");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						builder.create().show();
					}
				}else if(msg.what == ParseXml.FRIENDS_FAIL){//好友列表操作失败
					builder = new AlertDialog.Builder(FriendsActivity.this);
					// arg2 0 means the request failed on the network, and 1 means the list fetch
					// failed; any other value gives a dialog with only the button.
					if (msg.arg2 == 0) {
						builder.setTitle("错误代号：05505");
						builder.setMessage("网络不稳定，请求服务器失败");
					} else if (msg.arg2 == 1) {
						builder.setTitle("错误代号：05403");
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
				// Runs for every message, including failures and caught exceptions, so the
				// progress dialog never stays open.
				progressDialog.dismiss();
			}
		}
	};
	
    /**
     * 设置按钮显隐
     */
	public void setButtonIsV(boolean bool,EditText editText,Button button,int page){
		if(bool){
			button.setVisibility(Button.VISIBLE);
		}else{
			if(page == 1)
				editText.setText("");
			button.setVisibility(Button.GONE);
		}
	}

	/**
	 * 点击好友进入发送私信页面
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		System.out.println("ooooo");
		listView.setFocusable(true);
		listView.requestFocusFromTouch();
		
		Intent intent = new Intent(FriendsActivity.this, SendPMActivity.class);
		SharedPreferences spOther = getSharedPreferences("Other", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = spOther.edit();
		// Position indexes listNew, so a tap on a filtered list picks the shown friend; commit
		// writes touid and touname synchronously before SendPMActivity starts.
		editor.putString("touid", listNew.get(position).getUid());
		editor.putString("touname", listNew.get(position).getUname());
		editor.commit();
		startActivity(intent);
		finish();
	}
}
