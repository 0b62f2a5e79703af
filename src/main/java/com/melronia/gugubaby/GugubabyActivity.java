/*
 * Splash screen: it shows the logo layout with no title bar, a 32-bit RGBA window format and
 * dithering. After LOAD_DISPLAY_TIME milliseconds it opens MainActivity and finishes itself, so
 * Back does not return to the logo.
 */
package com.melronia.gugubaby;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

/**
 * 
 * 类说明 ：程序启动页面
 *
 */
public class GugubabyActivity extends Activity {
	private static final int LOAD_DISPLAY_TIME = 1000;// 1秒
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        getWindow().setFormat(PixelFormat.RGBA_8888);//支持透明
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);//防抖动
        setContentView(R.layout.logo);
        // The Handler is created on the UI thread, so the delayed Runnable runs there;
        // overridePendingTransition after finish applies the zoom animations to this switch.
        new Handler().postDelayed(new Runnable(){
        	@Override
        	public void run() {
				Intent mainIntent = new Intent(GugubabyActivity.this,MainActivity.class);
				startActivity(mainIntent);
				GugubabyActivity.this.finish();
				GugubabyActivity.this.overridePendingTransition(R.anim.zoomout,R.anim.zoomin);
            }
        }, LOAD_DISPLAY_TIME);
    }
}
