/*
 * Lets the user write a reply to, or a quote of, a forum post, optionally attach a picture, and
 * submit it. A background ParseXml thread does the sending. init builds the screen from the
 * launching intent and fills a paged emoticon grid from the local smile database. It then waits
 * until the thread's handler exists, because doSend hands each multipart request to that handler.
 * Results come back through mainHandler, which shows the outcome and always dismisses the progress
 * dialog. Whether a picture is attached is tracked both by picPath and by whether the preview
 * image is visible.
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
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melronia.adapter.MySmileAdapter;
import com.melronia.bean.SendBean;
import com.melronia.bean.SmileBean;
import com.melronia.db.MySQLiteSmile;
import com.melronia.parse.ParseXml;
import com.melronia.util.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class SendActivity extends Activity implements View.OnClickListener {
	private ImageView imMenu = null;// 拍照
	private ImageView imFace = null;// 表情
	private ImageView imageView = null;// 上传图片预览框
	private ViewPager viewPager = null;// 表情容器.

	private LinearLayout group = null;// 表情页

	private Button btnBack = null;
	private Button btnSend = null;
	private TextView tvTitle = null;
	private TextView tv1 = null;
	private EditText etTitle = null;
	public static EditText etContent = null;// 回复内容

	/**
	 * True while the emoticon panel is shown instead of the keyboard; onClick, onResume and the
	 * dialog callbacks all read it to decide whether to toggle the soft keyboard.
	 */
	private boolean isFace = false;// 表情是否显示
	/**
	 * A float, so that the division in init produces a fractional page count for Math.ceil to
	 * round up.
	 */
	private static final float PAGE_SIZE = 28.0f;// 每页显示的表情个数
	private RelativeLayout rLayout = null;
	/**
	 * Message code doSend puts on messages for the parse thread's handler.
	 */
	public static final int REPLAY = 40;// 回复帖子
	/**
	 * Kept from getIntent in init and read again by getReplayUrl for the fid, tid, type and quote
	 * or post extras.
	 */
	private static Intent mintent = null;

	/**
	 * Built in init and sent as the subject form field; the title box only displays it.
	 */
	private String subject;// 帖子标题

	private Animation in = null;
	private Animation out = null;

	public static AlertDialog.Builder builder = null;// 提示框
	public static Display display = null;// 当前屏幕信息

	private ProgressDialog progressDialog = null;// 进度对话框
	private MySQLiteSmile mySQLiteSmile = null;// 表情操作类

	private ParseXml parseXml = null;
	private Handler parseXmlHandler = null;

	/**
	 * Path of the chosen picture; empty or null means no photo part is added to the request.
	 */
	private String picPath = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView, or the window feature can no longer change.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.send);
		mySQLiteSmile = new MySQLiteSmile(this);
		// The database is opened here and closed in onDestroy; init reads the emoticon list from
		// it.
		mySQLiteSmile.openDB();
		WindowManager windowManager = getWindowManager();
		display = windowManager.getDefaultDisplay();
		in = AnimationUtils.loadAnimation(this, R.anim.layout_bottom_in);
		out = AnimationUtils.loadAnimation(this, R.anim.layout_bottom_out);
		init();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(0, 0, 0, "拍照");
		menu.add(0, 1, 0, "用户相册");
		menu.add(0, 2, 0, "返回");

		return true;
	}

	/**
	 * Both picture items start UsePictureActivity with request code 10, which onActivityResult
	 * matches; the "flag" extra picks camera ("0") or album ("1"). The back item consumes the
	 * selection without doing anything, and unknown ids return false.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean flag = true;

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (item.getItemId()) {

		case 0:
			Intent intent1 = new Intent(this,UsePictureActivity.class);
			intent1.putExtra("flag", "0");//代表拍照
			intent1.putExtra("activity", "send");
			startActivityForResult(intent1, 10);
			// toggleSoftInput flips the keyboard rather than hiding it, so it runs only when the
			// emoticon panel is not already showing in its place.
			if (!isFace)
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;

		case 1:
			Intent intent = new Intent(this,UsePictureActivity.class);
			intent.putExtra("flag", "1");//代表选择用户相册
			intent.putExtra("activity", "send");
			startActivityForResult(intent, 10);
			if (!isFace)
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;

		case 2:
			break;

		default:
			flag = false;

		}

		return flag;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, including after the picture picker, so focus and the
		// keyboard-or-emoticon state are restored to match isFace.
		etContent.setFocusable(true);
		etContent.requestFocus();
		setInputShow(isFace);
	}

	/**
	 * 初始化函数
	 */
	public void init() {
		rLayout = (RelativeLayout) findViewById(R.id.relativeLayout3);
		rLayout.setBackgroundColor(Color.argb(120, 85, 85, 85));
		mintent = getIntent();
		// The "type" extra is shown as a label and picks quote mode versus reply mode here and
		// again in getReplayUrl; a missing extra makes the equals call throw.
		String type = mintent.getStringExtra("type");
		btnBack = (Button) findViewById(R.id.button1);
		btnSend = (Button) findViewById(R.id.button2);
		btnBack.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.textView1);
		tv1 = (TextView) findViewById(R.id.textView2);
		tv1.setText(type);
		imMenu = (ImageView) findViewById(R.id.imageView1);
		imFace = (ImageView) findViewById(R.id.imageView2);
		imMenu.setOnClickListener(this);
		imFace.setOnClickListener(this);
		imageView = (ImageView) findViewById(R.id.imageView3);
		imageView.setVisibility(View.INVISIBLE);
		etTitle = (EditText) findViewById(R.id.editText1);
		etContent = (EditText) findViewById(R.id.editText2);
		etContent.setOnClickListener(this);
		// The subject is shown but not editable; only the content box is typed into.
		etTitle.setEnabled(false);
		if (type.equals("引用：")) {
			tvTitle.setText("引用帖子");
			subject = mintent.getStringExtra("text");
		} else {
			tvTitle.setText("回复帖子");
			// In reply mode the "x" extra appends a tab and "的帖子" to the subject, and getReplayUrl
			// then adds the "reppost" field.
			if (mintent.getBooleanExtra("x", false)) {
				subject = mintent.getStringExtra("text") + "\t的帖子";
			} else {
				subject = mintent.getStringExtra("text");
			}
		}
		etTitle.setText(subject);

		group = (LinearLayout) findViewById(R.id.group);
		viewPager = (ViewPager) findViewById(R.id.viewPager1); // 表情加载

		// 设置表情页面的高度
		android.view.ViewGroup.LayoutParams params = viewPager.getLayoutParams();
		// Sized for seven columns of square-ish cells over four rows; for example, a
		// 720-pixel-wide screen gives 720*4/7 = 411 with integer division, plus 9, which is 420
		// pixels.
		params.height = display.getWidth() * 4 / 7 + 9;
		viewPager.setLayoutParams(params);

		List<SmileBean> listSmile = mySQLiteSmile.select();
		final ArrayList<View> list = new ArrayList<View>();
		// For example, 60 emoticons give ceil(60/28.0) = ceil(2.14) = 3 pages. An empty table
		// gives 0 pages, no grids and no page dots.
		final int pageCount = (int) Math.ceil(listSmile.size() / PAGE_SIZE);
		System.out.println("表情页数：" + listSmile.size());
		final TextView[] textViews = new TextView[pageCount];
		final GridView[] gridViews = new GridView[pageCount];
		for (int i = 0; i < pageCount; i++) {
			gridViews[i] = new GridView(this);
			gridViews[i]
					.setLayoutParams(new ViewGroup.LayoutParams(display.getWidth(), display.getWidth() * 4 / 7 + 9));
			// Each grid gets the whole list plus its page index and the page count, and it is
			// given mainHandler. This works because mainHandler is a field initializer and already
			// exists when init runs from onCreate.
			gridViews[i].setAdapter(new MySmileAdapter(this, listSmile, i, display, 1, mainHandler, pageCount));
			gridViews[i].setNumColumns(7);
			gridViews[i].setHorizontalSpacing(1);
			gridViews[i].setVerticalSpacing(1);
			gridViews[i].setFadingEdgeLength(0);
			list.add(gridViews[i]);
			textViews[i] = new TextView(this);
			textViews[i].setText("●");
			textViews[i].setPadding(0, 0, 10, 0);
			// Only the first dot starts white, matching the page the pager opens on.
			if (i == 0)
				textViews[i].setTextColor(Color.WHITE);
			else
				textViews[i].setTextColor(Color.rgb(220, 220, 220));
			group.addView(textViews[i]);
		}
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				((ViewPager) container).removeView(list.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				((ViewPager) container).addView(list.get(position));
				return list.get(position);
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Every dot is set white first, and then all but the selected one are greyed, so
				// exactly one dot stays highlighted.
				for (int i = 0; i < pageCount; i++) {
					textViews[i].setTextColor(Color.WHITE);
					if (position != i)
						textViews[i].setTextColor(Color.rgb(220, 220, 220));
				}
			}
		});

		parseXml = new ParseXml(mainHandler);
		// The parse thread creates its own handler after it starts. This loop spins on the UI
		// thread until getParseHandler returns non-null, so doSend never finds parseXmlHandler
		// unset.
		parseXml.start();
		// 等待解析线程的Handler就绪
		while (true) {
			parseXmlHandler = parseXml.getParseHandler();
			if (parseXmlHandler != null)
				break;
		}
	}
	
	/**
	 * Created on the UI thread, so handleMessage runs there and can touch dialogs and views
	 * directly.
	 */
	private Handler mainHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (msg.what == ParseXml.REPLAY_OK) {
					SendBean sendBean = (SendBean) msg.obj;
					// Status "0" means the server refused the post: its error text is shown and
					// the typed content is cleared when the user confirms.
					if (sendBean.getStatu().equals("0")) {
						builder = new AlertDialog.Builder(SendActivity.this);
						builder.setMessage("发送失败，失败原因如下:\n" + sendBean.getError());
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								etContent.setText("");
								dialog.cancel();
							}
						});
						AlertDialog dialog = builder.create();
						dialog.show();
					} else if (sendBean.getStatu().equals("1")) {
						builder = new AlertDialog.Builder(SendActivity.this);
						builder.setMessage("发送成功");
						builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								if (!isFace) {
									((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
											.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
								}
								// On success the "other" text is expected as pid-page, for example
								// "123-4" gives pid "123" and page "4"; both are saved in the
								// "Reply" preferences, and MainActivity.isNewR is set before
								// finishing.
								String[] strs = sendBean.getOther().split("-");
								System.out.println("pid=" + strs[0] + "page=" + strs[1]);
								SharedPreferences spReply = getSharedPreferences("Reply", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = spReply.edit();
								editor.putString("page", strs[1]);
								editor.putString("pid", strs[0]);
								editor.commit();
								MainActivity.isNewR = true;
								finish();
							}
						});
						AlertDialog dialog = builder.create();
						dialog.show();
					}
				} else if (msg.what == ParseXml.REPLAY_FAIL) {
					builder = new AlertDialog.Builder(SendActivity.this);
					// arg2 chooses the message: 0 for a failed request to the server, 1 for a
					// failed send; for any other value the dialog has only its button.
					if (msg.arg2 == 0) {
						builder.setTitle("错误代号：08505");
						builder.setMessage("网络不稳定，请求服务器失败");
					} else if (msg.arg2 == 1) {
						builder.setTitle("错误代号：08403");
						builder.setMessage("发送失败");
					}
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs for every message, including ones that threw, so the "sending" dialog never
				// outlives a reply.
				if (progressDialog != null)
					progressDialog.dismiss();

			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.imageView2:// 表情
			isFace = !isFace;
			setInputShow(isFace);
			break;
		case R.id.imageView1:// 拍照
			// A visible preview means a picture is attached; choosing a new one first asks to
			// discard it, then clears picPath and reopens the menu.
			if(imageView.getVisibility() == View.VISIBLE){
				AlertDialog.Builder builder = new AlertDialog.Builder(SendActivity.this);
				builder.setTitle("提示");
				builder.setMessage("确定要清除已选中的图片?");
				builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
		
					@Override
					public void onClick(DialogInterface dialog, int which) {
						imageView.setVisibility(View.INVISIBLE);
						picPath = null;
						openOptionsMenu();
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				
				builder.create().show();
			}else{
				openOptionsMenu();
			}
			break;
		case R.id.button1:// 返回
			AlertDialog.Builder builder = new AlertDialog.Builder(SendActivity.this);
			builder.setTitle("提示");
			builder.setMessage("取消发送？");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					if (!isFace) {
						setInputShow(isFace);
					}
					finish();
				}
			});
			builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					etContent.setFocusable(true);
					etContent.requestFocus();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
			break;
		case R.id.button2:// 发送
			String contents = etContent.getText().toString().trim();
			// Only trimmed, non-empty content is sent. The progress dialog is shown after doSend,
			// but mainHandler's reply can only run after this click handler returns, so the dialog
			// exists by the time it is dismissed.
			if (contents.length() > 0) {
				try {
					MultipartEntity mEntity = getReplayUrl(contents);
					doSend(mEntity);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					System.out.println("发送编码异常");
				}
				progressDialog = ProgressDialog.show(this, null, "发送中...");
			} else {
				AlertDialog.Builder builder1 = new AlertDialog.Builder(SendActivity.this);
				builder1.setTitle("提示");
				builder1.setMessage("内容不可为空");
				builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog dg = builder1.create();
				dg.show();
			}

			break;
		case R.id.editText2:
			// Tapping the text box always switches back to keyboard mode and hides the emoticon
			// panel without animation.
			isFace = false;
			imFace.setImageResource(R.drawable.bk_smile);
			viewPager.setVisibility(View.GONE);
			group.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Builds the multipart form: login credentials from "LoginInfo" preferences, forum and thread
	 * ids from the intent, then an optional "repquote" or "reppost" field chosen by the same rules
	 * as in init. Subject and content follow, and a "photo" file part is added only when picPath
	 * is set. All text parts are encoded as UTF-8.
	 */
	public MultipartEntity getReplayUrl(String contents) throws UnsupportedEncodingException {
		MultipartEntity mEntity = new MultipartEntity(); 
		SharedPreferences sp = getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
		mEntity.addPart(new FormBodyPart("uid", new StringBody(sp.getString("uid", ""), Charset.forName("UTF-8")))); 
		mEntity.addPart(new FormBodyPart("uname", new StringBody(sp.getString("uname", null), Charset.forName("UTF-8")))); 
		mEntity.addPart(new FormBodyPart("upsw", new StringBody(sp.getString("upsw",null), Charset.forName("UTF-8"))));
		mEntity.addPart(new FormBodyPart("fid", new StringBody(mintent.getStringExtra("fid"),  Charset.forName("UTF-8"))));
		mEntity.addPart(new FormBodyPart("tid", new StringBody(mintent.getStringExtra("tid"),  Charset.forName("UTF-8"))));
		if (mintent.getStringExtra("type").equals("引用：")) {
			mEntity.addPart(new FormBodyPart("repquote", new StringBody(mintent.getStringExtra("repquote"),  Charset.forName("UTF-8"))));
		} else if (mintent.getBooleanExtra("x", false)) {
			mEntity.addPart(new FormBodyPart("reppost", new StringBody(mintent.getStringExtra("reppost"),  Charset.forName("UTF-8"))));
		}
		System.out.println("tid====" + mintent.getStringExtra("tid"));
		System.out.println("subject====" + subject);
		System.out.println("content====" + contents);
		//处理标题与内容
		mEntity.addPart(new FormBodyPart("subject",new StringBody(subject, Charset.forName("UTF-8"))));
		mEntity.addPart(new FormBodyPart("contents",new StringBody(contents, Charset.forName("UTF-8"))));
		//添加选中的图片文件
		if(picPath != null && !"".equals(picPath)){
			System.out.println("add pic");
			ContentBody cbFile = new FileBody(new File(picPath));  
			mEntity.addPart("photo", cbFile); 
		}
		return mEntity;
	}

	/**
	 * Hands the entity to the parse thread, which performs the request and answers through
	 * mainHandler; init must have finished so parseXmlHandler is set.
	 */
	public void doSend(MultipartEntity mEntity) {
		Message msg = new Message();
		msg.what = REPLAY;
		msg.obj = mEntity;
		parseXmlHandler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database opened in onCreate and dismisses any dialog still showing, so the
		// window is not leaked past destruction.
		mySQLiteSmile.closeDB();
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		try {
			System.out.println("clear temp directory!");
			// Clears the "temp" subdirectory of the app cache path; failures are only logged, so
			// destruction always completes.
			String catchPath = Config.getCachePath(this) + "temp";
			Config.clearCache(this,catchPath);
		} catch (Exception e) {
			System.out.println("clear temp directory failed!");
		}
		System.gc();
	}

	/**
	 * 设置键盘或表情，off true为显示表情，false为显示输入法
	 * 
	 * @param off
	 */
	public void setInputShow(boolean off) {
		// false means keyboard mode: the panel animates out, disappears together with its page
		// dots, and the keyboard is toggled. true swaps the icon to a keyboard, hides the
		// keyboard, and slides the panel in.
		if (!off) {
			imFace.setImageResource(R.drawable.bk_smile);
			viewPager.startAnimation(out);
			viewPager.setVisibility(View.GONE);
			group.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			imFace.setImageResource(R.drawable.keyboard);
			// Setting the window's soft input mode keeps the keyboard from reopening on focus
			// changes while the panel is shown.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			InputMethodManager imm = (InputMethodManager) imFace.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE); // 得到InputMethodManager的实例
			imm.hideSoftInputFromWindow(imFace.getWindowToken(), 0);
			viewPager.startAnimation(in);
			viewPager.setVisibility(View.VISIBLE);
			group.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the picture picker started with code 10 that returned RESULT_OK are
		// handled; the URI path becomes picPath and is decoded for the preview.
		if (requestCode==10 && resultCode==RESULT_OK) {
			System.out.println("finish pic->"+data.getData().getPath());
			picPath = data.getData().getPath()+"";
			if(picPath != null && !"".equals(picPath)){
				Bitmap bitmap = getLoacalBitmap(picPath); //从本地取图片
				imageView.setImageBitmap(bitmap); //设置Bitmap
				imageView.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * 加载本地图片
	 * @param url
	 * @return
	 */
	public static Bitmap getLoacalBitmap(String url) {
		// Returns null if the file cannot be opened or read, and BitmapFactory also yields null
		// for data it cannot decode, so callers may get a null bitmap.
		Bitmap bitmap = null;
		 try {
			 FileInputStream fis = new FileInputStream(url); 
			 bitmap = BitmapFactory.decodeStream(fis); ///把流转化为Bitmap图片 
			 fis.close();
		     } catch (IOException e) { 
		    	 e.printStackTrace();
		     }
		  return bitmap;  
	}

}
