/*
 * Drives the account screens through Robolectric against the NewsServer that AppTestBase sets as
 * the HTTP proxy. It covers registering, logging in and out, and the weather panel on the
 * logged-out my tab. myTab builds one HomeActivity per test instance and reuses it for later
 * calls. submit fills the login form (0) or the register form (1), clicks, and pumps the main
 * looper until the expected toast shows. State carries between steps through
 * LegendaryApplication's static fields and the shared preferences.
 */
package com.meltaro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltaro.app.activity.HomeActivity;
import com.meltaro.app.activity.LauncherActivity;
import com.meltaro.app.activity.LoginActivity;
import com.meltaro.app.activity.RegisterActivity;
import com.meltaro.app.activity.UserInstructionsActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class AccountJobsTest extends AppTestBase {

	/**
	 * Null until the first myTab call in a test; JUnit makes a new instance per test method, so
	 * each test gets its own HomeActivity.
	 */
	private ActivityController<HomeActivity> home;

	/** Opens HomeActivity (logged out) on its my tab, or reopens that tab. */
	private View myTab() throws Exception {
		if (home == null) {
			server();
			// The static login flag can be left true by another test; clearing it makes the tab
			// show its logged-out layout.
			LegendaryApplication.isLogin = false;
			home = Robolectric.buildActivity(HomeActivity.class).setup();
		}
		FragmentTabHost tabs = (FragmentTabHost) home.get().findViewById(android.R.id.tabhost);
		// Switching away and back makes FragmentTabHost detach and reattach the tab's fragment, so
		// its view is rebuilt and reads the current city and clock again.
		tabs.setCurrentTab(0);
		tabs.setCurrentTab(3);
		// The condition is already true, so this only runs the single final idle, letting the
		// pending tab switch take effect.
		waitFor(() -> true);
		return home.get().findViewById(R.id.no_log_linear).getRootView();
	}

	/** Types name and password, clicks submit and waits for the toast (if any). */
	private static void submit(Activity a, int form, String name, String pw, String toast) throws Exception {
		// Any form value other than 0 selects the register ids.
		int[] ids = form == 0 ? new int[] {R.id.login_name_edittext, R.id.login_pw_edittext, R.id.login_btn_login}
				: new int[] {R.id.register_name_edittext, R.id.register_pw_edittext, R.id.register_btn_login};
		((TextView) a.findViewById(ids[0])).setText(name);
		((TextView) a.findViewById(ids[1])).setText(pw);
		// Without the reset, an older toast with the same text would end the wait before the
		// click's own reply arrives.
		ShadowToast.reset();
		a.findViewById(ids[2]).performClick();
		// With a null toast the condition is true at once, so the wait is a single idle; the
		// caller then waits on something else.
		waitFor(() -> toast == null || toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * The three refusals both forms share, in order: a blank name (a single space counts as
	 * blank), a name that is not an email, and a blank password.
	 */
	private static void checks(Activity a, int form) throws Exception {
		submit(a, form, " ", "1", "用户名不能为空");
		submit(a, form, "wang", "1", "用户名必须是邮箱地址");
		submit(a, form, "wang@news-app.example", " ", "密码不能为空");
	}

	@Test
	public void register() throws Exception {
		myTab().findViewById(R.id.legendary_register_textview).performClick();
		RegisterActivity r = follow(home.get(), RegisterActivity.class);
		checks(r, 1);
		// The agreement box is still unticked, so a valid form is refused.
		submit(r, 1, "wang@news-app.example", "123456", "同意用户协议，才可以注册呦！");
		r.findViewById(R.id.register_txt_msg_sns).performClick();
		UserInstructionsActivity info = follow(r, UserInstructionsActivity.class);
		info.findViewById(R.id.back_title_textview).performClick();
		assertTrue(info.isFinishing());
		r.findViewById(R.id.register_chk_msg).performClick();
		// This address already exists on the server, so registration is refused.
		submit(r, 1, "wang@news-app.example", "123456", "该邮箱已被注册");
		// nanoTime makes the address new on every run, because the server keeps registered users.
		submit(r, 1, "n" + System.nanoTime() + "@news-app.example", "abc", "恭喜你，注册成功！");
		assertTrue(r.isFinishing());
		assertEquals(200, shadowOf(r).getResultCode());

		// the code 1000 counts as registered too
		HttpServer fake = fake(uri -> "{\"ErrCode\":\"1000\",\"ErrMsg\":\"已注册\"}");
		// The fake replaces the proxy only inside this block; the finally points HTTP back at the
		// NewsServer before stopping the fake.
		try {
			RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
			again.findViewById(R.id.register_chk_msg).performClick();
			submit(again, 1, "x@news-app.example", "abc", "恭喜你，注册成功！");
			assertEquals(200, shadowOf(again).getResultCode());
		} finally {
			server().useAsProxy();
			fake.stop(0);
		}
	}

	@Test
	public void logInAndOut() throws Exception {
		View tab = myTab();
		tab.findViewById(R.id.legendary_login_textview).performClick();
		LoginActivity login = follow(home.get(), LoginActivity.class);
		checks(login, 0);
		submit(login, 0, "li@news-app.example", "654321", "邮箱或密码错误");
		// A successful login shows no toast to wait for, so the next line waits for the screen to
		// finish instead.
		submit(login, 0, "li@news-app.example", "123456", null);
		waitFor(login::isFinishing);
		assertEquals(200, shadowOf(login).getResultCode());
		assertTrue(LegendaryApplication.isLogin);
		assertEquals("2 老李看球", LegendaryApplication.id + " " + LegendaryApplication.name);
		SharedPreferences p = login.getSharedPreferences(AppConfig.LEGENDARY_PREFS, 0);
		Base64.Encoder b = Base64.getEncoder();
		// The username and the token are stored Base64-encoded, and the password is never stored.
		assertEquals(b.encodeToString("li@news-app.example".getBytes()), p.getString("username", ""));
		assertFalse(p.contains("password")); // the password is not kept
		assertEquals(b.encodeToString(LegendaryApplication.token.getBytes()), p.getString("token", ""));
		assertTrue(LegendaryApplication.token.length() > 8);
		// Pausing and resuming makes the tab re-read the login state and hide the login and
		// register links.
		home.pause().resume();
		assertEquals(View.GONE, tab.findViewById(R.id.login_register_layout).getVisibility());
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A new LoginActivity refills only the saved name: the empty text after the slash shows
		// the password field stays blank.
		assertEquals("li@news-app.example/", text(login, R.id.login_name_edittext) + "/" + text(login, R.id.login_pw_edittext));
		tab.findViewById(R.id.login_out_btn).performClick();
		assertTrue(!LegendaryApplication.isLogin && LegendaryApplication.token.isEmpty());
		assertEquals("", p.getString("password", ""));
		assertEquals(View.GONE, tab.findViewById(R.id.login_out_btn).getVisibility());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.login_register_layout).getVisibility());

		// the next start stays logged out: no profile request, the saved name still refills the form
		int n = server().requests.size();
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		// Each turn advances the looper two seconds, so delayed work in the launcher runs before
		// it finishes.
		waitFor(() -> { ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); return launcher.isFinishing(); });
		assertFalse(LegendaryApplication.isLogin);
		assertFalse(server().requests.subList(n, server().requests.size()).toString().contains("getuser"));
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("li@news-app.example/", text(login, R.id.login_name_edittext) + "/" + text(login, R.id.login_pw_edittext));
	}

	@Test
	public void weather() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// city saved (null: none), local hour, city shown, min/max, picture, background
		Object[][] cases = {{null, 7, "武汉", "24/32°", "1", R.drawable.morning}, {"北京", 6, "北京", "19/30°", "0_night", R.drawable.night},
				{"广州", 17, "广州", "25/31°", "2", R.drawable.morning}, {"武汉", 18, "武汉", "24/32°", "0_night", R.drawable.night},
				{"上海", 12, "", null}};
		try {
			for (Object[] c : cases) {
				long now = System.currentTimeMillis();
				// The offset puts the local clock at half past the case's hour. Example: at 03:00
				// UTC, now % 86400000 is 10,800,000; for hour 7, (7*60+30)*60000 = 27,000,000,
				// giving an offset of +16,200,000 ms (4.5 h), so local time is 07:30. The half
				// hour keeps a margin from the hour boundary.
				TimeZone.setDefault(new SimpleTimeZone((int) (((int) c[1] * 60 + 30) * 60000L - now % 86400000L), "T"));
				if (c[0] != null) {
					RuntimeEnvironment.getApplication().getSharedPreferences(AppConfig.LEGENDARY_PREFS, 0).edit().putString("city", (String) c[0]).commit();
				}
				View tab = myTab();
				// For the last case, the wait runs at least 1.5 s past the case's start, so a late
				// reply would still show up.
				long t = now + 1500;
				waitFor(() -> c[2].equals(text(tab, R.id.city_text)) && (c[3] != null || System.currentTimeMillis() > t));
				// The last case is a city with no weather data: its city text is empty and no
				// picture is set, and it ends the loop.
				if (c[3] == null) {
					assertEquals(null, ((ImageView) tab.findViewById(R.id.weather_image)).getDrawable());
					break;
				}
				assertEquals(c[3], text(tab, R.id.weather_text));
				assertEquals(new SimpleDateFormat("EEEE  MM dd", Locale.US).format(new Date()), text(tab, R.id.date_text));
				// The background follows the local hour: hours 7 and 17 give the morning picture,
				// hours 6 and 18 the night one.
				assertEquals(c[5], shadowOf(tab.findViewById(R.id.no_log_linear).getBackground()).getCreatedFromResId());
				BitmapDrawable d = (BitmapDrawable) ((ImageView) tab.findViewById(R.id.weather_image)).getDrawable();
				assertTrue(d.getBitmap().sameAs(BitmapFactory.decodeStream(home.get().getAssets().open("weather/" + c[4] + ".png"))));
			}
		} finally {
			// The default zone is process-wide, so it is restored even when an assertion fails.
			TimeZone.setDefault(zone);
		}
	}
}
