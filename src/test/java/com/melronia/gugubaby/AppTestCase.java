/*
 * Base of the app's screen tests: before each test it starts ForumServer, resets it and puts
 * MainActivity's static flags back to their start values, and after each test it closes every
 * screen that was opened. The helpers open activities through Robolectric controllers, recorded in
 * one shared list, follow the intents that screens start, and poll the main looper until a
 * condition holds, so that messages from the app's worker threads get delivered.
 */
package com.melronia.gugubaby;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import forumstub.ForumServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the app under Robolectric against the forum server's stand-in (stubs/server), reset for
 * every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/** The screens a test opened; they close after it, as the app's statics expect. */
	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@After
	public void closeScreens() {
		// Screens close in the order they were opened; one that the test already destroyed throws,
		// and the rest still close.
		for (ActivityController<?> controller : opened) {
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already closed by the test
			}
		}
		// The list is static, so it must be emptied or the next test would close these screens
		// again.
		opened.clear();
	}

	@Before
	public void startServer() {
		ForumServer.start();
		ForumServer.reset();
		// These statics outlive a single test, so a login or favourite in one test would otherwise
		// carry into the next.
		MainActivity.isFirst = true;
		MainActivity.NewLogin = false;
		MainActivity.isNewT = false;
		MainActivity.isNewR = false;
		MainActivity.isNewBT = false;
		MainActivity.isNewBF = false;
	}

	/** Runs the main looper until cond holds, while the parse threads talk to the server. */
	public static void waitFor(BooleanSupplier cond) {
		// Gives up 15 s after the first call, failing with "timed out".
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idles before each check, so that messages posted by worker threads since the last
			// pass are handled before cond is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	public static <T extends Activity> T open(Class<T> c) {
		return open(c, new Intent(context(), c));
	}

	public static <T extends Activity> T open(Class<T> c, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	/** The activity that from started last, checked for its class, and opened. */
	public static <T extends Activity> T follow(Activity from, Class<T> c) {
		// getNextStartedActivity consumes the intent, so each started screen can be followed only
		// once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		// The failure message is the class that was actually started.
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(c.getName()));
		return open(c, intent);
	}

	/** Opens the home screen, taps its entry id and opens the screen that starts. */
	public static <T extends Activity> T fromHome(int id, Class<T> c) {
		MainActivity home = open(MainActivity.class);
		home.findViewById(id).performClick();
		return follow(home, c);
	}

	/** The row a list shows at position, its header rows counted. */
	public static View row(ListView list, int position) {
		// Builds a fresh row with no view to reuse, so the position counts header rows just as the
		// adapter does.
		return list.getAdapter().getView(position, null, list);
	}

	/** The screen's list (listView1), once the app has given it an adapter. */
	public static ListView loaded(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.listView1);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Logs in through LoginActivity, as a user does. */
	public static void login(String name, String password) {
		LoginActivity login = open(LoginActivity.class);
		// Same steps as typing and tapping on the login screen, then waits until that screen
		// finishes, which only a successful login does.
		shadowOf(login.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		((android.widget.EditText) login.findViewById(R.id.editText1)).setText(name);
		((android.widget.EditText) login.findViewById(R.id.editText2)).setText(password);
		login.findViewById(R.id.button2).performClick();
		waitFor(() -> login.isFinishing());
	}

	/** The alert dialog shown last, once it is not the progress dialog. */
	public static ShadowAlertDialog waitForAlert() {
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog is an AlertDialog too, so it is excluded or the loading spinner would
			// count as the alert.
			return d != null && d.isShowing() && !(d instanceof android.app.ProgressDialog);
		});
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}
}
