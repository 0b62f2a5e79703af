/*
 * Pins the edge cases of the tools and of unread-count parsing: score thresholds of the sensory
 * test, zero-padded dates from the birthday picker, vaccination dates that fall at month ends and
 * in leap years, pregnancy-stage boundaries counted in days, and how ParseXml reports unread
 * counts. The date and stage cases reuse the calc, dueDate and dialogText helpers from ToolsTest.
 * The unread check parses the XML through a Handler on the main looper and returns the single
 * Message it receives.
 */
package com.melronia.gugubaby;

import static com.melronia.gugubaby.ToolsTest.calc;
import static com.melronia.gugubaby.ToolsTest.dialogText;
import static com.melronia.gugubaby.ToolsTest.dueDate;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TableLayout;

import com.melronia.bean.UnreadBean;
import com.melronia.parse.ParseXml;

import org.junit.Test;

public class RulesTest extends AppTestCase {

	@Test
	public void sensoryVerdictThresholdsOfEightQuestions() {
		// With 8 questions a score of 4 is normal, 5 through 8 is mild and 9 is severe, so both
		// sides of each threshold are pinned.
		assertEquals("能力正常", Tools2_1Activity.getResult(4, 8));
		assertEquals("轻度感觉统合失调", Tools2_1Activity.getResult(5, 8));
		assertEquals("轻度感觉统合失调", Tools2_1Activity.getResult(8, 8));
		assertEquals("严重感觉统合失调", Tools2_1Activity.getResult(9, 8));
	}

	@Test
	public void birthdayPickerPadsMonthAndDay() {
		Tools1Activity tools1 = open(Tools1Activity.class);
		DatePicker picker = (DatePicker) tools1.findViewById(R.id.datePicker1);
		// DatePicker months are zero-based, so {8, 9} shows as 2025-09-09 and month 9 as October;
		// each case covers one- and two-digit months and days.
		int[][] dates = { { 8, 9 }, { 8, 10 }, { 9, 9 }, { 9, 10 } };
		String[] shown = { "2025-09-09", "2025-09-10", "2025-10-09", "2025-10-10" };
		for (int i = 0; i < dates.length; i++) {
			picker.updateDate(2025, dates[i][0], dates[i][1]);
			assertEquals(shown[i], text(tools1, R.id.editText1));
		}
	}

	@Test
	public void dosesCountFromTheBirthdayAtMonthEnds() {
		// From 2026-01-31, adding one, two and three months falls on the last day of shorter
		// months: 02-28, 03-31 and 04-30.
		Intent intent = new Intent(context(), Tools1_ResultActivity.class).putExtra("birthday", "2026-01-31");
		TableLayout table = (TableLayout) open(Tools1_ResultActivity.class, intent).findViewById(R.id.tableLayout1);
		assertEquals("2026-02-28", dueDate(table, "乙肝疫苗 第2剂"));
		assertEquals("2026-03-31", dueDate(table, "脊灰疫苗 第1剂"));
		assertEquals("2026-04-30", dueDate(table, "脊灰疫苗 第2剂"));
		// From the leap day 2028-02-29, 18 months gives 2029-08-29, and six years gives 2034-02-28
		// because 2034 is not a leap year.
		intent.putExtra("birthday", "2028-02-29");
		table = (TableLayout) open(Tools1_ResultActivity.class, intent).findViewById(R.id.tableLayout1);
		assertEquals("2029-08-29", dueDate(table, "麻腮风疫苗"));
		assertEquals("2034-02-28", dueDate(table, "白破疫苗"));
	}

	@Test
	public void pregnancyStageBoundaries() {
		Tools3Activity tools3 = open(Tools3Activity.class);
		// Day counts sit on each side of a boundary: 6 and 281 hide the panel, 7 through 34 is
		// 孕1月, 35 starts 孕2月, 252 is still 孕9月, 253 switches to weeks with 孕37周, and 280 is 孕40周.
		int[] days = { 7, 6, 34, 35, 252, 253, 280, 281 };
		String[] stage = { "孕1月", null, "孕1月", "孕2月", "孕9月", "孕37周", "孕40周", null };
		for (int i = 0; i < days.length; i++) {
			calc(tools3, days[i]);
			int shown = tools3.findViewById(R.id.relativeLayout4).getVisibility();
			// The day count is put in the failure message so a failing case can be told apart.
			assertEquals(days[i] + " days", stage[i] == null ? View.GONE : View.VISIBLE, shown);
			if (stage[i] != null)
				assertEquals(days[i] + " days", stage[i], text(tools3, R.id.textView9));
		}
	}

	@Test
	public void firstAndLastStagePanelsTakeTheirOwnTurns() {
		Tools3Activity tools3 = open(Tools3Activity.class);
		// At 20 days panels 7 and 8 stay hidden, and panel 9 opens the article with which=1.
		calc(tools3, 20);
		assertEquals(View.GONE, tools3.findViewById(R.id.relativeLayout7).getVisibility());
		assertEquals(View.GONE, tools3.findViewById(R.id.relativeLayout8).getVisibility());
		tools3.findViewById(R.id.relativeLayout9).performClick();
		assertEquals(1, follow(tools3, RegistActivity.class).getIntent().getIntExtra("which", 0));
		// At 270 days, week 39, panel 7 opens a care dialog with textView14's text instead of an
		// article.
		calc(tools3, 270);
		assertEquals("孕39周", text(tools3, R.id.textView9));
		assertEquals(text(tools3, R.id.textView14), dialogText(tools3, R.id.relativeLayout7));
	}

	@Test
	public void unreadCountsOfTheReply() {
		// pm and notice are filled in as strings; an empty value must count as 0 while the parse
		// still succeeds.
		String reply = "<dict><key>pm</key><string>%s</string><key>notice</key><string>%s</string></dict>";
		Message got = unread(String.format(reply, "", ""));
		assertEquals(ParseXml.UNREADNOTES_OK, got.what);
		assertEquals(0, ((UnreadBean) got.obj).getPm_num());
		assertEquals(0, ((UnreadBean) got.obj).getNotice_num());
		got = unread(String.format(reply, "", "3"));
		assertEquals(0, ((UnreadBean) got.obj).getPm_num());
		assertEquals(3, ((UnreadBean) got.obj).getNotice_num());
		got = unread(String.format(reply, "3", ""));
		assertEquals(3, ((UnreadBean) got.obj).getPm_num());
		assertEquals(0, ((UnreadBean) got.obj).getNotice_num());
		// Without a string for notice the parse fails, and arg2 is 1.
		got = unread("<dict><key>pm</key><string>2</string><key>notice</key></dict>");
		assertEquals(ParseXml.UNREADNOTES_FAIL, got.what);
		assertEquals(1, got.arg2);
	}

	/** Parses the reply with ParseXml.parseUnread and returns the one message it sends. */
	private static Message unread(String reply) {
		// A one-element array lets the anonymous handler hand the message back; the handler
		// asserts that only one message arrives.
		Message[] got = new Message[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				assertEquals(null, got[0]);
				// The message is copied, because the Looper recycles the original once
				// handleMessage returns.
				got[0] = Message.obtain(msg);
			}
		};
		new ParseXml(handler).parseUnread(reply);
		// Delivers the posted message before got is read.
		shadowOf(Looper.getMainLooper()).idle();
		return got[0];
	}
}
