/*
 * A static "about" screen that fills four text views with a fixed introduction, aim, heading and
 * contact block, and offers a back image that returns to MainActivity. onCreate reads the default
 * display before init, because init sizes the first text view from the display width.
 */
package com.melronia.gugubaby;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 关于我们
 */
public class AboutActivity extends Activity {
	private Display display;
	private TextView tv1, tv2, tv3, tv4;
	private ImageView imBack;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		WindowManager wm = getWindowManager();
		// Stored in a field because init, called next, needs its width.
		display = wm.getDefaultDisplay();
		init();
	}

	@SuppressWarnings("deprecation")
	public void init() {
		imBack = (ImageView) findViewById(R.id.imageView1);
		imBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(AboutActivity.this,
						MainActivity.class);
				startActivity(intent);
				// Finishing after starting MainActivity keeps this screen off the back stack.
				finish();
			}
		});
		tv1 = (TextView) findViewById(R.id.textView2);
		tv2 = (TextView) findViewById(R.id.textView3);
		tv3 = (TextView) findViewById(R.id.textView4);
		tv4 = (TextView) findViewById(R.id.textView5);
		final String introStr = "\t    2008年，香港最受欢迎、最具影响力度母婴教育论坛基地－－香港示例有限公司进军内地，全面打造母婴教育大平台－－示例论坛。";
		final String aimStr = "\t    示例论坛以提高亲子关系为己任，开创建设一个父母家长共同讨论心声、交流教育经验的温馨大家园。为了解决幼儿教育及家庭关系中的各种难题，示例论坛提供了怀孕、育儿、幼儿园、学前班、小学、特殊教育等各种教育材料和讨论版块，并以设立会员blog、妈妈会、聘请权威教育专家开展亲子教育讲座等方式来增强会员之间的互动，让幼儿教育更科学化、知识化、人性化、爱心化，让家庭更和谐美满。我们希望各父母家长能在此互相交换资讯，成为气氛和谐、守望相助之家长社群。";
		final String cateStr = "联系方式";
		final String contactStr = "公司名称：示例网络科技有限公司\n公司地址：示例市示例区示例路1号\n示例广场A座101-102\n联  系  人：李小姐\n联系电话：0000-00000000\nE-mail\t\t ：contact@mail.example\n\n";
		// Width is two fifths of the display: a 1080 px wide screen gives 1080 * 2 / 5.0 = 432.0,
		// cast to 432.
		tv1.setWidth((int) (display.getWidth() * 2 / 5.0));
		tv1.setText(introStr);
		tv2.setText(aimStr);
		tv3.setText(cateStr);
		tv4.setText(contactStr);
	}
}
