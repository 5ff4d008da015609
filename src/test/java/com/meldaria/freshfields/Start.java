/*
 * Walks the app from its launch intent through the splash to its first real screen, using the open
 * and loaded helpers inherited from App. It then reports that screen as text and as a PNG; the
 * NATIVE graphics mode on the class is what lets the decor view draw real pixels.
 */
package com.meldaria.freshfields;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: does the Android launcher's part on Robolectric, with the stubs/ server up. It
 * launches the app's launcher activity, lets the splash hand over, waits for the activity posts,
 * prints the screen's title and rows and writes target/screenshot.png.
 *
 *   mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends App {
	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity splash = open(launcher);
		// Advancing the main looper two seconds runs whatever the splash posted for that span; if
		// its hand-over were not yet due, getNextStartedActivity would give null and there would
		// be no screen to open.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Activity screen = open(shadowOf(splash).getNextStartedActivity());
		loaded();

		System.out.println(((TextView) screen.findViewById(R.id.header_title)).getText());
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		// getChildCount counts only the rows the ListView has laid out, not the adapter's items,
		// so rows beyond the visible area are not printed.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView head = (TextView) list.getChildAt(i).findViewById(R.id.head);
			TextView body = (TextView) list.getChildAt(i).findViewById(R.id.body);
			System.out.println(head == null ? "  [signboard]" : "  " + head.getText() + "  " + body.getText());
		}

		View window = screen.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so the decor view must already have been
		// laid out.
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		try (OutputStream out = new FileOutputStream("target/screenshot.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screenshot.png");
	}
}
