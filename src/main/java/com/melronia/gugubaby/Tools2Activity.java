/*
 * Presents an introduction screen for a sensory integration assessment with four topic areas. init
 * binds four topic images, four passage text views, two help images and a back button to the
 * single onClick handler, and fills the passages from static strings. In onClick, the topic images
 * open the Tools2_1 to Tools2_4 activities. A passage tap shows that passage in a CareDialog with
 * its "..." marker removed, and the help images show fixed explanatory text in a dialog. Back
 * starts KingToolsActivity before finishing, and analytics setup at the end of init only prints on
 * failure.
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

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.melronia.dialog.CareDialog;
import com.melronia.util.VersionUtils;

public class Tools2Activity extends Activity implements OnClickListener{
		private Button btnBack;
		/**
		 * Static, so every instance shares them; init reassigns them each time and onClick reads
		 * them, so the dialog text comes from the last init run.
		 */
		private static String see,touch,muscle,body;
		private TextView tvSee,tvTouch,tvMuscle,tvBody,tvDeclare;
		private ImageView imSee,imTouch,imMuscle,imBody,imCare1,imCare2;
		private GoogleAnalyticsTracker tracker; // 定义统计类
		protected void onCreate(
				Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.tools2);
			this.init();
		}
		public void init(){
			imSee =(ImageView)this.findViewById(R.id.imageView1);
			imTouch =(ImageView)this.findViewById(R.id.imageView2);
			imMuscle =(ImageView)this.findViewById(R.id.imageView3);
			imBody =(ImageView)this.findViewById(R.id.imageView4);
			
			imCare1 =(ImageView)this.findViewById(R.id.imageView5);
			imCare2 =(ImageView)this.findViewById(R.id.imageView6);
			
			imSee.setOnClickListener(this);
			imTouch.setOnClickListener(this);
			imMuscle.setOnClickListener(this);
			imBody.setOnClickListener(this);
			
			imCare1.setOnClickListener(this);
			imCare2.setOnClickListener(this);
			
			tvSee =(TextView)this.findViewById(R.id.textView6);
			tvTouch =(TextView)this.findViewById(R.id.textView8);
			tvMuscle =(TextView)this.findViewById(R.id.textView10);
			tvBody =(TextView)this.findViewById(R.id.textView12);
			// The declaration text view is the only one that gets no click listener, so it is
			// display-only.
			tvDeclare=(TextView)this.findViewById(R.id.textView13);
			
			tvSee.setOnClickListener(this);
			tvTouch.setOnClickListener(this);
			tvMuscle.setOnClickListener(this);
			tvBody.setOnClickListener(this);
		
			// Each passage holds a literal "..." marker; the text views show it as is, while the
			// dialogs in onClick strip it with replace.
			see="\t    视觉是人类最重要最复杂的一种感觉，它主要由光刺激作用于人眼所产生，人获得...的外部信息中有80%来自于视觉。听觉也是人类最重要的感官之一，是声波作用于听觉器官使其感受细胞兴奋并引起听神经的冲动发放传入信息，经各级听觉中枢分析后引起的感觉。新生儿除了应给予丰富的视觉刺激外，还应接受丰富的听觉刺激。对孩子早期进行视觉和听觉的训练将会对孩子未来的学习打下坚实的基础。";
			touch="\t    触觉是接触、滑动、压觉等机械刺激的总称。触觉的发展对心理发展有重要的作用...，人类在胚胎期，有三层结构，最外层日后发展成皮肤及神经系，也就是说人类的触觉和神经体系是相关的，触感便是神经组织最重要的营养，触觉的敏锐度会影响大脑辩识能力、身体的灵活度及情绪的好坏。";
			muscle="\t    大肌肉活动 就是指涉及全身或局部大肌肉的姿势及动作的活动，日常表现为：头部...控制，转身、俯卧撑起、爬行、坐、站立及步行等方面。平衡能力就是指身体对来自前庭器官、肌肉、肌腱、关节内的感受器以及视觉等各方面刺激的协调能力，日常表现为：单脚站立、上落楼梯、踢球、踏三轮车、攀爬等。";
			body="\t    本体感是指人对自己身体的感觉，人体依靠这种感觉进行动作和行为的调节，例如...，对大、小肌肉的控制，手—眼协调，手—耳协调，身—脑协调，动作灵活和灵巧等等。现在孩子的活动空间、活动量比过去减少，家长要注意孩子动作协调性的训练，本体感发展良好，大脑功能才能发挥自如，观察力敏锐、反应迅速，人生最重要的想像创造能力也才能丰富地发展起来。";
			String declare="版权声明：【感觉统合能力发展测评系统】由示例工作室独家研发，严禁抄袭，否则追究相应法律责任。\n\n";
			tvSee.setText(see);
			tvTouch.setText(touch);
			tvMuscle.setText(muscle);
			tvBody.setText(body);
			tvDeclare.setText(declare);
			btnBack=(Button)this.findViewById(R.id.button1);
			btnBack.setOnClickListener(this);
			//初始化统计变量
			try {
				tracker = GoogleAnalyticsTracker.getInstance();
				tracker.setCustomVar(1,"version", VersionUtils.getVersion(this));
				// 启动跟踪器进行统计跟踪
				tracker.trackPageView("感觉统合能力发展测评");
				// 发送统计
				tracker.dispatch();
			} catch (Exception e) {
				// A failure in any analytics step is swallowed so the rest of the screen still
				// works.
				System.out.println("统计失败");
			}
		}
		@Override
		public void onClick(View v) {
			// Both start null; each case assigns only the one it needs, and an unmatched id does
			// nothing.
			Intent intent = null;
			CareDialog careDialog=null;
			switch(v.getId()){
			case R.id.imageView1:
				intent=new Intent(this,Tools2_1Activity.class);
				startActivity(intent);
				break;
			// Back explicitly starts KingToolsActivity and then finishes, so this screen is
			// removed rather than kept under it.
			case R.id.button1:
				intent=new Intent(this,KingToolsActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.imageView2:
				intent=new Intent(this,Tools2_2Activity.class);
				startActivity(intent);
				break;
			case R.id.textView6:
				// replace removes every "..." occurrence, and tapping outside the dialog dismisses
				// it; the other three passage cases follow the same steps with their own string.
				careDialog=new CareDialog(this,see.replace("...", ""),0,0);
				careDialog.setCanceledOnTouchOutside(true);
				careDialog.show();
				break;
			case R.id.textView8:
				careDialog=new CareDialog(this,touch.replace("...", ""),0,0);
				careDialog.setCanceledOnTouchOutside(true);
				careDialog.show();
				break;
			case R.id.textView10:
				careDialog=new CareDialog(this,muscle.replace("...", ""),0,0);
				careDialog.setCanceledOnTouchOutside(true);
				careDialog.show();
				break;
			case R.id.textView12:
				careDialog=new CareDialog(this,body.replace("...", ""),0,0);
				careDialog.setCanceledOnTouchOutside(true);
				careDialog.show();
				break;
			case R.id.imageView3:
				intent=new Intent(this,Tools2_3Activity.class);
				startActivity(intent);
				break;
			case R.id.imageView4:
				intent=new Intent(this,Tools2_4Activity.class);
				startActivity(intent);
				break;
			case R.id.imageView5:
				// The help texts are local literals rather than fields, and each tap builds a
				// fresh dialog from them.
				String care1="\t    感觉统合是人体在环境内有效利用自身的感观，从外界获得不同的感觉信息（视、听、嗅、味、触、前庭和本体觉等）输入大脑，大脑对输入信息进行多次组织分析、综合处理并作出适应性反应的能力。感觉统合不足或感觉统合失调就会影响大脑各功能区、感觉器官及身体的协调发挥，引发学习、生活等方面的问题。";
				careDialog=new CareDialog(this,care1,0,0);
				careDialog.setCanceledOnTouchOutside(true);
				careDialog.show();
				break;
			case R.id.imageView6:
				String care2="\t    在孩子智力正常的情况下，给孩子进行感觉统合综合能力的测试，能更好的促进大脑发育成熟，帮助孩子提高专注力、组织能力、学习能力和兴趣，为一生的生理发展和心理发展打下良好的基础。";
				careDialog=new CareDialog(this,care2,0,0);
				careDialog.setCanceledOnTouchOutside(true);
				careDialog.show();
				break;
			}
		}
}
