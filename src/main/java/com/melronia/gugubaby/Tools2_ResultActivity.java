/*
 * Shows a test report page: the string passed in the "result" extra sits between fixed heading,
 * explanation and reminder texts in seven text views, and three controls lead away from it. The
 * back image returns to MainActivity and the redo button reopens Tools2Activity, and both finish
 * this page. The guide button opens GuideActivity and leaves this page on the back stack.
 */
package com.melronia.gugubaby;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 工具相关页面
 * 
 *
 */
public class Tools2_ResultActivity extends Activity implements OnClickListener{
	private ImageView imBack;//返回
	private Button btnRedo, btnGuide;
	private TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7;
	
	/**
	 * activity初始化
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, otherwise the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.t2_result);
		init();
	}
	
	/**
	 * 系统及控件初始化
	 * 
	 */
	public void init() {
		imBack = (ImageView) findViewById(R.id.imageView1);
		btnRedo = (Button) findViewById(R.id.button1);
		btnGuide = (Button) findViewById(R.id.button2);
		imBack.setOnClickListener(this);
		btnRedo.setOnClickListener(this);
		btnGuide.setOnClickListener(this);
		
		tv1 = (TextView) findViewById(R.id.textView1);
		tv2 = (TextView) findViewById(R.id.textView2);
		tv3 = (TextView) findViewById(R.id.textView3);
		tv4 = (TextView) findViewById(R.id.textView4);
		tv5 = (TextView) findViewById(R.id.textView5);
		tv6 = (TextView) findViewById(R.id.textView6);
		tv7 = (TextView) findViewById(R.id.textView7);
		
		String headStr = "【视听觉及学习能力】\t测试报告";
		String resultStr = "根据系统测评，您的测试结果为：";
		String result = getIntent().getStringExtra("result");
		
		String subhead1 = "项目测试释疑";
		String content1 = "环境不良或爬行不足的幼儿视觉不易成熟，看书会跳字、跳行，严重的无法阅读，做算术也很难正确掌握住数字，做功课眼睛也容易疲倦；听觉刺激不足或环境噪音太多都易造成孩子听力不佳、容易忘却、不懂得和别人沟通、脾气古怪、上课不专心等问题。";
		
		String subhead2 = "特别提醒";
		String content2 = "各位父母，网络感觉统合的测试选题结果，大多来自于父母对孩子的观察，因此结果可能存在偏差，不要强行将宝宝对号入座；不要认为宝宝有任何一点异常就是有病了；不要将练习强行带入宝宝的生活，感觉统合练习讲究的是潜移默化，厚积薄发。正视宝宝的强项和弱项，给宝宝一个张弛有度的生活学习氛围。";	
		
		tv1.setText(headStr); 
		tv2.setText(resultStr); 
		// The result text is shown exactly as the caller passed it.
		tv3.setText(result);
		tv4.setText(subhead1); 
		tv5.setText(content1); 
		tv6.setText(subhead2);
		tv7.setText(content2);
		
		
		// Only a result equal to "能力正常" hides the explanation subheading and its text with GONE,
		// so the reminder moves up into their place; any other result keeps all seven views.
		if(result.equals("能力正常")) {
			tv4.setVisibility(View.GONE);
			tv5.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.imageView1:
			Intent intent = new Intent(Tools2_ResultActivity.this,MainActivity.class);
			startActivity(intent);		
			// Finishing means pressing back in MainActivity does not come back to this report.
			finish();
			break;
		case R.id.button1:
			Intent btn1_intent = new Intent(Tools2_ResultActivity.this,Tools2Activity.class);
			startActivity(btn1_intent);		
			finish();
			break;
		case R.id.button2:
			Intent btn2_intent = new Intent(Tools2_ResultActivity.this,GuideActivity.class);
			// Without finish, pressing back in the guide returns to this same report.
			startActivity(btn2_intent);	
			break;
		}
	}
	
}
