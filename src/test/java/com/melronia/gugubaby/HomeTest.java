package com.melronia.gugubaby;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;

public class HomeTest extends AppTestCase {

	@Test
	public void splashOpensHomeWithBadges() {
		login("mama1", "pass1");
		GugubabyActivity splash = open(GugubabyActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		MainActivity main = follow(splash, MainActivity.class);
		TextView tnote1 = (TextView) main.findViewById(R.id.tnote1);
		waitFor(() -> tnote1.getVisibility() == View.VISIBLE);
		assertEquals("2", tnote1.getText().toString());
	}
}
