package hr.zalritro.arthur.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
	/**
	 * 16 characters repeated 400 times gives 6400, so the body may reach the engine in several
	 * state-3 chunks, which the test joins back together.
	 */
	private static final String BODY = "0123456789abcdef".repeat(400);

	/**
	 * Handlers run on the server's threads while the test thread reads the map, and this map type
	 * rejects null values.
	 */
	private final Map<String, String> received = new ConcurrentHashMap<>();
	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ok", exchange -> {
			received.put("method", exchange.getRequestMethod());
			// String.valueOf turns a missing header into "null", since the map cannot hold null.
			received.put("X-Engine", String.valueOf(exchange.getRequestHeaders().getFirst("X-Engine")));
			received.put("Authorization", String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
			received.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// Two values under one name show how repeated response headers are joined.
			exchange.getResponseHeaders().add("X-multi", "a");
			exchange.getResponseHeaders().add("X-multi", "b");
			respond(exchange, 200, BODY);
		});
		server.createContext("/missing", exchange -> {
			received.put("Authorization", String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
			respond(exchange, 404, "not here");
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Sends the exact byte length before the body; closing the exchange ends the response.
	 */
	private static void respond(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/**
	 * The states the engine got for ptr, each as "state, text, status", once DONE arrived.
	 */
	private static List<String> statesUntilDone(long ptr) {
		String prefix = "dispatchState(" + ptr + ", ";
		// Rebuilds the list from the whole log on each round, for up to about 10 seconds.
		for (int i = 0; i < 1000; i++) {
			List<String> states = new ArrayList<>();
			for (String line : Host.engine())
				if (line.startsWith(prefix))
					states.add(line.substring(prefix.length(), line.length() - 1));
			// For example ["1, null, 0", "2, null, 0", "3, <chunk>, 6400", "4, null, 200"] ends in
			// "4, ", so it is returned.
			if (!states.isEmpty() && states.get(states.size() - 1).startsWith("4, "))
				return states;
			Host.sleep(10);
		}
		throw new AssertionError("no DONE for " + ptr + ": " + Host.engine());
	}

	@Test
	public void requestReachesServerAndResponseReachesEngine() {
		Host.launch();
		HttpCallback http = (HttpCallback) HttpCallback.create(7);
		// The password holds a colon, which must pass unchanged into the Basic credentials.
		assertTrue(http.open("POST", base + "/ok", true, "user", "pa:ss"));
		assertTrue(http.setRequestHeader("X-Engine: v:1"));
		http.send("q=route");

		List<String> states = statesUntilDone(7);
		assertEquals("1, null, 0", states.get(0));
		assertEquals("2, null, 0", states.get(1));
		assertEquals("4, null, 200", states.get(states.size() - 1));
		StringBuilder loaded = new StringBuilder();
		// Every line between the first two and DONE must be state 3, with its chunk text followed
		// by that chunk's length.
		for (String state : states.subList(2, states.size() - 1)) {
			assertTrue(state, state.startsWith("3, "));
			// The length follows the last separator; for "3, 0123...f, 6400" the chunk is taken
			// from index 3 up to it.
			int comma = state.lastIndexOf(", ");
			String chunk = state.substring(3, comma);
			assertEquals(chunk.length(), Integer.parseInt(state.substring(comma + 2)));
			loaded.append(chunk);
		}
		assertEquals(BODY, loaded.toString());

		assertEquals("POST", received.get("method"));
		assertEquals("v:1", received.get("X-Engine"));
		assertEquals("q=route", received.get("body"));
		assertEquals("Basic " + Base64.getEncoder().encodeToString("user:pa:ss".getBytes()), received.get("Authorization"));

		assertEquals(200, http.getStatus());
		// The JDK's connection may list repeated values in either order.
		String multi = http.getResponseHeader("X-multi");
		assertEquals(Set.of("a", "b"), Set.of(multi.split(";", -1)));
		assertEquals(String.valueOf(BODY.length()), http.getResponseHeader("Content-length"));
		// A header the response lacks reads as an empty string, not null.
		assertEquals("", http.getResponseHeader("X-absent"));
		String all = http.getAllResponseHeaders();
		assertTrue(all, all.contains("X-multi: " + multi + "\r\n"));
		assertTrue(all, all.contains("Content-length: " + BODY.length() + "\r\n"));

		http.abort();
		// Index states.size() is the first line after the earlier list, so abort must add one more
		// DONE, this time with status 0.
		assertEquals("4, null, 0", statesUntilDone(7).get(states.size()));
		assertEquals(0, http.getStatus());
		assertEquals("", http.getResponseHeader("X-multi"));
	}

	@Test
	public void abortWhileReadingEndsInOneDone() {
		server.createContext("/slow", exchange -> {
			byte[] bytes = BODY.getBytes(StandardCharsets.UTF_8);
			// Announces twice the length but writes only half before pausing, so the request is
			// still reading when abort comes.
			exchange.sendResponseHeaders(200, bytes.length * 2);
			exchange.getResponseBody().write(bytes);
			exchange.getResponseBody().flush();
			Host.sleep(500);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		Host.launch();
		HttpCallback http = (HttpCallback) HttpCallback.create(9);
		assertTrue(http.open("GET", base + "/slow", true, "", null));
		http.send(null);
		for (int i = 0; i < 500 && !Host.engineGot("dispatchState(9, 3, "); i++)
			Host.sleep(10);
		http.abort();
		// Waits past the server's 500 ms pause, so a late DONE from the reader would also be
		// counted.
		Host.sleep(1000);
		int done = 0;
		for (String line : Host.engine())
			if (line.startsWith("dispatchState(9, 4, "))
				done++;
		assertEquals(String.valueOf(Host.engine()), 1, done);
	}

	@Test
	public void errorStatusEndsInDoneWithoutStatus() {
		Host.launch();
		HttpCallback http = (HttpCallback) HttpCallback.create(8);
		assertTrue(http.open("GET", base + "/missing", true, "", null));
		http.send(null);

		List<String> states = statesUntilDone(8);
		// A 404 yields only states 1 and 4, with status 0 and no headers kept.
		assertEquals(List.of("1, null, 0", "4, null, 0"), states);
		assertEquals(0, http.getStatus());
		assertEquals(null, http.getAllResponseHeaders());
		// An empty user with a null password sends no Authorization header.
		assertEquals("null", received.get("Authorization"));
	}
}
