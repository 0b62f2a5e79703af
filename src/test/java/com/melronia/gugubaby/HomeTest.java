/*
 * Checks the home screen in Robolectric: the splash hands over to it with unread badges filled in,
 * starting it stores the server's smileys, and its tiles and menu start the expected screens
 * depending on whether someone is logged in. Each test sets the login state first through the
 * inherited login helper, then opens an activity. tap pairs every click with follow, so each tile
 * check also asserts which activity that click started.
 */
package com.melronia.gugubaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melronia.db.MySQLiteSmile;
import com.melronia.util.MyUtil;

import java.time.Duration;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

public class HomeTest extends AppTestCase {

	@Test
	public void splashOpensHomeWithBadges() {
		// mama2 replies to mama1's thread 1, which gives mama1 one reminder
		login("mama2", "pass2");
		// The reply request must carry the upsw that login stored in the LoginInfo preferences for
		// mama2; "" is used when none was stored.
		String upsw = context().getSharedPreferences("LoginInfo", 0).getString("upsw", "");
		List<NameValuePair> reply = List.of(new BasicNameValuePair("uid", "2"), new BasicNameValuePair("upsw", upsw),
				new BasicNameValuePair("tid", "1"), new BasicNameValuePair("contents", "ok"));
		// The reply is posted while mama2 is still logged in, because the next login as mama1
		// replaces the stored upsw; statu="1" in the server's answer marks the reply as accepted.
		assertTrue(new MyUtil().getRequest(2, reply, null).contains("statu=\"1\""));
		login("mama1", "pass1");
		GugubabyActivity splash = open(GugubabyActivity.class);
		// Advances the main looper by one second of simulated time so the splash's delayed
		// hand-off to MainActivity can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		MainActivity main = follow(splash, MainActivity.class);
		TextView tnote1 = (TextView) main.findViewById(R.id.tnote1);
		TextView tnote2 = (TextView) main.findViewById(R.id.tnote2);
		// Badges arrive asynchronously, so the numbers are read only after tnote1 has turned
		// visible.
		waitFor(() -> tnote1.getVisibility() == View.VISIBLE);
		assertEquals("2", tnote1.getText().toString());
		assertEquals(View.VISIBLE, tnote2.getVisibility());
		assertEquals("1", tnote2.getText().toString());
		// Finishing the splash keeps Back from returning to it.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void startStoresTheServersSmileys() {
		open(MainActivity.class);
		MySQLiteSmile smileys = new MySQLiteSmile(context());
		smileys.openDB();
		// The smileys are saved in the background, so waitFor keeps polling the table until it
		// holds 32 rows.
		waitFor(() -> smileys.select().size() == 32);
	}

	@Test
	public void loggedOutHomeShowsNoBadgesAndSendsUserTilesToLogin() {
		MainActivity main = open(MainActivity.class);
		// Runs all pending main-looper work first, so GONE means the badges stay hidden and not
		// merely that they have not arrived yet.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, main.findViewById(R.id.tnote1).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.tnote2).getVisibility());
		// Forum and tools tiles open without a login, while every user tile below sends a
		// logged-out user to LoginActivity.
		tap(main, R.id.imageView1, KingForumActivity.class);
		tap(main, R.id.imageView2, KingToolsActivity.class);
		int[] userTiles = { R.id.imageView3, R.id.imageView4, R.id.imageView5, R.id.imageView6, R.id.imageView7 };
		for (int id : userTiles)
			tap(main, id, LoginActivity.class);
	}

	@Test
	public void loggedInUserTilesOpenTheirScreens() {
		login("mama1", "pass1");
		MainActivity main = open(MainActivity.class);
		tap(main, R.id.imageView3, PersonalPageActivity.class);
		tap(main, R.id.imageView4, MyFriendsActivity.class);
		tap(main, R.id.imageView5, ShortInfoActivity.class);
		tap(main, R.id.imageView6, CheckWarnActivity.class);
		tap(main, R.id.imageView7, MyCollectionActivity.class);
	}

	@Test
	public void menuOpensLoginAndAbout() {
		MainActivity main = open(MainActivity.class);
		// Menu item 0 leads to login and item 1 to about; clickMenuItem returns false if the item
		// does not exist.
		assertTrue(shadowOf(main).clickMenuItem(0));
		follow(main, LoginActivity.class);
		assertTrue(shadowOf(main).clickMenuItem(1));
		follow(main, AboutActivity.class);
	}

	/**
	 * Clicks the view and asserts through follow that the next started activity is `to`, so every
	 * tap is checked against the activity it started.
	 */
	private static void tap(Activity from, int id, Class<? extends Activity> to) {
		from.findViewById(id).performClick();
		follow(from, to);
	}
}
