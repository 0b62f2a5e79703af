/*
 * Takes a start date and a cycle length of 20 to 45 days. From these it computes an expected due
 * date and the days and weeks elapsed since the start date. It then fills a result area with the
 * text, image and tappable panels for the matching stage. init binds the views, seeds today's date
 * and 28, and hides both the picker overlay and the result area; onClick handles every interaction
 * from then on. The two input fields open one shared overlay holding a date picker or a wheel, the
 * confirm button writes the choice back, and the compute button fills the results and stores the
 * stage in isWhich, which the later panel taps read together with the texts already placed in
 * tv1–tv5.
 */
package com.melronia.gugubaby;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.melronia.dialog.CareDialog;
import com.melronia.util.VersionUtils;
import com.melronia.wheelview.ArrayWheelAdapter;
import com.melronia.wheelview.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The activity is the single click listener for its buttons, input fields and panels, so every tap
 * is routed by view id through onClick.
 */
public class Tools3Activity extends Activity implements View.OnClickListener{

	/**
	 * btnBack closes the screen, btnDo runs the computation, and btn1 confirms the value chosen in
	 * the picker overlay.
	 */
	private Button btnBack,btnDo,btn1;
	public DatePicker datePicker;
	private WheelView wheelView;
	/**
	 * et1 holds the start date and et2 the cycle number; et3 and et4 only display the computed due
	 * date and week count.
	 */
	private EditText et1,et2,et3,et4;
	/**
	 * tv1–tv5 hold the current stage's texts, which are later handed to the dialogs and to
	 * RegistActivity; tx is the title inside re7.
	 */
	private TextView textView,tv1,tv2,tv3,tv4,tv5,tx;
	/**
	 * re1 is the picker overlay and re2 the result area; re3–re7 are the panels for
	 * relativeLayout5 to relativeLayout9, which is how onClick matches them.
	 */
	private RelativeLayout re1,re2,re3,re4,re5,re6,re7;
	private ScrollView scrollView;
	private ImageView imageView1;
	/**
	 * Read in onClick, where each stage panel is sized to half of this display's width.
	 */
	private Display display;
	
