/*
 * Drives the three tools from the tools menu: the vaccination timetable from a birthday, the
 * sensory questionnaires with their report and guide, and the pregnancy calendar with its stage
 * panels, cycle wheel and articles, plus the about screen. Static helpers, which RulesTest reuses,
 * do the repeated steps: answer taps the answers in the tx views, calc enters a start date and
 * counts, dialogText opens a CareDialog and reads it, dueDate reads one row of the timetable, and
 * view resolves numbered ids by name at runtime.
 */
package com.melronia.gugubaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.melronia.dialog.CareDialog;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ToolsTest extends AppTestCase {

	@Test
	public void toolsMenuOpensTheThreeTools() {
		KingToolsActivity tools = open(KingToolsActivity.class);
		// Table rows 1, 3 and 5 lead to the three tools, in that order.
		tools.findViewById(R.id.tableRow1).performClick();
		follow(tools, Tools1Activity.class);
		tools.findViewById(R.id.tableRow3).performClick();
		follow(tools, Tools2Activity.class);
		tools.findViewById(R.id.tableRow5).performClick();
		follow(tools, Tools3Activity.class);
	}

	@Test
	public void vaccinationTimetableGivesEachDosesDate() {
		Tools1Activity tools1 = open(Tools1Activity.class);
		// Tapping the date field shows the picker panel, relativeLayout3.
		tools1.findViewById(R.id.editText1).performClick();
		assertEquals(View.VISIBLE, tools1.findViewById(R.id.relativeLayout3).getVisibility());
		((DatePicker) tools1.findViewById(R.id.datePicker1)).updateDate(2026, 0, 15);
		assertEquals("2026-01-15", text(tools1, R.id.editText1));
		tools1.findViewById(R.id.button2).performClick();
		Tools1_ResultActivity result = follow(tools1, Tools1_ResultActivity.class);
		TableLayout table = (TableLayout) result.findViewById(R.id.tableLayout1);
		// The timetable has 23 rows.
		assertEquals(23, table.getChildCount());
		// The doses fall on the birthday itself, one month later, eight months later and six years
		// later: 2026-01-15, 02-15, 09-15 and 2032-01-15.
		assertEquals("2026-01-15", dueDate(table, "乙肝疫苗 第1剂"));
		assertEquals("2026-02-15", dueDate(table, "乙肝疫苗 第2剂"));
		assertEquals("2026-09-15", dueDate(table, "麻风疫苗"));
		assertEquals("2032-01-15", dueDate(table, "白破疫苗"));
	}

	@Test
	public void sensoryOverviewOpensTheFourTests() {
		Tools2Activity tools2 = open(Tools2Activity.class);
		int[] images = { R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4 };
		Class<?>[] tests = { Tools2_1Activity.class, Tools2_2Activity.class, Tools2_3Activity.class, Tools2_4Activity.class };
		for (int i = 0; i < images.length; i++) {
			tools2.findViewById(images[i]).performClick();
			follow(tools2, tests[i].asSubclass(Activity.class));
		}
	}

	@Test
	public void answeringNeverGivesANormalReport() {
		Tools2_1Activity test = open(Tools2_1Activity.class);
		// 从不 for all 8 questions gives the normal verdict; the report hides textView5 and the
		// questionnaire finishes itself.
		answer(test, "从不", 8);
		test.findViewById(R.id.button2).performClick();
		Tools2_ResultActivity report = follow(test, Tools2_ResultActivity.class);
		assertEquals("能力正常", report.getIntent().getStringExtra("result"));
		assertEquals("能力正常", text(report, R.id.textView3));
		assertEquals(View.GONE, report.findViewById(R.id.textView5).getVisibility());
		assertTrue(test.isFinishing());
	}

	@Test
	public void changedAnswersOftenGiveAnotherVerdict() {
		Tools2_4Activity test = open(Tools2_4Activity.class);
		// Answering again replaces the earlier choice: tv1 turns invisible and tv3 visible, and
		// all-经常 gives the severe verdict.
		answer(test, "从不", 8);
		answer(test, "经常", 8);
		assertEquals(View.INVISIBLE, test.findViewById(R.id.tv1).getVisibility());
		assertEquals(View.VISIBLE, test.findViewById(R.id.tv3).getVisibility());
		test.findViewById(R.id.button2).performClick();
		Tools2_ResultActivity report = follow(test, Tools2_ResultActivity.class);
		assertEquals("严重感觉统合失调", text(report, R.id.textView3));
		assertEquals(View.VISIBLE, report.findViewById(R.id.textView5).getVisibility());
	}

	@Test
	public void unansweredQuestionShowsADialogAndUnusedBlocksAreHidden() {
		Tools2_1Activity test = open(Tools2_1Activity.class);
		// This questionnaire has 8 questions, so blocks 9 to 13 and their titles are hidden.
		assertEquals(View.VISIBLE, view(test, "re", 8).getVisibility());
		for (int n = 9; n <= 13; n++) {
			assertEquals(View.GONE, view(test, "re", n).getVisibility());
			assertEquals(View.GONE, view(test, "tt", n).getVisibility());
		}
		// Leaving question 8 unanswered raises an alert naming it, and no report is started.
		answer(test, "有时", 7);
		test.findViewById(R.id.button2).performClick();
		assertEquals("第8题尚未作答", waitForAlert().getMessage().toString());
		assertNull(shadowOf(test).getNextStartedActivity());
	}

	@Test
	public void reportOpensTheGuide() {
		Intent intent = new Intent(context(), Tools2_ResultActivity.class).putExtra("result", "能力正常");
		Tools2_ResultActivity report = open(Tools2_ResultActivity.class, intent);
		report.findViewById(R.id.button2).performClick();
		GuideActivity guide = follow(report, GuideActivity.class);
		// Each guide section is checked only by the start of its text.
		int[] ids = { R.id.textView3, R.id.textView5, R.id.textView7, R.id.textView9, R.id.textView11, R.id.textView13 };
		String[] starts = { "1、看黑白图", "1、旋转运动", "1、根据孩子能力", "1、用电吹风", "1、大运动方面", "本体感不是先天具备的" };
		for (int i = 0; i < ids.length; i++)
			assertTrue(text(guide, ids[i]), text(guide, ids[i]).startsWith(starts[i]));
	}

	@Test
	public void carePassagesOpenInDialogs() {
		Tools2Activity tools2 = open(Tools2Activity.class);
		for (int id : new int[] { R.id.textView6, R.id.textView8, R.id.textView10, R.id.textView12 }) {
			String page = text(tools2, id);
			// The page shows each passage with "..." and the dialog shows the same text with the
			// "..." removed.
			assertTrue(page.contains("..."));
			assertEquals(page.replace("...", ""), dialogText(tools2, id));
		}
		assertTrue(dialogText(tools2, R.id.imageView5).startsWith("\t    感觉统合是人体"));
		assertTrue(dialogText(tools2, R.id.imageView6).startsWith("\t    在孩子智力正常的情况下"));
	}

	@Test
	public void pregnancyCalendarShowsTheStage() {
		Tools3Activity tools3 = open(Tools3Activity.class);
		// 100 days back gives 孕4月 with picture tujie_04, a due date 180 days ahead (280 − 100) and
		// a week count of 14 (100 / 7).
		calc(tools3, 100);
		assertEquals(View.VISIBLE, tools3.findViewById(R.id.relativeLayout4).getVisibility());
		assertEquals("孕4月", text(tools3, R.id.textView9));
		assertEquals(R.drawable.tujie_04, resId(tools3.findViewById(R.id.imageView1).getBackground()));
		assertEquals(LocalDate.now().plusDays(180).toString(), text(tools3, R.id.editText3));
		assertEquals("14", text(tools3, R.id.editText4));
	}

	@Test
	public void pregnancyPanelsOpenTheirDialogs() {
		Tools3Activity tools3 = open(Tools3Activity.class);
		calc(tools3, 100);
		// Panels 5, 8 and 9 each open a care dialog with their own summary text, panel 6 shows the
		// stage picture, and panel 7 opens article 4.
		assertEquals(text(tools3, R.id.textView11), dialogText(tools3, R.id.relativeLayout5));
		assertEquals(text(tools3, R.id.textView16), dialogText(tools3, R.id.relativeLayout8));
		assertEquals(text(tools3, R.id.textView18), dialogText(tools3, R.id.relativeLayout9));
		tools3.findViewById(R.id.relativeLayout6).performClick();
		ImageView picture = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.imageView1);
		assertEquals(R.drawable.tujie_04, resId(picture.getDrawable()));
		tools3.findViewById(R.id.relativeLayout7).performClick();
		assertEquals(4, follow(tools3, RegistActivity.class).getIntent().getIntExtra("which", 0));
	}

	@Test
	public void articleRefreshReloadsTheArticle() {
		RegistActivity article = open(RegistActivity.class, new Intent(context(), RegistActivity.class).putExtra("which", 4));
		WebView webView = (WebView) article.findViewById(R.id.webView1);
		// textView3 reloads the web view exactly once, and the article's URL stays the last one
		// loaded.
		article.findViewById(R.id.textView3).performClick();
		assertEquals(1, shadowOf(webView).getReloadInvocations());
		assertEquals("http://info.babyforum.example/show/1077.html", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void cycleWheelSetsTheCycle() {
		Tools3Activity tools3 = open(Tools3Activity.class);
		tools3.findViewById(R.id.editText2).performClick();
		assertEquals(View.VISIBLE, tools3.findViewById(R.id.relativeLayout10).getVisibility());
		View wheel = tools3.findViewById(R.id.nums);
		assertEquals(View.VISIBLE, wheel.getVisibility());
		// drag up four rows of the wheel: 28 turns to 32
		float row = 2 * android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_SP, 18,
				tools3.getResources().getDisplayMetrics());
		// A row is 2 × 18sp in pixels; moving from 5 rows down to 1 row drags the wheel up four
		// rows, so 28 turns to 32.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5 * row, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, row, 0));
		// button3 confirms the wheel's value and hides its panel.
		tools3.findViewById(R.id.button3).performClick();
		assertEquals("32", text(tools3, R.id.editText2));
		assertEquals(View.INVISIBLE, tools3.findViewById(R.id.relativeLayout10).getVisibility());
		// a 32-day cycle moves the due date 4 days past the 280 of a 28-day cycle
		calc(tools3, 100);
		// With a 32-day cycle the full term is 280 + (32 − 28) = 284 days, so 100 days in leaves
		// 184.
		assertEquals(LocalDate.now().plusDays(184).toString(), text(tools3, R.id.editText3));
	}

	@Test
	public void aboutShowsItsTextsAndReturnsHome() {
		AboutActivity about = open(AboutActivity.class);
		assertTrue(text(about, R.id.textView2).contains("2008年"));
		assertTrue(text(about, R.id.textView3).startsWith("\t    示例论坛以提高亲子关系为己任"));
		assertEquals("联系方式", text(about, R.id.textView4));
		assertTrue(text(about, R.id.textView5).contains("联系电话"));
		about.findViewById(R.id.imageView1).performClick();
		// imageView1 returns home, and the about screen finishes.
		follow(about, MainActivity.class);
		assertTrue(about.isFinishing());
	}

	/** Taps the answer with this label in each of the first n questions. */
	static void answer(Tools2_1Activity test, String label, int n) {
		// Each question has three answers, so question q owns tx(3q−2) to tx3q; for n = 8 the loop
		// visits tx1 to tx24 and clicks those whose label matches.
		for (int k = 1; k <= n * 3; k++) {
			TextView answer = (TextView) view(test, "tx", k);
			if (answer.getText().toString().equals(label))
				answer.performClick();
		}
	}

	/** Enters the date daysBack days ago in et1 and counts. */
	static void calc(Tools3Activity tools3, int daysBack) {
		((TextView) tools3.findViewById(R.id.editText1)).setText(LocalDate.now().minusDays(daysBack).toString());
		// button2 runs the count; idling the looper lets any work it posted finish before the
		// caller reads results.
		tools3.findViewById(R.id.button2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the view and returns the text of the CareDialog it shows. */
	static String dialogText(Activity a, int id) {
		a.findViewById(id).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails unless the latest dialog is a showing CareDialog.
		assertTrue(dialog instanceof CareDialog && dialog.isShowing());
		return ((TextView) dialog.findViewById(R.id.textView2)).getText().toString();
	}

	/**
	 * Scans every row for the vaccine name in column 0 and returns the date in column 2, or null
	 * when no row matches.
	 */
	static String dueDate(TableLayout table, String vaccine) {
		for (int i = 0; i < table.getChildCount(); i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			if (((TextView) row.getChildAt(0)).getText().toString().equals(vaccine))
				return ((TextView) row.getChildAt(2)).getText().toString();
		}
		return null;
	}

	static View view(Activity a, String name, int n) {
		// Looks the id up by name, so "re" and 8 find the view with id re8.
		return a.findViewById(a.getResources().getIdentifier(name + n, "id", a.getPackageName()));
	}

	static int resId(Drawable d) {
		// Returns the resource id the drawable was inflated from, as Robolectric's shadow records
		// it.
		return shadowOf(d).getCreatedFromResId();
	}
}
