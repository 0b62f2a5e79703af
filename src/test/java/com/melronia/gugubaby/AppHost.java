/*
 * Starts ForumServer, builds the launcher activity from the manifest's launch intent, advances the
 * main looper by one second and opens the activity that the splash screen started. It prints which
 * screens showed and the visible texts of the home screen, gathered by a depth-first walk of its
 * view tree.
 */
package com.melronia.gugubaby;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import forumstub.ForumServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of the start command (see README): starts the forum server's stand-in, launches
 * the app's launcher activity from the manifest under Robolectric, lets its 1 s splash run and
 * prints the screens it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void start() {
		ForumServer.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.melronia.gugubaby");
		Activity splash = Robolectric.buildActivity(GugubabyActivity.class, launch).setup().get();
		System.out.println("showing " + splash.getLocalClassName());
		// Runs the main looper's posted work due within the next second, which is when the splash
		// screen starts the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		System.out.println("splash finished: " + splash.isFinishing() + ", showing " + main.getLocalClassName());
		StringBuilder texts = new StringBuilder();
		collectTexts(main.getWindow().getDecorView(), texts);
		System.out.println("home screen tiles:" + texts);
	}

	/**
	 * Appends the text of each visible TextView (Button included) in tree order; a group's
	 * children are visited whatever the group's own visibility.
	 */
	private static void collectTexts(View view, StringBuilder texts) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			texts.append(' ').append(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
