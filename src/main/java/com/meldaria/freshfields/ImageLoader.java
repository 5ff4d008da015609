/*
 * Shows a stub in each image view at once and queues a request for the view's URL; one daemon
 * worker thread takes requests in order, downloads and caches the bitmap, and posts it to the
 * requesting activity's UI thread. The waiting map links each view to the URL it last asked for,
 * and the posted step sets the bitmap only if the view still wants that URL. DisplayImage runs on
 * the caller's thread, while load and download run on the worker. The cache is shared by both
 * threads.
 */
package com.meldaria.freshfields;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Shows images from URLs in ImageViews. Each view shows R.drawable.stub until its image is
 * downloaded on the loader's worker thread; downloaded bitmaps stay in a memory cache keyed by URL.
 */
public class ImageLoader {
	/**
	 * Written by the worker and read by DisplayImage, hence synchronized; it grows until
	 * clearCache and holds one bitmap per URL.
	 */
	private final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/** The URL each view waits for; a view reused for another URL drops the older download. */
	private final Map<ImageView, String> waiting = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Unbounded, so DisplayImage never blocks on add; only the worker takes from it.
	 */
	private final BlockingQueue<Request> queue = new LinkedBlockingQueue<Request>();
	private final Thread worker;

	public ImageLoader(Context context) {
		worker = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						load(queue.take());
					}
				} catch (InterruptedException e) {
					// stopThread ends the worker
				}
			}
		}, "imageLoader");
		// A daemon worker does not keep the process alive, even though it loops until interrupted.
		worker.setDaemon(true);
		worker.start();
	}

	public void DisplayImage(String url, Activity activity, ImageView imageView) {
		// The stub goes in first, so a reused view never keeps its previous bitmap while it waits.
		imageView.setImageResource(R.drawable.stub);
		if (url == null) {
			// Dropping the wait means a download still queued for this view fails the check in
			// load and cannot replace the stub.
			waiting.remove(imageView);
			return;
		}
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			waiting.remove(imageView);
			imageView.setImageBitmap(bitmap);
			return;
		}
		// Replaces any earlier URL: a view that asked for A and then B maps to B, so when A's
		// download ends the check in load fails and A is not shown.
		waiting.put(imageView, url);
		queue.add(new Request(url, activity, imageView));
	}

	private void load(final Request request) {
		// Checks the cache again, because the same URL may be queued twice; the second request
		// then skips the download.
		Bitmap bitmap = cache.get(request.url);
		if (bitmap == null) {
			bitmap = download(request.url);
			if (bitmap == null) {
				// On a failed download the view keeps the stub and its waiting entry stays.
				return;
			}
			cache.put(request.url, bitmap);
		}
		final Bitmap image = bitmap;
		// Views may only be changed on the UI thread, so the result is handed to the activity that
		// asked.
		request.activity.runOnUiThread(new Runnable() {
			public void run() {
				// waiting.get returns null for a view that moved on to a null URL, and equals then
				// gives false.
				if (request.url.equals(waiting.get(request.imageView))) {
					waiting.remove(request.imageView);
					request.imageView.setImageBitmap(image);
				}
			}
		});
	}

	/** Returns null when the image cannot be had. */
	private Bitmap download(String url) {
		try {
			// Any IOException from opening, reading or closing the stream, including a malformed
			// URL, ends in the catch below.
			InputStream is = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void clearCache() {
		// Views already showing a bitmap keep it; the next DisplayImage for a URL downloads it
		// again.
		cache.clear();
	}

	public void stopThread() {
		// Ends the blocking take; requests still queued are never loaded, so later DisplayImage
		// calls leave only stubs.
		worker.interrupt();
	}

	private static class Request {
		final String url;
		final Activity activity;
		final ImageView imageView;

		Request(String url, Activity activity, ImageView imageView) {
			this.url = url;
			this.activity = activity;
			this.imageView = imageView;
		}
	}
}
