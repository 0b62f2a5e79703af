/*
 * Lets the user take a photo or pick an image file and returns its file path to the calling
 * activity. onCreate starts the camera (request 1) or a content chooser (request 2) according to
 * the "flag" extra. onActivityResult turns the reply into a path in picPath and shows a
 * screen-sized preview in mBitmap. Button1 empties the cache temp folder and repeats the capture
 * or pick. Button2 shrinks the chosen file into that temp folder and hands its path back as the
 * result data. Replies without a usable image mostly finish at once with RESULT_OK and the path
 * known so far, which may be empty.
 */
package com.melronia.gugubaby;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.melronia.util.Config;
import com.melronia.util.FileUtils;
import com.melronia.util.ImageUtils;
import com.melronia.util.StringUtils;

import java.io.File;
import java.net.URISyntaxException;

public class UsePictureActivity extends Activity implements OnClickListener {
	/**
	 * Empty or null both mean no image chosen yet; every check below tests for both.
	 */
	private String picPath = "";
	private ImageView imageView;
	private Button btn1;
	private Button btn2;
	/**
	 * Preview bitmap, recycled before each new decode and again in onDestroy.
	 */
	private Bitmap mBitmap;
	/**
	 * "0" means camera and "1" means chooser; any other value launches nothing and leaves
	 * button1's text as set in the layout.
	 */
	private String flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		
		flag = getIntent().getStringExtra("flag");
		//进来的时候自动进入取图片或者拍照界面
		if(flag.equals("0")){
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
			// Request codes 1 and 2 select the branch taken in onActivityResult.
			startActivityForResult(intent, 1);
		}else if(flag.equals("1")){
			Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
			intent2.addCategory(Intent.CATEGORY_OPENABLE);
			intent2.setType("image/*");
			startActivityForResult(Intent.createChooser(intent2,
					"Select a Image File to Upload"), 2);	
		}
		
