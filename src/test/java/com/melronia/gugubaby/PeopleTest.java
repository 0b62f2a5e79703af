/*
 * Checks the user pages, the friends list and friend search, with mama1 logged in before every
 * test by logIn. Pages are opened either from the home tiles or directly with intents carrying
 * uuid and backname, and lists are read only after the inherited loaded helper reports them
 * filled. search types a keyword and taps the search button, and the tests assert the filtered
 * rows, the intents that row clicks start, and the alerts for blank or missing input.
 */
package com.melronia.gugubaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class PeopleTest extends AppTestCase {

	@Before
	public void logIn() {
		// Every test runs as mama1.
		login("mama1", "pass1");
	}

	/**
	 * Types the keyword into editText1 and taps button2; the filtering shows up in the adapter
	 * without any waiting.
	 */
	private static void search(android.app.Activity a, String keyword) {
		((EditText) a.findViewById(R.id.editText1)).setText(keyword);
		a.findViewById(R.id.button2).performClick();
	}

	@Test
	public void ownPageShowsTopicsThenProfile() {
		PersonalPageActivity page = fromHome(R.id.imageView3, PersonalPageActivity.class);
		ListView list = loaded(page);
		assertEquals("mama1", ((TextView) page.findViewById(R.id.textView1)).getText().toString());
		// The page opens on the topics list, which holds 4 rows.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("宝宝吐奶正常吗", text(row(list, 0), R.id.textView1));
		assertEquals("[新手妈妈]", text(row(list, 0), R.id.textView2));
		assertEquals("孕早期反应大吗？", text(row(list, 3), R.id.textView1));

		// button3 switches the same list to the profile at once: 6 rows, each with its label in
		// textView1 and its value in textView2, so the two are joined for the comparison.
		page.findViewById(R.id.button3).performClick();
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("性别：女", text(row(list, 0), R.id.textView1) + text(row(list, 0), R.id.textView2));
		assertEquals("出生日期：1985-03-12", text(row(list, 1), R.id.textView1) + text(row(list, 1), R.id.textView2));
		assertEquals("注册时间：2011-06-01 09:00", text(row(list, 5), R.id.textView1) + text(row(list, 5), R.id.textView2));
	}

	@Test
	public void otherUsersPageSendsMessageToThatUser() {
		// uuid chooses the user to show, and backname becomes the text of the back button,
		// button1.
		Intent intent = new Intent(context(), UserInfoActivity.class).putExtra("uuid", "4").putExtra("backname", "朋友名单");
		UserInfoActivity info = open(UserInfoActivity.class, intent);
		ListView list = loaded(info);
		assertEquals("mama4", ((TextView) info.findViewById(R.id.textView1)).getText().toString());
		assertEquals("朋友名单", ((TextView) info.findViewById(R.id.button1)).getText().toString());
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("孕期能吃螃蟹吗", text(row(list, 0), R.id.textView1));
		// mama4 left gender and birthday empty: the profile shows 无
		info.findViewById(R.id.button5).performClick();
		assertEquals("无", text(row(list, 0), R.id.textView2));
		assertEquals("无", text(row(list, 1), R.id.textView2));

		// another user's page, opened from a thread and left again, leaves this page's topics and recipient as they are
		ActivityController<UserInfoActivity> other = Robolectric.buildActivity(UserInfoActivity.class,
				new Intent(context(), UserInfoActivity.class).putExtra("uuid", "3").putExtra("backname", "主题")).setup();
		loaded(other.get());
		// Fully closes the second page before going back to the first, so anything the two pages
		// share would show up below as changed topics or a changed recipient.
		other.pause().stop().destroy();
		info.findViewById(R.id.button3).performClick();
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("孕期能吃螃蟹吗", text(row(list, 0), R.id.textView1));
		// button2 starts a message to the user this page shows, and the recipient field must be
		// visible and already filled.
		info.findViewById(R.id.button2).performClick();
		SendPMActivity send = follow(info, SendPMActivity.class);
		EditText to = (EditText) send.findViewById(R.id.editText1);
		assertEquals(View.VISIBLE, to.getVisibility());
		assertEquals("mama4", to.getText().toString());
		MessagesTest.send(send, "你好", "周末一起去早教班吗");
		assertTrue(MessagesTest.pmList("4").contains("message=\"周末一起去早教班吗\""));
	}

	@Test
	public void missingUserIsReportedAndPageCloses() {
		Intent intent = new Intent(context(), UserInfoActivity.class).putExtra("uuid", "99").putExtra("backname", "主题");
		UserInfoActivity info = open(UserInfoActivity.class, intent);
		ShadowAlertDialog alert = waitForAlert();
		assertEquals("该用户已不存在", alert.getMessage());
		// Pressing the alert's positive button closes the page.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(info::isFinishing);
	}

	@Test
	public void friendsListSearchOpensFoundFriendsPage() {
		MyFriendsActivity friends = fromHome(R.id.imageView4, MyFriendsActivity.class);
		ListView list = loaded(friends);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("mama2", text(row(list, 0), R.id.textView1));
		assertEquals("准备生二胎中", text(row(list, 0), R.id.textView3));
		assertEquals("papa3", text(row(list, 1), R.id.textView1));

		// The search leaves only papa3; clicking that row opens papa3's page with uuid 3 and the
		// friends-list back label.
		search(friends, "papa");
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		Intent next = shadowOf(friends).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3", next.getStringExtra("uuid"));
		assertEquals("朋友名单", next.getStringExtra("backname"));
	}

	@Test
	public void friendSearchAlwaysFiltersTheWholeList() {
		FriendsActivity friends = open(FriendsActivity.class);
		ListView list = loaded(friends);
		search(friends, "papa");
		assertEquals("papa3", text(row(list, 0), R.id.textView1));
		search(friends, "mama");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("mama2", text(row(list, 0), R.id.textView1));
		// deleting the keyword down to nothing shows every friend again
		EditText keyword = (EditText) friends.findViewById(R.id.editText1);
		keyword.setText("");
		// Clearing the text alone is not enough; the DEL key event is what restores the full list
		// of 2.
		keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		assertEquals(2, list.getAdapter().getCount());
		// A keyword of only a space counts as empty: it raises the alert and leaves the list
		// unchanged.
		search(friends, " ");
		assertEquals("查找内容不可为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(2, list.getAdapter().getCount());
	}
}
