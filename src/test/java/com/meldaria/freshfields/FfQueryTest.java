/*
 * Checks FfQuery's request and its reply parsing against a server the test binds on port 8080, the
 * port the app queries, recording each request's raw query string. The cases are field mapping
 * with omitted arguments, a reply cut off inside an item, a reply with no length that the server
 * never closes, and no server at all. This class does not extend App, so nothing else holds the
 * port.
 */
package com.meldaria.freshfields;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** FfQuery against a server of the test's own on the app's port, which records the query. */
@RunWith(RobolectricTestRunner.class)
public class FfQueryTest {
	private HttpServer server;
	/**
	 * Set on the server's thread before the reply goes out, and read only after getTextContent has
	 * returned.
	 */
	private String query;

	private void serve(final String reply) throws Exception {
		server = HttpServer.create(new InetSocketAddress(8080), 0);
		server.createContext("/fresh_fields_web/ffQueryAction.do", exchange -> {
			query = exchange.getRequestURI().getRawQuery();
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			// The length is sent, so the reply ends cleanly after the body.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	@After
	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void sendsMethodIdDateAndNameAndReadsEachItemsFields() throws Exception {
		// The unknown kind element is ignored, and elements an item leaves out stay null.
		serve("<list>\n<item><id>7</id><name>Pool</name><title>Outdoor pool</title>"
				+ "<thumbnail_2>b.png</thumbnail_2><media_3>v/c</media_3><latitude>24.1</latitude><kind>x</kind></item>\n"
				+ "<item><name>Spa</name><startTime>09:00</startTime><longitude>121.2</longitude></item>\n</list>");
		List<TextContent> items = new FfQuery().getTextContent("ffQueryAction.do", "listFacilityDescription", "7", "2026-12-20", "Pool");
		// Arguments go out in the order method, id, date, name.
		assertEquals("method=listFacilityDescription&id=7&date=2026-12-20&name=Pool", query);
		assertEquals(2, items.size());
		TextContent pool = items.get(0);
		assertEquals("7", pool.getId());
		assertEquals("Pool", pool.getName());
		assertEquals("Outdoor pool", pool.getTitle());
		assertEquals("b.png", pool.getThumbnail_2());
		assertEquals("v/c", pool.getMedia_3());
		assertEquals("24.1", pool.getLatitude());
		assertNull(pool.getThumbnail());
		assertEquals("Spa", items.get(1).getName());
		assertEquals("09:00", items.get(1).getStartTime());
		assertEquals("121.2", items.get(1).getLongitude());
		assertNull(items.get(1).getId());

		new FfQuery().getTextContent("ffQueryAction.do", "listViewPoint");
		// Arguments left out are still sent, with empty values.
		assertEquals("method=listViewPoint&id=&date=&name=", query);
	}

	@Test
	public void aReplyCutOffInsideAnItemGivesTheItemsCompletedSoFar() throws Exception {
		serve("<list><item><name>Pool</name></item><item><name>Spa</name><title>Ho");
		List<TextContent> items = new FfQuery().getTextContent("ffQueryAction.do", "listFacility", "2");
		// Only the completed Pool item is kept; the cut-off Spa item is dropped.
		assertEquals(1, items.size());
		assertEquals("Pool", items.get(0).getName());
	}

	@Test
	public void theReplysConnectionIsClosedAfterABrokenReply() throws Exception {
		// A plain socket controls the reply's raw bytes exactly.
		try (ServerSocket listener = new ServerSocket(8080)) {
			// The query blocks while it reads, so it runs on its own thread.
			Thread query = new Thread(() -> new FfQuery().getTextContent("ffQueryAction.do", "listFacility", "2"));
			query.start();
			try (Socket connection = listener.accept()) {
				// no length: the reply ends when a side closes the connection, and this side does not
				connection.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n<list><item></list>".getBytes(StandardCharsets.UTF_8));
				// Gives the query up to 5 s to give up on the broken reply.
				query.join(5000);
				// If the app never closes its side, the read below times out with an exception and
				// the test fails.
				connection.setSoTimeout(5000);
				InputStream request = connection.getInputStream();
				// Reads the request and then the end of stream that the app's close produces.
				while (request.read() != -1) {
					// the request, then the end that the app's close gives
				}
			}
		}
	}

	@Test
	public void withoutAServerTheListIsEmpty() {
		// With nothing on port 8080 the result is an empty list, not an exception.
		assertTrue(new FfQuery().getTextContent("ffQueryAction.do", "listFacilityCategory").isEmpty());
	}
}
