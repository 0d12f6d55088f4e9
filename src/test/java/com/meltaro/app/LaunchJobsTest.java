/*
 * Drives the launcher and home screens under Robolectric against a local HTTP server. launch()
 * hooks a listener onto the app's Volley queue that fills done and checked, saves a token and
 * builds LauncherActivity. Each test then waits on those request tags, or on the main looper's
 * clock, before checking which activity the launcher started. Tests clear done before a launch
 * whose requests they wait on. The update tests point the JVM proxy at other servers and restore
 * it in finally, so later tests reach the shared server again.
 */
package com.meltaro.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.meltaro.app.activity.HomeActivity;
import com.meltaro.app.activity.LauncherActivity;
import com.meltaro.app.utils.Base64;
import com.meltaro.app.utils.PreferenceUtils;
import com.meltaro.app.utils.RequestManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import static java.util.concurrent.TimeUnit.MILLISECONDS;

import stub.NewsServer;

public class LaunchJobsTest extends AppTestBase {

	/** Tags of the app's finished Volley requests. */
	final List<Object> done = new Vector<>();
	/** The main looper's time when the update check answered. */
	long checked;

	LauncherActivity launch(String token) throws Exception {
		// The app's queue is reached by reflection through the private getRequestQueue, invoked
		// with a null target, so that method must be static. The listener stamps checked with the
		// looper's uptime when the update check finishes and records every finished request's tag.
		Method m = RequestManager.class.getDeclaredMethod("getRequestQueue");
		m.setAccessible(true);
		((RequestQueue) m.invoke(null)).addRequestFinishedListener(r -> {
			if ("CheckUpdateTask".equals(r.getTag())) {
				checked = SystemClock.uptimeMillis();
			}
			done.add(r.getTag());
		});
		// getInstance is called with the application before the static setter, and its result is
		// not kept.
		PreferenceUtils.getInstance(RuntimeEnvironment.getApplication());
		// The token is stored Base64-encoded under the key token, which the launcher uses to log
		// in, as the first test shows.
		PreferenceUtils.setStringValue("token", Base64.encode(token.getBytes()));
		// setup() takes the activity through create, start, resume and visible, so whatever the
		// launcher begins in those steps is already under way on return.
		return Robolectric.buildActivity(LauncherActivity.class).setup().get();
	}

