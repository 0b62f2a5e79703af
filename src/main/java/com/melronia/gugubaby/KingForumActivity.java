/*
 * Shows the forum boards in three category sections, loaded either from the server through a
 * background ParseXml thread or from a local SQLite table used as a cache. init starts the worker
 * thread, waits for its handler, then either sends a request with a progress dialog (first run or
 * right after login) or reads the cached table. The worker replies to mainHandler: a non-empty
 * server list replaces the cache, and an empty list or a failure falls back to the cache, with an
 * error dialog if that is empty too. toSetData must run before setAdapterData, because it fills
 * the listType that setAdapterData splits by. Tapping a board highlights only that row across all
 * three lists and opens ThreadlistActivity with the board.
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
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melronia.adapter.MyForumAdapter;
import com.melronia.bean.BoardsBean;
import com.melronia.db.MySQLiteBoard;
import com.melronia.parse.ParseXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**宝妈版块界面类！
 * @param parseXml：用于在子线程中解析Xml流；
 * @param parseXmlHandler：子线程中解析Xml流的handler
 * @param mainHandler：主线程handler
 * @param listType：保存版块分类
 * @param imBack、btnFlush、listView、tv、reLayouts、listViews、textViews：界面的控件等
 * @param myForumAdapters：版块适配器数组
 * @param builder：提示框
 * @param mySQLiteBoard：版块列表数据库对象
 * */
