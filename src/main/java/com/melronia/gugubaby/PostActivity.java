/*
 * Lets a user write a new forum thread with a subject, a body, an emoji picker and an optional
 * photo, then posts it as a multipart form. On creation it opens the emoji database and builds one
 * 7-column grid page per 28 emojis inside a ViewPager with indicator dots. It also starts a
 * ParseXml worker and waits for that worker's Handler before any send can happen. The send button
 * validates the input, builds the entity in getPostUrl and hands it to the worker through doSend;
 * replies come back to mainHandler, which shows the outcome and always dismisses the progress
 * dialog. The isFace flag decides whether the emoji panel or the soft keyboard is the active
 * input.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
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

public class PostActivity extends Activity implements OnClickListener{
	private Button btnBack,btnSend;
	private ImageView imMenu,imFace,imageView;
	private EditText etTitle;
	/**
	 * Static, so it always refers to the body field of the most recently created instance of this
	 * activity.
	 */
	public static EditText etContent;
	private TextView tvTitle,tv1;
	private ViewPager viewPager;
	private Animation in,out;
	private boolean isFace = false;
	public static AlertDialog.Builder builder;
	public static  Display display;
	/**
	 * Float so that the division in init keeps its fraction for ceil; 28 cells fill the 7 columns
	 * by 4 rows that the pager height allows.
	 */
	private static final float PAGE_SIZE = 28;
	private LinearLayout group;
	private ProgressDialog progressDialog;
	private RelativeLayout rLayout;
	/**
	 * Holds the launching intent; getPostUrl reads its "fid" extra, so init must have run before
	 * any send.
	 */
	private static Intent mIntent;
	private MySQLiteSmile mySQLiteSmile;//在android sqlite3中操作sqlite3
	private ParseXml parseXml;
	private Handler parseXmlHandler;
	/**
	 * Message code that doSend puts on the entity it passes to the worker's handler.
	 */
	public static final int POST = 46;
	/**
	 * The database must be opened before init, because init reads the emoji list from it. The
	 * display is stored first too, because init sizes the pager from its width.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.send);
		mySQLiteSmile = new MySQLiteSmile(this);// 初始化数据库
		mySQLiteSmile.openDB();
		WindowManager wm = getWindowManager();
		display = wm.getDefaultDisplay();
		//定义动画变量
		in = AnimationUtils.loadAnimation(this, R.anim.layout_bottom_in);
		out = AnimationUtils.loadAnimation(this, R.anim.layout_bottom_out);
		init();
	}
	/**
	 * Adds three items with ids 0 to 2; onOptionsItemSelected branches on those ids.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, "拍照");
		menu.add(0, 1, 0, "用户相册");
		menu.add(0, 2, 0, "返回");
		return true;
	}
	/**
	 * Ids 0 and 1 both start UsePictureActivity with request code 10 and differ only in the "flag"
	 * extra; onActivityResult picks up the image under that same code. When the emoji panel is not
	 * shown, the keyboard is toggled so it does not stay over the picker. Id 2 is consumed without
	 * any action, and unknown ids return false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		Intent intent;
		switch (item.getItemId()) {
		case 0:
			intent = new Intent(PostActivity.this,
					UsePictureActivity.class);
			intent.putExtra("flag", "0");
			intent.putExtra("activity", "post");
			startActivityForResult(intent, 10);
			if(!isFace){
				//切换软键盘
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
			}
			break;
		case 1:
			intent = new Intent(PostActivity.this,
					UsePictureActivity.class);
			intent.putExtra("flag", "1");
			intent.putExtra("activity", "post");
			startActivityForResult(intent, 10);
			if(!isFace){
				//切换软键盘
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
			}
			break;
		case 2:
			break;

		default:
			return false;
		}
		return true;
	}
	/**
	 * Reapplies the current panel state each time the activity comes back to the foreground, so
	 * the keyboard or emoji panel matches isFace.
	 */
	protected void onResume() {
		super.onResume();
		setInputShow(isFace);
	}
	/**
	 * Called once from onCreate; it wires the views, builds the emoji pages and starts the worker.
	 */
	public void init(){
		rLayout = (RelativeLayout)findViewById(R.id.relativeLayout3);
		rLayout.setBackgroundColor(Color.argb(120, 85, 85, 85));
		mIntent = getIntent();
		btnBack = (Button)findViewById(R.id.button1);
		btnSend = (Button)findViewById(R.id.button2);
		btnBack.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		tvTitle = (TextView)findViewById(R.id.textView1);
		tv1 = (TextView)findViewById(R.id.textView2);
		tvTitle.setText("发表帖子");
		tv1.setVisibility(View.GONE);
		imMenu = (ImageView)findViewById(R.id.imageView1);
		imFace = (ImageView)findViewById(R.id.imageView2);
		imMenu.setOnClickListener(this);
		imFace.setOnClickListener(this);
		imageView = (ImageView)findViewById(R.id.imageView3);
		imageView.setVisibility(View.INVISIBLE);
		etTitle = (EditText)findViewById(R.id.editText1);
		etContent = (EditText)findViewById(R.id.editText2);
		etContent.setOnClickListener(this);
		etTitle.setOnClickListener(this);
		etTitle.setPadding(15, 0, 0, 0);
		etTitle.setHint("主题");
		group = (LinearLayout) findViewById(R.id.group);
		// 获取ViewPager
		viewPager = (ViewPager) this.findViewById(R.id.viewPager1);
		ViewGroup.LayoutParams vlp = viewPager.getLayoutParams();
		// The height fits four rows of square cells, each a seventh of the width, plus 9 pixels.
		// For a 700-pixel width that is 700*4/7+9 = 409. Multiplying before dividing keeps integer
		// truncation to a single step.
		vlp.height = (display.getWidth() * 4/7+9);
		viewPager.setLayoutParams(vlp);
		final List<SmileBean> listSmile = mySQLiteSmile.select();
		/* 计算表情页数 */
        final int pageCount = ((int) Math.ceil(listSmile.size() / PAGE_SIZE));
        System.out.println("表情页数："+listSmile.size());
		ArrayList<View> list = new ArrayList<View>();
		final TextView[] textViews = new TextView[pageCount];
		final GridView[] gridViews = new GridView[pageCount];
		for(int j=0;j<pageCount;j++){
			gridViews[j] = new GridView(this);
			gridViews[j].setLayoutParams(new ViewGroup.LayoutParams(
					display.getWidth(),
					display.getWidth() * 4/7+9));
			// Each adapter gets the full list plus its own page index and the page count, along
			// with mainHandler. mainHandler is a field initializer, so it is already set when init
			// runs.
			gridViews[j].setAdapter(new MySmileAdapter(PostActivity.this,listSmile,j,display,2,mainHandler,pageCount));
			gridViews[j].setNumColumns(7);
			// 设置每个图片之间的间距
			gridViews[j].setHorizontalSpacing(1);
			gridViews[j].setVerticalSpacing(1);
			// 去掉GridView的边缘渐变
			gridViews[j].setFadingEdgeLength(0);
			list.add(gridViews[j]);
			
			textViews[j] = new TextView(this);
			textViews[j].setText("●");
			textViews[j].setPadding(0, 0, 10, 0);
			// The first dot starts highlighted because the pager opens on page 0.
			if(j == 0){
				textViews[j].setTextColor(Color.WHITE);
			}else{
				textViews[j].setTextColor(Color.rgb(220, 220, 220));
			}
			group.addView(textViews[j]);
		}
		// The pages are the prebuilt grids in list. instantiateItem attaches the grid at a
		// position and returns that grid as its key, isViewFromObject compares keys by identity,
		// and destroyItem detaches the same grid.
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
				super.destroyItem(container, position, object);
				((ViewPager) container).removeView(list.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				((ViewPager) container).addView(list.get(position));
				return list.get(position);
			}
		});
		//改变点数
		viewPager.setOnPageChangeListener(new OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
				//page页面状态变化时调用
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				//当前page页面滚动时调用
			}
			
			@Override
			public void onPageSelected(int id) {
				//当前page页面被选中时调用
				for(int i=0;i<pageCount;i++){
					textViews[i].setTextColor(Color.WHITE);
					if(id != i){
						textViews[i].setTextColor(Color.rgb(220, 220, 220));
					}
				}
			}	
		});
		//开启解析xml线程
		parseXml = new ParseXml(mainHandler);
		parseXml.start();
		// Loops until the worker has published its handler, so init does not return before
		// parseXmlHandler is set and doSend never finds it null.
		do{
			parseXmlHandler = parseXml.getParseHandler();
		}while(parseXmlHandler == null);
	}
	/**
	 * Dispatches on the id of the clicked view.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView2:
			// The face icon flips between the emoji panel and the keyboard.
			isFace = !isFace;
			setInputShow(isFace);
			break;
		case R.id.imageView1:
			// If a picture is attached, the user must confirm dropping it before the picture menu
			// reopens; otherwise the menu opens at once.
			if(imageView.getVisibility() == View.VISIBLE){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("确定要清除已选中的图片?");
				builder.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								imageView.setVisibility(View.INVISIBLE);
								// Null here, like the initial "", means no picture; getPostUrl
								// checks for both.
								picPath = null;
								openOptionsMenu();
								dialog.dismiss();
							}
						});
				builder.setNegativeButton("否",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}else{
				openOptionsMenu();
			}
			break;
		// Tapping either text field returns to keyboard mode by hiding the emoji pager and its
		// dots, without an animation.
		case R.id.editText1:
			isFace = false;
			imFace.setImageResource(R.drawable.bk_smile);
			viewPager.setVisibility(View.GONE);
			group.setVisibility(View.GONE);
			break;
		case R.id.editText2:
			isFace = false;
			imFace.setImageResource(R.drawable.bk_smile);
			viewPager.setVisibility(View.GONE);
			group.setVisibility(View.GONE);
			break;
		case R.id.button1:
			// Asks for confirmation before leaving. On yes, the keyboard is toggled if it is the
			// active input; on no, focus goes back to the body field.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);  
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
		     builder.create().show();  			
			break;
		case R.id.button2:
			String subject = etTitle.getText().toString().trim();
			String contents = etContent.getText().toString().trim();
			//输入验证
			if(subject.length()>0){
				if(contents.length()>0){
					try {
						// The entity is queued for the worker before the progress dialog opens;
						// mainHandler dismisses the dialog once the worker answers.
						doSend(getPostUrl(subject,contents));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						System.out.println("发送编码异常");
					}
					progressDialog = ProgressDialog.show(this, null, "发送中...");
				}else{
					builder = new AlertDialog.Builder(this);  
					builder.setTitle("提示");
				    builder.setMessage("内容不可为空");
				    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
				    });
				    builder.create().show();
				}
			}else{
				builder = new AlertDialog.Builder(this);  
				builder.setTitle("提示");
			    builder.setMessage("主题不可为空");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
			    });
			    builder.create().show();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Builds the post form. The uid and credential parts are read from the "LoginInfo"
	 * preferences, fid comes from the launching intent and tid is fixed at "0". Every text part is
	 * encoded as UTF-8. A photo part is added only when picPath is neither null nor empty.
	 */
	public MultipartEntity getPostUrl(String subject,String contents) throws UnsupportedEncodingException{
		MultipartEntity mEntity = new MultipartEntity();
		SharedPreferences sp = getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
		System.out.println("uid="+sp.getString("uid", ""));
		System.out.println("uname="+sp.getString("uname", null));
		mEntity.addPart(new FormBodyPart("uid", new StringBody(sp.getString("uid", ""),Charset.forName("UTF-8"))));
		mEntity.addPart(new FormBodyPart("uname", new StringBody(sp.getString("uname", null),Charset.forName("UTF-8"))));
		mEntity.addPart(new FormBodyPart("upsw", new StringBody(sp.getString("upsw", null),Charset.forName("UTF-8"))));
		mEntity.addPart(new FormBodyPart("fid", new StringBody(mIntent.getStringExtra("fid"),Charset.forName("UTF-8"))));
		mEntity.addPart(new FormBodyPart("tid", new StringBody("0",Charset.forName("UTF-8"))));
		mEntity.addPart(new FormBodyPart("subject", new StringBody(subject,Charset.forName("UTF-8"))));
		mEntity.addPart(new FormBodyPart("contents", new StringBody(contents,Charset.forName("UTF-8"))));
		if(picPath!=null&&!"".equals(picPath)){
			System.out.println("add pic");
			ContentBody cbFile = new FileBody(new File(picPath));
			mEntity.addPart("photo", cbFile);
		}
		return mEntity;
	}
	/**
	 * Wraps the entity in a message tagged POST and queues it on the worker's handler. It returns
	 * at once, and the result arrives later on mainHandler.
	 */
	public void doSend(MultipartEntity mEntity){
		Message message = new Message();
		message.what = POST;
		message.obj = mEntity;
		parseXmlHandler.sendMessage(message);
	} 
	/**
	 * Created with the no-argument constructor while the activity is being built, so it handles
	 * messages on that thread's looper, the same thread that shows the dialogs here.
	 */
	private Handler mainHandler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
        	try{
        		// POST_OK carries a SendBean. Status "0" shows the server's error text and clears
        		// both fields on confirm. Status "1" reports success and, on confirm, finishes the
        		// activity and sets MainActivity.isNewT. Any other status shows nothing.
        		if(msg.what == ParseXml.POST_OK){
        			SendBean sendBean = (SendBean)msg.obj;
            		if(sendBean.getStatu().equals("0")){
            			builder = new AlertDialog.Builder(PostActivity.this);
            			builder.setMessage("发送失败，失败原因如下:\n"+sendBean.getError());
            			builder.setPositiveButton("确定",new AlertDialog.OnClickListener() {
            				@Override
            				public void onClick(DialogInterface dialog, int which) {
            					etTitle.setText("");
            					etContent.setText("");
            					dialog.cancel();
            				}
            			});
            			builder.create().show();
            		}else if(sendBean.getStatu().equals("1")){
            			builder = new AlertDialog.Builder(PostActivity.this);
            			builder.setMessage("发送成功");
            			builder.setPositiveButton("返回",new AlertDialog.OnClickListener() {
            				@Override
            				public void onClick(DialogInterface dialog, int which) {
            					dialog.cancel();
            					if (!isFace) {
									  //切换软键盘
									  InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									  imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
								}
            					finish();
            					MainActivity.isNewT = true;
            				}
            			});	
            			builder.create().show();
            		}
        		}else if(msg.what == ParseXml.POST_FAIL){
        			builder = new AlertDialog.Builder(PostActivity.this);
        			if(msg.arg2 == 0){
        				builder.setTitle("错误代号：09505");
        				builder.setMessage("网络不稳定，请求服务器失败");
        			}else if(msg.arg2 == 1){
        				builder.setTitle("错误代号：09403");
        				builder.setMessage("发送失败");
        			}
        			builder.setPositiveButton("确定",new AlertDialog.OnClickListener() {
        				@Override
        				public void onClick(DialogInterface dialog, int which) {
        					dialog.cancel();
        				}
        			});
        			builder.create().show();
        		}
        	}catch(Exception e){
        		e.printStackTrace();
        	}finally{
        		if(progressDialog!=null){
        			progressDialog.dismiss();
        		}
        	}
        } 
    };
	/**
	 * Closes the database opened in onCreate, dismisses any progress dialog and empties the temp
	 * cache folder. A failure while clearing is logged and ignored.
	 */
	protected void onDestroy() {
		super.onDestroy();
		mySQLiteSmile.closeDB();//关闭数据库
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog = null;
		}
		try{
        	System.out.println("clear temp directory!");
        	Config.clearCache(this, Config.getCachePath(this)+"temp");
        }catch(Exception e){
        	System.out.println("clear temp directory failed!");
        }
		System.gc();
	}
	//设置软键盘的显示或隐藏
	public void setInputShow(boolean isFace){
		// With isFace false, the pager slides out and toggleSoftInput flips the keyboard; because
		// it toggles rather than shows, the result depends on whether the keyboard was already up.
		// With isFace true, the window is set to keep the keyboard hidden, the keyboard is closed,
		// and the pager slides in with its dots.
		if(!isFace){
			imFace.setImageResource(R.drawable.bk_smile);
			viewPager.startAnimation(out);
			viewPager.setVisibility(View.GONE);
			group.setVisibility(View.GONE);
			//调用键盘的方法
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
		}else{
			imFace.setImageResource(R.drawable.keyboard);
			//关闭系统自带的输入法
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);  
			InputMethodManager im = (InputMethodManager) imFace.getContext().getSystemService(INPUT_METHOD_SERVICE); 
			//隐藏输入法
			im.hideSoftInputFromWindow(imFace.getWindowToken(), 0);
			viewPager.startAnimation(in);
			viewPager.setVisibility(View.VISIBLE);
			group.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Path of the attached picture; "" or null means there is none.
	 */
	private String picPath = "";
	/**
	 * Handles only request code 10, which both picture menu items use, and only on RESULT_OK. The
	 * chosen file's path becomes picPath, and its decoded image is shown in the preview view.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10) {
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = data.getData();
				System.out.println("finish pic->" + uri.getPath());
				picPath = new StringBuilder(String.valueOf(uri.getPath())).toString();
				if (picPath != null && !"".equals(picPath)) {
					// 加载选中的图片并显示
					Bitmap bitmap = getLoacalBitmap(picPath);
					imageView.setImageBitmap(bitmap);
					imageView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	/**
	 * 加载本地图片
	 */
	public static Bitmap getLoacalBitmap(String url) {
		// Returns null when the file cannot be opened or read. decodeStream also yields null for
		// data it cannot decode, and in that case the preview shows no image.
		try {
			FileInputStream fis = new FileInputStream(url);
			 Bitmap bitmap = BitmapFactory.decodeStream(fis);
			 fis.close();
			 return bitmap;
        } catch (IOException e) {
        	e.printStackTrace();
        	return null;
        }
	}
	/**
	 * Clears the temp cache each time the activity stops, as onDestroy also does, so the clearing
	 * runs whenever the activity leaves view.
	 */
	protected void onStop() {//activity在停止时调用
		super.onStop();
		// a dialog still showing waits for its send's reply, which dismisses it
		if(progressDialog!=null&&!progressDialog.isShowing()){
			progressDialog = null;
		}
		try{
        	System.out.println("clear temp directory!");
        	Config.clearCache(this, Config.getCachePath(this)+"temp");
        }catch(Exception e){
        	System.out.println("clear temp directory failed!");
        }
        System.gc();
	}
}