		// The launch above is only queued, so the layout and imageView exist before
		// onActivityResult runs.
		setContentView(R.layout.sendpicture);
		init();
		
	}

	/**
	 * 
	 * 初始化对象
	 * 
	 */
	public void init() {
		btn1 = (Button) findViewById(R.id.button1);
		btn2 = (Button) findViewById(R.id.button2);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		
		if(flag.equals("0")){
			btn1.setText("Take Picture");
		}else if(flag.equals("1")){
			btn1.setText("Select Picture");
		}

		imageView = (ImageView) findViewById(R.id.imageView1);
		imageView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 
	 * 按键监听
	 * 
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			// Cleared first so that a cancelled retake replies with an empty path, not the
			// previous image.
			picPath = "";
			// 清空缓存文件夹下文件
			try {
				System.out.println("clear temp directory!");
				// This also deletes thumbnails made by earlier button2 presses; a failure is only
				// logged and the retake still starts.
				Config.clearCache(this, Config.getCachePath(this) + "temp");
			} catch (Exception e) {
				System.out.println("clear temp directory failed!");
			}

			System.gc(); // 强制进行gc回收，一副大图段时间进行gc回收
			
			if(flag.equals("0")){
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
				startActivityForResult(intent, 1);
			}else if(flag.equals("1")){
				Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
				intent2.addCategory(Intent.CATEGORY_OPENABLE);
				intent2.setType("image/*");
				startActivityForResult(Intent.createChooser(intent2,
						"Select a Image File to Upload"), 2);	
			}
			break;
		case R.id.button2:
			Intent intent = null;
			if (getIntent().getStringExtra("activity").equals("post")) {
				intent = new Intent(UsePictureActivity.this, PostActivity.class);
				System.out.println("aaa");
			} else if (getIntent().getStringExtra("activity").equals("send")) {
				intent = new Intent(UsePictureActivity.this, SendActivity.class);
				System.out.println("bbb");
			}

			// Only an existing plain file is returned; with no path, a missing file or a directory
			// the click does nothing and the page stays open.
			if (picPath != null && picPath.length() != 0) {
				if (!new File(picPath).isDirectory() && new File(picPath).exists()) {
					String t = picPath;// 用来纪录原图片的路径
					// 生成缩略图
					try {
						// The scaled copy is named by the current time string inside cache temp;
						// if conversion throws, the original path saved in t is returned instead.
						picPath = ImageUtils.conver(
								picPath,// 原图
								Config.getCachePath(this) + "temp" + File.separator // 缩略图
										+ StringUtils.getTimeString() + ".jpg")
								.getPath();
					} catch (Exception e) {
						System.out.println("zoom failed!");
						picPath = t;
					}

					// The caller gets a file path, not a content Uri, as the intent's data.
					intent.setData(Uri.parse(picPath));
					setResult(RESULT_OK, intent);
					finish();
				}
			}
			break;
		}
	}
	
	/**
	 * 
	 * 返回参数处理
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Intent intent = null;
		// With no reply intent the page ends at once with the current picPath, which is empty on
		// first entry or after button1.
		if (data == null) {
			if (getIntent().getStringExtra("activity").equals("post")) {
				intent = new Intent(UsePictureActivity.this, PostActivity.class);
				System.out.println("aaa");
			} else if (getIntent().getStringExtra("activity").equals("send")) {
				intent = new Intent(UsePictureActivity.this, SendActivity.class);
				System.out.println("bbb");
			}
			
			intent.setData(Uri.parse(picPath));
			setResult(RESULT_OK, intent);
			finish();
		} else {
			Uri uri = data.getData();
				
			switch(requestCode){
			case 1:
				// The camera may return a small bitmap in the "data" extra, which is saved to a
				// file, or a Uri.
				if(data.getExtras()!=null){
					Bundle bundle = data.getExtras();
				    Bitmap bm = (Bitmap) bundle.get("data");
				    
				    if(bm==null&&uri==null){
				    	if (getIntent().getStringExtra("activity").equals("post")) {
							intent = new Intent(UsePictureActivity.this,PostActivity.class);
							System.out.println("aaa");
						} else if (getIntent().getStringExtra("activity").equals("send")) {
							intent = new Intent(UsePictureActivity.this,SendActivity.class);
							System.out.println("bbb");
						}
						intent.setData(Uri.parse(picPath));
						setResult(RESULT_OK, intent);
						finish();
						return;
				    }
				    
					// A bitmap from the extras is written to a file by ImageUtils.save and then
					// recycled, since only its path is kept.
					if (bm != null) {
						picPath = ImageUtils.save(bm, this);
						if (!bm.isRecycled()) {
							bm.recycle();
							System.gc(); // 强制进行gc回收，一副大图段时间进行gc回收
						}
					}
					
				}
				// A camera that hands back only a Uri, with or without extras, gives its file
				// through the Uri, a content Uri through the resolver.
				if ((picPath == null || picPath.length() == 0) && uri != null) {
					try {
						picPath = FileUtils.getPath(this, uri);
					} catch (URISyntaxException e) {
						System.out.println("result uri exception!");
					}
				}
				
				// Neither the bitmap nor the Uri produced a path.
				if (picPath == null || picPath.length() == 0) {
					if (getIntent().getStringExtra("activity").equals("post")) {
						intent = new Intent(UsePictureActivity.this,PostActivity.class);
						System.out.println("aaa");
					} else if (getIntent().getStringExtra("activity").equals("send")) {
						intent = new Intent(UsePictureActivity.this,SendActivity.class);
						System.out.println("bbb");
					}
					picPath = "";// no file: an empty path, as Uri.parse takes no null
					intent.setData(Uri.parse(picPath));
					setResult(RESULT_OK, intent);
					finish();
					return; 
				}
								
				System.out.println("take photo's path->" + picPath);
				
				break;
			case 2:
				if(uri==null){
					if (getIntent().getStringExtra("activity").equals("post")) {
						intent = new Intent(UsePictureActivity.this,PostActivity.class);
						System.out.println("aaa");
					} else if (getIntent().getStringExtra("activity").equals("send")) {
						intent = new Intent(UsePictureActivity.this,SendActivity.class);
						System.out.println("bbb");
					}
					intent.setData(Uri.parse(picPath));
					setResult(RESULT_OK, intent);
					finish();
					return;
				}
				
			    try {
					picPath = FileUtils.getPath(this, uri);
					// The extension from FileUtils.getFileType must be jpeg, jpg, png, bmp or gif;
					// anything else shows a toast, clears picPath and finishes with an empty path.
					String fileExp = FileUtils.getFileType(picPath);
					if (!"jpeg".equals(fileExp) && !"jpg".equals(fileExp)
							&& !"png".equals(fileExp) && !"bmp".equals(fileExp)
							&& !"gif".equals(fileExp)) {
						Config.toast(this, "只允许上传图片");
						picPath = "";
						if (getIntent().getStringExtra("activity").equals("post")) {
							intent = new Intent(UsePictureActivity.this,PostActivity.class);
							System.out.println("aaa");
						} else if (getIntent().getStringExtra("activity").equals("send")) {
							intent = new Intent(UsePictureActivity.this,SendActivity.class);
							System.out.println("bbb");
						}
						intent.setData(Uri.parse(picPath));
						setResult(RESULT_OK, intent);
						finish();
						return;
					}
				} catch (URISyntaxException e1) {
					System.out.println("result uri exception!");
				}
			    break;
			}
			
			
			// Reached with no path only after a failed lookup; the page stays open without a
			// preview.
			if (picPath == null || picPath.length() == 0) {
				return;
			}

			// 释放原图的资源
			if (mBitmap != null && !mBitmap.isRecycled()) {
				mBitmap.recycle();
				System.gc(); // 强制进行gc回收，一副大图段时间进行gc回收
			}
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, decodeFile reads only the header, fills outWidth and
			// outHeight and returns null, so no pixels are loaded here.
			mBitmap = BitmapFactory.decodeFile(picPath, opt);
			// 原始图的宽、高
			int picWidth = opt.outWidth;
			int picHeight = opt.outHeight;
			// 屏幕的宽、高
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			int screenWidth = display.getWidth();
			int screenHeight = display.getHeight();
			// 根据缩放比例计算适应屏幕的缩放inSampleSize
			opt.inSampleSize = 1;
			if (picWidth > picHeight) {
				if (picWidth > screenWidth)
					opt.inSampleSize = picWidth / screenWidth;
			} else {
				if (picHeight > screenHeight)
					opt.inSampleSize = picHeight / screenHeight;
			}
			// 生成一副缩略图
			opt.inJustDecodeBounds = false;
			// The second decode uses the computed sample size and yields the preview that is
			// actually shown.
			mBitmap = BitmapFactory.decodeFile(picPath, opt);
			imageView.setImageBitmap(mBitmap);
			imageView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 
	 * 销毁时释放图片
	 * 
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the preview's pixels when the page goes away.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			System.gc(); // 强制进行gc回收，一副大图段时间进行gc回收
		}
	}
	
}
