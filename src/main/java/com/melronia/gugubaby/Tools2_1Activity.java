package com.melronia.gugubaby;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * 感觉统合能力测评问卷：视听觉。Tools2_2Activity 至 Tools2_4Activity 沿用这里的代码，只换自己的题目。
 * 每题三个答案：从不、有时、经常，记0、1、2分；总分的判定送往 Tools2_ResultActivity。
 */
public class Tools2_1Activity extends Activity implements OnClickListener {
	/** 布局里的题目块数，每块三个答案 */
	private static final int BLOCKS = 13;
	/** 每个答案的三格：序号、答案、勾 */
	private static final String[] CELLS = new String[] { "tw", "tx", "tv" };
	private Button btnBack, btnSubmit;
	private TextView tvTitle;
	private String[] items;
	/** 每题选中的答案，-1 表示尚未作答 */
	private int[] answers;
	/** 答案后的勾，tv1 至 tv39 */
	private TextView[] checks = new TextView[BLOCKS * 3];
	private AlertDialog.Builder builder;

	/** 本测评的名称 */
	protected String getTitleText() {
		return "视听觉";
	}

	/** 本测评的题目，最多13题 */
	protected String[] getItems() {
		return new String[] { "看书时容易跳字、跳行", "做算术时常常抄错数字", "写字时笔画、偏旁容易颠倒", "看书、做功课时眼睛容易疲倦",
				"别人跟他说话时常常听而不闻", "容易忘记别人交代的事情", "上课或做事时注意力不集中", "不懂得和别人沟通，脾气古怪" };
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tools2_1);
		init();
	}

	public void init() {
		btnBack = (Button) findViewById(R.id.button1);
		btnSubmit = (Button) findViewById(R.id.button2);
		btnBack.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.textView1);
		tvTitle.setText(getTitleText() + "测评");
		items = getItems();
		answers = new int[items.length];
		for (int i = 0; i < BLOCKS; i++) {
			TextView tt = (TextView) findView("tt", i + 1);
			if (i < items.length) {
				answers[i] = -1;
				tt.setText((i + 1) + "、" + items[i]);
			} else {
				// 用不到的题目块隐藏
				tt.setVisibility(View.GONE);
				findView("re", i + 1).setVisibility(View.GONE);
			}
			for (int j = 0; j < 3; j++) {
				int k = i * 3 + j;
				checks[k] = (TextView) findView("tv", k + 1);
				for (int c = 0; c < CELLS.length; c++) {
					View cell = findView(CELLS[c], k + 1);
					cell.setTag(k);
					cell.setOnClickListener(this);
				}
			}
		}
	}

	// 按名字和序号取布局中的控件，如 tt1、tw39
	private View findView(String name, int n) {
		return findViewById(getResources().getIdentifier(name + n, "id", getPackageName()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			finish();
			break;
		case R.id.button2:
			submit();
			break;
		default:
			// 答案：第 k/3 题的第 k%3 个
			int k = (Integer) v.getTag();
			answers[k / 3] = k % 3;
			for (int j = 0; j < 3; j++) {
				checks[k / 3 * 3 + j].setVisibility(j == k % 3 ? View.VISIBLE : View.INVISIBLE);
			}
			break;
		}
	}

	public void submit() {
		int score = 0;
		for (int i = 0; i < answers.length; i++) {
			if (answers[i] < 0) {
				builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("第" + (i + 1) + "题尚未作答");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				return;
			}
			score += answers[i];
		}
		Intent intent = new Intent(this, Tools2_ResultActivity.class);
		intent.putExtra("result", getResult(score, answers.length));
		startActivity(intent);
		finish();
	}

	/**
	 * 得分不超过满分的四分之一为能力正常，不超过一半为轻度失调，其余为严重失调。
	 */
	public static String getResult(int score, int count) {
		int full = count * 2;
		if (score * 4 <= full) {
			return "能力正常";
		} else if (score * 2 <= full) {
			return "轻度感觉统合失调";
		}
		return "严重感觉统合失调";
	}
}
