/*
 * Shared helpers for the app's Robolectric tests. A NewsServer is started once and installed as
 * the HTTP proxy. fake and offline redirect http.proxyPort elsewhere until server().useAsProxy()
 * restores it. waitFor pumps the main looper while network replies arrive on other threads. follow
 * turns the intent an activity started into a running activity.
 */
package com.meltaro.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.meltaro.app.bean.UserEntity;
import com.sun.net.httpserver.HttpServer;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.function.Function;

import stub.NewsServer;

/** Shared by the app's tests: the stand-in server behind the proxy setting, and waits on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Static, so all test classes in one JVM share one server, and data the tests add persists
	 * across tests.
	 */
	private static NewsServer server;

	/** Starts the stand-in server once (shipped data) and points the app's HTTP at it. */
	protected static NewsServer server() throws Exception {
		if (server == null) {
			server = NewsServer.start(null);
			server.useAsProxy();
		}
		return server;
	}

	/** A seed user's token straight from the stand-in (logging in itself is tested through LoginActivity). */
	protected static String token(String email) throws Exception {
		server();
		try (InputStream in = new URL("http://www.news-app.example/api/User/Login/?pwd=123456&email=" + email).openStream()) {
			return new Gson().fromJson(new InputStreamReader(in, "UTF-8"), UserEntity.class).getToken();
		}
	}

	/** A loopback server giving each request (its path and query) a JSON reply, the app's proxy until server().useAsProxy(). */
	protected static HttpServer fake(Function<String, String> reply) throws Exception {
		// Port 0 lets the system pick a free loopback port.
		HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		fake.createContext("/", x -> {
			// Every path gets status 200 with the function's reply as the body.
			byte[] b = reply.apply(x.getRequestURI().toString()).getBytes("UTF-8");
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		fake.start();
		// Only the proxy port is replaced, so the app reaches the fake until useAsProxy runs
		// again.
		System.setProperty("http.proxyPort", "" + fake.getAddress().getPort());
		return fake;
	}

	/** Points the app's HTTP at a closed port, as if offline, until server().useAsProxy(). */
	protected static void offline() throws Exception {
		// Binding and closing at once yields a port with nothing listening, so the app's
		// connections are refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", "" + closed.getLocalPort());
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Runs the main looper until the condition holds (network replies arrive on other threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Waits at most 15 s before failing the test with a timeout.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			ShadowLooper.idleMainLooper();
			// The short sleep gives background threads time to post their replies before the next
			// idle.
			Thread.sleep(20);
		}
		// One more idle runs whatever the step that satisfied the condition posted.
		ShadowLooper.idleMainLooper();
	}

	/** Starts the activity that the given one asked for, as Android would. */
	protected static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Fails if the activity started nothing or started a different class.
		if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected " + type.getSimpleName() + ", got " + next);
		}
		// Building with the recorded intent keeps its extras for the new activity.
		return Robolectric.buildActivity(type, next).setup().get();
	}
}
