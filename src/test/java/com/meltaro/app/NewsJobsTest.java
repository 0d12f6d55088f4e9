/*
 * Tests the news tab of HomeActivity and the screens it opens, against a local HTTP server whose
 * requests list records every URL it receives. home() waits until both the top-picture pager and
 * the category grid have adapters. asked() reads query parameters from requests after a given
 * index, so a test takes sent() before an action and looks only at what came after. The cache test
 * writes JSON files named by MobileMD5 of the request URL under jsonPath and ages them with
 * setLastModified to choose between file and network. offline() and fake() move the proxy, and
 * finally blocks put it back with useAsProxy.
 */
package com.meltaro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.meltaro.app.activity.AddNewsCategoryActivity;
import com.meltaro.app.activity.HomeActivity;
import com.meltaro.app.activity.NewsContentActivity;
import com.meltaro.app.activity.NewsSecondPageActivity;
import com.meltaro.app.bean.NewsCategoryEntity;
import com.meltaro.app.fragment.NewsFragment;
import com.meltaro.app.utils.FileUtils;
import com.meltaro.app.utils.MobileMD5;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class NewsJobsTest extends AppTestBase {

	/** The values of a query parameter in the requests since the n-th whose URL holds path. */
	static List<String> asked(int n, String path, String param) throws Exception {
		// A request whose URL lacks the parameter adds null, so size() counts matching requests,
		// not values.
		List<String> r = new ArrayList<>();
		for (String u : server().requests.subList(n, server().requests.size())) {
			if (u.contains(path)) r.add(Uri.parse(u).getQueryParameter(param));
		}
		return r;
	}

	/**
	 * The request count so far, taken as n before an action so that asked looks only at what that
	 * action sent.
	 */
	static int sent() throws Exception {
		return server().requests.size();
	}

	static ViewPager pictures(HomeActivity home) {
		return home.findViewById(R.id.legendary_news_image_viewpager);
	}

	/** The app's home screen on its news tab, once pictures and categories are shown. */
	static HomeActivity home() throws Exception {
		server();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		GridView grid = home.findViewById(R.id.legendary_news_gridview);
		// Both adapters are set only after their answers arrive, so passing this wait means the
		// first load has finished.
		waitFor(() -> grid.getAdapter() != null && pictures(home).getAdapter() != null);
		return home;
	}

	/** Taps the top picture of the given title. */
	static void tapPicture(HomeActivity home, String title) {
		ViewPager pager = pictures(home);
		// Only pages the pager has already laid out are searched, so the title must be on or next
		// to the current page; every child with that title is tapped.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (text(pager.getChildAt(i), R.id.legendary_home_viewpager_item_text).equals(title)) {
				pager.getChildAt(i).findViewById(R.id.legendary_home_viewpager_item_image).performClick();
			}
		}
	}

	/**
	 * Sleeps a real second so that answers in flight can arrive, then calls waitFor with a
	 * condition that is true at once.
	 */
	static void settle() throws Exception {
		Thread.sleep(1000);
		waitFor(() -> true);
	}

	@Test
	public void frontPageShowsPicturesAndCategoryGrid() throws Exception {
		HomeActivity home = home();
		GridView grid = home.findViewById(R.id.legendary_news_gridview);
		ListAdapter cats = grid.getAdapter();
		// The grid has six cells. The sixth has no item and no click listener, since performClick
		// returns false. The fifth opens AddNewsCategoryActivity.
		assertEquals(6, cats.getCount());
		assertEquals("体育", ((NewsCategoryEntity) cats.getItem(1)).getName());
		assertNull(cats.getItem(5));
		assertFalse(cats.getView(5, null, grid).performClick());
		cats.getView(4, null, grid).performClick();
		follow(home, AddNewsCategoryActivity.class);
		cats.getView(1, null, grid).performClick();
		// A category cell passes its OrderId, banner URL and child category list to
		// NewsSecondPageActivity.
		Intent sport = shadowOf(home).getNextStartedActivity();
		assertEquals(NewsSecondPageActivity.class.getName(), sport.getComponent().getClassName());
		assertEquals("2", sport.getStringExtra("OrderId"));
		assertTrue(sport.getStringExtra("Banner").endsWith("/banner_sport.png"));
		assertEquals("足球", ((List<NewsCategoryEntity>) sport.getSerializableExtra("Child_List")).get(1).getName());

		ViewPager pager = pictures(home);
		// A count of Integer.MAX_VALUE lets the pager scroll without end. Five seconds of looper
		// time move it on by exactly one page.
		assertEquals(Integer.MAX_VALUE, pager.getAdapter().getCount());
		int at = pager.getCurrentItem();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(at + 1, pager.getCurrentItem());
		tapPicture(home, "世界杯揭幕战前瞻");
		Intent article = shadowOf(home).getNextStartedActivity();
		assertEquals(NewsContentActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("18", article.getStringExtra("newsId"));
	}

	@Test
	public void savedJsonServesHalfAnHourAndWhenTheRequestFails() throws Exception {
		// The cache file's name is the MobileMD5 of the request URL, and it sits under jsonPath.
		File saved = new File(LegendaryApplication.jsonPath
				+ MobileMD5.encrypt("http://www.news-app.example/api/Article/GetTopPicArtice", "UTF-8"));
		byte[] one = "{\"ErrCode\":\"0\",\"TopPics\":[{\"Id\":\"7\",\"Title\":\"存档\"}]}".getBytes("UTF-8");
		FileUtils.write(saved.getPath(), one);
		// A fresh cache file is used without a request: the pager has one picture, and no
		// GetTopPicArtice request has been sent since n.
		int n = sent();
		HomeActivity home = home();
		assertEquals(1, pictures(home).getAdapter().getCount());
		// The parameter x is never sent, so this list holds only nulls and its size counts
		// requests.
		assertEquals(0, asked(n, "GetTopPicArtice", "x").size());
		((NewsFragment) home.getSupportFragmentManager().findFragmentByTag("News")).onRefresh();
		// A refresh fetches even though the cache is fresh; the server's list has more than one
		// picture.
		waitFor(() -> pictures(home).getAdapter().getCount() > 1);

		// At 31 minutes old the file is past the half hour, so the new home screen requests again
		// and rewrites it. That makes two requests since n, counting the refresh, and a recent
		// modification time.
		saved.setLastModified(System.currentTimeMillis() - 31 * 60000);
		assertEquals(Integer.MAX_VALUE, pictures(home()).getAdapter().getCount());
		assertEquals(2, asked(n, "GetTopPicArtice", "x").size());
		assertTrue(saved.lastModified() > System.currentTimeMillis() - 60000);

		// The stale one-picture file again, but offline this time: the failed request falls back
		// to it, so the count is 1.
		FileUtils.write(saved.getPath(), one);
		saved.setLastModified(System.currentTimeMillis() - 31 * 60000);
		offline();
		try {
			HomeActivity offline = home();
			assertEquals(1, pictures(offline).getAdapter().getCount());
			// with no saved categories either, a refresh stops and says so
			NewsFragment news = (NewsFragment) offline.getSupportFragmentManager().findFragmentByTag("News");
			SwipeRefreshLayout swipe = news.getView().findViewById(R.id.swipe_container);
			// With the saved categories deleted, the refresh has neither network nor file; it
			// clears the spinner and shows the network toast.
			new File(LegendaryApplication.jsonPath + MobileMD5.encrypt("http://www.news-app.example/api/Article/GetCategory/", "UTF-8")).delete();
			swipe.setRefreshing(true);
			news.onRefresh();
			waitFor(() -> "网络连接失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(swipe.isRefreshing());
		} finally {
			server().useAsProxy();
		}
	}

	@Test
	public void categoryPagesShowSixArticlesAPageLoadMoreAndSwitchTabs() throws Exception {
		HomeActivity home = home();
		GridView grid = home.findViewById(R.id.legendary_news_gridview);
		// The first category cell opens the second page, and n is taken before it loads.
		grid.getAdapter().getView(0, null, grid).performClick();
		int n = sent();
		NewsSecondPageActivity second = follow(home, NewsSecondPageActivity.class);
		ViewPager pages = second.findViewById(R.id.legendary_second_news_viewpager);
		// Waits for two GetArticleList requests, then settles so the second answer is shown.
		waitFor(() -> asked(n, "GetArticleList", "newsId").size() == 2);
		settle();
		// The first request uses newsId MAX_VALUE for the newest articles, and the second
		// continues from 1, where the first answer ended.
		assertEquals(Arrays.asList("2147483647", "1"), asked(n, "GetArticleList", "newsId"));
		// Three pages, at six articles a page.
		assertEquals(3, pages.getAdapter().getCount());
		View first = pages.getChildAt(0), next = pages.getChildAt(1);
		// The pager's child order is not page order, so the page labelled 1/3 is picked by its
		// number text.
		if (text(first, R.id.second_news_pager_nuber_textview).equals("2/3")) {
			first = next;
			next = pages.getChildAt(0);
		}
		assertEquals("1/3", text(first, R.id.second_news_pager_nuber_textview));
		assertEquals("世界杯点燃球迷热情", text(first, R.id.legendary_home_viewpager_item_text));
		assertEquals("科技日报", text(first, R.id.second_news_from_1));
		assertEquals("城市绿道向市民开放", text(next, R.id.legendary_home_viewpager_item_text1));
		// The second page is laid out differently: its text view is GONE and text1 holds the
		// title.
		assertEquals(View.GONE, next.findViewById(R.id.legendary_home_viewpager_item_text).getVisibility());
		first.findViewById(R.id.second_news_grid_1_layout).performClick();
		assertEquals("14", follow(second, NewsContentActivity.class).getIntent().getStringExtra("newsId"));

		ViewGroup tabs = (ViewGroup) ((ViewGroup) second.findViewById(R.id.legendary_second_news_tabs)).getChildAt(0);
		// Tapping tab 0, the current one, sends nothing; tab 1 sends two requests with categoryId
		// 11, the first again from MAX_VALUE. Four requests in all since n.
		tabs.getChildAt(0).findViewById(R.id.tabs_textview).performClick();
		tabs.getChildAt(1).findViewById(R.id.tabs_textview).performClick();
		waitFor(() -> asked(n, "GetArticleList", "newsId").size() == 4);
		settle();
		assertEquals(Arrays.asList("1", "1", "11", "11"), asked(n, "GetArticleList", "categoryId"));
		assertEquals("2147483647", asked(n, "GetArticleList", "newsId").get(2));
		// Category 11 fills two pages, and the page labelled 1/2 is looked up among the children
		// by its number text.
		assertEquals(2, pages.getAdapter().getCount());
		for (int i = 0; i < pages.getChildCount(); i++) {
			View p = pages.getChildAt(i);
			if (text(p, R.id.second_news_pager_nuber_textview).equals("1/2")) {
				assertEquals("社区图书馆免费开放", text(p, R.id.second_news_title_content_1));
			}
		}
	}

	@Test
	public void articleLoadsItsPageAndCommentCount() throws Exception {
		HomeActivity home = home();
		tapPicture(home, "世界杯点燃球迷热情");
		NewsContentActivity content = follow(home, NewsContentActivity.class);
		WebView web = content.findViewById(R.id.news_content_webview);
		// The loaded URL keeps the double slash that the app writes before News.
		assertEquals("http://www.newsportal.example//News/Details/15", shadowOf(web).getLastLoadedUrl());
		TextView badge = content.findViewById(R.id.news_content_look_comment_num);
		// The badge becomes visible only once the comment count has arrived.
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("2", badge.getText().toString());

		// One-element arrays, so the lambda can read a body that the loop changes and can count
		// requests.
		String[] body = {""};
		int[] served = {0};
		HttpServer fake = fake(uri -> {
			if (uri.contains("GetArticleComment")) {
				served[0]++; // pictures still loading for the earlier screens come here too
			}
			return "{\"ErrCode\":\"0\",\"Count\":\"" + body[0] + "\"}";
		});
		try {
			// The first new screen gets an empty Count. served == 1 means its comment request has
			// been answered, and at the end its badge is still GONE.
			View empty = Robolectric.buildActivity(NewsContentActivity.class, content.getIntent()).setup().get()
					.findViewById(R.id.news_content_look_comment_num);
			waitFor(() -> served[0] == 1);
			// A count of 42 shows as it is, and 100 shows as 99+.
			for (String[] c : new String[][] { { "42", "42" }, { "100", "99+" } }) {
				body[0] = c[0];
				TextView b = Robolectric.buildActivity(NewsContentActivity.class, content.getIntent()).setup().get()
						.findViewById(R.id.news_content_look_comment_num);
				waitFor(() -> b.getVisibility() == View.VISIBLE);
				assertEquals(c[1], b.getText().toString());
			}
			// The screen that got an empty Count never showed its badge.
			assertEquals(View.GONE, empty.getVisibility());
		} finally {
			server().useAsProxy();
			fake.stop(0);
		}
	}
}
