/*
 * Shows one board's thread list a page at a time. Requests go as parameter lists to the handler of
 * a started ParseXml worker, and its replies come back on mainHandler, which fills the list, the
 * page toolbar and the page wheel. Each page that loads with rows is also stored in MySQLiteThread
 * by board fid and page number, so a failed or empty load can fall back to the stored copy of the
 * current or last good page. The fields current, total and historyPage are read by every refresh
 * path. isCertain switches the page label between showing "current/total" and confirming the open
 * wheel, and most other taps only close the wheel.
 */
package com.melronia.gugubaby;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.melronia.adapter.MyThreadAdapter;
import com.melronia.bean.BoardsBean;
import com.melronia.bean.ThreadBean;
import com.melronia.db.MySQLiteThread;
import com.melronia.parse.ParseXml;
import com.melronia.util.MyListView;
import com.melronia.util.VersionUtils;
import com.melronia.wheelview.ArrayWheelAdapter;
import com.melronia.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ThreadlistActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, MyListView.OnRefreshListener {
	/**
	 * Updated only when a page really shows rows: on a good load, a cache hit after a failure, a
	 * pull-to-refresh or a new-post reload. The wheel-cancel path and empty or failed replies move
	 * current back to it.
	 */
	private int historyPage = 1;// 最后一次访问的正常页;
	/**
	 * One-based page that is shown or was just requested; page up and page down change it before
	 * the reply arrives, so a failed reply looks up the cache for the new page.
	 */
	private int current = 1;
	/**
	 * Page count taken from the first row's getTotal; it bounds page down and sizes the wheel.
	 */
	private int total = 1;
	/**
	 * True while the page wheel is visible and the page label reads as a confirm button.
	 */
	private boolean isCertain = false;
	private ParseXml parseXml;
	private List<ThreadBean> listThread = null;
	/**
	 * Static, so it is shared by all instances; each instance's init assigns it from its own
	 * intent extra, and the handler and menu read it.
	 */
	private static BoardsBean boardsBean;
	private static SharedPreferences sp;
	private AlertDialog.Builder builder;
	private MySQLiteThread mySQLiteThread;
	private GoogleAnalyticsTracker tracker;
	private Button btnMenu;
	/**
	 * What-codes handed to doSend to tell the worker which request to make.
	 */
	public static final int THREAD = 20;
	public static final int BOOKF = 50;
	private WheelView wheelView;
	private MyListView listView;
	private ProgressDialog progressDialog;
	// 网络请求Handler
	private Handler parseXmlHandler;
	private Display display;
	private RelativeLayout rLayout;
	private ImageView imBack;
	public static RelativeLayout reLayout1;
	private TextView tv1;
	private TextView tvBack;
	private TextView tvPageUp;
	private TextView tvChosePage;
	private TextView tvPageDown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.threadlist);
		// These preferences supply uid, uname and upsw to the request builders below.
		sp = getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
		// 数据库
		mySQLiteThread = new MySQLiteThread(this);
		// Opened before init sends the first request, because replies write to and read from this
		// database; onDestroy closes it.
		mySQLiteThread.openDB();
		WindowManager wm = this.getWindowManager();
		display = wm.getDefaultDisplay();
		init();

	}

	public void init() {
		rLayout = (RelativeLayout) findViewById(R.id.relativeLayout5);
		// Alpha 85 of 255 gives a translucent grey bar.
		rLayout.setBackgroundColor(Color.argb(85, 85, 85, 85));
		imBack = (ImageView) findViewById(R.id.imageView1);
		imBack.setOnClickListener(this);
		btnMenu = (Button) findViewById(R.id.button1);
		btnMenu.setOnClickListener(this);
		listView = (MyListView) findViewById(R.id.listView1);
		listView.setOnItemClickListener(this);
		listView.setonRefreshListener(this);
		ViewGroup.LayoutParams listParams = listView.getLayoutParams();
		// The list takes 77% of the screen height, e.g. an 800-pixel display gives a 616-pixel
		// list.
		listParams.height = (int) (display.getHeight() * 0.77);
		listView.setLayoutParams(listParams);
		reLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout3);
		wheelView = (WheelView) findViewById(R.id.page);
		wheelView.setVisibility(View.GONE);
		// The "boardbean" extra is required; without it the next setText call throws.
		boardsBean = (BoardsBean) getIntent().getSerializableExtra("boardbean");
		tv1 = (TextView) findViewById(R.id.textView1);
		tv1.setText(boardsBean.getName());
		tvBack = (TextView) findViewById(R.id.textView2);
		tvBack.setTextColor(Color.WHITE);
		tvPageUp = (TextView) findViewById(R.id.textView3);
		tvChosePage = (TextView) findViewById(R.id.textView4);
		tvPageDown = (TextView) findViewById(R.id.textView5);
		tvBack.setOnClickListener(this);
		tvPageUp.setOnClickListener(this);
		tvChosePage.setOnClickListener(this);
		tvPageDown.setOnClickListener(this);
		// mainHandler was created with the activity on the UI thread, so the worker's replies are
		// handled there.
		parseXml = new ParseXml(mainHandler);
		parseXml.start();
		// 等待解析线程的Handler就绪
		while (true) {
			// Spins on the UI thread without sleeping until the worker publishes its handler;
			// doSend would dereference null if called earlier.
			parseXmlHandler = parseXml.getParseHandler();
			if (parseXmlHandler != null)
				break;
		}
		// Page 1 is requested first; the progress dialog shown next is dismissed in mainHandler's
		// finally block.
		doSend(getThreadUrl(1), THREAD);
		progressDialog = ProgressDialog.show(this, null, "更新中...");
		try {
			// 加入统计
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.setCustomVar(1, "version", VersionUtils.getVersion(this));
			tracker.setCustomVar(2, "fname", boardsBean.getName());
			tracker.trackPageView("threadlist.php?fid=" + boardsBean.getFid()
					+ "&page=1");
			tracker.dispatch();
		} catch (Exception e) {
			System.out.println("统计失败");
		}
	}

	// 获取帖子列表的地址
	public List<NameValuePair> getThreadUrl(int page) {
		// Sends page, fid and uid; uid is an empty string when nobody is logged in.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("page", page + ""));
		// The fid is read again from this instance's intent instead of the static boardsBean.
		params.add(new BasicNameValuePair("fid", ((BoardsBean) getIntent()
				.getSerializableExtra("boardbean")).getFid()));
		params.add(new BasicNameValuePair("uid", sp.getString("uid", "")));
		return params;
	}

	// 请求发送网络请求
	public void doSend(List<NameValuePair> params, int what) {
		// what selects the request on the worker side and obj carries its parameters; the result
		// arrives later on mainHandler.
		Message msg = new Message();
		msg.what = what;
		msg.obj = params;

		parseXmlHandler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		// Every control except the page label first closes an open wheel with flag 2, which
		// restores historyPage and sends nothing. Only when the wheel is closed does the control
		// act.
		switch (v.getId()) {
		case R.id.imageView1:
			if (isCertain == true) {
				isCertain = false;
				updateChosePage(isCertain, 2);
			} else {
				Intent intent = new Intent(ThreadlistActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.textView2:
			if (isCertain == true) {
				isCertain = false;
				updateChosePage(isCertain, 2);
			} else {
				// The back text is tinted before the activity finishes.
				tvBack.setTextColor(Color.rgb(0, 255, 255));
				finish();
			}
			break;
		case R.id.textView3:
			if (isCertain == true) {
				isCertain = false;
				updateChosePage(isCertain, 2);
			} else {
				// Page up acts only above page 1. current is lowered before the request, so a
				// failed reply falls back to the cache for the new page.
				if (current > 1) {
					tvPageUp.setTextColor(Color.rgb(0, 255, 255));
					current--;
					doSend(getThreadUrl(current), THREAD);
					progressDialog = ProgressDialog.show(this, null, "更新中...");
				}
			}
			break;
		case R.id.textView4:
			// Toggles the wheel. When this closes it, flag 1 loads the page chosen on the wheel.
			isCertain = (isCertain == true ? false : true);
			updateChosePage(isCertain, 1);
			break;
		case R.id.textView5:
			if (isCertain == true) {
				isCertain = false;
				updateChosePage(isCertain, 2);
			} else {
				// Page down acts only below total, mirroring page up.
				if (current < total) {
					tvPageDown.setTextColor(Color.rgb(0, 255, 255));
					current++;
					doSend(getThreadUrl(current), THREAD);
					progressDialog = ProgressDialog.show(this, null, "更新中...");
				}
			}
			break;
		case R.id.button1:
			if (isCertain == true) {
				isCertain = false;
				updateChosePage(isCertain, 2);
			} else {
				this.openOptionsMenu();
			}
			break;
		default:
			break;
		}

	}

	// 帖子的点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (isCertain == true) {
			isCertain = false;
			updateChosePage(isCertain, 2);
		} else {
			// List positions 0 and 1 are not thread rows; position n maps to listThread index n-2,
			// so position 2 is the first thread. Only rows of type "1" open the content screen.
			if (position != 0 && position != 1) {
				if (listThread.get(position - 2).getType().equals("1")) {
					Intent intent = new Intent(ThreadlistActivity.this,
							ThreadContentActivity.class);
					intent.putExtra("threadbean",
							listThread.get(position - 2));
					intent.putExtra("name", boardsBean.getName());
					startActivity(intent);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 有新帖时，刷新列表
		if (MainActivity.isNewT) {
			MainActivity.isNewT = false;
			current = 1;
			historyPage = current;
			doSend(getThreadUrl(1), THREAD);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = ProgressDialog.show(this, null, "更新中...");
		}
	}

	/** 处理消息,更新UI */
	private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// The parsed rows are fetched from the worker once its THREAD_OK message arrives.
				if (msg.what == ParseXml.THREAD_OK) {
					listThread = parseXml.getThreadList();
					if (listThread.size() > 0) {

						// Prints the icon file name after the last slash, e.g. ".../img/a.png"
						// gives "a.png".
						System.out.println("名="
								+ listThread.get(0)
										.getIconurl()
										.substring(
												(listThread.get(0).getIconurl())
														.lastIndexOf("/") + 1));

						// This local total shadows the field, which is set through
						// ThreadlistActivity.this.total. Both counts come from the first row as
						// strings; a non-number ends up in the catch block.
						int total = Integer.parseInt(listThread.get(0)
								.getTotal());
						int c = Integer
								.parseInt(listThread.get(0).getCurrent());
						current = c;
						ThreadlistActivity.this.total = total;
						updateToolBar(c, total);
						tvChosePage.setText(new StringBuilder()
								.append(c).append("/").append(total)
								.toString());
						historyPage = current;// 记录最后一次有效访问的页数
						// The stored rows for this fid and page are deleted before the new ones
						// are inserted, so the cache keeps one copy of each page.
						mySQLiteThread.delete(new StringBuilder().append(
								ThreadlistActivity.boardsBean.getFid())
								.toString(), new StringBuilder().append(c)
								.toString());
						mySQLiteThread.insertData(listThread);
						// The wheel is rebuilt with one entry per page.
						wheelView.setAdapter(new ArrayWheelAdapter<String>(
								setPage(total)));
						listView.setAdapter(new MyThreadAdapter(
								ThreadlistActivity.this, listThread,
								boardsBean));
					} else {
						// An empty page leaves current and total as they were; the dialog then
						// offers the stored copy of the last good page.
						updateToolBar(current, total);
						builder = new AlertDialog.Builder(ThreadlistActivity.this);
						builder.setTitle("此页已没有数据,点击确定显示为历史数据");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									// 确定按钮
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
										// For example, if page 5 comes back empty after page 4
										// loaded, OK shows the stored page 4 and moves current
										// back to 4.
										int cc = historyPage;// 取出最后一次访问的页数
										current = cc;
										// 在本地数据库中取出某页的数据;
										listThread = mySQLiteThread
												.selectByPage(
														boardsBean.getFid() + "",
														cc + "");
										// nothing stored either: the screen stays as it is
										if (listThread.size() == 0)
											return;
										int tt = Integer.parseInt(listThread
												.get(0).getTotal());
										total = tt;
										tvChosePage.setText(new StringBuilder()
												.append(cc).append("/")
												.append(tt).toString());
										updateToolBar(cc, tt);
										listView.setAdapter(new MyThreadAdapter(
												ThreadlistActivity.this,
												listThread, boardsBean));
									}
								});
						builder.create().show();
					}

				} else if (msg.what == ParseXml.THREAD_FAIL) {
					// On failure the cache is tried for current, which page up or down has already
					// moved.
					updateToolBar(current, total);
					// 在本地数据库中取出某页的数据;
					listThread = mySQLiteThread.selectByPage(boardsBean.getFid()
							+ "", current + "");
					if (listThread.size() > 0) {
						// 请求失败时显示本地缓存的数据
						historyPage = current;
						total = Integer.parseInt(listThread.get(0).getTotal());
						tvChosePage.setText(new StringBuilder().append(current)
								.append("/").append(total).toString());
						if (total == 1) {
							tvPageUp.setEnabled(false);
							tvPageUp.setTextColor(Color.rgb(188, 188, 188));
							tvPageDown.setEnabled(false);
							tvPageDown.setTextColor(Color.rgb(188, 188, 188));
							tvChosePage.setEnabled(false);
							tvChosePage.setTextColor(Color.rgb(188, 188, 188));
						}
						updateToolBar(current, total);
						wheelView.setAdapter(new ArrayWheelAdapter<String>(
								setPage(total)));
						listView.setAdapter(new MyThreadAdapter(
								ThreadlistActivity.this, listThread,
								boardsBean));
					} else {
						// With no cached copy, current rolls back to the last good page. arg2 0 or
						// 1 picks the message; any other value gives a dialog with only the
						// button.
						current = historyPage;
						updateToolBar(current, total);
						tvChosePage.setText(new StringBuilder().append(current)
								.append("/").append(total).toString());
						listThread = mySQLiteThread.selectByPage(
								boardsBean.getFid() + "", current + "");
						builder = new AlertDialog.Builder(ThreadlistActivity.this);
						if (msg.arg2 == 0) {
							builder.setTitle("错误代号：03505");
							builder.setMessage("网络不稳定，请求服务器失败");
						} else if (msg.arg2 == 1) {
							builder.setTitle("错误代号：03403");
							builder.setMessage("帖子列表获取失败");
						}

						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									// 确定按钮
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
						builder.create().show();
					}
				}
				else if (msg.what == ParseXml.BOOKF_OK) {
					builder = new AlertDialog.Builder(ThreadlistActivity.this);
					// obj "1" means the board was added and sets MainActivity.isNewBF; "0" means
					// it was not. Any other value shows a dialog with only the button.
					if (msg.obj.toString().equals("1")) {
						MainActivity.isNewBF = true;
						builder.setMessage("收藏本版成功");
					} else if (msg.obj.toString().equals("0")) {
						builder.setMessage("收藏本版失败，可能已经收藏过了");
					}
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								// 确定按钮
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
					builder.create().show();
				}
				else if (msg.what == ParseXml.BOOKF_FAIL) {
					builder = new AlertDialog.Builder(ThreadlistActivity.this);
					// Same arg2 convention as a failed thread-list reply.
					if (msg.arg2 == 0) {
						builder.setTitle("错误代号：03-1505");
						builder.setMessage("网络不稳定，请求服务器失败");
					} else if (msg.arg2 == 1) {
						builder.setTitle("错误代号：03-1403");
						builder.setMessage("收藏本版失败");
					}

					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								// 确定按钮
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
					builder.create().show();
				}

			} catch (Exception e) {
				// Any exception, such as a bad page number, is only printed. The finally block
				// always dismisses the progress dialog and ends pull-to-refresh, so neither stays
				// on screen.
				e.printStackTrace();
			}

			finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				listView.onRefreshComplete();
			}
		}
	};

	public String[] setPage(int size) {
		// Builds labels for pages 1 to size, e.g. size 3 gives 第1页, 第2页, 第3页. Size 0 gives an
		// empty array and a negative size throws.
		String[] array = new String[size];
		for (int i = 0; i < array.length; i++) {
			array[i] = "第" + (i + 1) + "页";
		}
		return array;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mySQLiteThread.closeDB();// 关闭数据库
	}

	public void updateChosePage(boolean isCertain, int flag) {
		// When closing the wheel, flag 1 turns the zero-based wheel index into a page (item 2
		// becomes page 3) and requests it. Any other flag restores historyPage without a request.
		if (isCertain == false) {
			if (flag == 1) {
				current = wheelView.getCurrentItem() + 1;
				doSend(getThreadUrl(current), THREAD);
				progressDialog = ProgressDialog.show(this, null, "更新中...");
			} else {
				current = historyPage;
			}
			wheelView.setVisibility(View.GONE);
			tvChosePage.setText(new StringBuilder().append(current).append("/")
					.append(total).toString());
		} else {
			// When opening, the wheel starts at the current page and the label becomes the confirm
			// text.
			wheelView.setCurrentItem(current - 1);
			wheelView.setVisibility(View.VISIBLE);
			tvChosePage.setText("确定");
		}
	}

	// 更新工具栏
	public void updateToolBar(int current, int total) {
		// The parameters shadow the fields. Page 1 of 1 greys out all three controls, page 1 of
		// more greys out only page up, and the last page greys out only page down; e.g. (3, 3)
		// leaves page up and the chooser enabled. The chooser is disabled only when there is one
		// page.
		if (current == 1) {
			if (total == 1) {
				tvPageUp.setEnabled(false);
				tvChosePage.setEnabled(false);
				tvPageDown.setEnabled(false);
				tvPageUp.setTextColor(Color.rgb(188, 188, 188));
				tvPageDown.setTextColor(Color.rgb(188, 188, 188));
				tvChosePage.setTextColor(Color.rgb(188, 188, 188));
			} else {
				tvPageUp.setEnabled(false);
				tvChosePage.setEnabled(true);
				tvPageDown.setEnabled(true);
				tvPageUp.setTextColor(Color.rgb(188, 188, 188));
				tvChosePage.setTextColor(Color.WHITE);
				tvPageDown.setTextColor(Color.WHITE);
			}
		} else if (current == total) {
			tvPageUp.setEnabled(true);
			tvChosePage.setEnabled(true);
			tvPageDown.setEnabled(false);
			tvPageUp.setTextColor(Color.WHITE);
			tvChosePage.setTextColor(Color.WHITE);
			tvPageDown.setTextColor(Color.rgb(188, 188, 188));

		} else {
			tvPageUp.setEnabled(true);
			tvChosePage.setEnabled(true);
			tvPageDown.setEnabled(true);
			tvPageUp.setTextColor(Color.WHITE);
			tvChosePage.setTextColor(Color.WHITE);
			tvPageDown.setTextColor(Color.WHITE);
		}
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// Pull-to-refresh always reloads page 1 without a progress dialog; mainHandler's finally
		// block ends the refresh.
		current = 1;
		historyPage = current;
		doSend(getThreadUrl(current), THREAD);
	}

	// 菜单对话框
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0, 1 and 2 are the ids matched in onOptionsItemSelected.
		menu.add(0, 0, 0, "发新帖");
		menu.add(0, 1, 0, "收藏本版");
		menu.add(0, 2, 0, "返回");
		return true;
	}

	// 点击事件
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			// A non-empty stored uid is taken as logged in; otherwise a prompt asks the user to
			// log in on the home screen first.
			if (sp.getString("uid", "").length() != 0) {
				Intent intent = new Intent(ThreadlistActivity.this,
						PostActivity.class);
				intent.putExtra("fid", boardsBean.getFid());
				startActivity(intent);
			} else {
				builder = new AlertDialog.Builder(ThreadlistActivity.this);
				builder.setTitle("提示");
				builder.setMessage("请先在首页登入");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
			break;
		case 1:
			if (sp.getString("uid", "").length() != 0) {
				// The favourite request replies with BOOKF_OK or BOOKF_FAIL, both handled in
				// mainHandler.
				doSend(getBookFUrl(), BOOKF);
				progressDialog = ProgressDialog.show(this, null, "更新中...");
			} else {
				builder = new AlertDialog.Builder(ThreadlistActivity.this);
				builder.setTitle("提示");
				builder.setMessage("请先在首页登入");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
			break;

		case 2:
			break;
		default:
			return false;
		}
		return true;
	}

	// 获取收藏版面的地址
	public List<NameValuePair> getBookFUrl() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// uname and upsw default to null when they are not stored; desc is always empty.
		params.add(new BasicNameValuePair("username", sp.getString("uname",
				null)));
		params.add(new BasicNameValuePair("password", sp.getString("upsw", null)));
		params.add(new BasicNameValuePair("ac", "add"));
		params.add(new BasicNameValuePair("idtype", "fid"));
		params.add(new BasicNameValuePair("id", ((BoardsBean) getIntent()
				.getSerializableExtra("boardbean")).getFid()));
		params.add(new BasicNameValuePair("desc", ""));
		return params;
	}
}
