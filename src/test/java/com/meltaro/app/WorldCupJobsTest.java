/*
 * Tests the World Cup tab of HomeActivity, the guess screen, the user's points screen and the
 * ranking against the local HTTP server. Votes stay on the server between tests, so most tests
 * register a fresh account. login() registers straight over HTTP and sets the app's static token
 * and isLogin, skipping the login screen. guess(), submit() and figures() then open a match, vote
 * and read the numbers back. loaded() waits for a text view to fill before a screen is checked.
 * The offline and empty-server parts restore the proxy in finally.
 */
package com.meltaro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.meltaro.app.activity.HomeActivity;
import com.meltaro.app.activity.LoginActivity;
import com.meltaro.app.activity.MyWorldCupPointsActivity;
import com.meltaro.app.activity.WorldCupGuessActivity;
import com.meltaro.app.activity.WorldCupPointBangActivity;
import com.meltaro.app.bean.WorldCupClashEntity;
import com.meltaro.app.utils.MobileMD5;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import stub.NewsServer;

/** My World Cup points, the match list, guessing a match, the points ranking. */
public class WorldCupJobsTest extends AppTestBase {

	/**
	 * The toast texts after a submit: REPEAT when the match was already guessed, DONE when the
	 * vote is accepted.
	 */
	private static final String REPEAT = "您已预测过本场比赛，不能重复预测！", DONE = "恭喜您，提交成功！";

	/** Logs in straight at the server (login is tested elsewhere): a seed user, or a fresh one (null); returns the name's stem. */
	private static String login(String email) throws Exception {
		server();
		String e = email == null ? "wc" + System.nanoTime() + "@t.example" : email;
		get("/api/user/register/?email=" + e + "&pwd=123456");
		// The register answer is ignored, so an existing seed account also works. The token comes
		// from token(e), not from a login request.
		LegendaryApplication.token = token(e);
		LegendaryApplication.isLogin = true;
		return e.substring(0, e.indexOf('@'));
	}

