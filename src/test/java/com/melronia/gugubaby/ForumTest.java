/*
 * Tests the forum screens (board list, thread list paging, thread page links, favourites and
 * pictures) against ForumServer, along with the XML parser and the thread store used directly. The
 * helpers build board and thread beans to start screens with, send touch drags, and play the
 * WebView's part by fetching the page that was requested and handing its body to the page's
 * JavaScript bridge. Several tests stop the server partway through to check that pages stored
 * earlier are shown instead, or that an error alert appears.
 */
package com.melronia.gugubaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.melronia.adapter.MyThreadAdapter;
import com.melronia.bean.BoardsBean;
import com.melronia.bean.ThreadBean;
import com.melronia.db.MySQLiteThread;
import com.melronia.parse.ParseXml;
import com.melronia.util.MyUtil;
import com.melronia.wheelview.WheelView;

import forumstub.ForumServer;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ForumTest extends AppTestCase {

	/**
	 * Sends down, one move and up at x 10, 10 ms apart; the single move carries the whole
	 * distance, so the view sees it in one step.
	 */
	static void drag(View view, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	static ThreadlistActivity openBoard(String fid, String name) {
		BoardsBean board = new BoardsBean();
		board.setFid(fid);
		board.setName(name);
		Intent intent = new Intent(context(), ThreadlistActivity.class).putExtra("boardbean", board);
		ThreadlistActivity list = open(ThreadlistActivity.class, intent);
		// Waits until the list reports more than two rows, which the test takes as the first page
		// having arrived.
		waitFor(() -> ((ListView) list.findViewById(R.id.listView1)).getAdapter().getCount() > 2);
		return list;
	}

	static ThreadContentActivity openThread(String tid, String fid) {
		ThreadBean thread = new ThreadBean();
		thread.setTid(tid);
		thread.setFid(fid);
		Intent intent = new Intent(context(), ThreadContentActivity.class).putExtra("threadbean", thread).putExtra("name", "新手妈妈");
		return open(ThreadContentActivity.class, intent);
	}

	/** Does the WebView's part: loads the page the activity asked for and hands its body to local_obj. */
	static String loadPage(ThreadContentActivity activity) throws Exception {
		WebView webView = (WebView) activity.findViewById(R.id.webView1);
		String url = shadowOf(webView).getLastLoadedUrl();
		// Splits the loaded address at its time parameter so the value after it, up to any
		// fragment, can be URL-encoded before it is fetched.
		Matcher m = Pattern.compile("(.*time=)([^#]*)").matcher(url);
		assertTrue(url, m.find());
		String html = new MyUtil().getRequest(m.group(1) + URLEncoder.encode(m.group(2), "utf-8"));
		// Keeps only what lies between the body tags; 6 is the length of the opening tag.
		String body = html.substring(html.indexOf("<body>") + 6, html.indexOf("</body>"));
		Object bridge = shadowOf(webView).getJavascriptInterface("local_obj");
		// The bridge method may not be accessible from here, so it is called by reflection after
		// setAccessible.
		java.lang.reflect.Method showSource = bridge.getClass().getMethod("showSource", String.class);
		showSource.setAccessible(true);
		showSource.invoke(bridge, body);
		// Idles so that whatever showSource posts to the main thread has run before the caller
		// checks the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return body;
	}

	/** The thread list's page bar: its rows hold views with the same ids. */
	static TextView bar(ThreadlistActivity list, int id) {
		// Rows reuse the bar's ids, so the search starts from the bar's layout or a row's view
		// could be found first.
		return (TextView) list.findViewById(R.id.relativeLayout5).findViewById(id);
	}

	@Test
	public void boardListInThreeSectionsThenRefresh() {
		KingForumActivity forum = open(KingForumActivity.class);
		waitFor(() -> forum.findViewById(R.id.listView3).getVisibility() == View.VISIBLE);
		assertEquals("怀孕期", text(forum, R.id.textView1));
		assertEquals("教育期", text(forum, R.id.textView3));
		ListView first = (ListView) forum.findViewById(R.id.listView1);
		// The three sections hold 3, 3 and 2 boards, and row 1 of the first section is a known
		// board.
		assertEquals(3, first.getAdapter().getCount());
		assertEquals(3, ((ListView) forum.findViewById(R.id.listView2)).getAdapter().getCount());
		assertEquals(2, ((ListView) forum.findViewById(R.id.listView3)).getAdapter().getCount());
		assertEquals("孕期饮食", ((BoardsBean) first.getAdapter().getItem(1)).getName());

		forum.findViewById(R.id.button1).performClick();
		// Refresh runs a fetch that shows an alert; the test waits until it is gone and checks
		// that the second section is still filled.
		waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(3, ((ListView) forum.findViewById(R.id.listView2)).getAdapter().getCount());

		// later visits read the boards that the fetch stored
		ForumServer.stop();
		KingForumActivity again = open(KingForumActivity.class);
		assertEquals("育儿期", text(again, R.id.textView2));
		ListView second = (ListView) again.findViewById(R.id.listView2);
		second.performItemClick(second, 0, 0);
		Intent started = shadowOf(again).getNextStartedActivity();
		// The first board of the second section is started with fid 21.
		assertEquals("21", ((BoardsBean) started.getSerializableExtra("boardbean")).getFid());
	}

	@Test
	public void boardListWithoutServerAndStoredBoardsShowsTheError() {
		// With no server and nothing stored, the screen shows an error and leaves the first list
		// invisible.
		ForumServer.stop();
		KingForumActivity forum = open(KingForumActivity.class);
		assertEquals("错误代号：02505", waitForAlert().getTitle().toString());
		assertEquals(View.INVISIBLE, forum.findViewById(R.id.listView1).getVisibility());
	}

	@Test
	public void parseForumTellsCategoriesBoardsAndChildren() {
		List<Message> replies = new ArrayList<Message>();
		// Records a copy of every message, because the handler's message is recycled after
		// handleMessage returns.
		ParseXml parser = new ParseXml(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				replies.add(Message.obtain(msg));
			}
		});
		parser.parseForum("<plist><array><dict><key>name</key><string>A</string><key>fid</key><string>1</string>"
				+ "<key>forumlist</key><array><dict><key>fid</key><string>11</string><key>name</key><string>B</string>"
				+ "<key>subforumlist</key><array><dict><key>fid</key><string>111</string><key>name</key><string>C</string></dict>"
				+ "</array></dict></array></dict></array></plist>");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ParseXml.FORUM_OK, replies.get(0).what);
		List<BoardsBean> boards = parser.getForumList();
		assertEquals(3, boards.size());
		// Nesting depth sets the flag: the top level is forumlist, its boards are subforumlist and
		// theirs are child, numbered 0 to 2 in document order.
		String[][] expected = { { "forumlist", "A", "1" }, { "subforumlist", "B", "11" }, { "child", "C", "111" } };
		for (int i = 0; i < 3; i++) {
			assertEquals(expected[i][0], boards.get(i).getFlag());
			assertEquals(expected[i][1], boards.get(i).getName());
			assertEquals(expected[i][2], boards.get(i).getFid());
			assertEquals(i, boards.get(i).getPos());
		}

		// a record with a fourth key is not a board list
		parser.parseForum("<plist><dict><key>a</key><key>b</key><key>c</key><key>d</key></dict></plist>");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ParseXml.FORUM_FAIL, replies.get(1).what);
		assertEquals(1, replies.get(1).arg2);
	}

	@Test
	public void threadListPagesByButtonWheelAndPull() {
		ThreadlistActivity list = openBoard("21", "新手妈妈");
		// The board has two pages: 12 rows on page 1 and 4 on page 2.
		assertEquals("1/2", bar(list, R.id.textView4).getText().toString());
		assertEquals(12, rows(list));

		bar(list, R.id.textView5).performClick();
		waitFor(() -> bar(list, R.id.textView4).getText().toString().equals("2/2"));
		assertEquals(4, rows(list));

		// Pulling the list down from 10 to 600 goes back to page 1.
		drag(list.findViewById(R.id.listView1), 10, 600);
		waitFor(() -> bar(list, R.id.textView4).getText().toString().equals("1/2"));
		assertEquals(12, rows(list));

		WheelView wheel = (WheelView) list.findViewById(R.id.page);
		// Tapping the page count shows the wheel at index 0; a drag up of 100 px turns it one
		// item, and the second tap loads page 2 and hides the wheel again.
		bar(list, R.id.textView4).performClick();
		assertEquals(View.VISIBLE, wheel.getVisibility());
		assertEquals(0, wheel.getCurrentItem());
		drag(wheel, 200, 100);
		assertEquals(1, wheel.getCurrentItem());
		bar(list, R.id.textView4).performClick();
		waitFor(() -> bar(list, R.id.textView4).getText().toString().equals("2/2"));
		assertEquals(View.GONE, wheel.getVisibility());

		ListView listView = (ListView) list.findViewById(R.id.listView1);
		// Row 3 of page 2 opens the thread with tid 3.
		listView.performItemClick(listView, 3, 3);
		ThreadBean thread = (ThreadBean) shadowOf(list).getNextStartedActivity().getSerializableExtra("threadbean");
		assertEquals("3", thread.getTid());
	}

	@Test
	public void emptyBoardWithNothingStoredStaysOpenAfterItsNotice() {
		BoardsBean board = new BoardsBean();
		board.setFid("99");
		board.setName("新版块");
		ThreadlistActivity list = open(ThreadlistActivity.class, new Intent(context(), ThreadlistActivity.class).putExtra("boardbean", board));
		// Board 99 has no threads on the server and nothing stored, so the notice shows;
		// confirming it must not close the screen.
		assertEquals("此页已没有数据,点击确定显示为历史数据", waitForAlert().getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(false, list.isFinishing());
	}

	@Test
	public void threadListShowsTheStoredPageWhenTheServerIsDown() {
		// This first visit stores page 1, which the offline visit then shows.
		ThreadlistActivity list = openBoard("21", "新手妈妈");
		ForumServer.stop();
		ThreadlistActivity offline = openBoard("21", "新手妈妈");
		assertEquals("1/2", bar(offline, R.id.textView4).getText().toString());
		assertEquals(12, rows(offline));

		// a page never stored falls back to the last good page with the error
		bar(offline, R.id.textView5).performClick();
		assertEquals("错误代号：03505", waitForAlert().getTitle().toString());
		assertEquals("1/2", bar(offline, R.id.textView4).getText().toString());
	}

	@Test
	public void storedPageWithABannerRowKeepsItsHeight() {
		ThreadlistActivity screen = openBoard("21", "新手妈妈");
		ParseXml parser = new ParseXml(new Handler(Looper.getMainLooper()));
		parser.parseThreadlist("<threadlist><page baseurl=\"\" total=\"1\" current=\"1\"/>"
				+ "<athread type=\"5\" fid=\"99\" sheight=\"60\" unitid=\"u1\"/></threadlist>");
		MySQLiteThread db = new MySQLiteThread(screen);
		db.openDB();
		db.insertData(parser.getThreadList());
		List<ThreadBean> stored = db.selectByPage("99", "1");
		db.closeDB();
		MyThreadAdapter adapter = new MyThreadAdapter(screen, stored, new BoardsBean());
		View banner = adapter.getView(1, null, (ListView) screen.findViewById(R.id.listView1));
		int height = (int) (60 * screen.getResources().getDisplayMetrics().density);
		assertEquals(height, banner.findViewById(R.id.LinearLayout01).getLayoutParams().height);
	}

	@Test
	public void threadPageCountTitleAndLinks() throws Exception {
		// Logging in puts uid 1 in the loaded address, and the page tells the count of pages and
		// the thread's title.
		login("mama1", "pass1");
		ThreadContentActivity thread = openThread("3", "21");
		WebView webView = (WebView) thread.findViewById(R.id.webView1);
		assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(
				"http://android.forum.example/v1_0_0/view_thread.php?uid=1&tid=3&fid=21&page=1&time="));
		String body = loadPage(thread);
		assertEquals("1/2", text(thread, R.id.textView2));
		assertEquals("第一次给宝宝洗澡，手忙脚乱", thread.getHtmlTitle());

		android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();
		// Each custom link scheme in the body starts a screen: uinfo passes the user id, pmto
		// saves the receiver in the Other preferences, reply passes the post and its author, and
		// quote passes the post and its text.
		client.shouldOverrideUrlLoading(webView, first(body, "uinfo://[^\"]+"));
		assertEquals("1", shadowOf(thread).getNextStartedActivity().getStringExtra("uuid"));
		client.shouldOverrideUrlLoading(webView, first(body, "pmto://2/[^\"]+"));
		assertEquals(SendPMActivity.class.getName(), shadowOf(thread).getNextStartedActivity().getComponent().getClassName());
		assertEquals("mama2", context().getSharedPreferences("Other", 0).getString("touname", null));
		client.shouldOverrideUrlLoading(webView, first(body, "reply://9/[^\"]+"));
		Intent reply = shadowOf(thread).getNextStartedActivity();
		assertEquals("9", reply.getStringExtra("reppost"));
		assertEquals("mama2", reply.getStringExtra("text"));
		client.shouldOverrideUrlLoading(webView, first(body, "quote://15/[^\"]+"));
		Intent quote = shadowOf(thread).getNextStartedActivity();
		assertEquals("15", quote.getStringExtra("repquote"));
		assertEquals("可以放点音乐 :laugh:", quote.getStringExtra("text"));

		// the quoted post's link opens that post's thread at its anchor
		client.shouldOverrideUrlLoading(webView, first(body, "http://www.forum.example/forum.php[^\"]+"));
		assertTrue(shadowOf(webView).getLastLoadedUrl().contains("tid=3&fid=21&page=1"));
		assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("#9"));
	}

	@Test
	public void replyAfterVisitingAnotherThreadGoesToItsOwnThread() throws Exception {
		login("mama1", "pass1");
		ThreadContentActivity thread = openThread("3", "21");
		WebView webView = (WebView) thread.findViewById(R.id.webView1);
		String body = loadPage(thread);
		android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();
		client.shouldOverrideUrlLoading(webView, first(body, "uinfo://[^\"]+"));
		UserInfoActivity author = follow(thread, UserInfoActivity.class);
		shadowOf(loaded(author)).performItemClick(0);
		// A second thread screen is opened and loaded from the author's thread list, then a reply
		// link on the first screen must still carry that screen's own tid, 3.
		loadPage(follow(author, ThreadContentActivity.class));

		client.shouldOverrideUrlLoading(webView, first(body, "reply://9/[^\"]+"));
		assertEquals("3", shadowOf(thread).getNextStartedActivity().getStringExtra("tid"));
	}

	static String first(String body, String regex) {
		Matcher m = Pattern.compile(regex).matcher(body);
		// Fails naming the regex when the body holds no match.
		assertTrue(regex, m.find());
		return m.group();
	}

	@Test
	public void threadLinksAskForLoginWhenNobodyIsLoggedIn() throws Exception {
		ThreadContentActivity thread = openThread("3", "21");
		WebView webView = (WebView) thread.findViewById(R.id.webView1);
		// With nobody logged in, a reply link shows the login notice and starts no screen.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "reply://9/mama2");
		assertEquals("请先在首页登入", waitForAlert().getMessage().toString());
		assertEquals(null, shadowOf(thread).getNextStartedActivity());
	}

	@Test
	public void favouringAThreadAndABoard() {
		login("mama1", "pass1");
		ThreadContentActivity thread = openThread("3", "21");
		// Menu item 2 favours the thread and sets isNewBT; a second try reports that it failed.
		shadowOf(thread).clickMenuItem(2);
		assertEquals("收藏主题成功", waitForAlert().getMessage().toString());
		assertTrue(MainActivity.isNewBT);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		shadowOf(thread).clickMenuItem(2);
		assertEquals("收藏主题失败,可能已经收藏过了", waitForAlert().getMessage().toString());

		ThreadlistActivity list = openBoard("21", "新手妈妈");
		// Menu item 1 of the thread list favours the board and sets isNewBF.
		shadowOf(list).clickMenuItem(1);
		assertEquals("收藏本版成功", waitForAlert().getMessage().toString());
		assertTrue(MainActivity.isNewBF);
	}

	@Test
	public void picturesOfAThread() throws Exception {
		ThreadContentActivity thread = openThread("2", "12");
		loadPage(thread);
		// Thread 2 of board 12 has two pictures; menu item 3 passes their addresses to
		// PictureActivity, and the test waits until each row's image has a drawable.
		shadowOf(thread).clickMenuItem(3);
		PictureActivity pictures = follow(thread, PictureActivity.class);
		ArrayList<String> urls = pictures.getIntent().getStringArrayListExtra("listimg");
		assertEquals(2, urls.size());
		assertTrue(urls.get(0).startsWith("http://www.forum.example/data/attachment/forum/"));
		ListView listView = (ListView) pictures.findViewById(R.id.listView1);
		assertEquals(2, listView.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			android.widget.ImageView image = (android.widget.ImageView) listView.getAdapter().getView(i, null, listView)
					.findViewById(R.id.imageView1);
			waitFor(() -> image.getDrawable() != null);
		}
	}

	/** The rows of the activity's listView1, header rows included. */
	static int rows(android.app.Activity activity) {
		return ((ListView) activity.findViewById(R.id.listView1)).getAdapter().getCount();
	}
}
