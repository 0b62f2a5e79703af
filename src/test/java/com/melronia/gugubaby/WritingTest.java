/*
 * Drives the app's writing screens end to end under Robolectric: new threads, replies and quotes,
 * a post sent while its activity is stopped and restarted, pictures from the camera or the
 * chooser, and smileys added from the panel. Each test fills EditTexts with type, presses the send
 * button and reads the outcome through confirmReply. It then checks the result in the activity's
 * views, or by asking the forum server directly with threadList or MyUtil.getRequest. The tests
 * that send log in as mama2 first. The server keeps new posts in memory until its seed is
 * reloaded, so the expected row counts, pids and pages hold only against freshly loaded state.
 */
package com.melronia.gugubaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.melronia.bean.ThreadBean;
import com.melronia.db.MySQLiteSmile;
import com.melronia.util.HttpUtils;
import com.melronia.util.MyUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class WritingTest extends AppTestCase {

	/**
	 * Sets the whole text in one call, with no key events; id must name an EditText in the
	 * activity's layout, or the cast throws.
	 */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Waits for the send's reply and confirms its dialog, as the user does. */
	static String confirmReply() {
		// The idle after the click runs the work the click posted on the main looper, such as
		// finishing the sending activity, so the caller's next assertion already sees it.
		String message = waitForAlert().getMessage().toString();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return message;
	}

	/** Board fid's thread list page 1, as the server answers it now. */
	static String threadList(String fid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("page", "1"));
		params.add(new BasicNameValuePair("fid", fid));
		// The answer is the raw text the server returns for this request; its caller picks thread
		// ids out of it with a regex rather than through the app's parser.
		return new MyUtil().getRequest(5, params, null);
	}

	@Test
	public void newThreadShowsOnPageOneOfItsBoard() {
		login("mama2", "pass2");
		com.melronia.bean.BoardsBean board = new com.melronia.bean.BoardsBean();
		board.setFid("11");
		board.setName("孕期交流");
		ActivityController<ThreadlistActivity> controller = Robolectric.buildActivity(ThreadlistActivity.class,
				new Intent(context(), ThreadlistActivity.class).putExtra("boardbean", board)).setup();
		ThreadlistActivity list = controller.get();
		waitFor(() -> ForumTest.rows(list) == 3);
		shadowOf(list).clickMenuItem(0);
		PostActivity post = follow(list, PostActivity.class);
		type(post, R.id.editText2, "大家好");
		post.findViewById(R.id.button2).performClick();
		// The expected text differs from the "标题不能为空" that postReceiver returns for an empty
		// subject, so this alert does not come from the server's answer.
		assertEquals("主题不可为空", waitForAlert().getMessage().toString());

		type(post, R.id.editText1, "孕期可以运动吗");
		post.findViewById(R.id.button2).performClick();
		assertEquals("发送成功", confirmReply());
		assertTrue(post.isFinishing());

		// back on the list, it reloads page 1
		controller.pause().resume();
		// One more row than the three seen before, from the pause/resume reload; the server orders
		// a board's threads by the time of their last post, newest first.
		waitFor(() -> ForumTest.rows(list) == 4);
		ListView listView = (ListView) list.findViewById(R.id.listView1);
		assertEquals("孕期可以运动吗", ((ThreadBean) listView.getAdapter().getItem(2)).getSubject());
	}

	@Test
	public void replyAndQuoteReloadTheThreadAtTheNewPost() throws Exception {
		login("mama2", "pass2");
		ThreadBean bean = new ThreadBean();
		bean.setTid("3");
		bean.setFid("21");
		ActivityController<ThreadContentActivity> controller = Robolectric.buildActivity(ThreadContentActivity.class,
				new Intent(context(), ThreadContentActivity.class).putExtra("threadbean", bean).putExtra("name", "新手妈妈"))
				.setup();
		ThreadContentActivity thread = controller.get();
		WebView webView = (WebView) thread.findViewById(R.id.webView1);
		String body = ForumTest.loadPage(thread);

		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, ForumTest.first(body, "reply://8/[^\"]+"));
		SendActivity reply = follow(thread, SendActivity.class);
		assertEquals("mama1\t的帖子", ((EditText) reply.findViewById(R.id.editText1)).getText().toString());
		type(reply, R.id.editText2, "水温38度");
		reply.findViewById(R.id.button2).performClick();
		assertEquals("发送成功", confirmReply());
		controller.pause().resume();
		String url = shadowOf(webView).getLastLoadedUrl();
		// postReceiver answers with "pid-page" in other, where page is Forum.pages of the thread's
		// new post count, so page 2 means thread 3 then holds 11 to 20 posts. The 40 is the
		// nextPid, one past the highest pid loaded, so it holds only if nothing was posted since
		// the last reload.
		assertTrue(url, url.contains("page=2&") && url.endsWith("#40"));

		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, ForumTest.first(body, "quote://9/[^\"]+"));
		SendActivity quote = follow(thread, SendActivity.class);
		type(quote, R.id.editText2, "同意");
		quote.findViewById(R.id.button2).performClick();
		assertEquals("发送成功", confirmReply());
		controller.pause().resume();
		assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("#41"));
		String page2 = ForumTest.loadPage(thread);
		// Post 41 quotes post 9 of thread 3, so viewThread puts a blockquote link with a raw
		// findpost&pid=9&ptid=3 on the page. Finding it together with the earlier reply's text
		// shows that both new posts are on the page loaded after the reload.
		assertTrue(page2.contains("findpost&pid=9&ptid=3"));
		assertTrue(page2.contains("水温38度"));
	}

	/** A picture from the server's stand-in, saved as a file. */
	static File photo() throws Exception {
		// The server answers any /images/ path with a generated PNG, so the file always holds
		// image bytes; every call overwrites the same file in the cache dir.
		File photo = new File(context().getCacheDir(), "photo.png");
		try (InputStream in = HttpUtils.getStreamFromURL("http://www.forum.example/images/photo.png");
				FileOutputStream out = new FileOutputStream(photo)) {
			in.transferTo(out);
		}
		return photo;
	}

	@Test
	public void leavingWhileAPostIsSentLetsItsReplyEndTheSpinner() {
		login("mama2", "pass2");
		ActivityController<PostActivity> controller = Robolectric.buildActivity(PostActivity.class,
				new Intent(context(), PostActivity.class).putExtra("fid", "11")).setup();
		PostActivity post = controller.get();
		type(post, R.id.editText1, "孕期可以游泳吗");
		type(post, R.id.editText2, "想去游泳");
		post.findViewById(R.id.button2).performClick();
		// Taken right after the click, so it is the dialog the click opened and not the result
		// alert that confirmReply reads after the lifecycle cycle below.
		android.app.Dialog sending = ShadowDialog.getLatestDialog();
		controller.pause().stop().restart().start().resume();
		assertEquals("发送成功", confirmReply());
		assertFalse(sending.isShowing());
		controller.pause().stop().destroy();
	}

	@Test
	public void photoTheCameraHandsBackAsAUriIsPreviewedAndReturned() throws Exception {
		File photo = photo();
		PostActivity post = open(PostActivity.class, new Intent(context(), PostActivity.class).putExtra("fid", "12"));
		shadowOf(post).clickMenuItem(0);
		// The picture screen is built from the very intent PostActivity started for result, so it
		// gets the extras PostActivity sent.
		UsePictureActivity picture = open(UsePictureActivity.class, shadowOf(post).getNextStartedActivityForResult().intent);
		ShadowActivity.IntentForResult camera = shadowOf(picture).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// a camera that saved the photo itself answers with its Uri, and with extras that hold no bitmap
		shadowOf(picture).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)).putExtra("orientation", 0));
		assertEquals(View.VISIBLE, picture.findViewById(R.id.imageView1).getVisibility());
		picture.findViewById(R.id.button2).performClick();
		assertTrue(picture.isFinishing());
		// The returned Uri must name a file that exists, whatever path UsePictureActivity chose
		// for it.
		assertTrue(new File(shadowOf(picture).getResultIntent().getData().getPath()).exists());
	}

	@Test
	public void pictureChosenThroughUsePictureReachesTheServer() throws Exception {
		login("mama2", "pass2");
		File photo = photo();
		PostActivity post = open(PostActivity.class, new Intent(context(), PostActivity.class).putExtra("fid", "12"));
		shadowOf(post).clickMenuItem(1);
		ShadowActivity.IntentForResult toPicture = shadowOf(post).getNextStartedActivityForResult();
		UsePictureActivity picture = open(UsePictureActivity.class, toPicture.intent);
		ShadowActivity.IntentForResult chooser = shadowOf(picture).getNextStartedActivityForResult();
		shadowOf(picture).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertEquals(View.VISIBLE, picture.findViewById(R.id.imageView1).getVisibility());
		picture.findViewById(R.id.button2).performClick();
		assertTrue(picture.isFinishing());
		// Robolectric does not pass a finishing activity's result to its starter, so the code and
		// intent are handed to post by hand, against the same request intent.
		shadowOf(post).receiveResult(toPicture.intent, shadowOf(picture).getResultCode(), shadowOf(picture).getResultIntent());
		assertEquals(View.VISIBLE, post.findViewById(R.id.imageView3).getVisibility());

		type(post, R.id.editText1, "待产包照片");
		type(post, R.id.editText2, "看图");
		post.findViewById(R.id.button2).performClick();
		assertEquals("发送成功", confirmReply());
		String list = threadList("12");
		// ForumServer.threadList writes tid before subject in each athread element, and this regex
		// relies on that order. The greedy leading .* takes the last athread with this subject. If
		// none matches, replaceAll leaves the whole list in tid, and the page request below then
		// finds no attachment.
		String tid = list.replaceAll("(?s).*<athread[^>]*tid=\"(\\d+)\"[^>]*subject=\"待产包照片\".*", "$1");
		String page = new MyUtil().getRequest("http://android.forum.example/v1_0_0/view_thread.php?tid=" + tid + "&page=1");
		// postReceiver keeps only multipart parts named photo that carry data, and viewThread
		// links each saved one under /data/attachment/forum/, so this text appears only if the
		// picture was sent in such a part.
		assertTrue(page, page.contains("/data/attachment/forum/"));
	}

	@Test
	public void smileyTappedInThePanelLandsInTheText() {
		open(MainActivity.class);
		MySQLiteSmile smiles = new MySQLiteSmile(context());
		smiles.openDB();
		// The smiley table fills after MainActivity starts, so the test waits until it holds all
		// 32 rows before opening the panel.
		waitFor(() -> smiles.select().size() == 32);
		SendActivity send = open(SendActivity.class, new Intent(context(), SendActivity.class).putExtra("type", "回复：")
				.putExtra("text", "标题").putExtra("tid", "1").putExtra("fid", "11"));
		send.findViewById(R.id.imageView2).performClick();
		ViewPager pager = (ViewPager) send.findViewById(R.id.viewPager1);
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(2, pager.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		GridView grid = (GridView) pager.getChildAt(0);
		// Builds the second cell of the first grid page; the assertion below expects a tap on it
		// to add the key of row 1 of select(), so the panel must keep the table's order.
		ViewGroup cell = (ViewGroup) grid.getAdapter().getView(1, null, grid);
		ImageView image = (ImageView) cell.findViewById(R.id.imageView1);
		waitFor(() -> image.getDrawable() != null);
		type(send, R.id.editText2, "好的");
		cell.findViewById(R.id.relativeLayout1).performClick();
		// The key is appended after the text already typed; smileys() on the server sends keys as
		// the name between colons, so the result is "好的" followed by such a key.
		assertEquals("好的" + smiles.select().get(1).getKey(), ((EditText) send.findViewById(R.id.editText2)).getText().toString());
	}
}
