/*
 * Shows the signed-in user's saved favourites as two pull-to-refresh lists: threads (tab 1, id
 * type "tid") and boards (tab 2, id type "fid"). Each request is a list of name-value pairs
 * carrying the stored credentials and a page number, posted as a message to the handler of a
 * started ParseXml thread. The results come back on mainHandler, which appends each page to the
 * public static lists listBookT/listBookF, updates the load-more flags and rebuilds the adapter.
 * The ParseXml handler must exist before any doSend call, and the MainActivity.isNewBT/isNewBF
 * flags force a reload from page one.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.melronia.adapter.MyBookAdapter;
import com.melronia.bean.BoardsBean;
import com.melronia.bean.BookListBean;
import com.melronia.bean.ThreadBean;
import com.melronia.parse.ParseXml;
import com.melronia.util.MyListView;
import com.melronia.util.VersionUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
 * 我的收藏
 *  */
public class MyCollectionActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private RelativeLayout rLayout;
	private Button btnEdit, btnTheme, btnForum;
	private ImageView imBack;
	/**
	 * tv1 is visible on the board tab and tv2 on the thread tab; byWhichToSetAdapter always shows
	 * exactly one of them.
	 */
	private TextView tv1, tv2; // each other show or hidden

	private MyListView listView;
	private Display display;
	private AlertDialog.Builder builder;

	/**
	 * Message codes that doSend places in Message.what so the ParseXml thread can tell which
	 * request it is handling.
	 */
	public static final int BOOKLIST_T = 70;
	public static final int BOOKLIST_F = 75;
	public static final int BOOK_DEL_T = 80;
	public static final int BOOK_DEL_F = 85;
	public static Handler parseXmlHandler;
	private int paget = 1;// 主题
	private int pagef = 1;// 版块
	// 1 主题 2 版块
	private int which = 1;
	/**
	 * Static, so the value outlives a single instance; onDestroy sets it back to true. True shows
	 * the "编辑" label and false shows "完成", and the value is passed to MyBookAdapter.
	 */
	private static boolean isEdit = true;
	public static SharedPreferences sp;
	private ParseXml parseXml;
	public static ProgressDialog progressDialog;

	/**
	 * Public and static, so other classes can read the pages accumulated here; setList creates
	 * them on first use and onDestroy clears them to null.
	 */
	public static List<BookListBean> listBookT = null;
	public static List<BookListBean> listBookF = null;
	/**
	 * Becomes true only when the last page returned held 10 or more items, which is the page size
	 * this class assumes; tapping the footer row loads the next page only while this is set.
	 */
	public static boolean isShowT = false;// 主题是否显示更多
	public static boolean isShowF = false;// 版块是否显示更多

	/**
	 * Stays true until a non-empty page arrives; an empty reply while it is true means the
	 * collection itself is empty and triggers the notice dialog.
	 */
	private boolean isFirstT = true;// 判断是否需要提示“收藏为空”
	private boolean isFirstF = true;// 判断是否需要提示“收藏为空”
	/**
	 * The last page that loaded successfully; an empty or failed reply rolls paget/pagef back to
	 * it, so the next load-more retries the same page number.
	 */
	private int historyPaget;
	private int historyPagef;
	/**
	 * Index passed to listView.setSelection after the adapter is rebuilt; tab switches reset it to
	 * 1.
	 */
	private int position = 1;// 加载更多后列表定位到的位置


	// google统计
	private GoogleAnalyticsTracker tracker;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.book);

		// getBookListUrl later reads "uname" and "upsw" from these preferences.
		sp = this.getSharedPreferences("LoginInfo", MODE_PRIVATE);
		
		WindowManager manager = getWindowManager();

		display = manager.getDefaultDisplay();

		this.init();

	}

	public void init() {
		rLayout = (RelativeLayout) findViewById(R.id.relativeLayout3);
		rLayout.setBackgroundColor(Color.argb(180, 85, 85, 85));

		btnEdit = (Button) findViewById(R.id.button1);
		btnTheme = (Button) findViewById(R.id.button2);
		btnForum = (Button) findViewById(R.id.button3);
		btnEdit.setOnClickListener(this);
		btnTheme.setOnClickListener(this);
		btnForum.setOnClickListener(this);

		imBack = (ImageView) findViewById(R.id.imageView1);
		imBack.setOnClickListener(this);

		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);

		listView = (MyListView) findViewById(R.id.listView1);
		listView.setOnItemClickListener(this);
		
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-to-refresh clears only the active tab's list and starts it again from
				// page 1, so the old rows are not duplicated.
				if(which==1){
					listBookT = new ArrayList<BookListBean>();
					isShowT = false;
					isFirstT = true;
					paget = 1;
					historyPaget = paget;
					doSend(getBookListUrl(paget, "tid"), BOOKLIST_T);
				}else if(which==2){
					listBookF = new ArrayList<BookListBean>();
					isShowF = false;
					isFirstF = true;
					pagef = 1;
					historyPagef = pagef;
					doSend(getBookListUrl(pagef, "fid"), BOOKLIST_F);
				}
			}
		});

		ViewGroup.LayoutParams para = listView.getLayoutParams();
		// Sizes the list to 77% of the display height; for example, an 800-pixel screen gives 616.
		para.height = (int) (display.getHeight() * 0.77);
		listView.setLayoutParams(para);

		// mainHandler is created with the activity, so ParseXml can post its results back to the
		// UI thread.
		parseXml = new ParseXml(mainHandler);
		parseXml.start();

		// Spins until the just-started thread has created its handler; doSend would fail on a null
		// parseXmlHandler.
		do {
			parseXmlHandler = parseXml.getParseHandler();
			
		} while (parseXmlHandler == null);
		
		// Both tabs load at startup with a single progress dialog, so whichever reply is handled
		// first dismisses it.
		doSend(getBookListUrl(paget, "tid"), BOOKLIST_T);
		doSend(getBookListUrl(pagef, "fid"), BOOKLIST_F);
		// this first load already holds any new favourite, so onResume must not load it again
		MainActivity.isNewBT = MainActivity.isNewBF = false;
		
		progressDialog = ProgressDialog.show(this, null, "更新中...");

		// google统计
		try {
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.setCustomVar(1, "version", VersionUtils.getVersion(this));
			tracker.trackPageView("我的收藏");
			tracker.dispatch();
		} catch (Exception e) {
			System.out.println("统计失败");
		}

		// 设置二者可见性
		tv1.setVisibility(View.INVISIBLE);
		tv2.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads only the visible tab, and only when MainActivity has flagged that a new
		// favourite of that kind was added.
		if (which == 1) {
			if (MainActivity.isNewBT) {
				MainActivity.isNewBT = false;
				listBookT = new ArrayList<BookListBean>();
				isShowT = false;
				isFirstT = true;
				paget = 1;
				historyPaget = paget;
				doSend(getBookListUrl(paget, "tid"), BOOKLIST_T);
				
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = ProgressDialog.show(this, null, "更新中...");
			}

		} else if (which == 2) {
			if (MainActivity.isNewBF) {
				MainActivity.isNewBF = false;
				listBookF = new ArrayList<BookListBean>();
				isShowF = false;
				isFirstF = true;
				pagef = 1;
				historyPagef = pagef;
				doSend(getBookListUrl(pagef, "fid"), BOOKLIST_F);
				
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = ProgressDialog.show(this, null, "更新中...");
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			Intent intent = new Intent(MyCollectionActivity.this,
					MainActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.button1:
			// Flips between the "编辑" and "完成" states and rebuilds the adapter so the rows reflect
			// the new state.
			isEdit = (isEdit) ? false : true;

			setEditText(isEdit);
			byWhichToSetAdapter(which);

			break;
		case R.id.button2:
			which = 1;
			position = 1;
			isEdit = true;
			setEditText(isEdit);
			// A tab switch refetches from page 1 only when a new favourite is pending; otherwise
			// the cached list is shown straight away.
			if (MainActivity.isNewBT) {
				MainActivity.isNewBT = false;
				listBookT = new ArrayList<BookListBean>();
				isShowT = false;
				isFirstT = true;
				paget = 1;
				historyPaget = paget;

				doSend(getBookListUrl(paget, "tid"), BOOKLIST_T);
				
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = ProgressDialog.show(this, null, "更新中...");

			} else {
				byWhichToSetAdapter(which);
			}

			break;
		case R.id.button3:
			which = 2;
			position = 1;
			isEdit = true;
			setEditText(isEdit);
			if (MainActivity.isNewBF) {
				MainActivity.isNewBF = false;
				listBookF = new ArrayList<BookListBean>();
				isShowF = false;
				isFirstF = true;
				pagef = 1;
				historyPagef = pagef;

				doSend(getBookListUrl(pagef, "fid"), BOOKLIST_F);
				
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				progressDialog = ProgressDialog.show(this, null, "更新中...");

			} else {
				byWhichToSetAdapter(which);
			}

			break;
		}
	}

	// 点击item打开主题或版块，点击最后一项加载更多
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (which == 1) {
			// Row 0 is not an item, so list index = position - 1; with 10 items, rows 1 to 10 open
			// an entry and row 11, the footer, loads more.
			if (position < listBookT.size() + 1) {
				Intent intent = new Intent(MyCollectionActivity.this,
						ThreadContentActivity.class);
				ThreadBean threadBean = new ThreadBean();
				threadBean.setTid(listBookT.get(position - 1).getId());
				threadBean.setFid(listBookT.get(position - 1).getFid());
				threadBean.setSubject(listBookT.get(position - 1).getTitle());
				intent.putExtra("threadbean", threadBean);
				intent.putExtra("name", "收藏夹");
				
				startActivity(intent);
			} else {
				// Increments the page before sending; if the reply is empty or fails, mainHandler
				// restores the page from historyPaget.
				if (isShowT) {
					paget++;
					doSend(getBookListUrl(paget, "tid"), BOOKLIST_T);
					progressDialog = ProgressDialog.show(this, null, "更新中...");
				}
			}
		} else if (which == 2) {
			if (position < listBookF.size() + 1) {
				Intent intent = new Intent(MyCollectionActivity.this,
						ThreadlistActivity.class);
				BoardsBean boardsBean = new BoardsBean();
				boardsBean.setFid(listBookF.get(position - 1).getId());
				boardsBean.setName(listBookF.get(position - 1).getTitle());
				intent.putExtra("boardbean", boardsBean);
				startActivity(intent);
			} else {
				if (isShowF) {
					pagef++;
					doSend(getBookListUrl(pagef, "fid"), BOOKLIST_F);
					progressDialog = ProgressDialog.show(this, null, "更新中...");
				}
			}
		}
	}

	/**
	 * Rebuilds the adapter for the given tab; an empty list resets the edit state, disables and
	 * greys the edit button, and installs an adapter built with no arguments.
	 */
	public void byWhichToSetAdapter(int which) {
		if (which == 1) {
			btnTheme.setTextColor(Color.BLACK);
			btnForum.setTextColor(Color.BLACK);
			tv1.setVisibility(View.INVISIBLE);
			tv2.setVisibility(View.VISIBLE);
			if (listBookT.size() > 0) {
				btnEdit.setEnabled(true);
				btnEdit.setTextColor(Color.WHITE);
				listView.setAdapter(new MyBookAdapter(this, which, isEdit));
				System.out.println("pos=" + position);
				listView.setSelection(position);
			} else {
				isEdit = true;
				setEditText(isEdit);
				btnEdit.setEnabled(false);
				btnEdit.setTextColor(Color.rgb(188, 188, 188));
				listView.setAdapter(new MyBookAdapter());
			}

		} else if (which == 2) {
			btnTheme.setTextColor(Color.BLACK);
			tv1.setVisibility(View.VISIBLE);
			tv2.setVisibility(View.INVISIBLE);
			btnForum.setTextColor(Color.BLACK);
			if (listBookF.size() > 0) {
				btnEdit.setEnabled(true);
				btnEdit.setTextColor(Color.WHITE);
				listView.setAdapter(new MyBookAdapter(this, which, isEdit));
				System.out.println("pos=" + position);
				listView.setSelection(position);
			} else {
				isEdit = true;
				setEditText(isEdit);
				btnEdit.setEnabled(false);
				btnEdit.setTextColor(Color.rgb(188, 188, 188));
				listView.setAdapter(new MyBookAdapter());
			}
		}

	}

	/**
	 * Builds the request parameters rather than a URL: credentials, ac=list, the page as text and
	 * the id type. A credential missing from the preferences is sent as null.
	 */
	public List<NameValuePair> getBookListUrl(int page, String idtype) {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("username", sp
				.getString("uname", null)));
		paramList.add(new BasicNameValuePair("password", sp.getString("upsw",
				null)));
		paramList.add(new BasicNameValuePair("ac", "list"));
		paramList.add(new BasicNameValuePair("page", page + ""));
		paramList.add(new BasicNameValuePair("idtype", idtype));
		return paramList;
	}

	/**
	 * Runs on the UI thread and handles every reply from ParseXml. The finally block always
	 * dismisses the progress dialog and ends the pull-to-refresh, even if a branch throws.
	 */
	private Handler mainHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (msg.what == ParseXml.BOOKLIST_T_OK) {

					List<BookListBean> list = parseXml.getListBookT();
					// A non-empty page is appended; an empty one either means the collection is
					// empty (first load) or that there are no more pages.
					if (list.size() > 0) {

						isFirstT = false;
						historyPaget = paget;

						setList(list, 1);
						// After a load-more to page 3, position becomes (3 - 1) * 10 = 20, so the
						// list scrolls to the first row of the newly added page.
						if (list.size() >= 10) {
							isShowT = true;
						} else {
							isShowT = false;
						}

						// page one, loaded afresh, starts at the top
						position = paget > 1 ? (paget - 1) * 10 : 1;
					} else {
						// Undoes the increment from onItemClick; for example, a load-more from
						// page 2 to 3 that returns nothing leaves paget at 2.
						paget = historyPaget;
						setList(null, 1);
						if (isFirstT) {
							builder = new AlertDialog.Builder(
									MyCollectionActivity.this);
							builder.setTitle("提示");
							builder.setMessage("您的主题收藏为空");
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									});
							builder.create().show();
						} else {
							isShowT = false;
						}
					}
					byWhichToSetAdapter(which);

				} else if (msg.what == ParseXml.BOOKLIST_T_FAIL) {
					// A failed load is handled like an empty one: the page is rolled back and
					// setList(null, 1) only makes sure the lists are not null before the adapter
					// is rebuilt.
					paget = historyPaget;
					setList(null, 1);
					builder = new AlertDialog.Builder(
							MyCollectionActivity.this);
					// arg2 picks the message: 0 for a network failure reaching the server, 1 for a
					// failure fetching the list.
					if (msg.arg2 == 0) {
						builder.setTitle("错误代号：11505");
						builder.setMessage("网络不稳定，请求服务器失败");
					} else if (msg.arg2 == 1) {
						builder.setTitle("错误代号：11403");
						builder.setMessage("收藏主题列表获取失败");
					}
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
					builder.create().show();
					byWhichToSetAdapter(which);

				} else if (msg.what == ParseXml.BOOKLIST_F_OK) {
					List<BookListBean> list = parseXml.getListBookF();

					if (list.size() > 0) {

						isFirstF = false;
						historyPagef = pagef;
						setList(list, 2);
						if (list.size() >= 10) {
							isShowF = true;
						} else {
							isShowF = false;
						}

					} else {
						pagef = historyPagef;
						setList(null, 2);
						if (isFirstF) {
							builder = new AlertDialog.Builder(
									MyCollectionActivity.this);
							builder.setTitle("提示");
							builder.setMessage("您的版块收藏为空");
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									});
							builder.create().show();
						} else {
							isShowF = false;
						}
					}
					byWhichToSetAdapter(which);

				} else if (msg.what == ParseXml.BOOKLIST_F_FAIL) {
					pagef = historyPagef;
					setList(null, 2);
					byWhichToSetAdapter(which);
					builder = new AlertDialog.Builder(MyCollectionActivity.this);
					if (msg.arg2 == 0) {
						builder.setTitle("错误代号：11-1505");
						builder.setMessage("网络不稳定，请求服务器失败");
					} else if (msg.arg2 == 1) {
						builder.setTitle("错误代号：11-1403");
						builder.setMessage("收藏版块列表获取失败");
					}
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
					builder.create().show();

				} else if (msg.what == ParseXml.BOOK_DEL_T_OK) {

					// The reply text "1" means the delete succeeded, so the thread list is cleared
					// and fetched again from page 1; "0" reports failure, and any other value does
					// nothing.
					if (msg.obj.toString().equals("1")) {

						listBookT = new ArrayList<BookListBean>();
						isShowT = false;
						isFirstT = true;
						paget = 1;
						historyPaget = paget;
						doSend(getBookListUrl(paget, "tid"), BOOKLIST_T);

					} else if(msg.obj.toString().equals("0")){
						builder = new AlertDialog.Builder(MyCollectionActivity.this);
						builder.setMessage("删除主题收藏失败");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								});
						builder.create().show();
					}

				} else if (msg.what == ParseXml.BOOK_DEL_T_FAIL) {
					builder = new AlertDialog.Builder(MyCollectionActivity.this);
					if (msg.arg2 == 0) {
						builder.setTitle("错误代号：11-2505");
						builder.setMessage("网络不稳定，请求服务器失败");
					} else if (msg.arg2 == 1) {
						builder.setTitle("错误代号：11-2403");
						builder.setMessage("收藏主题删除失败");
					}
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
					builder.create().show();

				} else if (msg.what == ParseXml.BOOK_DEL_F_OK) {
					// Same rule as the thread delete: "1" reloads the board list from page 1 and
					// "0" shows a failure dialog.
					if (msg.obj.toString().equals("1")) {

						listBookF = new ArrayList<BookListBean>();
						isShowF = false;
						isFirstF = true;
						pagef = 1;
						historyPagef = pagef;
						doSend(getBookListUrl(pagef, "fid"), BOOKLIST_F);

					} else if(msg.obj.toString().equals("0")){
						builder = new AlertDialog.Builder(MyCollectionActivity.this);
						builder.setMessage("删除版块收藏失败");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								});
						builder.create().show();
					}
					

				} else if (msg.what == ParseXml.BOOK_DEL_F_FAIL) {
					builder = new AlertDialog.Builder(MyCollectionActivity.this);
					if (msg.arg2 == 0) {
						builder.setTitle("错误代号：11-3505");
						builder.setMessage("网络不稳定，请求服务器失败");
					} else if (msg.arg2 == 1) {
						builder.setTitle("错误代号：11-3403");
						builder.setMessage("收藏版块删除失败");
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
			} finally {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				listView.onRefreshComplete();
			}
		}

	};

	/**
	 * Hands the parameters to the ParseXml thread; parseXmlHandler must already be set, which init
	 * ensures before its first call.
	 */
	public void doSend(List<NameValuePair> list, int what) {
		Message message = new Message();
		message.what = what;
		message.obj = list;
		parseXmlHandler.sendMessage(message);
	}

	public void setEditText(boolean isEdit) {
		if (isEdit) {
			btnEdit.setText("编辑");
		} else {
			btnEdit.setText("完成");
		}
	}

	/**
	 * The lists and flags are static and outlive this instance, so they are reset here to let the
	 * next instance start empty.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		listBookT = null;
		listBookF = null;
		isShowT = false;
		isShowF = false;
		isEdit = true;
	}

	// 把新读到的一页追加到对应的列表
	public void setList(List<BookListBean> list, int flag) {
		// Creates both lists if they are null, even when list is null, so later size() calls in
		// byWhichToSetAdapter do not fail; the flag then chooses which list receives the items.
		if (listBookT == null)
			listBookT = new ArrayList<BookListBean>();
		if (listBookF == null)
			listBookF = new ArrayList<BookListBean>();

		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (flag == 1) {

					listBookT.add(list.get(i));
				} else if (flag == 2) {
					listBookF.add(list.get(i));
				}
			}
		}
	}

	/**
	 * Replaces the chosen list with a new one that lacks index pos; with three items and pos 1,
	 * items 0 and 2 remain. A pos outside the range copies every item.
	 */
	public void delPos(int pos, int flag) {
		if (flag == 1) {
			List<BookListBean> list = new ArrayList<BookListBean>();
			for (int i = 0; i < listBookT.size(); i++) {
				if (i < pos) {
					list.add(listBookT.get(i));
				} else if (i > pos) {
					list.add(listBookT.get(i));
				}
			}
			 listBookT = null;
			listBookT = list;
		} else if (flag == 2) {
			List<BookListBean> list = new ArrayList<BookListBean>();
			for (int i = 0; i < listBookF.size(); i++) {
				if (i < pos) {
					list.add(listBookF.get(i));
				} else if (i > pos) {
					list.add(listBookF.get(i));
				}
			}
			listBookF = null;
			listBookF = list;
		}
	}
	
	

}
