/*
 * Shows a screen where the user picks a birth date and opens a vaccination schedule result for it.
 * init wires the views: the read-only date field starts at today's date, a tap on it reveals a
 * layout, and each DatePicker change rewrites the field as yyyy-MM-dd. The result button sends the
 * field's text as the "birthday" extra to Tools1_ResultActivity, so that text format is what the
 * next screen receives. Analytics setup runs last, and a failure there is only printed.
 */
package com.melronia.gugubaby;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.melronia.util.VersionUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Tools1Activity extends Activity implements OnClickListener {
		private EditText etTime;
		private Button btnBack,btnDo;
		private TextView textView;
		private RelativeLayout relativeLayout;
		private DatePicker datePicker;
		private GoogleAnalyticsTracker tracker; // 定义统计类
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.tools1);
			this.init();
		}
		public void init(){
			etTime=(EditText)this.findViewById(R.id.editText1);
			Date date = new Date();
		    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		    etTime.setText(sdf.format(date));
			etTime.setSelection(etTime.getText().length());
			// Not focusable, so the field can't be typed into; a tap goes to onClick instead,
			// which makes relativeLayout visible.
			etTime.setFocusable(false);
			etTime.setOnClickListener(this);
			btnBack =(Button)this.findViewById(R.id.button1);
			btnDo =(Button)this.findViewById(R.id.button2);
			btnBack.setOnClickListener(this);
			btnDo.setOnClickListener(this);
			textView=(TextView)this.findViewById(R.id.textView2);
			String text="\t   婴幼儿刚出生自身免疫力低下，为了增强婴幼儿自身免疫抵抗能力疫苗的接种是必要而且必须的，但是宝宝要打哪些疫苗？可以预防哪些疾病？是否总是担心错过了宝宝疫苗接种的最佳时机？疫苗接种时间表会告诉您！";
			textView.setText(text);	
			relativeLayout=(RelativeLayout)this.findViewById(R.id.relativeLayout3);
			datePicker=(DatePicker)this.findViewById(R.id.datePicker1);
			Calendar calendar = Calendar.getInstance();
			datePicker.init(calendar.get(Calendar.YEAR), // 初始化日期时间，
					calendar.get(Calendar.MONTH), calendar
							.get(Calendar.DAY_OF_MONTH),
					new OnDateChangedListener() {
						@Override
						public void onDateChanged(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// monthOfYear is zero-based, so values below 9 are months 1 to 9 and
							// need a leading zero; for example monthOfYear 8 with dayOfMonth 5
							// gives year + "-09-05", which matches the SimpleDateFormat pattern
							// used for the initial text.
							if(monthOfYear<9){
								if(dayOfMonth<10){
									etTime.setText(year+"-0"+(monthOfYear+1)+"-0"+dayOfMonth);
								}else{
									etTime.setText(year+"-0"+(monthOfYear+1)+"-"+dayOfMonth);
								}
							}else{
								if(dayOfMonth<10){
									etTime.setText(year+"-"+(monthOfYear+1)+"-0"+dayOfMonth);
								}else{
									etTime.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
								}
							}
							etTime.setSelection(etTime.getText().length());
						}});
			//初始化统计变量
			try {
				tracker = GoogleAnalyticsTracker.getInstance();
				tracker.setCustomVar(1,"version", VersionUtils.getVersion(this));
				// 启动跟踪器进行统计跟踪
				tracker.trackPageView("宝宝免疫接种时间表");
				// 发送统计
				tracker.dispatch();
			} catch (Exception e) {
				// Any analytics exception, including one from the version lookup, is swallowed so
				// the screen still opens.
				System.out.println("统计失败");
			}
		}
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.button1:
				finish();
				break;
			case R.id.button2:
				Intent intent=new Intent(this,Tools1_ResultActivity.class);
				// Passes the field as displayed: either today's formatted date or the last date
				// picked.
				intent.putExtra("birthday", etTime.getText().toString());
				startActivity(intent);
				break;
			case R.id.editText1:
				relativeLayout.setVisibility(View.VISIBLE);
				break;
			}
		}
}
