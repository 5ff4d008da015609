/*
 * Starts the stubs FfServer from stubs/ff_data.txt once for each test class that extends this
 * base, and installs a content handler that records which thread fetched each image. Static
 * helpers open activities the way startActivity would, wait for a screen's queryBackground thread
 * and drain the main looper, poll for the image loaders' results, and read text and bitmap sizes
 * off views. A class that calls the helpers without extending App, as NoServerTest does, gets no
 * server.
 */
package com.meldaria.freshfields;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.URLConnection;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubs.FfServer;

/**
 * Runs the app's screens on Robolectric against the stubs/ server, the way a user reaches them.
 * Test classes that need the server extend it.
 */
public abstract class App {
	private static HttpServer server;
	/** The names of the threads that fetched an image with URLConnection.getContent. */
	static final List<String> imageThreads = new CopyOnWriteArrayList<String>();

	@BeforeClass
	public static void startServer() throws IOException {
		// The handler must be in place before any screen fetches an image, or the fetch would
		// bypass the recording.
		useAndroidContentHandlers();
		// The path is resolved against the working directory the tests run in.
		server = FfServer.start(Paths.get("stubs/ff_data.txt"));
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	/**
	 * Android's URLConnection.getContent gives an image's InputStream, which the list adapters
	 * decode; the JDK's would give an AWT image. The factory can be set once a JVM.
	 */
	private static void useAndroidContentHandlers() {
		// URLConnection.setContentHandlerFactory throws an Error when a factory is already set,
		// and the first one stays for the rest of the JVM; it records into the same static list.
		try {
			URLConnection.setContentHandlerFactory(new ContentHandlerFactory() {
				public ContentHandler createContentHandler(String mimetype) {
					// Other MIME types get null, which leaves them to URLConnection's own handler
					// lookup.
					return !mimetype.startsWith("image/") ? null : new ContentHandler() {
						public Object getContent(URLConnection connection) throws IOException {
								// Several query threads can add here at once while a test reads
								// the list, hence the CopyOnWriteArrayList.
								imageThreads.add(Thread.currentThread().getName());
							return connection.getInputStream();
						}
					};
				}
			});
		} catch (Error alreadySet) {
			// set by an earlier test class
		}
	}

	/** Creates, starts and shows the activity that the intent names, as startActivity does. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) {
		try {
			// The intent must name a component class, as new Intent(context, X.class) and
			// getNextStartedActivity's intents do; otherwise getComponent is null.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup takes the activity through create, start, resume and visible, as a real launch
			// does.
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/**
	 * Opens the activity with its query thread held where it reads the intent's extras (Intent.getExtras
	 * copies them under their lock) until the screen is shown and meanwhile has run, as on a slow device.
	 */
	static <T extends Activity> T openLate(Class<T> type, Intent intent, Consumer<ActivityController<T>> meanwhile) {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent);
		// Reads the Intent's private extras Bundle, the same object whose lock Intent.getExtras
		// takes while it copies.
		Bundle extras = ReflectionHelpers.getField(screen.get().getIntent(), "mExtras");
		// While this lock is held, the screen's query thread blocks in getExtras, so it can only
		// continue after setup and meanwhile have returned.
		synchronized (extras) {
			meanwhile.accept(screen.setup());
		}
		return screen.get();
	}

	/** Opens the activity that from started last. */
	static <T extends Activity> T next(Activity from) {
		// getNextStartedActivity removes the intent it returns, so each call yields the next one
		// started.
		return open(shadowOf(from).getNextStartedActivity());
	}

	/** Waits for the screen's background query, then runs what it handed to the UI thread. */
	static void loaded() throws InterruptedException {
		// getAllStackTraces lists only live threads, so a query thread that has already ended is
		// skipped; each live one is given up to 10 s.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("queryBackground")) {
				thread.join(10000);
			}
		}
		// Runs only after the joins, so the UI work the query threads posted is all queued by
		// then.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the UI thread's work until the condition holds, as the loaders' threads hand it on. */
	static void until(BooleanSupplier condition) throws InterruptedException {
		// The image loaders' worker never ends, so it cannot be joined; this polls up to 200 times
		// 25 ms apart, about 5 s.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A condition still false after the last try fails the test here.
		assertTrue(condition.getAsBoolean());
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The size of the bitmap an image view shows. */
	static String shown(ImageView view) {
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// Gives a size such as "160x100".
		return bitmap.getWidth() + "x" + bitmap.getHeight();
	}

	/** Taps row n of the list, as laid out on the screen. */
	static void tapRow(ListView list, int n) {
		// getChildAt counts from the first visible row: with row 2 first on screen, row 5 is child
		// 3.
		View row = list.getChildAt(n - list.getFirstVisiblePosition());
		// The row's position and its id are both passed as n.
		list.performItemClick(row, n, n);
	}
}
