/*
 * Shows one forum user's profile screen: a ParseXml worker thread fetches data, and the screen
 * shows the user's avatar, topics and profile fields in three tabs. Requests go to the worker's
 * handler through doSend, and results come back as messages to mainHandler. The flow is fixed:
 * init requests the user info; a USER_OK reply fills the profile values and then requests topic
 * page 1; each USER_TOPIC_OK reply appends a page and redraws the current tab through
 * byWhichToSetAdapter. The tab in which, the paging fields and the two lists are shared between
 * the click handlers and the message handler, all on the main thread.
 */
package com.melronia.gugubaby;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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

import com.melronia.adapter.MyUserAdapter;
import com.melronia.bean.ThreadBean;
import com.melronia.bean.UserBean;
import com.melronia.bean.UserTopicBean;
import com.melronia.parse.ParseXml;
import com.melronia.util.AsyncBitmapLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserInfoActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private Intent mintent;
	private Button btnBack;
	private Button btnSend;
	private Button btnTheme;
	private Button btnReply;
	private Button btnUser;
	private Display display;
	private ImageView webView;
	private ListView listView;
	private TextView tvName;
	private TextView tvTitle;
	private TextView tvWhat;
	private TextView tv1;
	private TextView tv2;
	private AsyncBitmapLoader loader;
	private RelativeLayout reLayout1;
	private RelativeLayout rLayout;
	private RelativeLayout rLayout2;
	private ScrollView scrollView;
	private UserBean userBean;
	/**
	 * Page number sent as "limita"; it starts at 1 and goes up by one each time the load-more row
	 * is tapped.
	 */
	private int page = 1;

	/**
	 * Last page that loaded with success; a failed later page sets page back to it.
	 */
	private int historyPage;

	/**
	 * True when the last page held at least 10 topics, so more may exist; the topic list then gets
	 * one extra row that loads the next page.
	 */
	private boolean isShow = false;

	/**
	 * Stays true until a topic page returns rows; it decides whether a failure offers a retry or
	 * only a message.
	 */
	private boolean isFirst = true;

	/**
	 * Row that byWhichToSetAdapter selects; the value 1 also makes it scroll the page to the top.
	 */
	private int position = 1;

	/**
	 * Set to 2 after a topic reply and to 1 after a topic failure; with no topics, 2 shows an
	 * empty-list message row and 1 hides the section.
	 */
	private int flag = 2;
	private ParseXml parseXml; // 服务器交互线程
	private Handler parseXmlHandler;

	private ProgressDialog progressDialog; // 更新进度条
	/**
	 * Request codes passed as Message.what to the worker: user info and one page of topics.
	 */
	public static final int USER = 30;
	public static final int USER_TOPIC = 33;
	private AlertDialog.Builder builder; // 提示
	/**
	 * Current tab: 1 topics, 2 replies, 3 profile.
	 */
	private int which;
	/**
	 * Topics from all loaded pages, in load order; row index in the list equals index here.
	 */
	public List<UserTopicBean> listUserTopic = new ArrayList<UserTopicBean>();
	/**
	 * Six profile labels, in the same order as the values in listUStr.
	 */
	public List<String> listStr;
	public List<String> listUStr = new ArrayList<String>();

	/**
	 * Created by the activity on the main thread, so the no-argument Handler runs every reply on
	 * that thread and may touch views directly.
	 */
	private Handler mainHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			try {
				if (msg.what == ParseXml.USER_OK) {

					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					userBean = (UserBean) msg.obj;
					setInfo(userBean);

					// A null image is taken to mean the user no longer exists; the else branch
					// shows a notice and closes the screen.
					if (userBean.getImage() != null) {
						doSend(getUserTopicUrl(page), USER_TOPIC);
						if (progressDialog == null || !progressDialog.isShowing()) {
							progressDialog = ProgressDialog.show(
									UserInfoActivity.this, null,
									"更新中...");
						}
						// A non-null return is shown at once; the callback sets the image on the
						// view it is handed.
						Bitmap bitmap = loader.loadBitmap(webView,
								userBean.getImage(),
								new AsyncBitmapLoader.ImageCallBack() {

									@Override
									public void imageLoad(ImageView imageView,
											Bitmap bitmap) {
										imageView.setImageBitmap(bitmap);
									}
								});
						if (bitmap != null) {
							webView.setImageBitmap(bitmap);
						}
						webView.setVisibility(View.VISIBLE);
						reLayout1.setVisibility(View.VISIBLE);
						tvName.setText(userBean.getUname());
						tvTitle.setText(userBean.getRecentnote());
					} else {
						builder = new AlertDialog.Builder(UserInfoActivity.this);
						builder.setTitle("提示");
						builder.setMessage("该用户已不存在");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
										finish();
									}
								});
						builder.create().show();

					}

				} else if (msg.what == ParseXml.USER_FAIL) {

					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					// userBean may still be null here, so listUStr is left empty and the reply and
					// profile tabs stay hidden.
					setInfo(userBean);
					builder = new AlertDialog.Builder(UserInfoActivity.this);
					// arg2 picks the message: 0 for a failed request, 1 for info that could not be
					// read.
					if (msg.arg2 == 0) {
						builder.setTitle("错误代号：06505");
						builder.setMessage("网络不稳定，请求服务器失败，点击确定重新请求");
					} else if (msg.arg2 == 1) {
						builder.setTitle("错误代号：06403");
						builder.setMessage("用户信息获取失败，点击确定重新请求");
					}

					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									// OK retries the same user-info request.
									doSend(getUserInfoUrl(), USER);
									progressDialog = ProgressDialog.show(
											UserInfoActivity.this, null,
											"更新中...");
								}
							});
					builder.create().show();

				} else if (msg.what == ParseXml.USER_TOPIC_OK) {
					if (progressDialog != null)
						progressDialog.dismiss();
					historyPage = page;
					List<UserTopicBean> list = parseXml.getListUserTopic();
					// Page size is taken as 10: a full page turns on the load-more row, a shorter
					// one turns it off.
					if (list.size() > 0) {
						isFirst = false;
						historyPage = page;
						System.out.println("hah");
						setList(list);
						if (list.size() >= 10)
							isShow = true;
						else
							isShow = false;
						// Selects the first row of the page just appended. For example, on page 3
						// position is 20, the first topic of page 3.
						if (page > 1)
							position = (page - 1) * 10;
					} else {
						// An empty page after earlier pages only turns off the load-more row; on
						// the first page setList(null) leaves the list empty so flag 2 shows the
						// empty message.
						page = historyPage;
						if (isFirst) {
							setList(null);
						} else {
							isShow = false;
						}
					}
					flag = 2;
					byWhichToSetAdapter(which, isShow, flag);

				} else if (msg.what == ParseXml.USER_TOPIC_FAIL) {

					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					builder = new AlertDialog.Builder(UserInfoActivity.this);
					if (msg.arg2 == 0) {
						builder.setTitle("错误代号：06-1505");
						if (isFirst) {
							builder.setMessage("网络不稳定，请求服务器失败，点击确定重新请求");
						} else {
							builder.setMessage("网络不稳定，请求服务器失败");
						}
					} else if (msg.arg2 == 1) {
						builder.setTitle("错误代号：06-1403");
						if (isFirst) {
							builder.setMessage("用户帖子列表获取失败，点击确定重新请求");
						} else {
							builder.setMessage("用户帖子列表获取失败");
						}
					}

					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									// Before any topics have loaded, OK retries the same page;
									// later, page goes back to the last page that loaded, for
									// example from 3 to 2 when page 3 fails.
									if (isFirst) {
										doSend(getUserTopicUrl(page),
												USER_TOPIC);
										progressDialog = ProgressDialog.show(
												UserInfoActivity.this, null,
												"更新中...");
									} else {
										page = historyPage;
										setList(null);
									}

								}
							});
					builder.create().show();
					flag = 1;
					// Runs at once, not when the dialog is closed, so the tab redraws behind the
					// dialog.
					byWhichToSetAdapter(which, isShow, flag);

				}
			} catch (Exception e) {

				// Any exception while handling a reply is printed and dropped, so the screen keeps
				// its last state.
				e.printStackTrace();
			}

		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userinfo);

		WindowManager manager = getWindowManager();
		// Kept for init, which sizes the scroll view from the screen height.
		display = manager.getDefaultDisplay();
		init();
	}

	public void init() {
		rLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout3);
		rLayout2.setBackgroundColor(Color.argb(180, 85, 85, 85));
		mintent = getIntent();
		loader = new AsyncBitmapLoader(this, "Uimg");
		btnBack = (Button) findViewById(R.id.button1);
		btnSend = (Button) findViewById(R.id.button2);
		btnTheme = (Button) findViewById(R.id.button3);
		btnReply = (Button) findViewById(R.id.button4);
		btnUser = (Button) findViewById(R.id.button5);
		btnBack.setText(mintent.getStringExtra("backname"));
		btnBack.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnTheme.setOnClickListener(this);
		btnReply.setOnClickListener(this);
		btnUser.setOnClickListener(this);
		tvName = (TextView) findViewById(R.id.textView1);
		tvTitle = (TextView) findViewById(R.id.textView2);
		tvWhat = (TextView) findViewById(R.id.textView3);
		tvWhat.setVisibility(View.INVISIBLE);

		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		webView = (ImageView) findViewById(R.id.webView1);
		webView.setVisibility(View.INVISIBLE);
		listView = (ListView) findViewById(R.id.listView1);
		listView.setOnItemClickListener(this);
		rLayout = (RelativeLayout) findViewById(R.id.relativeLayout6);

		rLayout.setVisibility(View.INVISIBLE);
		reLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout7);
		reLayout1.setVisibility(View.INVISIBLE);
		scrollView = (ScrollView) findViewById(R.id.scrollView1);
		ViewGroup.LayoutParams linearParams = scrollView.getLayoutParams(); // 取控件当前的布局参数
		// For example, a screen 800 px high gives a scroll view 616 px high.
		linearParams.height = (int) (display.getHeight() * 0.77);// 控件的高设为屏幕高度的77%
		scrollView.setLayoutParams(linearParams);
		which = 1;

		historyPage = page;
		parseXml = new ParseXml(mainHandler);
		parseXml.start();
		// Waits until the worker thread has made its handler; doSend would fail on a null handler.
		do {
			parseXmlHandler = parseXml.getParseHandler();
		} while (parseXmlHandler == null);
		doSend(getUserInfoUrl(), USER);
		progressDialog = ProgressDialog.show(this, null, "更新中...");
		// Filled after the request is sent but before any reply can be handled, because
		// mainHandler only runs after init returns on this thread.
		listStr = new ArrayList<String>();
		listStr.add("性别：");
		listStr.add("出生日期：");
		listStr.add("用户组：");
		listStr.add("在线时间：");
		listStr.add("最后访问：");
		listStr.add("注册时间：");
		tv1.setVisibility(View.INVISIBLE);
		tv2.setVisibility(View.INVISIBLE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			finish();
			break;
		case R.id.button2:
			Intent intent;
			intent = new Intent(UserInfoActivity.this, SendPMActivity.class);
			// SendPMActivity reads the recipient from the "Other" preferences
			getSharedPreferences("Other", MODE_PRIVATE).edit().putString("touid", mintent.getStringExtra("uuid"))
					.putString("touname", userBean.getUname()).commit();
			startActivity(intent);
			break;
		case R.id.button3:
			// Each tab button sets the tab, resets position to 1 so the redraw scrolls to the top,
			// and reuses the current isShow and flag.
			which = 1;
			position = 1;
			byWhichToSetAdapter(which, isShow, flag);
			break;
		case R.id.button4:
			which = 2;
			position = 1;

			byWhichToSetAdapter(which, isShow, flag);
			break;
		case R.id.button5:
			which = 3;
			position = 1;
			byWhichToSetAdapter(which, isShow, flag);
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the topics tab handles clicks; rows past the last topic are the load-more row.
		if (which == 1 && listUserTopic.size() > 0) {
			if (position < listUserTopic.size()) {
				Intent intent = new Intent(UserInfoActivity.this,
						ThreadContentActivity.class);
				ThreadBean bean = new ThreadBean();
				bean.setTid(listUserTopic.get(position).getTid());
				bean.setFid(listUserTopic.get(position).getFid());
				intent.putExtra("threadbean", bean);
				intent.putExtra("name", userBean.getUname());
				startActivity(intent);
			} else {
				if (isShow) {
					// page moves ahead before the request; a failure moves it back to historyPage.
					page++;

					doSend(getUserTopicUrl(page), USER_TOPIC);
					progressDialog = ProgressDialog.show(this, null, "更新中...");

				}

			}

		}
	}

	/**
	 * uid is the logged-in id from "LoginInfo", or an empty string if none is stored; getuid is
	 * the profile's id from the "uuid" extra.
	 */
	public List<NameValuePair> getUserInfoUrl() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		System.out.println("getuid=" + mintent.getStringExtra("uuid"));
		SharedPreferences sp = getSharedPreferences("LoginInfo",
				MODE_PRIVATE);
		params.add(new BasicNameValuePair("uid", sp.getString("uid", "")));
		params.add(new BasicNameValuePair("getuid", mintent
				.getStringExtra("uuid")));
		return params;
	}

	public List<NameValuePair> getUserTopicUrl(int page) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		System.out.println("getuid=" + mintent.getStringExtra("uuid"));
		SharedPreferences sp = getSharedPreferences("LoginInfo",
				MODE_PRIVATE);
		params.add(new BasicNameValuePair("uid", sp.getString("uid", "")));
		params.add(new BasicNameValuePair("getuid", mintent
				.getStringExtra("uuid")));
		// The page number goes as a decimal string, for example "2".
		params.add(new BasicNameValuePair("limita", page + ""));

		return params;
	}

	/**
	 * The worker reads what as the request type and obj as its parameter list.
	 */
	public void doSend(List<NameValuePair> params, int flag) {

		Message msg = new Message();
		msg.what = flag;
		msg.obj = params;
		parseXmlHandler.sendMessage(msg);
	}

	public void byWhichToSetAdapter(int which, boolean isShow, int flag) {
		// The list sits inside the scroll view, so its height is set here to fit its rows.
		ViewGroup.LayoutParams linearParams = listView.getLayoutParams(); // 取控件当前的布局参数

		if (which == 1) {
			tvWhat.setText("用户发帖");
			tv1.setVisibility(View.INVISIBLE);
			tv2.setVisibility(View.VISIBLE);
			btnTheme.setTextColor(Color.BLACK);
			btnReply.setTextColor(Color.BLACK);
			btnUser.setTextColor(Color.BLACK);
			if (listUserTopic.size() > 0) {
				// Rows are 50.6 dp high, plus one row for load-more; for example 10 topics with
				// isShow give 556.6 dp, which at a density of 2 becomes 1113 px.
				if (isShow)
					linearParams.height = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, (float) ((listUserTopic
									.size() + 1) * 50.6), getResources()
									.getDisplayMetrics());
				else

					linearParams.height = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP,
							(float) (listUserTopic.size() * 50.6), getResources()
									.getDisplayMetrics());
				listView.setAdapter(new MyUserAdapter(this, 1, true, isShow,
						null));
				rLayout.setVisibility(View.VISIBLE);
				tvWhat.setVisibility(View.VISIBLE);
				listView.setSelection(position);

			} else {
				if (flag == 1) {
					rLayout.setVisibility(View.INVISIBLE);
					listView.setAdapter(new MyUserAdapter());
					tvWhat.setVisibility(View.INVISIBLE);
				} else if (flag == 2) {
					linearParams.height = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 50, getResources()
									.getDisplayMetrics());
					rLayout.setVisibility(View.VISIBLE);
					listView.setAdapter(new MyUserAdapter(this, 1, true,
							isShow, "该用户尚未发帖，主题列表为空"));
					tvWhat.setVisibility(View.VISIBLE);
				}
			}

		} else if (which == 2) {
			tvWhat.setText("用户回复");
			btnTheme.setTextColor(Color.BLACK);
			btnReply.setTextColor(Color.rgb(128, 0, 64));
			btnUser.setTextColor(Color.BLACK);
			// The replies tab always gets a single 50 dp row.
			linearParams.height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 50, getResources()
							.getDisplayMetrics());
			if (listUStr.size() > 0) {
				listView.setAdapter(new MyUserAdapter(this, 2, true, isShow,
						null));
				rLayout.setVisibility(View.VISIBLE);
				tvWhat.setVisibility(View.VISIBLE);

			} else {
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
			// Six labels give 50 × 6 = 300 dp.
			linearParams.height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 50 * listStr.size(),
					getResources().getDisplayMetrics());
			if (listUStr.size() > 0) {
				listView.setAdapter(new MyUserAdapter(this, 3, true, isShow,
						null));
				rLayout.setVisibility(View.VISIBLE);
				tvWhat.setVisibility(View.VISIBLE);

			} else {
				rLayout.setVisibility(View.INVISIBLE);
				listView.setAdapter(new MyUserAdapter());
				tvWhat.setVisibility(View.INVISIBLE);
			}
		}
		listView.setLayoutParams(linearParams);
		// Posted so the scroll runs after the new list height has been laid out.
		if (position == 1)
			scrollView.post(new Runnable() {

				@Override
				public void run() {
					scrollView.scrollTo(0, 0);
				}
			});

	}

	/**
	 * Rebuilds listUStr in the order of listStr, with "无" for each empty field; a null bean or one
	 * with no image leaves it empty.
	 */
	public void setInfo(UserBean bean) {
		listUStr = new ArrayList<String>();
		if (bean != null && bean.getImage() != null) {
			if (bean.getGender().length() == 0) {
				listUStr.add("无");
			} else
				listUStr.add(bean.getGender());
			if (bean.getBirthday().length() == 0) {
				listUStr.add("无");
			} else
				listUStr.add(bean.getBirthday());
			if (bean.getGroupid().length() == 0) {
				listUStr.add("无");
			} else
				listUStr.add(bean.getGroupid());
			if (bean.getOltime().length() == 0) {
				listUStr.add("无");
			} else
				listUStr.add(bean.getOltime());
			if (bean.getLastvisit().length() == 0) {
				listUStr.add("无");
			} else
				listUStr.add(bean.getLastvisit());
			if (bean.getRegdate().length() == 0) {
				listUStr.add("无");
			} else
				listUStr.add(bean.getRegdate());
		}
	}

	/**
	 * Appends the page to the topics already loaded; a null list adds nothing.
	 */
	public void setList(List<UserTopicBean> list) {
		if (listUserTopic == null) {
			listUserTopic = new ArrayList<UserTopicBean>();
		}
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				listUserTopic.add(list.get(i));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Deletes the cached avatar file, named by the last path segment of the image URL; for
		// example "x/y/face.png" gives "face.png" under the SD or private path plus
		// "/GuGuBaby/Uimg/".
		if (userBean != null && userBean.getImage() != null) {

			if (AsyncBitmapLoader.hasSD) {

				File file = new File(AsyncBitmapLoader.sdPath + "/GuGuBaby/Uimg/"
						+ userBean.getImage().substring(userBean.getImage()
								.lastIndexOf("/") + 1));
				if (file.exists()) {
					file.delete();
				}
			} else {
				File file = new File(AsyncBitmapLoader.proPath + "/GuGuBaby/Uimg/"
						+ userBean.getImage().substring(userBean.getImage()
								.lastIndexOf("/") + 1));
				if (file.exists()) {
					file.delete();
				}
			}
		}
		// These lists belong to this screen and are released with it; another user's page keeps
		// its own.
		listUserTopic = null;
		listStr = null;
		listUStr = null;
		// ends the ParseXml thread started in init
		parseXmlHandler.getLooper().quit();
	}
}