	private static String get(String path) throws Exception {
		// The host is not loopback, so this request goes through the same JVM proxy as the app.
		try (InputStream in = new URL("http://www.news-app.example" + path).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/**
	 * Joins the texts with single spaces; for three views showing A, B and C it gives "A B C" once
	 * the leading space is trimmed.
	 */
	private static String texts(View v, int... ids) {
		String s = "";
		for (int id : ids) s += " " + ((TextView) v.findViewById(id)).getText();
		return s.trim();
	}

	private static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/**
	 * Builds a fresh row view from the adapter rather than taking one from the screen, so clicks
	 * reach the listeners that getView sets.
	 */
	private static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	/**
	 * Removes the next started intent and returns its class name.
	 */
	private static String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * The text view with the given id gets text only when the screen's data arrives, so the wait
	 * means the data has loaded.
	 */
	private static <T extends Activity> T loaded(Activity from, Class<T> type, int id) throws Exception {
		T a = follow(from, type);
		waitFor(() -> ((TextView) a.findViewById(id)).length() > 0);
		return a;
	}

	private static ListView tab(HomeActivity home, int tab, int list) {
		((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		// Runs the fragment change from the tab switch, so the tab's list exists before
		// findViewById.
		ShadowLooper.idleMainLooper();
		return home.findViewById(list);
	}

	private static ListView worldCup(HomeActivity home) throws Exception {
		ListView lv = tab(home, 2, R.id.legendary_refresh_listview);
				waitFor(() -> lv.getAdapter() != null);
		return lv;
	}

	private static WorldCupGuessActivity guess(HomeActivity home, ListView lv, int i) throws Exception {
		row(lv, i).findViewById(R.id.world_cup_guess_textview).performClick();
		return loaded(home, WorldCupGuessActivity.class, R.id.guess_persent1);
	}

	/** Checks the radio button (0: the preselected one), submits, returns the toast. */
	private static String submit(Activity g, int radio) throws Exception {
		if (radio != 0) g.findViewById(radio).performClick();
		// Toasts are counted before the click, so a toast that repeats the last text still ends
		// the wait.
		int n = ShadowToast.shownToastCount();
		g.findViewById(R.id.guess_submit_btn).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > n);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Left and right counts, three percentages and three progress values in one string; for
	 * example "0 1 0% 100% 0% 0 100 0" after a single vote for the right-hand team.
	 */
	private static String figures(Activity g) {
		String s = texts(root(g), R.id.guess_num_left_textview, R.id.guess_num_right_textview,
				R.id.guess_persent1, R.id.guess_persent2, R.id.guess_persent3);
		for (int id : new int[] {R.id.guess_progressBar1, R.id.guess_progressBar2, R.id.guess_progressBar3}) {
			s += " " + ((ProgressBar) g.findViewById(id)).getProgress();
		}
		return s;
	}

	private static void waitForPicture(View v, int id) throws Exception {
		// the image loader hands pictures out in batches 100 ms apart
		waitFor(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			// Each round idles 100 ms of looper time and then checks for a width of 320, the width
			// of the server's pictures.
			return ((ImageView) v.findViewById(id)).getDrawable().getIntrinsicWidth() == 320;
		});
	}

	@Test
	public void matchList() throws Exception {
		login("wang@news-app.example");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView lv = worldCup(home);
		int[] ids = {R.id.world_cup_left_country_textview, R.id.world_cup_right_country_textview,
				R.id.world_cup_fight_time_textview, R.id.world_cup_fight_week_textview};
		View r0 = row(lv, 0), r1 = row(lv, 1);
		assertEquals("巴西 克罗地亚 2014-06-13 06:00:00 周五", texts(r0, ids));
		assertEquals("西班牙 荷兰 2014-06-14 05:00:00 周六", texts(r1, ids));
		waitForPicture(r1, R.id.world_cup_right_imageview);
		// The guess list answer is saved under the MobileMD5 of its URL, including the token.
		waitFor(() -> new File(LegendaryApplication.jsonPath + MobileMD5.encrypt(
				"http://www.news-app.example/api/weixin/GetGuessList/?token=" + LegendaryApplication.token, "UTF-8")).exists());

		// 球迷小王 has guessed match 1
		r0.findViewById(R.id.world_cup_guess_textview).performClick();
		// This user has guessed match 1, so the intent carries tid 1 and IsVoted true.
		Intent guess = shadowOf(home).getNextStartedActivity();
		assertEquals(WorldCupGuessActivity.class.getName(), guess.getComponent().getClassName());
		assertEquals("1", guess.getStringExtra("tid"));
		assertTrue(guess.getBooleanExtra("IsVoted", false));
		// Logged out, a guess tap opens LoginActivity, and the right title opens the ranking.
		LegendaryApplication.isLogin = false;
		r1.findViewById(R.id.world_cup_guess_textview).performClick();
		assertEquals(LoginActivity.class.getName(), next(home));
		home.findViewById(R.id.legendary_right_title).performClick();
		assertEquals(WorldCupPointBangActivity.class.getName(), next(home));

		// offline, a refresh stops and says so
		SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_container);
		// Offline, the refresh clears the spinner and shows the network toast.
		offline();
		try {
			swipe.setRefreshing(true);
			((SwipeRefreshLayout.OnRefreshListener) home.getSupportFragmentManager().findFragmentByTag("WorldCup")).onRefresh();
			waitFor(() -> "网络连接失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(swipe.isRefreshing());
		} finally {
			server().useAsProxy();
		}
	}

	@Test
	public void guessMatch() throws Exception {
		login(null);
		// The controller is kept so the home screen can be paused and resumed later.
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = c.get();
		ListView lv = worldCup(home);
		// Row 3 is match 4, which has no other votes, so the figures start at zero.
		WorldCupGuessActivity g = guess(home, lv, 3);
		assertEquals("G组 德国VS葡萄牙 德国 平局 葡萄牙 已结束", texts(root(g), R.id.back_title_textview, R.id.radio0, R.id.radio1, R.id.radio2,
				R.id.game_state_textview));
		// match 4 has no votes but this test's
		assertEquals("0 0 0% 0% 0% 0 0 0", figures(g));
		// The first submit is accepted, and the same submit again gets the repeat message.
		assertEquals(DONE, submit(g, R.id.radio2));
		assertEquals(REPEAT, submit(g, 0));
		// Both the title view and the back key leave the guess screen with result code 1.
		g.findViewById(R.id.back_title_textview).performClick();
		assertEquals(1, shadowOf(g).getResultCode());
		assertTrue(g.isFinishing());

		// Pausing and resuming the home screen reloads the list, after which row 3 shows as voted.
		c.pause().resume();
		waitFor(() -> ((WorldCupClashEntity) lv.getAdapter().getItem(3)).isIsVoted());
		WorldCupGuessActivity again = guess(home, lv, 3);
		// The one vote counts on the right and gives 100 for the middle percentage and progress
		// bar.
		assertEquals("0 1 0% 100% 0% 0 100 0", figures(again));
		RadioButton[] radios = {again.findViewById(R.id.radio0), again.findViewById(R.id.radio1), again.findViewById(R.id.radio2)};
		// The saved choice is checked and every radio is disabled, yet submit still gives the
		// repeat toast.
		assertTrue(radios[2].isChecked());
		assertFalse(radios[0].isEnabled() || radios[1].isEnabled() || radios[2].isEnabled());
		assertEquals(REPEAT, submit(again, 0));
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(again).getResultCode());

		// With a token the server does not know, the submit is answered with the login-first
		// message.
		LegendaryApplication.token = "expired";
		assertEquals("请先登录", submit(guess(home, lv, 2), R.id.radio1));
	}

	@Test
	public void myPoints() throws Exception {
		String name = login(null);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Row 0 of the tab 3 menu opens the points screen.
		ListView menu = tab(home, 3, R.id.my_legendary_listview);
		int[] ids = {R.id.world_cup_points_text2, R.id.world_cup_points_text3, R.id.world_cup_points_text4, R.id.world_cup_points_text5};
		row(menu, 0).performClick();
		// no vote yet: the server's error code toasts, the user info it carries still shows
		MyWorldCupPointsActivity p = loaded(home, MyWorldCupPointsActivity.class, R.id.world_cup_points_text5);
		assertEquals("您还没有参与竞猜", ShadowToast.getTextOfLatestToast());
		assertEquals("0 0 0 0%", texts(root(p), ids));

		// match 1 (巴西 won): option 1; match 2 (荷兰 won): option 2; match 3 (open): option 3
		ListView lv = worldCup(home);
		// 0 keeps the radio already chosen for match 1; the others pick radio2 and radio1.
		int[] radios = {0, R.id.radio2, R.id.radio1};
		for (int i = 0; i < 3; i++) assertEquals(DONE, submit(guess(home, lv, i), radios[i]));
		menu = tab(home, 3, R.id.my_legendary_listview);
		row(menu, 0).performClick();
		p = loaded(home, MyWorldCupPointsActivity.class, R.id.world_cup_points_text5);
		// 20 points for two right guesses, 10 each; 3 votes, 2 of them right, and 2/3 = 66.7%
		// rounds to 67%.
		assertEquals("20 3 2 67%", texts(root(p), ids));
		ListView log = p.findViewById(R.id.world_cup_points_notes_list);
		assertEquals(3, log.getAdapter().getCount());
		assertEquals("巴西VS克罗地亚，猜巴西，结果巴西√ 西班牙VS荷兰，猜荷兰，结果荷兰√ 阿根廷VS波黑，猜平局，未开奖",
				((TextView) row(log, 0)).getText() + " " + ((TextView) row(log, 1)).getText() + " " + ((TextView) row(log, 2)).getText());

		// the rank is the user's place on the ranking screen
		worldCup(home);
		// worldCup(home) switches back to tab 2 first, where the right title opens the ranking.
		home.findViewById(R.id.legendary_right_title).performClick();
		ListView bang = follow(home, WorldCupPointBangActivity.class).findViewById(R.id.guess_bang_listview);
		waitFor(() -> bang.getAdapter() != null);
		int at = 0;
		while (!texts(row(bang, at), R.id.bang_name_textview).equals(name)) at++;
		// The rank text on the points screen must match the row where the fresh user appears,
		// along with 20 points.
		assertEquals(texts(root(p), R.id.world_cup_points_text1) + " " + name + " 20",
				texts(row(bang, at), R.id.bang_rank_textview, R.id.bang_name_textview, R.id.bang_score_textview));

		// Logged out, the points row opens LoginActivity.
		LegendaryApplication.isLogin = false;
		menu = tab(home, 3, R.id.my_legendary_listview);
		row(menu, 0).performClick();
		assertEquals(LoginActivity.class.getName(), next(home));
	}

	@Test
	public void ranking() throws Exception {
		server();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		worldCup(home);
		home.findViewById(R.id.legendary_right_title).performClick();
		ListView bang = follow(home, WorldCupPointBangActivity.class).findViewById(R.id.guess_bang_listview);
		waitFor(() -> bang.getAdapter() != null);
		int[] ids = {R.id.bang_rank_textview, R.id.bang_name_textview, R.id.bang_score_textview};
		View first = row(bang, 0);
		// seed votes: 老李看球 guessed both decided matches, 球迷小王 one
		assertEquals("1 老李看球 20", texts(first, ids));
		waitForPicture(first, R.id.bang_icon_imageview);
		int at = 0;
		while (!texts(row(bang, at), R.id.bang_name_textview).equals("球迷小王")) at++;
		assertEquals((at + 1) + " 球迷小王 10", texts(row(bang, at), ids));

		// a server with nobody to rank: the list gets no adapter
		Path data = Files.createTempFile("wc", ".json");
		Files.write(data, "{ad:{},categories:[],articles:[],matches:[],users:[],topics:[]}".getBytes());
		System.setProperty("stub.data", data.toString());
		NewsServer empty = NewsServer.start(null);
		// The property is cleared right after the start, so later starts read the default data
		// again.
		System.clearProperty("stub.data");
		empty.useAsProxy();
		try {
			ListView none = Robolectric.buildActivity(WorldCupPointBangActivity.class).setup().get().findViewById(R.id.guess_bang_listview);
			// The progress dialog closes once the empty answer arrives, and the list is left with
			// no adapter.
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertNull(none.getAdapter());
		} finally {
			empty.stop();
			server().useAsProxy();
		}
	}
}
