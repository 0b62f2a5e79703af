/*
 * Shows the logged-in user's profile page. On creation it starts a ParseXml worker thread, waits
 * for that thread's handler, and sends it a user-info request built from the uid stored in the
 * "LoginInfo" preferences. Replies arrive on mainHandler. A user-info success fills the header and
 * the profile values, then asks for the first page of topics. A topic success appends to the
 * static listUserTopic and redraws the list. byWhichToSetAdapter redraws the ListView for the
 * chosen tab (1 topics, 2 replies, 3 profile), sizing it to its row count inside a ScrollView.
 */
package com.melronia.gugubaby;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.melronia.adapter.MyUserAdapter;
import com.melronia.bean.ThreadBean;
import com.melronia.bean.UserBean;
import com.melronia.bean.UserTopicBean;
import com.melronia.parse.ParseXml;
import com.melronia.util.AsyncBitmapLoader;
import com.melronia.util.VersionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// 个人主页
public class PersonalPageActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private RelativeLayout rLayout,rLayout2,reLayout1;
	private ImageView imBack;
	private ImageView webView;
	private TextView tvName,tvTitle,tvWhat,tv1,tv2;
	private Button btnTheme,btnReply,btnUser;
	private UserBean userBean;
	private ListView listView;
	private ScrollView scrollView;
	private ParseXml parseXml;
	private Handler parseXmlHandler;
	private ProgressDialog progressDialog;
	/**
	 * Collects topics across every loaded page. It is static, so it outlives this activity
	 * instance; onDestroy sets it to null and setList creates it again.
	 */
	public static List<UserTopicBean> listUserTopic = new ArrayList<UserTopicBean>();
	/**
	 * Message codes sent to the worker. Its replies use ParseXml's own PERSON_OK, PERSON_FAIL,
	 * PERSON_TOPIC_OK and PERSON_TOPIC_FAIL codes.
	 */
	public static final int PERSON=60,PERSON_TOPIC=65;
	/**
	 * listStr stays null until init fills it with the six profile labels; setInfo fills listUStr
	 * with the six values in the same order.
	 */
	public static List<String> listStr,listUStr = new ArrayList<String>();
	private Display display;
	private AsyncBitmapLoader loader;
	/**
	 * historyPage records the last page that returned topics, so an empty or failed "more" request
	 * can roll page back to it.
	 */
	private int page=1,which,historyPage;//page=1表示第一页，which表示点击的是第几个
	/**
	 * isShow is true when the last batch held at least 10 topics, which adds a load-more row.
	 * isFirst stays true until a non-empty batch arrives, and it decides whether a topic failure
	 * offers a retry.
	 */
	private boolean isShow=false,isFirst=true;
	/**
	 * Row the list selects after a redraw. A value of 1 also scrolls the ScrollView back to the
	 * top.
	 */
	private int position = 1;
	private AlertDialog.Builder builder;
	private int flag=2;//flag=1表示有异常并需要把主图去掉，2默认情况
	private GoogleAnalyticsTracker tracker; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personpage);
		WindowManager wm=getWindowManager();
		// Kept for init, which sizes the scroll view from the screen height.
		display=wm.getDefaultDisplay();
		init();
	}
	
	// 初始化各元素
	public void init(){
		rLayout2 = (RelativeLayout)findViewById(R.id.relativeLayout3);
		rLayout2.setBackgroundColor(Color.argb(180,85, 85, 85));
		loader = new AsyncBitmapLoader(this, "Uimg");
		btnTheme = (Button)findViewById(R.id.button1);
		btnReply = (Button)findViewById(R.id.button2);
		btnUser = (Button)findViewById(R.id.button3);
		btnTheme.setOnClickListener(this);
		btnReply.setOnClickListener(this);
		btnUser.setOnClickListener(this);
		tvName = (TextView)findViewById(R.id.textView1);
		tvTitle = (TextView)findViewById(R.id.textView2);
		tvWhat = (TextView)findViewById(R.id.textView3);
		tv1 = (TextView)findViewById(R.id.tv1);
		tv2 = (TextView)findViewById(R.id.tv2);
		imBack = (ImageView)findViewById(R.id.imageView1);
		imBack.setOnClickListener(this);
		webView = (ImageView)findViewById(R.id.webView1);
		webView.setVisibility(View.INVISIBLE);
		listView = (ListView)findViewById(R.id.listView1);
		listView.setOnItemClickListener(this);
		rLayout = (RelativeLayout)findViewById(R.id.relativeLayout6);
		rLayout.setVisibility(View.INVISIBLE);
		reLayout1 = (RelativeLayout)findViewById(R.id.relativeLayout7);
		reLayout1.setVisibility(View.INVISIBLE);
		scrollView = (ScrollView)findViewById(R.id.scrollView1);
		android.view.ViewGroup.LayoutParams para1=scrollView.getLayoutParams();
		// Scroll view takes 77% of the screen height; for example, 800 px gives (int)616.0 = 616
		// px.
		para1.height = (int)(display.getHeight()*0.77);
		scrollView.setLayoutParams(para1);
		which=1;
		historyPage=page;
		// The worker replies through mainHandler. The loop spins on the UI thread until the worker
		// has created its handler, because doSend would otherwise send to null.
		parseXml = new ParseXml(mainHandler);
		parseXml.start();
		do{
			parseXmlHandler = parseXml.getParseHandler();
		}while(parseXmlHandler==null);
		// First request. The dialog shown next is dismissed in the finally block of mainHandler.
		doSend(getUserInfoUrl(),PERSON);
		progressDialog = ProgressDialog.show(this, null, "更新中...");
		listStr = new ArrayList<String>();
		listStr.add("性别：");
		listStr.add("出生日期：");
		listStr.add("用户组：");
		listStr.add("在线时间：");
		listStr.add("最后访问：");
		listStr.add("注册时间：");
		
		/**以下是Google Analytics 统计访问量**/
		try {
			// Analytics failures are caught so they cannot stop the page from loading.
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.setCustomVar(1, "version", VersionUtils.getVersion(this));
			tracker.trackPageView("个人主页");
			tracker.dispatch();
		} catch (Exception e) {
			System.out.println("统计失败");
		}
		/**Google Analytics 统计访问量结束**/
		tv1.setVisibility(View.INVISIBLE);
		tv2.setVisibility(View.INVISIBLE);
	}

	// 各图标的点击事件
	public void onClick(View v) {
		// The back icon opens MainActivity and finishes this one. Each tab button sets which and
		// resets position to 1 so the list returns to the top, then redraws with the current
		// isShow and flag.
		switch (v.getId()) {
		case R.id.imageView1:
			Intent intent = new Intent(this, MainActivity.class);
			this.startActivity(intent);
			finish();
			break;
		case R.id.button1:
			which=1;
			position = 1;
			byWhichToSetAdapter(which,isShow,flag);
			break;
		case R.id.button2:
			which=2;
			position = 1;
			byWhichToSetAdapter(which,isShow,flag);
			break;
		case R.id.button3:
			which=3;
			position = 1;
			byWhichToSetAdapter(which,isShow,flag);
			break;
		}
	}
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the topics tab reacts to taps. Any index below the list size opens that thread.
		if(which==1){
			if(position<listUserTopic.size()){
				Intent intent = new Intent(this, ThreadContentActivity.class);
				ThreadBean threadBean=new ThreadBean();
				threadBean.setTid(listUserTopic.get(position).getTid());
				threadBean.setFid(listUserTopic.get(position).getFid());
				intent.putExtra("threadbean",threadBean);
				intent.putExtra("name", userBean.getUname());
				startActivity(intent);
			}else if(isShow){//查看更多...
				page++;
				doSend(getUserTopicUrl(page),PERSON_TOPIC);
				progressDialog = ProgressDialog.show(this, null, "更新中...");
			}
		}
	}
	// 实现获取用户信息服务器请求的请求参数
	public List<NameValuePair> getUserInfoUrl() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		SharedPreferences sp = getSharedPreferences("LoginInfo",
				Context.MODE_PRIVATE);
		// uid and getuid both carry the logged-in uid, so the page always shows the user's own
		// profile. A missing preference sends an empty string.
		params.add(new BasicNameValuePair("uid", sp.getString("uid", "")));
		params.add(new BasicNameValuePair("getuid", sp.getString("uid", "")));
		return params;
	}

	// 实现用户主题服务器请求的请求参数，page是数据请求的起始位置
	public List<NameValuePair> getUserTopicUrl(int page) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		SharedPreferences sp = getSharedPreferences("LoginInfo",
				Context.MODE_PRIVATE);
		params.add(new BasicNameValuePair("uid", sp.getString("uid", "")));
		params.add(new BasicNameValuePair("getuid", sp.getString("uid", "")));
		// limita carries the page number as text, for example "2" for the second batch.
		params.add(new BasicNameValuePair("limita", page + ""));
		return params;
	}

	// 发送请求服务器的信息，参数params可有getUserInfoUrl()或getUserTopicUrl(page)返回值。what为消息标识
	public void doSend(List<NameValuePair> params, int what) {
		// The params list rides in msg.obj and the code in msg.what; the worker's handler decides
		// how to build the request from them.
		Message msg = new Message();
		msg.what = what;
		msg.obj = params;
		parseXmlHandler.sendMessage(msg);
	}

	// which表示第几个按钮，isShow标识“查看更多...”是否显示，flag表示情况标识，详见flag字段注释
	public void byWhichToSetAdapter(int which,boolean isShow,int flag) {
		// All three tabs change this one params object, and it is applied to the list at the end
		// of the method.
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (which == 1) {
			tvWhat.setText("用户发帖");
			tv1.setVisibility(View.INVISIBLE);
			tv2.setVisibility(View.VISIBLE);
			btnTheme.setTextColor(Color.BLACK);
			btnReply.setTextColor(Color.BLACK);
			btnUser.setTextColor(Color.BLACK);
			if (listUserTopic.size() > 0) {
				if(isShow){
					// Height in dp is rows times 50.6, plus one row for load-more. For example, 10
					// topics with isShow gives 11 × 50.6 = 556.6 dp, then converted to pixels and
					// truncated. The list is sized to its full content because it sits inside the
					// ScrollView.
					params.height = (int) TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) ((listUserTopic.size()+1)*50.6),
							getResources().getDisplayMetrics());
				}else{
					params.height = (int) TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) (listUserTopic.size()*50.6),
							getResources().getDisplayMetrics());
				}
				listView.setAdapter(new MyUserAdapter(this, 1,false,isShow,null));
				rLayout.setVisibility(View.VISIBLE);
				tvWhat.setVisibility(View.VISIBLE);
				System.out.println("position="+position);
				listView.setSelection(position);//设置listview在第positon个被选中
			} else{
				// No topics: flag 1, set after a failed fetch, hides the section behind an empty
				// adapter. Flag 2 shows a single 50 dp row holding a "no posts" message.
				if(flag==1){
					rLayout.setVisibility(View.INVISIBLE);
					listView.setAdapter(new MyUserAdapter());
					tvWhat.setVisibility(View.INVISIBLE);
				}else if(flag==2){
					params.height = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP,50, getResources().getDisplayMetrics());
					rLayout.setVisibility(View.VISIBLE);
					listView.setAdapter(new MyUserAdapter(this, 1,false,isShow,
					"您尚未发帖，主题列表为空"));
					tvWhat.setVisibility(View.VISIBLE);
				}
			}
		} else if (which == 2) {
			tvWhat.setText("用户回复");
			btnTheme.setTextColor(Color.BLACK);
			btnReply.setTextColor(Color.rgb(128, 0, 64));
			btnUser.setTextColor(Color.BLACK);
			// The replies tab always gets a fixed 50 dp height.
			params.height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 50, getResources()
							.getDisplayMetrics());
			if(listUStr.size() > 0){
				listView.setAdapter(new MyUserAdapter(this, 2,false,isShow,null));
				rLayout.setVisibility(View.VISIBLE);
				tvWhat.setVisibility(View.VISIBLE);
			}else{
				rLayout.setVisibility(View.INVISIBLE);
				listView.setAdapter(new MyUserAdapter());
				tvWhat.setVisibility(View.INVISIBLE);
			}
		} else if (which == 3) {
			tvWhat.setText("用户资料");
			tv1.setVisibility(View.VISIBLE);
			tv2.setVisibility(View.INVISIBLE);
			btnTheme.setTextColor(Color.BLACK);
			btnReply.setTextColor(Color.BLACK);
			btnUser.setTextColor(Color.BLACK);
			// The profile tab is sized by its label count: 6 × 50 = 300 dp.
			params.height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, listStr.size() * 50,
					getResources().getDisplayMetrics());
			if(listUStr.size() > 0){
				listView.setAdapter(new MyUserAdapter(this, 3,false,isShow,null));
				rLayout.setVisibility(View.VISIBLE);
				tvWhat.setVisibility(View.VISIBLE);
			}else{
				rLayout.setVisibility(View.INVISIBLE);
				listView.setAdapter(new MyUserAdapter());
				tvWhat.setVisibility(View.INVISIBLE);
			}
		}
		listView.setLayoutParams(params);

		// scrollTo is posted so it runs after the new list height has been laid out.
		if (position == 1) {
			scrollView.post(new Runnable() {
				public void run() {
					scrollView.scrollTo(0, 0);
				}
			});
		}
	}

	// 拿到UserBean实例后设置其在页面的显示信息
	public void setInfo(UserBean userBean) {
		// Always replaces listUStr. When the bean is null or has no image, the list stays empty,
		// and tabs 2 and 3 then hide their section.
		listUStr = new ArrayList<String>();
		if(userBean!=null&&userBean.getImage()!=null){
			// Each empty field becomes a placeholder, so the values always number six and line up
			// with listStr.
			if (userBean.getGender().length() == 0) {
				listUStr.add("无");
			} else {
				listUStr.add(userBean.getGender());
			}

			if (userBean.getBirthday().length() == 0) {
				listUStr.add("无");
			} else {
				listUStr.add(userBean.getBirthday());
			}
			
			if (userBean.getGroupid().length() == 0) {
				listUStr.add("无");
			} else {
				listUStr.add(userBean.getGroupid());
			}
			
			if (userBean.getOltime().length() == 0) {
				listUStr.add("无");
			} else {
				listUStr.add(userBean.getOltime());
			}

			if (userBean.getLastvisit().length() == 0) {
				listUStr.add("无");
			} else {
				listUStr.add(userBean.getLastvisit());
			}
			if (userBean.getRegdate().length() == 0) {
				listUStr.add("无");
			} else {
				listUStr.add(userBean.getRegdate());
			}
		}
	}

	// 获取用户主题各字段，把其增加到动态的列表里
	public void setList(List<UserTopicBean> list) {
		// Creates the list again if onDestroy nulled it. Rows are appended without checking for
		// duplicates. A null argument only makes sure the list exists.
		if(listUserTopic == null){
			listUserTopic = new ArrayList<UserTopicBean>();
		}
		if(list != null){
			for(int i=0;i<list.size();i++){
				listUserTopic.add(list.get(i));
			}
		}
	}

	// 在主线程中处理服务器返回的数据或出错信息
	private Handler mainHandler = new Handler() {
		// The handler was created on the main thread, so these branches can touch views. The
		// finally block dismisses the progress dialog after every message, including ones that
		// throw.
		public void handleMessage(Message msg) {
			try{
				if (msg.what == ParseXml.PERSON_OK) {
					userBean = (UserBean) msg.obj;
					setInfo(userBean);
					// An image field of null means the user is gone; the dialog's button closes
					// the activity.
					if(userBean.getImage()==null){
						builder = new AlertDialog.Builder(PersonalPageActivity.this);
						builder.setTitle("提示");
						builder.setMessage("该用户已不存在");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										dialog.cancel();
										finish();
									}
								});
						builder.create().show();
					}else{
						// Topics are requested only after user info succeeds, using the current
						// page, which is 1 the first time.
						doSend(getUserTopicUrl(page),PERSON_TOPIC);
						if(progressDialog == null){
							progressDialog = ProgressDialog.show(PersonalPageActivity.this,
									null, "更新中...");
						}
						// A bitmap returned right away is set at once; the callback sets the image
						// when it loads later.
						Bitmap bitmap = loader.loadBitmap(webView, userBean.getImage(),
								new AsyncBitmapLoader.ImageCallBack() {
									public void imageLoad(ImageView imageView,
											Bitmap bitmap) {
										imageView.setImageBitmap(bitmap);
									}
								});
						if (bitmap != null)
							webView.setImageBitmap(bitmap);
						webView.setVisibility(View.VISIBLE);
						reLayout1.setVisibility(View.VISIBLE);
						tvName.setText(userBean.getUname());
						tvTitle.setText(userBean.getRecentnote());
					}
				} else if (msg.what == ParseXml.PERSON_FAIL) {
					// Reuses the previous bean, which is null the first time, so listUStr ends up
					// empty. arg2 picks the message, and confirming sends the user-info request
					// again.
					setInfo(userBean);
					builder = new AlertDialog.Builder(PersonalPageActivity.this);
					if(msg.arg2==0){
						builder.setTitle("错误代号：10505");
						builder.setMessage("网络不稳定，请求服务器失败，点击确定重新请求");
					}else if(msg.arg2==1){
						builder.setTitle("错误代号：10403");
						builder.setMessage("用户信息获取失败，点击确定重新请求");
					}
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									dialog.cancel();
									doSend(getUserInfoUrl(),PERSON);
									progressDialog = ProgressDialog.show(PersonalPageActivity.this,
											null, "更新中...");
								}
							});
					builder.create().show();
				} else if(msg.what == ParseXml.PERSON_TOPIC_OK){
					// Clears the failure state left by an earlier PERSON_TOPIC_FAIL.
					flag=2;//当不是点击查看多时，把已经修改的flag值设为默认
					// The batch is read from parseXml rather than from msg.obj.
					List<UserTopicBean> list = parseXml.getListUserTopic();
					if (list.size() > 0) {
						isFirst=false;
						historyPage=page;
						System.out.println("hah");
						setList(list);
						// A batch of 10 or more is treated as a full page, so more may follow and
						// the load-more row is shown.
						if(list.size()>=10){
							isShow=true;
						}else{
							isShow=false;
						}
						if(page>1){
							// This selects the first row of the newest batch. On page 3, 30 topics
							// are loaded and selection goes to index 20.
							position=(page-1)*10;
						}
						byWhichToSetAdapter(which,isShow,flag);
					} else {
						// Empty batch: page rolls back. If nothing has loaded yet, setList(null)
						// makes sure the list exists for the empty state; otherwise the load-more
						// row is removed.
						page=historyPage;
						if(isFirst){
							setList(null);
						}else{
							isShow=false;
						}
					}
					// Redraws the list even when the batch was empty.
					byWhichToSetAdapter(which,isShow,flag);
				} else if(msg.what == ParseXml.PERSON_TOPIC_FAIL){
					progressDialog.dismiss();
					builder = new AlertDialog.Builder(PersonalPageActivity.this);
					if(msg.arg2==0){
						builder.setTitle("错误代号：10-1505");
						// Before any topics have loaded, the message offers a retry; afterwards it
						// only reports the failure.
						if(isFirst){
							builder.setMessage("网络不稳定，请求服务器失败，点击确定重新请求");
						}else{
							builder.setMessage("网络不稳定，请求服务器失败");
						}
					}else if(msg.arg2==1){
						builder.setTitle("错误代号：10-1403");
						if(isFirst){
							builder.setMessage("用户帖子列表获取失败，点击确定重新请求");
						}else{
							builder.setMessage("用户帖子列表获取失败");
						}
					}
					builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.cancel();
								// Retry the same page on first load; otherwise roll page back to
								// the last page that succeeded.
								if(isFirst){
									doSend(getUserTopicUrl(page),PERSON_TOPIC);
									progressDialog = ProgressDialog.show(PersonalPageActivity.this,
											null, "更新中...");
								}else{
									page=historyPage;
									setList(null);
								}
							}
						});
					builder.create().show();
					// Setting flag to 1 makes an empty topics tab hide its section rather than
					// show the "no posts" row.
					flag=1;
					byWhichToSetAdapter(which,isShow,flag);
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(progressDialog != null)
					progressDialog.dismiss();
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Deletes the cached avatar file, named by the text after the last '/' in the image URL
		// (for example ".../a/42.jpg" gives "42.jpg"), from SD storage or the private path.
		if(userBean!=null&&userBean.getImage()!=null){
			if(AsyncBitmapLoader.hasSD){
				File file = new File(AsyncBitmapLoader.sdPath+"/GuGuBaby/Uimg/"+userBean.getImage().substring(userBean.getImage().lastIndexOf("/")+1));
				if(file.exists())
					file.delete();
			}else{
				File file = new File(AsyncBitmapLoader.proPath+"/GuGuBaby/Uimg/"+userBean.getImage().substring(userBean.getImage().lastIndexOf("/")+1));
				if(file.exists())
					file.delete();
			}
		}
		// Nulls the static lists so they don't keep this page's data. setList, init and setInfo
		// recreate them.
		listUserTopic = null;
		listStr = null;
		listUStr = null;
	}
}