public class KingForumActivity extends Activity implements OnClickListener,
		OnItemClickListener {

	private ImageView imBack;
	private Button btnFlush;
	private ScrollView scrollView;
	private ListView listView1, listView2, listView3;
	private TextView tv1, tv2, tv3;
	private RelativeLayout reLayout1, reLayout2, reLayout3;
	private RelativeLayout[] reLayouts;
	private ListView[] listViews;
	private TextView[] textViews;
	private MyForumAdapter[] myForumAdapters = new MyForumAdapter[3];
	private List<BoardsBean> listType;
	private List<List<BoardsBean>> list;
	private AlertDialog.Builder builder;
	private ParseXml parseXml;
	private Handler parseXmlHandler;
	private ProgressDialog progressDialog;
	private static SharedPreferences sp;
	private MySQLiteBoard mySQLiteBoard;
	public static final int FORUM = 15;

	/**
	 * Created in a field initializer, so it is bound to the main thread's looper; the worker posts
	 * FORUM_OK or FORUM_FAIL here, and every branch ends by dismissing the progress dialog in
	 * finally.
	 */
	private Handler mainHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				List<BoardsBean> listForum;
				if (msg.what == ParseXml.FORUM_OK) {// 从服务器得到版块列表
					listForum = parseXml.getForumList();
					System.out.println("版块列表大小=" + listForum.size());
					// A non-empty reply deletes the whole table before inserting, so the cache
					// always holds only the last good server list.
					if (listForum.size() > 0) {
						mySQLiteBoard.deleteData();
						mySQLiteBoard.insertData(listForum);
						setAdapterData(toSetData(listForum));
					}else{
						// An empty server list is treated like a failure: fall back to whatever
						// the cache holds.
						listForum= mySQLiteBoard.selectAll();
						if(listForum.size()>0){
							setAdapterData(toSetData(listForum));
						}else{
							builder = new AlertDialog.Builder(KingForumActivity.this);
							builder.setTitle("不好意思，没有数据");
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
								
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											
											dialog.cancel();
										}
									});
							builder.create().show();
					
						}
					}

				} else if (msg.what == ParseXml.FORUM_FAIL) {
					// On failure the cached list is shown first; the error dialog appears only
					// when the cache is empty.
					listForum=mySQLiteBoard.selectAll();
					 System.out.println("大小="+ listForum.size());
					 if(listForum.size()>0){
						 setAdapterData(toSetData(listForum));
					 }else{
						  builder = new AlertDialog.Builder(
								KingForumActivity.this);
						  // arg2 picks the text: 0 is a network failure and 1 a failed list fetch;
						  // any other value leaves the dialog without a title or message.
						  if(msg.arg2==0){
							  builder.setTitle("错误代号：02505");
							  builder.setMessage("网络不稳定，请求服务器失败");
						  }else   if(msg.arg2==1){
							  builder.setTitle("错误代号：02403");
							  builder.setMessage("版块列表获取失败");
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
			 
					 }
					 }
							
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// doSend is called before ProgressDialog.show, which works because this reply is
				// handled on the main thread only after the current call has returned and the
				// dialog exists.
				progressDialog.dismiss();
			}

		}

	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kingforum);
		sp = getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
		mySQLiteBoard = new MySQLiteBoard(KingForumActivity.this);
		// The database is opened before init because init may read the cached boards; onDestroy
		// closes it.
		mySQLiteBoard.openDB();
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mySQLiteBoard.closeDB();
	}

	public void init() {
		imBack = (ImageView) findViewById(R.id.imageView1);
		imBack.setOnClickListener(this);
		btnFlush = (Button) findViewById(R.id.button1);
		btnFlush.setOnClickListener(this);
		 listView1 = (ListView) findViewById(R.id.listView1);
		 listView2 = (ListView) findViewById(R.id.listView2);
		 listView3 = (ListView) findViewById(R.id.listView3);
		 listViews = new ListView[]{listView1,listView2,listView3};
		 tv1=(TextView) findViewById(R.id.textView1);
		 tv2=(TextView) findViewById(R.id.textView2);
		 tv3=(TextView) findViewById(R.id.textView3);
		 textViews=new TextView[]{tv1,tv2,tv3};
		 reLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout6);
		 reLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout7);
		 reLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout8);
		 reLayouts=new RelativeLayout[]{reLayout1,reLayout2,reLayout3};
		for (int i = 0; i < textViews.length; i++) {
			listViews[i].setOnItemClickListener(this);
			listViews[i].setVisibility(View.INVISIBLE);
			textViews[i].setVisibility(View.INVISIBLE);
			reLayouts[i].setVisibility(View.INVISIBLE);
		}
		
		// The worker gets mainHandler so it can post its parse results back to the UI thread.
		parseXml = new ParseXml(mainHandler);
		parseXml.start();
		// 等待子线程的handler创建完成
		do {
			parseXmlHandler = parseXml.getParseHandler();
		} while (parseXmlHandler == null);
		scrollView=(ScrollView) findViewById(R.id.scrollView1);
		// A server refresh happens on the first visit or after a login or registration; both flags
		// are cleared so later visits read the cache.
		if (MainActivity.isFirst) {
				doSend(getForumUrl());
				progressDialog=ProgressDialog.show(KingForumActivity.this, null, "更新中...");
			MainActivity.isFirst=false;
		} else if(MainActivity.NewLogin){//用户登录、注册后，程序自动更新版块
			 doSend(getForumUrl());
			 progressDialog=ProgressDialog.show(KingForumActivity.this, null, "更新中...");
			 MainActivity.isFirst=false;
			 MainActivity.NewLogin=false;
		}else{//不是第一次使用，则从本地数据库取数据
			List<BoardsBean> listForum= mySQLiteBoard.selectAll();
			if(listForum.size()>0){
				setAdapterData(toSetData(listForum));
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:// 返回鈕 至主界面
			 Intent intent = new Intent(KingForumActivity.this,MainActivity.class);
			 startActivity(intent);
	         finish();
			break;
		case R.id.button1:// 刷新
			doSend(getForumUrl());
			progressDialog=ProgressDialog.show(KingForumActivity.this, null, "更新中...");
			break;

		default:
			break;
		}
	}

	/**
	 * Builds the board-list request with the uid stored in the "LoginInfo" preferences.
	 */
	public StringBuilder getForumUrl() {
		StringBuilder url = new StringBuilder("http://api.forum.example/v1_0_0/forumlist.php");
		url.append("?");
		url.append("uid=").append(sp.getString("uid", ""));
		System.out.println("版块url-->" + url);
		return url;
	}

	// 发送给子线程，从网络获取数据
	public void doSend(StringBuilder url) {
		// The message carries FORUM as its type and the URL builder as obj, and is handled on the
		// worker thread.
		Message msg = new Message();
		msg.what = FORUM;
		msg.obj = url;
		parseXmlHandler.sendMessage(msg);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(KingForumActivity.this,
				ThreadlistActivity.class);
		// The tapped list's index selects the board; that adapter highlights the position and the
		// other two get -1, so only one row is marked across all sections.
		switch (parent.getId()) {
		case R.id.listView1:
			for (int i = 0; i < myForumAdapters.length; i++) {
				if (i == 0) {
					intent.putExtra("boardbean",
							(Serializable) list.get(i).get(position));
					myForumAdapters[i].setSelectItem(position);
					myForumAdapters[i].notifyDataSetInvalidated();
				} else {
					myForumAdapters[i].setSelectItem(-1);
					myForumAdapters[i].notifyDataSetInvalidated();
				}
			}
			break;
		case R.id.listView2:
			for (int i = 0; i < myForumAdapters.length; i++) {
				if (i == 1) {
					intent.putExtra("boardbean",
							(Serializable) list.get(i).get(position));
					myForumAdapters[i].setSelectItem(position);
					myForumAdapters[i].notifyDataSetInvalidated();
				} else {
					myForumAdapters[i].setSelectItem(-1);
					myForumAdapters[i].notifyDataSetInvalidated();
				}
			}
			break;
		case R.id.listView3:
			for (int i = 0; i < myForumAdapters.length; i++) {
				if (i == 2) {
					intent.putExtra("boardbean",
							(Serializable) list.get(i).get(position));
					myForumAdapters[i].setSelectItem(position);
					myForumAdapters[i].notifyDataSetInvalidated();
				} else {
					myForumAdapters[i].setSelectItem(-1);
					myForumAdapters[i].notifyDataSetInvalidated();
				}
			}
			break;
		}
		// If the parent id matches no case, the activity still starts, but with no board extra.
		startActivity(intent);
	}
	// 分出版块分类（保存到listType）和子版块（返回）
	public List<BoardsBean> toSetData(List<BoardsBean> listForum){
		listType = new ArrayList<BoardsBean>();
		 List<BoardsBean> listSub=new ArrayList<BoardsBean>();
		for (int i = 0; i < listForum.size(); i++) {
			if (listForum.get(i).getFlag().equals("forumlist")) {
				listType.add(listForum.get(i));
			}else{
				listSub.add(listForum.get(i));
			}
		}
		return listSub;
	}
	// 按分类位置把子版块分到三个列表中
	public void setAdapterData(List<BoardsBean> listSub){
		list= new ArrayList<List<BoardsBean>>();
		List<BoardsBean> listChild1=new ArrayList<BoardsBean>();
		List<BoardsBean> listChild2=new ArrayList<BoardsBean>();
		List<BoardsBean> listChild3=new ArrayList<BoardsBean>();
		for (int i = 0; i < listSub.size(); i++) {
			if (listSub.get(i).getPos() < listType.get(1).getPos()) {
				listChild1.add(listSub.get(i));
			} else if (listSub.get(i).getPos() > listType.get(1).getPos()
					&& listSub.get(i).getPos() < listType.get(2).getPos()) {
				listChild2.add(listSub.get(i));
			} else if (listSub.get(i).getPos() > listType.get(2).getPos()) {
				listChild3.add(listSub.get(i));
			}
		}
		list.add(listChild1);
		list.add(listChild2);
		list.add(listChild3);

		for (int i = 0; i < textViews.length; i++) {
			ViewGroup.LayoutParams params= listViews[i].getLayoutParams();
			// Sizes each list to 45.8 dp per row so it shows every row inside the outer
			// ScrollView; for example 4 boards give 183.2 dp, converted to pixels and truncated.
			params.height=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) ((list.get(i).size())*45.8), getResources().getDisplayMetrics());
			listViews[i].setLayoutParams(params);
			// Adapters are recreated on each load and kept in myForumAdapters so onItemClick can
			// change the highlight.
			listViews[i].setAdapter(myForumAdapters[i] = new MyForumAdapter(
					KingForumActivity.this, list.get(i)));
			listViews[i].setVisibility(View.VISIBLE);
			textViews[i].setText(listType.get(i).getName());
			textViews[i].setVisibility(View.VISIBLE);
			reLayouts[i].setVisibility(View.VISIBLE);
		}
		 // Posted so it runs after the new list heights are laid out, bringing the view back to
		 // the top.
		 scrollView.post(new Runnable() {
		    	  
		    	  @Override
		    	  public void run() {
		    		  scrollView.scrollTo(0, 0); 
		    	  
		    	  }
		    	  
		    	 });

	}
}
