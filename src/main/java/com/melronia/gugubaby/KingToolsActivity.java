/*
 * Shows a menu of three tool rows; tapping a row highlights only that row and opens its own tool
 * screen, and the back image returns to MainActivity.
 */
package com.melronia.gugubaby;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**宝妈工具界面类
 * @param imBack、relativeLayout1、relativeLayout2、relativeLayout3、reLayouts：控件
 * @param bools：各行是否选中
 * */
public class KingToolsActivity extends Activity implements OnClickListener{
	
	private ImageView imBack;
	private RelativeLayout relativeLayout1,relativeLayout2,relativeLayout3;
	private RelativeLayout[] reLayouts;
	/**
	 * One flag per row, in the same order as reLayouts.
	 */
	private boolean[] bools;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kingtools);
		init();
	}

	public void init() {
		imBack=(ImageView) findViewById(R.id.imageView1);
		imBack.setOnClickListener(this);
		relativeLayout1=(RelativeLayout) findViewById(R.id.tableRow1);
		relativeLayout2=(RelativeLayout) findViewById(R.id.tableRow3);
		relativeLayout3=(RelativeLayout) findViewById(R.id.tableRow5);
		relativeLayout1.setOnClickListener(this);
		relativeLayout2.setOnClickListener(this);
		relativeLayout3.setOnClickListener(this);
		reLayouts=new RelativeLayout[]{relativeLayout1,relativeLayout2,relativeLayout3};
		// A fresh array is all false, so every row starts white.
		bools=new boolean[reLayouts.length];	
		setRelayoutBackgroundColor(bools);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Starts MainActivity and finishes this screen rather than only closing it.
		case R.id.imageView1://返回至主界面
			Intent intent2 = new Intent(KingToolsActivity.this,
					MainActivity.class);
			startActivity(intent2);
			finish();
			break;
		case R.id.tableRow1:
			// A new array marks only the tapped row, and the highlight is applied before the tool
			// screen starts.
			bools = new boolean[] { true,  false,  false};
			setRelayoutBackgroundColor(bools);
			Intent intent=new Intent(KingToolsActivity.this,Tools1Activity.class);
			startActivity(intent);
			break;
		case R.id.tableRow3:
			bools = new boolean[] {  false,  true,  false };
			setRelayoutBackgroundColor(bools);
			Intent intent1=new Intent(KingToolsActivity.this,Tools2Activity.class);
			startActivity(intent1);
			break;
		case R.id.tableRow5:
			bools = new boolean[] { false, false,true };
			setRelayoutBackgroundColor(bools);
			Intent intent3=new Intent(KingToolsActivity.this,Tools3Activity.class);
			startActivity(intent3);
			break;
		default:
			break;
		}
	}
	
	// 选中的行显示高亮色，其余为白色
	public void setRelayoutBackgroundColor(boolean[] bools){
		// Walks bools by its own length, so the array must not be longer than reLayouts.
		for (int i = 0; i < bools.length; i++) {
			if(bools[i]){
				reLayouts[i].setBackgroundColor(Color.rgb(123, 191, 234));
			}else{
				reLayouts[i].setBackgroundColor(Color.WHITE);
			}
		}
		
	}

}
