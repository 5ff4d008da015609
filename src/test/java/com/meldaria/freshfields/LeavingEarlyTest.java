/*
 * Opens each screen against a server on port 8080 that holds every reply until the test counts
 * down a latch, and destroys the screen while its query still waits. It then checks that the
 * progress dialog is closed and that, once the reply arrives and is handled, every image loader
 * thread the screen started has ended.
 */
package com.meldaria.freshfields;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Screens left before their query is answered, with a server of the test's own that holds each reply. */
@RunWith(RobolectricTestRunner.class)
public class LeavingEarlyTest {
	private HttpServer server;
	/**
	 * Replaced on the test thread for each screen and awaited on the server's thread, hence
	 * volatile.
	 */
	private volatile CountDownLatch answer;

	@Before
	public void serve() throws Exception {
		server = HttpServer.create(new InetSocketAddress(8080), 0);
		server.createContext("/fresh_fields_web/ffQueryAction.do", exchange -> {
			try {
				// Each request blocks here until the test releases it.
				answer.await();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			byte[] body = "<list><item><id>1</id><name>Lake</name><latitude>24.1</latitude><longitude>121.2</longitude></item></list>"
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	@After
	public void stop() {
		// Releases any request still held so that the server can stop.
		answer.countDown();
		server.stop(0);
	}

	/**
	 * ImageLoader names its worker thread "imageLoader", so its workers are found by that name.
	 */
	private static Set<Thread> imageLoaders() {
		Set<Thread> loaders = new HashSet<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("imageLoader")) {
				loaders.add(thread);
			}
		}
		return loaders;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aScreenLeftBeforeItsReplyClosesItsDialogAndLeavesNoImageLoaderRunning() throws Exception {
		Class<?>[] screens = { ActivityPost.class, FacilityCategory.class, Facility.class, FacilityDescription.class,
				ViewPoint.class, ViewPointDescription.class };
		for (Class<?> type : screens) {
			answer = new CountDownLatch(1);
			// A snapshot taken first, so loaders from earlier screens or tests are not counted.
			Set<Thread> before = imageLoaders();
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
					.putExtra("facility:id", "1").putExtra("viewPoint:id", "1");
			ActivityController<Activity> screen = Robolectric.buildActivity((Class<Activity>) type, intent).setup();
			// setup showed the screen's progress dialog, which is now the latest one.
			Dialog progress = ShadowDialog.getLatestDialog();
			// The screen is destroyed while its reply is still held.
			screen.pause().stop().destroy();
			assertFalse(type.getSimpleName(), progress.isShowing());

			answer.countDown();
			// Joins the query thread and runs the UI work it posted for the destroyed screen.
			App.loaded();
			for (Thread loader : imageLoaders()) {
				if (!before.contains(loader)) {
					// Each new loader gets up to 2 s to end.
					loader.join(2000);
					assertFalse(type.getSimpleName(), loader.isAlive());
				}
			}
		}
	}
}
