/*
 * A dialog without a title bar that shows a message string, styled by flag: a coloured heading and
 * a tinted background, the message alone, or in picture mode one numbered illustration picked by
 * which instead of any text. The constructor only stores the arguments, and onCreate inflates the
 * layout and then calls init, which reads them to set up the views.
 */
package com.melronia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melronia.gugubaby.R;

public class CareDialog extends Dialog {

	public Context context;
	private TextView textView;
	private TextView textView1;
	private LinearLayout linearLayout;
	private ImageView imageView;
	private String str;
	private int which;
	private int flag;

	/**
	 * Nothing is drawn here; flag, which and str are read only when onCreate runs init.
	 */
	public CareDialog(Context context, String str, int flag, int which) {
		super(context);
		this.context = context;
		this.str = str;
		this.flag = flag;
		this.which = which;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws once content
		// has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.care_dialog);

		// init looks views up by id, so it must run after setContentView has inflated care_dialog.
		init();
	}

	public void init() {
		textView = (TextView) findViewById(R.id.textView1);
		textView1 = (TextView) findViewById(R.id.textView2);
		linearLayout = (LinearLayout) findViewById(R.id.mylinear);
		imageView = (ImageView) findViewById(R.id.imageView1);
		// The image starts hidden and only flag 2 shows it, so text modes never show a stale
		// picture.
		imageView.setVisibility(View.GONE);

		// Flags 1, 3, 4 and 5 share one pattern: red heading text and an alpha-170 tint (about 67%
		// opaque). Any flag outside 0 to 5 leaves the layout as inflated.
		switch (flag) {
		case 0:
			textView.setVisibility(View.GONE);
			break;
		case 1:
			textView.setTextColor(Color.RED);
			textView.setText("孕妇身体状况变化");
			linearLayout.setBackgroundColor(Color.argb(170, 132, 9, 255));
			break;
		case 2:
			// picture mode: only the illustration selected by "which" is shown
			textView.setVisibility(View.GONE);
			textView1.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			linearLayout.setBackgroundColor(Color.WHITE);
			// A which outside 1 to 10 sets no image, yet the image view is still visible.
			switch (which) {
			case 1:
				System.out.println("有木有0");
				imageView.setImageResource(R.drawable.tujie_01);
				System.out.println("有木有有");
				break;
			case 2:
				imageView.setImageResource(R.drawable.tujie_02);
				break;
			case 3:
				imageView.setImageResource(R.drawable.tujie_03);
				break;
			case 4:
				imageView.setImageResource(R.drawable.tujie_04);
				break;
			case 5:
				imageView.setImageResource(R.drawable.tujie_05);
				break;
			case 6:
				imageView.setImageResource(R.drawable.tujie_06);
				break;
			case 7:
				imageView.setImageResource(R.drawable.tujie_07);
				break;
			case 8:
				imageView.setImageResource(R.drawable.tujie_08);
				break;
			case 9:
				imageView.setImageResource(R.drawable.tujie_09);
				break;
			case 10:
				imageView.setImageResource(R.drawable.tujie_10);
				break;
			}
			break;
		case 3:
			textView.setTextColor(Color.RED);
			textView.setText("胎儿发育数据指标");
			linearLayout.setBackgroundColor(Color.argb(170, 255, 255, 0));
			break;
		case 4:
			textView.setTextColor(Color.RED);
			textView.setText("胎儿体重及身长");
			linearLayout.setBackgroundColor(Color.argb(170, 0, 255, 0));
			break;
		case 5:
			textView.setTextColor(Color.RED);
			textView.setText("检查项目及备注");
			linearLayout.setBackgroundColor(Color.argb(170, 0, 255, 255));
			break;
		}
		// The message is set for every flag, even in mode 2 where its view is hidden.
		textView1.setText(str);

	}
}
