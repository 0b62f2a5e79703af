/*
 * Runs the private message, reminder and favourites screens against the test server, then checks
 * the outcome both on screen and by querying the server directly through pmList and favorites.
 * Helpers build server requests with MyUtil, the same way the app does, to seed data such as
 * replies or favourites before a screen opens. The favourites screen is kept in the books
 * controller so the same test can pause and resume it, and so leaveBooks can destroy it after
 * every test; its lists are static.
 */
package com.melronia.gugubaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;

import com.melronia.bean.BoardsBean;
import com.melronia.bean.ThreadBean;
import com.melronia.util.MyUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MessagesTest extends AppTestCase {
	/**
	 * Sent as the password field of every favorite.php request for mama1, as it stands.
	 */
	private static final String MAMA1_UPSW = "a722c63db8ec8625af6cf71cb8c2d939";

	/**
	 * Set by openBooks; stays null in tests that never open the favourites screen.
	 */
	private ActivityController<MyCollectionActivity> books;

	/** Leaves the favourites screen: its lists are static and would carry over to the next test. */
	@After
	public void leaveBooks() {
		// The null check covers tests that never opened the favourites screen.
		if (books != null)
			books.destroy();
	}

	/** Private messages of uid as the server lists them, the latest of each conversation. */
	static String pmList(String uid) {
		// Returns the server's raw XML text; tests search it for subject="..." and message="..."
		// attributes rather than parsing it.
		return new MyUtil().getRequest("http://android.service.example/v1_0_0/pmlist.php?uid=" + uid);
	}

	/** Fills in a new message and sends it; the screen closes once the server took it. */
	static void send(SendPMActivity send, String title, String content) {
		((EditText) send.findViewById(R.id.editText2)).setText(title);
		((EditText) send.findViewById(R.id.editText3)).setText(content);
		// button2 sends the message; the screen finishes only after the server accepts it, so
		// waitFor blocks until then.
		send.findViewById(R.id.button2).performClick();
		waitFor(send::isFinishing);
	}

	/**
	 * Tells the two kinds of chat row apart by whether the row's first child is a WebView.
	 */
	private static boolean leftBubble(View row) {
		return ((ViewGroup) row).getChildAt(0) instanceof WebView;
	}

	/** Asks favorite.php for mama1 with the app's own request. */
	private static String favorites(String... pairs) {
		// Credentials come first, then the varargs are read as key/value pairs two at a time; for
		// example favorites("ac", "list") adds the single pair ac=list, and an odd count would
		// throw ArrayIndexOutOfBoundsException on the last key.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", "mama1"));
		params.add(new BasicNameValuePair("password", MAMA1_UPSW));
		for (int i = 0; i < pairs.length; i += 2)
			params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		// Request type 6 with these parameters is the app's own favorite.php call that the javadoc
		// refers to.
		return new MyUtil().getRequest(6, params, null);
	}

	private static void favouriteThreads(int... tids) {
		// Each tid is added as a thread favourite with an empty description, and every add must
		// answer <result>1</result>.
		for (int tid : tids)
			assertTrue(favorites("ac", "add", "idtype", "tid", "id", "" + tid, "desc", "").contains("<result>1</result>"));
	}

	private MyCollectionActivity openBooks() {
		MainActivity home = open(MainActivity.class);
		home.findViewById(R.id.imageView7).performClick();
		// Builds the favourites screen from the intent that the home tile started, through a
		// controller stored in books, so tests can pause, resume and later destroy it.
		books = Robolectric.buildActivity(MyCollectionActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		return books.get();
	}

	/** The favourite threads' list, once both the thread and the (empty) board lists arrived. */
	private ListView threadFavourites() {
		ListView list = loaded(openBooks());
		// The empty board list raises this alert, so waiting for it also ensures both lists have
		// loaded before the caller reads any rows.
		assertEquals("您的版块收藏为空", waitForAlert().getMessage());
		return list;
	}

	@Test
	public void inboxOpensConversationOldestFirstWithSides() {
		login("mama1", "pass1");
		ShortInfoActivity inbox = fromHome(R.id.imageView5, ShortInfoActivity.class);
		ListView list = loaded(inbox);
		assertEquals("papa3", text(row(list, 2), R.id.textView1));
		assertEquals("谢谢", text(row(list, 2), R.id.textView3));
		assertEquals("mama2", text(row(list, 3), R.id.textView1));
		// Row 3 is mama2's conversation; clicking it must start PMDetailActivity.
		shadowOf(list).performItemClick(3);
		PMDetailActivity detail = follow(inbox, PMDetailActivity.class);
		ListView talk = loaded(detail);
		// The conversation holds three messages, read oldest first.
		assertEquals(3, talk.getAdapter().getCount());
		String[] said = { "你好，想问问待产包的事。", "可以啊，你想问什么？", "医院让带哪些证件？" };
		// Index 1 is the only row expected without a leading WebView; rows 0 and 2 must start with
		// one.
		for (int i = 0; i < 3; i++) {
			assertEquals(said[i], text(row(talk, i), R.id.textView2));
			// mama1's own message (from uid 1) is on the right
			assertEquals(i != 1, leftBubble(row(talk, i)));
		}
	}

	@Test
	public void replyWithSpaceAndChineseReachesServerIntact() {
		login("mama1", "pass1");
		// a user name with a space goes out with the reply as well
		context().getSharedPreferences("LoginInfo", Context.MODE_PRIVATE).edit().putString("uname", "妈妈 一号").commit();
		// as the inbox row of a conversation whose subject has a space opens it
		Intent intent = new Intent(context(), PMDetailActivity.class).putExtra("pmuid", "2").putExtra("subject", "待产包 清单");
		PMDetailActivity detail = open(PMDetailActivity.class, intent);
		// The reply button is used only after the conversation has loaded.
		loaded(detail);
		detail.findViewById(R.id.button3).performClick();
		ReplyPMActivity reply = follow(detail, ReplyPMActivity.class);
		((EditText) reply.findViewById(R.id.editText1)).setText("身份证 和 准生证");
		reply.findViewById(R.id.button2).performClick();
		// The reply screen finishes only after the server accepts the reply.
		waitFor(reply::isFinishing);
		String mama2 = pmList("2");
		// mama2's list, read back from the server, must hold the subject and message with their
		// spaces and Chinese characters unchanged.
		assertTrue(mama2, mama2.contains("subject=\"待产包 清单\"") && mama2.contains("message=\"身份证 和 准生证\""));
	}

	@Test
	public void newMessageToFriendPickedFromList() {
		login("mama1", "pass1");
		ShortInfoActivity inbox = fromHome(R.id.imageView5, ShortInfoActivity.class);
		inbox.findViewById(R.id.button1).performClick();
		SendPMActivity send = follow(inbox, SendPMActivity.class);
		// The recipient field stays invisible until a friend has been picked.
		assertEquals(View.INVISIBLE, send.findViewById(R.id.editText1).getVisibility());
		send.findViewById(R.id.button2).performClick();
		// With no recipient, the alert appears at once on the click, so no waiting is needed.
		assertEquals("请选择收件人", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		send.findViewById(R.id.button3).performClick();
		FriendsActivity friends = follow(send, FriendsActivity.class);
		// Row 1 of the friends list is papa3; picking it finishes the list and starts a fresh
		// SendPMActivity with the recipient filled in.
		shadowOf(loaded(friends)).performItemClick(1);
		SendPMActivity picked = follow(friends, SendPMActivity.class);
		assertTrue(friends.isFinishing());
		assertEquals("papa3", ((EditText) picked.findViewById(R.id.editText1)).getText().toString());
		send(picked, "洗澡", "水温计买哪种好？");
		String papa3 = pmList("3");
		assertTrue(papa3, papa3.contains("subject=\"洗澡\"") && papa3.contains("message=\"水温计买哪种好？\""));
	}

	@Test
	public void refusedMessageShowsServersReasonAndStays() {
		login("mama1", "pass1");
		// A replaced upsw makes the server refuse the sender, while touid and touname in the Other
		// preferences preset the recipient without using the friends list.
		context().getSharedPreferences("LoginInfo", Context.MODE_PRIVATE).edit().putString("upsw", "stale").commit();
		context().getSharedPreferences("Other", Context.MODE_PRIVATE).edit().putString("touid", "2").putString("touname", "mama2").commit();
		SendPMActivity send = open(SendPMActivity.class);
		((EditText) send.findViewById(R.id.editText2)).setText("你好");
		((EditText) send.findViewById(R.id.editText3)).setText("在吗");
		send.findViewById(R.id.button2).performClick();
		// The fixed prefix is followed by the server's reason on a new line.
		assertEquals("消息发送失败，失败原因如下:\n用户验证失败，请重新登录", waitForAlert().getMessage());
		assertFalse(send.isFinishing());
		// The refused message must not appear in mama2's list on the server.
		assertFalse(pmList("2").contains("在吗"));
	}

	@Test
	public void reminderOfReplyOpensThreadAtThatReply() {
		// mama2 replies to thread 3 in board 21, sending uid and upsw directly, so no login is
		// needed; this gives mama1 a reply reminder.
		List<NameValuePair> reply = new ArrayList<NameValuePair>();
		reply.add(new BasicNameValuePair("uid", "2"));
		reply.add(new BasicNameValuePair("upsw", "c1572d05424d0ecb2a65ec6a82aeacbf"));
		reply.add(new BasicNameValuePair("tid", "3"));
		reply.add(new BasicNameValuePair("fid", "21"));
		reply.add(new BasicNameValuePair("contents", "水温计真的好用"));
		assertTrue(new MyUtil().getRequest(2, reply, null).contains("statu=\"1\""));

		login("mama1", "pass1");
		CheckWarnActivity warn = fromHome(R.id.imageView6, CheckWarnActivity.class);
		ListView list = (ListView) warn.findViewById(R.id.listView1);
		// The reminders arrive asynchronously; three rows mark the list as loaded.
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertTrue(text(row(list, 1), R.id.textView1).startsWith("mama2 回复了您的主题"));
		shadowOf(list).performItemClick(1);
		ThreadContentActivity thread = follow(warn, ThreadContentActivity.class);
		// The reminder opens the thread on page 2, and the loaded URL must carry tid, fid and page
		// in that order and end with the #40 anchor.
		assertEquals("2", thread.getIntent().getStringExtra("page"));
		String url = shadowOf((WebView) thread.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertTrue(url, url.contains("tid=3&fid=21&page=2&") && url.endsWith("#40"));
	}

	@Test
	public void favouriteThreadAndBoardAreListed() {
		login("mama1", "pass1");
		ThreadContentActivity thread = ForumTest.openThread("3", "21");
		// Menu item 2 of a thread adds it to the favourites.
		shadowOf(thread).clickMenuItem(2);
		assertEquals("收藏主题成功", waitForAlert().getMessage());
		BoardsBean board = new BoardsBean();
		board.setFid("21");
		board.setName("新手妈妈");
		ThreadlistActivity boardPage = open(ThreadlistActivity.class,
				new Intent(context(), ThreadlistActivity.class).putExtra("boardbean", board));
		// Menu item 1 of a board page adds the board to the favourites.
		shadowOf(boardPage).clickMenuItem(1);
		assertEquals("收藏本版成功", waitForAlert().getMessage());

		MyCollectionActivity mine = openBooks();
		ListView list = loaded(mine);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("第一次给宝宝洗澡，手忙脚乱", text(row(list, 1), R.id.textView1));
		shadowOf(list).performItemClick(1);
		// Clicking a thread favourite starts an activity that carries the ThreadBean, whose tid
		// must be 3.
		Intent open = shadowOf(mine).getNextStartedActivity();
		assertEquals("3", ((ThreadBean) open.getSerializableExtra("threadbean")).getTid());
		// button3 switches to the board favourites; the list again has 2 rows, and row 1 now holds
		// the board name.
		mine.findViewById(R.id.button3).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("新手妈妈", text(row(list, 1), R.id.textView1));
	}

	@Test
	public void moreThanTenFavouritesLoadPageTwo() {
		login("mama1", "pass1");
		// With 11 favourites the list shows 12 rows, and row 11 is the more row; after page two
		// arrives the count is still 12, but row 11 now holds a thread title.
		favouriteThreads(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11);
		ListView list = threadFavourites();
		assertEquals(12, list.getAdapter().getCount());
		assertEquals("点击查看更多", text(row(list, 11), R.id.textView1));
		Adapter before = list.getAdapter();
		shadowOf(list).performItemClick(11);
		// A new adapter instance marks the arrival of page two.
		waitFor(() -> list.getAdapter() != before);
		assertEquals(12, list.getAdapter().getCount());
		assertEquals("孕早期反应大吗？", text(row(list, 11), R.id.textView1));
	}

	@Test
	public void moreRowOnlyFromTenFavouritesAndGoneAfterEmptyPage() {
		login("mama1", "pass1");
		// Nine favourites give 10 rows and no more row; a tenth gives 12 rows with the more row at
		// 11; an empty page two then removes it, leaving 11.
		favouriteThreads(1, 2, 3, 4, 5, 6, 7, 8, 9);
		ListView list = threadFavourites();
		assertEquals(10, list.getAdapter().getCount());
		// the tenth, added from the thread's menu, reloads the list when the screen is back
		shadowOf(ForumTest.openThread("10", "21")).clickMenuItem(2);
		assertEquals("收藏主题成功", waitForAlert().getMessage());
		Adapter nine = list.getAdapter();
		// Pausing and resuming the kept screen makes it reload its list, which picks up the tenth
		// favourite.
		books.pause().resume();
		waitFor(() -> list.getAdapter() != nine);
		assertEquals(12, list.getAdapter().getCount());
		assertEquals("点击查看更多", text(row(list, 11), R.id.textView1));
		Adapter ten = list.getAdapter();
		shadowOf(list).performItemClick(11);
		waitFor(() -> list.getAdapter() != ten);
		assertEquals(11, list.getAdapter().getCount());
	}

	@Test
	public void deletingFavouriteRemovesItOnServer() {
		login("mama1", "pass1");
		favouriteThreads(1, 3);
		ListView list = threadFavourites();
		MyCollectionActivity mine = books.get();
		// Per-row delete buttons stay hidden until the screen's own button1 switches the list into
		// delete mode.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.button1).getVisibility());
		mine.findViewById(R.id.button1).performClick();
		View first = row(list, 1);
		assertEquals(View.VISIBLE, first.findViewById(R.id.button1).getVisibility());
		Adapter before = list.getAdapter();
		// Deleting the first thread replaces the adapter once the server has answered, which is
		// what waitFor watches for.
		first.findViewById(R.id.button1).performClick();
		waitFor(() -> list.getAdapter() != before);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("孕早期反应大吗？", text(row(list, 1), R.id.textView1));
		// The server's own list confirms the deletion and shows that the other favourite was kept.
		String held = favorites("ac", "list");
		assertTrue(held, held.contains("孕早期反应大吗？") && !held.contains("第一次给宝宝洗澡"));
	}
}
