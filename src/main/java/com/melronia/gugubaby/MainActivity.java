package com.melronia.gugubaby;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.melronia.bean.UnreadBean;
import com.melronia.db.MySQLiteSmile;
import com.melronia.parse.ParseXml;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 类说明 ：主界面，七个入口
 *
 */
public class MainActivity extends Activity implements View.OnClickListener {
	/** KingForumActivity fetches the boards from the server while this is set. */
	public static boolean isFirst = true;
	/** Set after a login, so the board list is fetched again. */
	public static boolean NewLogin = false;
	/** A new thread was sent, so the thread list reloads its page 1. */
	public static boolean isNewT = false;
	/** A reply was sent, so the thread reloads at the page and pid kept in "Reply". */
	public static boolean isNewR = false;
	/** A thread or a board was added to the favourites, so that list reloads. */
	public static boolean isNewBT = false;
	public static boolean isNewBF = false;
	public static final int UNREAD = 115;
	public static final int SMILE = 45;

	private TextView tnote1, tnote2;
	private ParseXml parseXml;
	private Handler parseXmlHandler;
	private MySQLiteSmile mySQLiteSmile;

	// 未读私信与提醒数
	private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ParseXml.UNREADNOTES_OK) {
				UnreadBean unreadBean = (UnreadBean) msg.obj;
				setNote(tnote1, unreadBean.getPm_num());
				setNote(tnote2, unreadBean.getNotice_num());
			} else if (msg.what == ParseXml.UNREADNOTES_FAIL) {
				setNote(tnote1, 0);
				setNote(tnote2, 0);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		init();
	}

	public void init() {
		int[] ids = new int[] { R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4,
				R.id.imageView5, R.id.imageView6, R.id.imageView7 };
		for (int i = 0; i < ids.length; i++) {
			findViewById(ids[i]).setOnClickListener(this);
		}
		tnote1 = (TextView) findViewById(R.id.tnote1);
		tnote2 = (TextView) findViewById(R.id.tnote2);
		parseXml = new ParseXml(mainHandler);
		parseXmlHandler = startParser(parseXml);
		// 下载表情列表到本地数据库；写库在解析线程中进行，所以数据库不在这里关闭
		mySQLiteSmile = new MySQLiteSmile(this);
		mySQLiteSmile.openDB();
		Message msg = new Message();
		msg.what = SMILE;
		msg.obj = "http://api.forum.example/v1_0_0/smile.php";
		startParser(new ParseXml(mySQLiteSmile)).sendMessage(msg);
	}

	// 启动解析线程，等待其Handler就绪
	private Handler startParser(ParseXml parser) {
		parser.start();
		Handler handler;
		do {
			handler = parser.getParseHandler();
		} while (handler == null);
		return handler;
	}

	@Override
	protected void onResume() {
		super.onResume();
		String uid = getSharedPreferences("LoginInfo", MODE_PRIVATE).getString("uid", "");
		if (uid.length() != 0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("uid", uid));
			Message msg = new Message();
			msg.what = UNREAD;
			msg.obj = params;
			parseXmlHandler.sendMessage(msg);
		} else {
			setNote(tnote1, 0);
			setNote(tnote2, 0);
		}
	}

	// 数量为0时隐藏角标
	public void setNote(TextView textView, int num) {
		textView.setText(String.valueOf(num));
		textView.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			startActivity(new Intent(this, KingForumActivity.class));
			break;
		case R.id.imageView2:
			startActivity(new Intent(this, KingToolsActivity.class));
			break;
		case R.id.imageView3:
			startUserActivity(PersonalPageActivity.class);
			break;
		case R.id.imageView4:
			startUserActivity(MyFriendsActivity.class);
			break;
		case R.id.imageView5:
			startUserActivity(ShortInfoActivity.class);
			break;
		case R.id.imageView6:
			startUserActivity(CheckWarnActivity.class);
			break;
		case R.id.imageView7:
			startUserActivity(MyCollectionActivity.class);
			break;
		}
	}

	// 需要登入的页面，未登入时先打开登入页
	public void startUserActivity(Class<? extends Activity> c) {
		SharedPreferences sp = getSharedPreferences("LoginInfo", MODE_PRIVATE);
		if (sp.getString("uid", "").length() != 0) {
			startActivity(new Intent(this, c));
		} else {
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, "登入");
		menu.add(0, 1, 0, "关于我们");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			startActivity(new Intent(this, LoginActivity.class));
			return true;
		case 1:
			startActivity(new Intent(this, AboutActivity.class));
			return true;
		}
		return false;
	}
}
