package com.melronia.gugubaby;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 宝宝免疫接种时间表：从出生日期（extra "birthday"，yyyy-MM-dd）算出每一剂疫苗的接种日期
 */
public class Tools1_ResultActivity extends Activity implements OnClickListener {
	/**
	 * 国家免疫规划儿童免疫程序：接种月龄、疫苗及剂次、预防的疾病
	 */
	private static final String[][] SCHEDULE = {
			{ "0", "乙肝疫苗 第1剂", "乙型病毒性肝炎" },
			{ "0", "卡介苗", "结核病" },
			{ "1", "乙肝疫苗 第2剂", "乙型病毒性肝炎" },
			{ "2", "脊灰疫苗 第1剂", "脊髓灰质炎" },
			{ "3", "脊灰疫苗 第2剂", "脊髓灰质炎" },
			{ "3", "百白破疫苗 第1剂", "百日咳、白喉、破伤风" },
			{ "4", "脊灰疫苗 第3剂", "脊髓灰质炎" },
			{ "4", "百白破疫苗 第2剂", "百日咳、白喉、破伤风" },
			{ "5", "百白破疫苗 第3剂", "百日咳、白喉、破伤风" },
			{ "6", "乙肝疫苗 第3剂", "乙型病毒性肝炎" },
			{ "6", "A群流脑疫苗 第1剂", "流行性脑脊髓膜炎" },
			{ "8", "麻风疫苗", "麻疹、风疹" },
			{ "8", "乙脑减毒活疫苗 第1剂", "流行性乙型脑炎" },
			{ "9", "A群流脑疫苗 第2剂", "流行性脑脊髓膜炎" },
			{ "18", "百白破疫苗 第4剂", "百日咳、白喉、破伤风" },
			{ "18", "麻腮风疫苗", "麻疹、流行性腮腺炎、风疹" },
			{ "18", "甲肝减毒活疫苗", "甲型病毒性肝炎" },
			{ "24", "乙脑减毒活疫苗 第2剂", "流行性乙型脑炎" },
			{ "36", "A+C群流脑疫苗 第1剂", "流行性脑脊髓膜炎" },
			{ "48", "脊灰疫苗 第4剂", "脊髓灰质炎" },
			{ "72", "白破疫苗", "白喉、破伤风" },
			{ "72", "A+C群流脑疫苗 第2剂", "流行性脑脊髓膜炎" } };
	private ImageView imBack;
	private TextView textView;
	private TableLayout tableLayout;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.t1_result);
		init();
	}

	public void init() {
		imBack = (ImageView) findViewById(R.id.imageView1);
		imBack.setOnClickListener(this);
		textView = (TextView) findViewById(R.id.textView1);
		tableLayout = (TableLayout) findViewById(R.id.tableLayout1);
		String birthday = getIntent().getStringExtra("birthday");
		textView.setText("出生日期：" + birthday);
		addRow("疫苗", "预防疾病", "接种日期");
		try {
			Calendar cal = Calendar.getInstance();
			for (int i = 0; i < SCHEDULE.length; i++) {
				// 每一剂都从出生日期起算
				cal.setTime(sdf.parse(birthday));
				cal.add(Calendar.MONTH, Integer.parseInt(SCHEDULE[i][0]));
				addRow(SCHEDULE[i][1], SCHEDULE[i][2], sdf.format(cal.getTime()));
			}
		} catch (ParseException e) {
			e.printStackTrace();
			textView.setText("出生日期有误：" + birthday);
		}
	}

	public void addRow(String vaccine, String disease, String date) {
		TableRow tableRow = new TableRow(this);
		String[] cells = new String[] { vaccine, disease, date };
		for (int i = 0; i < cells.length; i++) {
			TextView cell = new TextView(this);
			cell.setText(cells[i]);
			cell.setPadding(5, 5, 5, 5);
			tableRow.addView(cell);
		}
		tableLayout.addView(tableRow);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			finish();
			break;
		}
	}
}