	/**
	 * Moves the paused main looper's clock forward by ms and runs whatever falls due in that span;
	 * the launcher's two-second wait is measured this way.
	 */
	static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, MILLISECONDS);
	}

	@Test
	public void launchLogsInWithSavedTokenSavesAdAndGoesHome() throws Exception {
		server();
		// isLogin is static state that an earlier test may have left true, so it is reset first;
		// otherwise the wait below would not prove that this launch logged in.
		LegendaryApplication.isLogin = false;
		LauncherActivity l = launch(token("wang@news-app.example"));
		// Login, the ad request and the update check must all finish, and the update answer also
		// sets checked.
		waitFor(() -> LegendaryApplication.isLogin && done.contains("GetLaunchAdTask") && done.contains("CheckUpdateTask"));
		assertEquals("1 球迷小王", LegendaryApplication.id + " " + LegendaryApplication.name);
		// The ad's picture URL from the answer is saved in preferences, and the next launch shows
		// that picture.
		assertEquals("http://www.news-app.example/img/ad_launch.png", PreferenceUtils.getStringValue("launch_image_url", ""));
		// Two seconds of looper time let the launcher move on to HomeActivity.
		idle(2000);
		follow(l, HomeActivity.class);

		// the next launch shows the saved picture and logs in the other user
		l = launch(token("li@news-app.example"));
		ImageView iv = (ImageView) l.findViewById(R.id.lanucher_image);
		// Waits for the saved picture to be shown as a bitmap more than 16 pixels wide and for the
		// second account's name; the two arrive independently.
		waitFor(() -> iv.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() > 16
				&& "老李看球".equals(LegendaryApplication.name));
		// The id changes from 1 to 2, so the second token replaced the first user rather than
		// adding to it.
		assertEquals("2", LegendaryApplication.id);

		LegendaryApplication.isLogin = false;
		done.clear();
		// The server does not accept this token: login fails, isLogin stays false, and the id and
		// name from the previous login are left as they were.
		launch("refused");
		// every request of this launch answered, so none reaches the next test
		waitFor(() -> done.contains("GetUserProfileTask") && done.contains("CheckUpdateTask") && done.contains("GetLaunchAdTask"));
		assertFalse(LegendaryApplication.isLogin);
		assertEquals("2", LegendaryApplication.id);
	}

	@Test
	public void updateCheckErrorGoesHomeAfterTwoSecondsAsNoUpdate() throws Exception {
		// On the first pass the proxy is this socket, which accepts each connection and closes it
		// at once, so the update check fails. On the second pass it is the normal server.
		ServerSocket bad = new ServerSocket(0); // answers nothing
		// The accept loop ends when bad.close() in finally makes accept throw.
		new Thread(() -> { try { while (true) bad.accept().close(); } catch (IOException e) { } }).start();
		try {
			for (int port : new int[] {bad.getLocalPort(), server().getPort()}) {
				// Only the proxy port changes; the proxy host stays as it was set before.
				System.setProperty("http.proxyPort", "" + port);
				done.clear();
				LauncherActivity l = launch("");
				waitFor(() -> done.contains("CheckUpdateTask"));
				// Worked timing: if the check answered at checked = 10000 ms and the looper now
				// reads 10300, this idles 1699 ms, to 11999, one millisecond short of two seconds.
				// Nothing may have started by then, and idle(1) then reaches 12000, where
				// HomeActivity must have started.
				idle(checked + 1999 - SystemClock.uptimeMillis());
				assertNull(shadowOf(l).peekNextStartedActivity());
				idle(1);
				home(l);
			}
		} finally {
			// The proxy goes back to the shared server even when an assertion fails, because later
			// tests route through it.
			server().useAsProxy();
			bad.close();
		}
	}

	@Test
	public void updateDialogSkipsOrDownloadsAndInstalls() throws Exception {
		// A second server that reports version 3 as latest, above the app's 2.0 shown in the
		// dialog, so an update is offered.
		NewsServer s = NewsServer.start("3");
		s.useAsProxy();
		// Deleting the file first means the content check further down proves that this run wrote
		// it.
		File apk = new File("/sdcard/Legendary/Legendary.apk");
		apk.delete();
		try {
			LauncherActivity l = launch("");
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("软件更新", shadowOf(d).getTitle());
			assertEquals("当前版本:2.0, 发现新版本:3.0, 是否更新?", shadowOf(d).getMessage());
			// Declining with the negative button still leads home after two seconds.
			d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			idle(2000);
			home(l);

			LauncherActivity l2 = launch("");
			// getLatestAlertDialog keeps returning the first dialog until the new launch shows its
			// own, so the wait compares against d.
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != d);
			// Accepting downloads the package to the sdcard path and opens it with ACTION_VIEW and
			// the package-archive type, while the launcher stays open.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitFor(() -> shadowOf(l2).peekNextStartedActivity() != null);
			Intent i = shadowOf(l2).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, i.getAction());
			assertEquals("application/vnd.android.package-archive", i.getType());
			assertEquals("file:///sdcard/Legendary/Legendary.apk", i.getDataString());
			assertEquals("stand-in apk 3.0", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
			assertFalse(l2.isFinishing());

			// a download the server refuses installs nothing: a toast, then home
			apk.delete();
			// The update check now comes from fake, whose Url names a file that s does not have,
			// so the download fails.
			HttpServer fake = fake(path -> "{ErrCode:'0',NeedUpdate:true,CurrentVersion:'3.0',Url:'http://127.0.0.1:" + s.getPort() + "/apk/none.apk'}");
			LauncherActivity l3 = launch("");
			// isShowing is checked too, because the dismissed dialog from the previous launch can
			// still be the latest one.
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitFor(() -> shadowOf(l3).peekNextStartedActivity() != null);
			home(l3);
			// After a failed download the launcher still goes home, shows a toast and leaves no
			// file.
			assertEquals("下载失败，请稍后再试", ShadowToast.getTextOfLatestToast());
			assertFalse(apk.exists());
			fake.stop(0);
		} finally {
			server().useAsProxy();
			s.stop();
		}
	}

	@Test
	public void homeTabsBackToNewsAndDoubleBackExits() throws Exception {
		server();
		HomeActivity h = Robolectric.buildActivity(HomeActivity.class).setup().get();
		FragmentTabHost t = (FragmentTabHost) h.findViewById(android.R.id.tabhost);
		String[] tabs = {"News 新闻 NewsFragment", "Community 社区 CommunityFragment", "WorldCup 世界杯 WorldCupFragment",
				"MyLegendary 我的 MyLegendaryFragment"};
		// Tabs are visited from last to first, and back always returns to tab 0. On the last pass
		// the tab is already 0, so that back press is the first of the exit sequence and shows the
		// only toast of the loop.
		for (int i = 3; i >= 0; i--) {
			t.setCurrentTab(i);
			ShadowLooper.idleMainLooper();
			// The indicator view of the current tab is reached through two shadows, the tab host's
			// and then the tab spec's.
			View v = shadowOf(shadowOf(t).getCurrentTabSpec()).getIndicatorAsView();
			// Each expected string is the tab tag, the indicator's label and the simple class name
			// of the fragment stored under that tag.
			assertEquals(tabs[i], t.getCurrentTabTag() + " " + ((TextView) v.findViewById(R.id.legendary_tabs_textview)).getText()
					+ " " + h.getSupportFragmentManager().findFragmentByTag(t.getCurrentTabTag()).getClass().getSimpleName());
			back(h);
			assertEquals(0, t.getCurrentTab());
		}
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("请再按一次退出客户端", ShadowToast.getTextOfLatestToast());
		// a volume key is left to the system, which changes the volume
		assertFalse(h.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// Exit needs two back presses less than 1500 ms apart. After idle(1500) the earlier press
		// has expired, so this press only toasts again and the count becomes 2.
		idle(1500);
		back(h);
		assertEquals(2, ShadowToast.shownToastCount());
		// The next press, 1499 ms later, falls inside the window: the activity finishes and the
		// process is killed, with no third toast.
		idle(1499);
		back(h);
		assertTrue(h.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals(2, ShadowToast.shownToastCount());
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call checks the next activity
	 * started.
	 */
	static void home(Activity l) {
		assertEquals(HomeActivity.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Sends only a key-down event, with no matching key-up.
	 */
	static void back(HomeActivity h) {
		h.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