	private GoogleAnalyticsTracker tracker ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features can only be requested before setContentView installs the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tools3);
		WindowManager wm = getWindowManager();  
		display = wm.getDefaultDisplay();
		init();
	}
	
	public void init(){
		btnBack = (Button) findViewById(R.id.button1);
		btnDo = (Button) findViewById(R.id.button2);
		btn1 = (Button) findViewById(R.id.button3);
		btnBack.setOnClickListener(this);
		btnDo.setOnClickListener(this);
		btn1.setOnClickListener(this);
		textView = (TextView) findViewById(R.id.textView2);
		tv1 = (TextView) findViewById(R.id.textView9);
		tv2 = (TextView) findViewById(R.id.textView11);
		tv3 = (TextView) findViewById(R.id.textView14);
		tv4 = (TextView) findViewById(R.id.textView16);
		tv5 = (TextView) findViewById(R.id.textView18);
		tx = (TextView) findViewById(R.id.textView17);
		String txString = "	    妇女的月经周期有长有短，但排卵日与下次月经开始之间的间隔时间比较固定，一般在14天左右。根据排卵和月经之间的关系，就可以按月经周期来推算排卵期。推算方法是从下次月经来潮的第1天算起，倒数14天或减去14天就是排卵日，排卵日及其前5天和后4天加在一起成为排卵期。这就是安全期避孕法的理论根据。";
		textView.setText(txString);
		
		et1 = (EditText) findViewById(R.id.editText1);
		et2 = (EditText) findViewById(R.id.editText2);
		et3 = (EditText) findViewById(R.id.editText3);
		et4 = (EditText) findViewById(R.id.editText4);
		
		Date currDate = new Date();
		// sdf is already set here because field initializers run before onCreate; its yyyy-MM-dd
		// form is what button2 later splits on '-'.
		et1.setText(sdf.format(currDate));
		et2.setText("28");
		// Without focus the fields raise no keyboard, so a tap reaches onClick and opens the
		// overlay instead.
		et1.setFocusable(false);
		et2.setFocusable(false);
		
		et3.setFocusable(false);
		et4.setFocusable(false);
		
		// et3 and et4 are outputs written only by the compute button.
		et3.setEnabled(false);
		et4.setEnabled(false);
		
		et1.setOnClickListener(this);
		et2.setOnClickListener(this);
		
		re1 = (RelativeLayout) findViewById(R.id.relativeLayout10);
		re2 = (RelativeLayout) findViewById(R.id.relativeLayout4);
		re3 = (RelativeLayout) findViewById(R.id.relativeLayout5);
		re4 = (RelativeLayout) findViewById(R.id.relativeLayout6);
		re5 = (RelativeLayout) findViewById(R.id.relativeLayout7);
		re6 = (RelativeLayout) findViewById(R.id.relativeLayout8);
		re7 = (RelativeLayout) findViewById(R.id.relativeLayout9);
		
		re3.setOnClickListener(this);
		re4.setOnClickListener(this);
		re5.setOnClickListener(this);
		re6.setOnClickListener(this);
		re7.setOnClickListener(this);
		
		// The overlay stays hidden until a field is tapped, and the result area until a
		// computation lands in range.
		re1.setVisibility(View.GONE);
		re2.setVisibility(View.GONE);
		
		datePicker = (DatePicker) findViewById(R.id.datePicker1);
		
		wheelView = (WheelView) findViewById(R.id.nums);
		// The wheel holds 26 entries, "20" to "45", so an entry's index is always its value minus
		// 20.
		wheelView.setAdapter(new ArrayWheelAdapter<String>(setPage()));
		// 28 − 20 = 8 selects "28", keeping the wheel in step with et2's default; changing one
		// means changing the other.
		wheelView.setCurrentItem(Integer.parseInt(et2.getText().toString())-20);
		
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		
		scrollView = (ScrollView) findViewById(R.id.scrollView1);
		
		// An analytics failure is only printed and does not stop the screen from working.
		try {
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.setCustomVar(1, "version", VersionUtils.getVersion(this));
			tracker.trackPageView("胎宝宝发育自测");
			tracker.dispatch();
		} catch (Exception e) {
			System.out.println("统计失败");
		}
	}
	
	/**
	 * Builds the wheel labels: index 0 is "20" and index 25 is "45".
	 */
	public String[] setPage(){
		String[] nums = new String[26];
		for(int i=0;i<nums.length;i++){
			nums[i] = new StringBuilder(String.valueOf(i+20)).toString();
		}
		return nums;
	}
	
	
	private int isWhat = -1,isWhich = 0;//isWhat: which picker is open; isWhich: current pregnancy stage
	/**
	 * Shared by init, the due-date output and getWeekNum, so the picker text built in onClick must
	 * use the same yyyy-MM-dd form.
	 */
	private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			finish();
			break;
		case R.id.button2:
			// time1 is always yyyy-MM-dd, because only init and the confirm button write et1.
			String time1 = et1.getText().toString();
			int whichWeek = Integer.parseInt(et2.getText().toString());
			
			String[] time = time1.split("-");
			Calendar cal=Calendar.getInstance(); 
			// Calendar months are zero-based, hence the −1; the time of day left by getInstance
			// has no effect, since only the date is formatted.
			cal.set(Integer.parseInt(time[0]), Integer.parseInt(time[1])-1, Integer.parseInt(time[2]));
			// 280 days for a 28-day cycle; ovulation comes about 14 days before the next period, so
			// a longer or shorter cycle moves the due date by the difference.
			cal.add(Calendar.DAY_OF_MONTH, 280 + whichWeek - 28);
		    Date today = cal.getTime();
			et3.setText(sdf.format(today));
			
			// getWeekNum is called again for each check, and each call compares the date with the
			// current day.
			System.out.println("多少天="+getWeekNum(time1));
			// Integer division drops partial weeks, so 100 days shows as 14.
			et4.setText(new StringBuilder(String.valueOf(getWeekNum(time1)/7)).toString());
			
			// Only counts from 7 to 280 inclusive show results. A future date gives a negative
			// count and a parse failure gives 0, so both end in the else branch; it hides the
			// result area and leaves the panels and isWhich as the previous run set them.
			if(getWeekNum(time1)>=7 && getWeekNum(time1)<=280){
				re2.setVisibility(View.VISIBLE);
				
				// Posting delays the scroll until after re2 has become visible and been laid out,
				// so the 470-pixel offset lands inside real content.
				scrollView.post(new Runnable() {
		            @Override
		            public void run() {
		            	scrollView.scrollTo(0, 470);
		            }
		        });
				
			}else{
				re2.setVisibility(View.GONE);
				break;
			}
			
			// Each stage spans 28 days, starting at day 35: 35–62 is stage 2, 63–90 is stage 3,
			// and so on up to 231–252 for stage 9. Branches are tried in order, so a count matched
			// above never reaches a later branch.
			if(getWeekNum(time1)<35){
				// Stage 1 sizes only re3 and re4 and hides re5 and re6, so tv3 and tv4 keep
				// whatever an earlier run wrote. re7 is given a yellow background here, and in
				// this stage a tap on it opens RegistActivity.
				isWhich = 1;
				
				RelativeLayout[] relativeLayouts = new RelativeLayout[]{re3,re4};
				for (int i = 0; i < relativeLayouts.length; i++) {
					ViewGroup.LayoutParams lp = relativeLayouts[i].getLayoutParams();  
					// Half the display width, truncated: a 720-pixel-wide display gives 360.
					lp.width = (int)(display.getWidth()*0.5);
					relativeLayouts[i].setLayoutParams(lp);
				}
				
				re5.setVisibility(View.GONE);
				re6.setVisibility(View.GONE);
				re7.setVisibility(View.VISIBLE);
				re7.setBackgroundColor(Color.argb(170, 255, 255, 0));
				tx.setText("胎儿发育数据指标");
				tv1.setText("孕1月");
				tv2.setText("在本周月经没有按时来。孕妈妈应该觉察到自己已经怀孕了。孕妈妈的体形没有任何变化。从外表上根本看不出孕妈妈妊娠了。");
				imageView1.setBackgroundResource(R.drawable.tujie_01);
				tv5.setText("怀孕第1个月时，胎儿发育还处于非常幼稚的阶段，只有0.36—1毫米长，但许多变化已经发生了。");
				
			}else if(getWeekNum(time1)>=35 & getWeekNum(time1)<63){
				isWhich = 2;
				
				re5.setVisibility(View.VISIBLE);
				re6.setVisibility(View.VISIBLE);
				// Stage 2 is the only stage that hides re7, so tx and tv5 are not refreshed in it.
				re7.setVisibility(View.GONE);
				RelativeLayout[] relativeLayouts = new RelativeLayout[]{re3,re4,re5,re6};
				for (int i = 0; i < relativeLayouts.length; i++) {
					ViewGroup.LayoutParams lp = relativeLayouts[i].getLayoutParams();  
					lp.width = (int)(display.getWidth()*0.5);
					relativeLayouts[i].setLayoutParams(lp);
				}
				
				tv1.setText("孕2月");
				tv2.setText("孕妇在第八周左右开始出现晨吐、恶心和呕吐，体重增加0.5千克。");
				imageView1.setBackgroundResource(R.drawable.tujie_02);
				tv3.setText("怀孕第2个月的时候，胎儿的胚胎看起来更像宝宝了。尾巴已经消失,手脚基本成形......");
				
				tv4.setText("胎儿平均体重1克，身长4厘米。");
				
			}else if(getWeekNum(time1)>=63 & getWeekNum(time1)<91){
				isWhich = 3;
				
				re5.setVisibility(View.VISIBLE);
				re6.setVisibility(View.VISIBLE);
				re7.setVisibility(View.VISIBLE);
				// Alpha 170 of 255 over cyan; stages 3 onward share this colour and title, while
				// stage 1 alone uses yellow.
				re7.setBackgroundColor(Color.argb(170, 0, 255, 255));
				tx.setText("检查项目及备注");
				
				RelativeLayout[] relativeLayouts = new RelativeLayout[]{re3,re4,re5,re6};
				for (int i = 0; i < relativeLayouts.length; i++) {
					ViewGroup.LayoutParams lp = relativeLayouts[i].getLayoutParams();  
					lp.width = (int)(display.getWidth()*0.5);
					relativeLayouts[i].setLayoutParams(lp);
				}
				
				tv1.setText("孕3月");
				tv2.setText("孕妇体重增加1.4千克，可以在腹部用手感知到子宫。");
				imageView1.setBackgroundResource(R.drawable.tujie_03);
				tv3.setText("在怀孕期的第3个月里，胎儿的大脑、眼睛、嘴、内耳、消化系统、手、脚开始发育......");
				tv4.setText("这个月份结束，胎儿体重在14克左右，身长9厘米。");
				tv5.setText("建立《深圳市母子保健手册》；尿HCG、妇科检查、血常规(3分类)、尿常规(10分类)、心电图、B超；");
				
			}else if(getWeekNum(time1)>=91 & getWeekNum(time1)<119){
				isWhich = 4;
				re5.setVisibility(View.VISIBLE);
				re6.setVisibility(View.VISIBLE);
				re7.setVisibility(View.VISIBLE);
				re7.setBackgroundColor(Color.argb(170, 0, 255, 255));
				tx.setText("检查项目及备注");
				
				RelativeLayout[] relativeLayouts = new RelativeLayout[]{re3,re4,re5,re6};
				for (int i = 0; i < relativeLayouts.length; i++) {
					ViewGroup.LayoutParams lp = relativeLayouts[i].getLayoutParams();  
					lp.width = (int)(display.getWidth()*0.5);
					relativeLayouts[i].setLayoutParams(lp);
				}
				
				tv1.setText("孕4月");
				tv2.setText("孕妇体重增加2.7千克，此时孕妇乳房逐渐胀大。");
				imageView1.setBackgroundResource(R.drawable.tujie_04);
				tv3.setText("怀孕第4个月，此月宝宝的手纹和脚纹已经出现，宝宝此时以能够吸吮他的大拇指了。这个月结束的时候，孕妈妈......");
				tv4.setText("4月结束，胎儿体重在100克，身长16厘米。");
				tv5.setText("产科检查(均含胎心多普勒)、血型(ABO、Rh)、血常规、尿常规、肾功能(3项)、肝功能(5项)、乙肝两对半、丙肝病毒抗体、梅毒血清抗体、血糖；");
				
				
			}else if(getWeekNum(time1)>=119 & getWeekNum(time1)<147){
				isWhich = 5;
				
				re5.setVisibility(View.VISIBLE);
				re6.setVisibility(View.VISIBLE);
				re7.setVisibility(View.VISIBLE);
				re7.setBackgroundColor(Color.argb(170, 0, 255, 255));
				tx.setText("检查项目及备注");
				
				RelativeLayout[] relativeLayouts = new RelativeLayout[]{re3,re4,re5,re6};
				for (int i = 0; i < relativeLayouts.length; i++) {
					ViewGroup.LayoutParams lp = relativeLayouts[i].getLayoutParams();  
					lp.width = (int)(display.getWidth()*0.5);
					relativeLayouts[i].setLayoutParams(lp);
				}
				tv1.setText("孕5月");
				tv2.setText("孕妇体重增加4.3千克。孕妇腹部逐渐隆起，可以很清楚的感受到胎动。");
				imageView1.setBackgroundResource(R.drawable.tujie_05);
				tv3.setText("怀孕5个月时，这个月底宝宝耳朵发育良好，可以开始分辨声音了，有了规律性的睡眠和清醒时段.......");
				tv4.setText("5月结束，胎儿的平均体重在320克左右，身长25厘米左右。");
				tv5.setText("检查项目：唐氏筛查\n备注：在17周时完成唐氏筛查");
				
			}else if(getWeekNum(time1)>=147&getWeekNum(time1)<175){
				isWhich = 6;
				
				re5.setVisibility(View.VISIBLE);
				re6.setVisibility(View.VISIBLE);
				re7.setVisibility(View.VISIBLE);
				re7.setBackgroundColor(Color.argb(170, 0, 255, 255));
				tx.setText("检查项目及备注");
				
				RelativeLayout[] relativeLayouts = new RelativeLayout[]{re3,re4,re5,re6};
				for (int i = 0; i < relativeLayouts.length; i++) {
					ViewGroup.LayoutParams lp = relativeLayouts[i].getLayoutParams();  
					lp.width = (int)(display.getWidth()*0.5);
					relativeLayouts[i].setLayoutParams(lp);
				}
				
				tv1.setText("孕6月");
				tv2.setText("孕妇体重增加6.4千克。此时孕妇应该采取左侧卧位睡姿，以保证胎盘供血充足。");
				imageView1.setBackgroundResource(R.drawable.tujie_06);
				tv3.setText("怀孕6个月的月底，胎动仍然很频繁，胎儿也已经可以紧握拳头,此时宝宝的眼睛现在可以开合，并对光线做出反应......");
				tv4.setText("6月结束，胎儿体重在700克左右，身长30厘米左右。");
				tv5.setText("检查项目：产科检查、尿常规、彩色B超；\n备注：产科检查的内容包括：全身检查(包括血压、体重、宫高、胎位、胎心、先露部是头或臀的检查);骨盆的测量，发现异常可及早订出剖腹产计划;辅助检查胎心多普勒等。");
				
			}else if(getWeekNum(time1)>=175 & getWeekNum(time1)<203){
				isWhich = 7;
				
				re5.setVisibility(View.VISIBLE);
				re6.setVisibility(View.VISIBLE);
				re7.setVisibility(View.VISIBLE);
				re7.setBackgroundColor(Color.argb(170, 0, 255, 255));
				tx.setText("检查项目及备注");
				
				RelativeLayout[] relativeLayouts = new RelativeLayout[]{re3,re4,re5,re6};
				for (int i = 0; i < relativeLayouts.length; i++) {
					ViewGroup.LayoutParams lp = relativeLayouts[i].getLayoutParams();  
					lp.width = (int)(display.getWidth()*0.5);
					relativeLayouts[i].setLayoutParams(lp);
				}
				
				tv1.setText("孕7月");
				tv2.setText("孕妇体重增加7.7千克，这个时期孕妇容易发生便秘，是孕期痔疮的高发期，要注意清淡饮食，多走动。");
				imageView1.setBackgroundResource(R.drawable.tujie_07);
				tv3.setText("怀孕7个月的月底，眉毛和眼睫毛也出现了；手指和脚趾出现了指甲。皮肤是粉红色而平滑的。发也开始生长......");
				
				tv4.setText("这个月份胎儿体重飞涨，已经达到1175克，身长35厘米。");
				tv5.setText("检查项目：产科检查、尿常规\n备注：产科检查的内容包括：全身检查(包括血压、体重、宫高、胎位、胎心、先露部是头或臀的检查);骨盆的测量，发现异常可及早订出剖腹产计划;辅助检查胎心多普勒等。");
				
			}else if(getWeekNum(time1)>=203 & getWeekNum(time1)<231){
				isWhich = 8;
				re5.setVisibility(View.VISIBLE);
				re6.setVisibility(View.VISIBLE);
				re7.setVisibility(View.VISIBLE);
				re7.setBackgroundColor(Color.argb(170, 0, 255, 255));
				tx.setText("检查项目及备注");
				RelativeLayout[] relativeLayouts = new RelativeLayout[]{re3,re4,re5,re6};
				for (int i = 0; i < relativeLayouts.length; i++) {
					ViewGroup.LayoutParams lp = relativeLayouts[i].getLayoutParams();  
					lp.width = (int)(display.getWidth()*0.5);
					relativeLayouts[i].setLayoutParams(lp);
				}
				tv1.setText("孕8月");
				tv2.setText("孕妇体重增加9.1千克。此时孕妇下肢浮肿明显，应多休息。");
				imageView1.setBackgroundResource(R.drawable.tujie_08);
				tv3.setText("怀孕8个月结束时，随着脂肪在他可爱身体里的积聚，他看起来很丰满并没那么多皱纹了；像新生儿一样，胎儿会......");
				tv4.setText("8月结束，胎儿体重达到1825克，身长40厘米。");
				tv5.setText("检查项目：产科检查、尿常规；\n备注：产科检查的内容包括：全身检查(包括血压、体重、宫高、胎位、胎心、先露部是头或臀的检查);骨盆的测量，发现异常可及早订出剖腹产计划;辅助检查胎心多普勒等。");
				
			}else if(getWeekNum(time1)>=231 &getWeekNum(time1)<253){
				isWhich = 9;
				re5.setVisibility(View.VISIBLE);
				re6.setVisibility(View.VISIBLE);
				re7.setVisibility(View.VISIBLE);
				re7.setBackgroundColor(Color.argb(170, 0, 255, 255));
				tx.setText("检查项目及备注");
				RelativeLayout[] relativeLayouts = new RelativeLayout[]{re3,re4,re5,re6};
				for (int i = 0; i < relativeLayouts.length; i++) {
					ViewGroup.LayoutParams lp = relativeLayouts[i].getLayoutParams();  
					lp.width = (int)(display.getWidth()*0.5);
					relativeLayouts[i].setLayoutParams(lp);
				}
				tv1.setText("孕9月");
				tv2.setText("孕妇体重增加11千克。由于胃、心脏和肺部受子宫压迫，孕妇呼吸比较急促。");
				imageView1.setBackgroundResource(R.drawable.tujie_09);
				tv3.setText("怀孕9个月结束时，这个月宝宝的体重个头增长非常明显，很多宝宝也是刚刚进入母体盆骨。脐带也会长到60厘米......");
				tv4.setText("9月结束，胎儿的平均体重达到2775克，身长47.5厘米。");
				tv5.setText("检查项目：产科检查、血常规、尿常规、B超、胎儿监护；\n备注：产科检查的内容包括：全身检查(包括血压、体重、宫高、胎位、胎心、先露部是头或臀的检查);骨盆的测量，发现异常可及早订出剖腹产计划;辅助检查胎心多普勒等。");
			}else if(getWeekNum(time1)>=253&getWeekNum(time1)<=259){
				isWhich = 10;
				re5.setVisibility(View.VISIBLE);
				re6.setVisibility(View.VISIBLE);
				re7.setBackgroundColor(Color.argb(170, 0, 255, 255));
				tx.setText("检查项目及备注");
				RelativeLayout[] relativeLayouts = new RelativeLayout[]{re3,re4,re5,re6};
				for (int i = 0; i < relativeLayouts.length; i++) {
					ViewGroup.LayoutParams lp = relativeLayouts[i].getLayoutParams();  
					lp.width = (int)(display.getWidth()*0.5);
					relativeLayouts[i].setLayoutParams(lp);
				}
				// Showing re7 after the resizing changes nothing, since layout happens after
				// onClick returns.
				re7.setVisibility(View.VISIBLE);
				tv1.setText("孕37周");
				tv2.setText("此时孕妇体重基本停止增长，身体各部位都在为生产做准备，产前B超非常重要，确定胎儿胎位，为顺产或者剖腹产提供临床数据。");
				imageView1.setBackgroundResource(R.drawable.tujie_10);
				tv3.setText("37周，除了头发，大部分的胎毛已经褪去，长成约2 5厘米长的浓密乱发；宝宝的大脑仍在发育，宝宝却不能像过去那样伸展四肢，但通过蠕动身体也能达到活动的目的。");
				tv4.setText("临产之前，胎儿体重平均达到4000克，身长52.5厘米。");
				tv5.setText("检查项目：复查尿常规，产科检查（宫高、腹围、胎心、胎位检查、血压、体重），指导自数胎动及临产征兆，胎心监测。\n备注：超过37周每天做一次胎儿监护。如果在孕期有血糖问题，定期到医院检查餐后两小时血糖情况，一天五次血糖检查包括空腹及三餐后两小时血糖。孕晚期一定要注 意每次量血压的变化，大于140、90要警惕妊娠疾病。水肿的产生，如果水肿伴随尿蛋白高需要注意，这种情况对母亲有危害，要及早住院。有些孕妇不数胎 动，只听胎心，结果胎动两天都不好。我们认为胎动每天早中晚各数一小时胎动，三个数乘以四，则推算出12小时的胎动次数。若1小时胎动次数少于3次，或 12小时的胎动次数少于10次，可能胎儿有缺氧危险，应及早到医院进行检查。");
			}else if(getWeekNum(time1)>=260&getWeekNum(time1)<=266){
				isWhich = 10;
				re5.setVisibility(View.VISIBLE);
				re6.setVisibility(View.VISIBLE);
				re7.setBackgroundColor(Color.argb(170, 0, 255, 255));
				tx.setText("检查项目及备注");
				RelativeLayout[] relativeLayouts = new RelativeLayout[]{re3,re4,re5,re6};
				for (int i = 0; i < relativeLayouts.length; i++) {
					ViewGroup.LayoutParams lp = relativeLayouts[i].getLayoutParams();  
					lp.width = (int)(display.getWidth()*0.5);
					relativeLayouts[i].setLayoutParams(lp);
				}
				re7.setVisibility(View.VISIBLE);
				tv1.setText("孕38周");
				tv2.setText("此时孕妇体重基本停止增长，身体各部位都在为生产做准备，产前B超非常重要，确定胎儿胎位，为顺产或者剖腹产提供临床数据。");
				imageView1.setBackgroundResource(R.drawable.tujie_10);
				tv3.setText("宝宝的头现在已经完全入盆．宝宝的头部在盆内摇摆，周围有骨盆的骨架在保护，这样会很安全。这样的位置也有利于宝宝有更多的空间放自己的小胳膊．小腿。胎脂逐渐脱落，胎儿皮肤开始变得光滑。");
				tv4.setText("临产之前，胎儿体重平均达到4000克，身长52.5厘米。");
				tv5.setText("检查项目：复查尿常规，产科检查（宫高、腹围、胎心、胎位检查、血压、体重），指导自数胎动及临产征兆，胎心监测。\n备注：超过37周每天做一次胎儿监护。如果在孕期有血糖问题，定期到医院检查餐后两小时血糖情况，一天五次血糖检查包括空腹及三餐后两小时血糖。孕晚期一定要注 意每次量血压的变化，大于140、90要警惕妊娠疾病。水肿的产生，如果水肿伴随尿蛋白高需要注意，这种情况对母亲有危害，要及早住院。有些孕妇不数胎 动，只听胎心，结果胎动两天都不好。我们认为胎动每天早中晚各数一小时胎动，三个数乘以四，则推算出12小时的胎动次数。若1小时胎动次数少于3次，或 12小时的胎动次数少于10次，可能胎儿有缺氧危险，应及早到医院进行检查。");
			}else if(getWeekNum(time1)>=267&getWeekNum(time1)<=273){
				re7.setVisibility(View.VISIBLE);
				isWhich = 10;
				re5.setVisibility(View.VISIBLE);
				re6.setVisibility(View.VISIBLE);
				re7.setBackgroundColor(Color.argb(170, 0, 255, 255));
				tx.setText("检查项目及备注");
				RelativeLayout[] relativeLayouts = new RelativeLayout[]{re3,re4,re5,re6};
				for (int i = 0; i < relativeLayouts.length; i++) {
					ViewGroup.LayoutParams lp = relativeLayouts[i].getLayoutParams();  
					lp.width = (int)(display.getWidth()*0.5);
					relativeLayouts[i].setLayoutParams(lp);
				}
				tv1.setText("孕39周");
				tv2.setText("此时孕妇体重基本停止增长，身体各部位都在为生产做准备，产前B超非常重要，确定胎儿胎位，为顺产或者剖腹产提供临床数据。");
				imageView1.setBackgroundResource(R.drawable.tujie_10);
				tv3.setText("胎儿除了肺需要进一步发育外．其余各个组织器官已经发育完善。胎儿现在继续长胖，这些脂肪储备将会有助于宝宝出生后的体温调节。");
				tv4.setText("临产之前，胎儿体重平均达到4000克，身长52.5厘米。");
				tv5.setText("检查项目：复查尿常规，产科检查（宫高、腹围、胎心、胎位检查、血压、体重），指导自数胎动及临产征兆，胎心监测。\n备注：超过37周每天做一次胎儿监护。如果在孕期有血糖问题，定期到医院检查餐后两小时血糖情况，一天五次血糖检查包括空腹及三餐后两小时血糖。孕晚期一定要注 意每次量血压的变化，大于140、90要警惕妊娠疾病。水肿的产生，如果水肿伴随尿蛋白高需要注意，这种情况对母亲有危害，要及早住院。有些孕妇不数胎 动，只听胎心，结果胎动两天都不好。我们认为胎动每天早中晚各数一小时胎动，三个数乘以四，则推算出12小时的胎动次数。若1小时胎动次数少于3次，或 12小时的胎动次数少于10次，可能胎儿有缺氧危险，应及早到医院进行检查。");
				
			}else if(getWeekNum(time1)>=274&getWeekNum(time1)<=280){
				re7.setVisibility(View.VISIBLE);
				isWhich = 10;
				re5.setVisibility(View.VISIBLE);
				re6.setVisibility(View.VISIBLE);
				re7.setBackgroundColor(Color.argb(170, 0, 255, 255));
				tx.setText("检查项目及备注");
				RelativeLayout[] relativeLayouts = new RelativeLayout[]{re3,re4,re5,re6};
				for (int i = 0; i < relativeLayouts.length; i++) {
					ViewGroup.LayoutParams lp = relativeLayouts[i].getLayoutParams();  
					lp.width = (int)(display.getWidth()*0.5);
					relativeLayouts[i].setLayoutParams(lp);
				}
				tv1.setText("孕40周");
				tv2.setText("此时孕妇体重基本停止增长，身体各部位都在为生产做准备，产前B超非常重要，确定胎儿胎位，为顺产或者剖腹产提供临床数据。");
				imageView1.setBackgroundResource(R.drawable.tujie_10);
				tv3.setText("40周的胎儿身长53 2厘米左右，体重为3 200—3 400克，此时宝宝腹部的周长要比头部稍大。脂肪占体重的15%．身体内所有的系统都已经发育成熟......");
				tv4.setText("临产之前，胎儿体重平均达到4000克，身长52.5厘米。");
				tv5.setText("检查项目：复查尿常规，产科检查（宫高、腹围、胎心、胎位检查、血压、体重），指导自数胎动及临产征兆，胎心监测。\n备注：超过37周每天做一次胎儿监护。如果在孕期有血糖问题，定期到医院检查餐后两小时血糖情况，一天五次血糖检查包括空腹及三餐后两小时血糖。孕晚期一定要注 意每次量血压的变化，大于140、90要警惕妊娠疾病。水肿的产生，如果水肿伴随尿蛋白高需要注意，这种情况对母亲有危害，要及早住院。有些孕妇不数胎 动，只听胎心，结果胎动两天都不好。我们认为胎动每天早中晚各数一小时胎动，三个数乘以四，则推算出12小时的胎动次数。若1小时胎动次数少于3次，或 12小时的胎动次数少于10次，可能胎儿有缺氧危险，应及早到医院进行检查。");
				
			}
			
			
			break;
		case R.id.editText1:
			// Both fields share the overlay re1; isWhat records which one opened it, so the
			// confirm button knows where to write.
			re1.setVisibility(View.VISIBLE);
			datePicker.setVisibility(View.VISIBLE);
			wheelView.setVisibility(View.GONE);
			
			isWhat = 0;
			break;
		case R.id.editText2:
			re1.setVisibility(View.VISIBLE);
			datePicker.setVisibility(View.GONE);
			wheelView.setVisibility(View.VISIBLE);
			isWhat = 1;
			break;
		case R.id.button3:
			// INVISIBLE hides the overlay but still reserves its space in the layout.
			re1.setVisibility(View.INVISIBLE);
			if(isWhat==0){
				// DatePicker months are zero-based, hence +1; month and day are zero-padded to
				// match sdf, so month index 2 and day 5 become "-03-05" after the year.
				if((datePicker.getMonth()+1)<10){
					if(datePicker.getDayOfMonth()<10){
						et1.setText(new StringBuilder(String.valueOf(datePicker.getYear())).append("-0").
								append(datePicker.getMonth()+1).append("-0").append(datePicker.getDayOfMonth()).toString());
					}else{
						et1.setText(new StringBuilder(String.valueOf(datePicker.getYear())).append("-0").
								append(datePicker.getMonth()+1).append("-").append(datePicker.getDayOfMonth()).toString());
					}
				}else{
					if(datePicker.getDayOfMonth()<10){
						et1.setText(new StringBuilder(String.valueOf(datePicker.getYear())).append("-").
								append(datePicker.getMonth()+1).append("-0").append(datePicker.getDayOfMonth()).toString());
					}else{
						et1.setText(new StringBuilder(String.valueOf(datePicker.getYear())).append("-").
								append(datePicker.getMonth()+1).append("-").append(datePicker.getDayOfMonth()).toString());
					}
				}
			}else if(isWhat==1){
				// The index is mapped back to its label, so item 12 writes "32"; if isWhat is
				// still −1, the confirm button only hides the overlay.
				et2.setText(new StringBuilder(String.valueOf(wheelView.getCurrentItem()+20)).toString());
			}
			
			break;
		case R.id.relativeLayout5:
			// CareDialog receives the tv2 text set by the last computation, with the numbers 1 and
			// 0.
			CareDialog careDialog1 = new CareDialog(Tools3Activity.this, tv2.getText().toString(), 1,0);
			careDialog1.setCanceledOnTouchOutside(true);  
			careDialog1.show();
			break;
		case R.id.relativeLayout6:
			// Unlike the other panels, this one passes empty text and the stage number isWhich.
			CareDialog careDialog2 = new CareDialog(Tools3Activity.this, "", 2,isWhich);
			careDialog2.setCanceledOnTouchOutside(true);  
			careDialog2.show();
			
			break;
		case R.id.relativeLayout7:
			// Any stage below 10 opens RegistActivity with the stage and tv1's label; the stage-10
			// weeks show tv3 in a dialog instead.
			if(isWhich<10){
				Intent intent = new Intent(Tools3Activity.this,RegistActivity.class);
				intent.putExtra("which", isWhich);
				intent.putExtra("backtext", tv1.getText().toString());
				startActivity(intent);
			}else{
				CareDialog careDialog3 = new CareDialog(Tools3Activity.this, tv3.getText().toString(), 3,0);
				careDialog3.setCanceledOnTouchOutside(true);  
				careDialog3.show();
			}
			break;
		case R.id.relativeLayout8:
			CareDialog careDialog4 = new CareDialog(Tools3Activity.this, tv4.getText().toString(), 4,0);
			careDialog4.setCanceledOnTouchOutside(true);  
			careDialog4.show();
			break;
		case R.id.relativeLayout9:
			// Only stage 1 links re7 to RegistActivity, with stage 1; every other stage shows tv5
			// in a dialog.
			if(isWhich==1){
				Intent intent1 = new Intent(Tools3Activity.this,RegistActivity.class);
				intent1.putExtra("which", 1);
				intent1.putExtra("backtext", tv1.getText().toString());
				startActivity(intent1);
			}else{
				CareDialog careDialog5 = new CareDialog(Tools3Activity.this, tv5.getText().toString(), 5,0);
				careDialog5.setCanceledOnTouchOutside(true);  
				careDialog5.show();
			}
			break;
		default:
			break;
		}
	}
	
	
	//number of days from the given date to today
	public  int getWeekNum(String time) {
		// Stays 0 if parsing fails, and button2 treats 0 as out of range.
		int betweendays = 0;
		try {
			long from = sdf.parse(time).getTime();
			// Formatting and reparsing today drops the time of day, so both values are midnights
			// in the default time zone. A date 10 days back gives 864,000,000 ms ÷ 86,400,000 =
			// 10.
			long to = sdf.parse(sdf.format(new Date())).getTime();
			// Rounded, since a daylight-saving change between the two makes a day 23 or 25 hours.
			betweendays = (int) Math.round((to - from) / (1000.0 * 60 * 60 * 24));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return betweendays;
	}
	
}
