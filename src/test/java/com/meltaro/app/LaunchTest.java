package com.meltaro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentTabHost;

import com.meltaro.app.activity.HomeActivity;
import com.meltaro.app.activity.LauncherActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class LaunchTest extends AppTestBase {

	@Test
	public void withoutServerTheUpdateErrorStillGoesHome() throws Exception {
		String proxy = System.clearProperty("http.proxyHost");
		final LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		assertTrue(LegendaryApplication.jsonPath.endsWith("json"));
		try {
			waitFor(() -> { ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); return launcher.isFinishing(); });
		} finally {
			if (proxy != null) {
				System.setProperty("http.proxyHost", proxy);
			}
		}
		HomeActivity home = follow(launcher, HomeActivity.class);
		FragmentTabHost tabs = (FragmentTabHost) home.findViewById(android.R.id.tabhost);
		assertEquals("News", tabs.getCurrentTabTag());
		tabs.setCurrentTab(3);
		assertEquals("MyLegendary", tabs.getCurrentTabTag());
		tabs.setCurrentTab(2);
		ShadowLooper.idleMainLooper();
		assertEquals("WorldCup", tabs.getCurrentTabTag());
		assertTrue(home.findViewById(R.id.swipe_container) != null);
	}
}
