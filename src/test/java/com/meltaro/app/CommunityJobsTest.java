/*
 * Tests the community tab of HomeActivity, reading and replying in CommunityContentActivity, and
 * posting with pictures in WriteCommunityActivity, all against the NewsServer. board opens the
 * home screen on tab 1 with a chosen login state and waits for at least three posts. row finds a
 * post by title and builds its row through the adapter. requests hooks the app's Volley queue so
 * the tests can check the paging URLs. The offline tests rely on board pages saved as files named
 * by the MD5 of their URL under LegendaryApplication.jsonPath.
 */
package com.meltaro.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.meltaro.app.activity.CommunityContentActivity;
import com.meltaro.app.activity.HomeActivity;
import com.meltaro.app.activity.LoginActivity;
import com.meltaro.app.activity.WriteCommunityActivity;
import com.meltaro.app.bean.PostBarEntity;
import com.meltaro.app.fragment.CommunityFragment;
import com.meltaro.app.http.UploadFile;
import com.meltaro.app.utils.FileUtils;
import com.meltaro.app.utils.MobileMD5;
import com.meltaro.app.utils.RequestManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** The community board, reading and replying to a post, writing a post with pictures. */
public class CommunityJobsTest extends AppTestBase {

	/**
	 * The minTid value and then the count parameter are appended to this prefix.
	 */
	private static final String TOPICS = "http://www.news-app.example/api/Bar/GetBarTopics/?minTid=";

	/** A direct call to the stand-in (for a token or data; login itself is tested elsewhere). */
	private static String call(String url, String... kv) throws Exception {
		Map<String, String> p = new HashMap<>();
		// kv holds alternating keys and values; an odd length throws on the last key.
		for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
		return UploadFile.post(url, p, Collections.<String, File>emptyMap());
	}

	private static HomeActivity board(boolean login) throws Exception {
		server();
		LegendaryApplication.isLogin = login;
		// The token is fetched only for a logged-in board; otherwise it is cleared.
		LegendaryApplication.token = login ? token("li@news-app.example") : "";
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// The list is null until the tab's fragment has built its view.
		waitFor(() -> list(home) != null && list(home).getCount() >= 3);
		return home;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.look_community_listview);
	}

	/** The board's row of the post with this title, or null. */
	private static View row(ListView list, String title) {
		for (int i = 0; i < list.getCount(); i++) {
			if (title.equals(((PostBarEntity) list.getItemAtPosition(i)).getTitle())) {
				// Builds a new row view (null convertView) rather than one on screen, so it works
				// for rows scrolled out of sight.
				return list.getAdapter().getView(i, null, list);
			}
		}
		return null;
	}

	private static String pics(View row) {
		String s = "";
		for (int id : new int[] { R.id.community_item_image_left, R.id.community_item_image_middle, R.id.community_item_image_right }) {
			// Visibility codes: 0 is VISIBLE, 4 INVISIBLE and 8 GONE, so "0 4 8 " means left
			// shown, middle hidden but taking space, right gone.
			s += row.findViewById(id).getVisibility() + " ";
		}
		return s;
	}

	private static void png(String path, int w) throws Exception {
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			// The height is three quarters of the width, e.g. 100 gives 100×75.
			Bitmap.createBitmap(w, w * 3 / 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** URLs of the community requests that the app's queue finishes from now on. */
	private static List<String> requests() throws Exception {
		// Reads the private queue field by reflection; get(null) requires it to be static.
		Field f = RequestManager.class.getDeclaredField("mRequestQueue");
		f.setAccessible(true);
		List<String> urls = new CopyOnWriteArrayList<>();
		((RequestQueue) f.get(null)).addRequestFinishedListener(r -> {
			if (r.getUrl().contains("/Bar/")) urls.add(r.getUrl());
		});
		return urls;
	}

	@Test
	public void board() throws Exception {
		HomeActivity home = board(false);
		ListView list = list(home);
		View row = row(list, "晒晒我的看球装备");
		assertEquals("老李看球", text(row, R.id.community_name_textview));
		assertEquals("2014-06-11 21:00:00", text(row, R.id.community_date_textview));
		assertEquals("0 4 8 ", pics(row));
		assertEquals("0 0 0 ", pics(row(list, "世界杯谁能夺冠？")));
		assertEquals("8 8 8 ", pics(row(list, "求推荐看球的地方")));
		home.findViewById(R.id.title_image).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		LegendaryApplication.isLogin = true;
		home.findViewById(R.id.title_image).performClick();
		follow(home, WriteCommunityActivity.class);
	}

	@Test
	public void boardSavedPageNextPageAndRefresh() throws Exception {
		// The file is named as the first board page (minTid Integer.MAX_VALUE, count 20) is
		// cached. Its MinId of 3 makes the next page ask from minTid 3.
		File saved = new File(LegendaryApplication.jsonPath + MobileMD5.encrypt(TOPICS + Integer.MAX_VALUE + "&count=20", "UTF-8"));
		FileUtils.write(saved.getPath(), "{ErrCode:'0',MinId:'3',List:[{Title:'存着的帖'}]}".getBytes("UTF-8"));
		List<String> urls = requests();
		// offline, the next page fails and says so; the next scroll to the end asks again
		server();
		// server() runs first so that offline's port change is not undone by the server's first
		// start.
		offline();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// The saved page shows at once, and the only request, for the page after it, fails.
		waitFor(() -> urls.size() == 1);
		assertEquals("网络连接失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		server().useAsProxy();
		CommunityFragment fragment = (CommunityFragment) home.getSupportFragmentManager().findFragmentByTag("Community");
		// Reports the single row as the last visible one, which retries the failed page.
		fragment.onScroll(list(home), 0, 1, 1);
		waitFor(() -> urls.size() == 3);
		// The pause and idle give any further request time to be recorded before the exact list is
		// compared.
		Thread.sleep(1000);
		ShadowLooper.idleMainLooper();
		// The failed and the retried page both use minTid 3, and the reply to the retry leads on
		// to minTid 1.
		assertEquals(Arrays.asList(TOPICS + "3&count=20", TOPICS + "3&count=20", TOPICS + "1&count=20"), urls);
		ListView list = list(home);
		assertEquals(3, list.getCount());
		assertNotNull(row(list, "存着的帖"));
		assertNotNull(row(list, "世界杯谁能夺冠？"));
		fragment.onRefresh();
		// The refresh replaces the list, so the saved post goes away.
		waitFor(() -> row(list, "存着的帖") == null);
		assertEquals(TOPICS + Integer.MAX_VALUE + "&count=3", urls.get(3));
		assertEquals(3, list.getCount());

		// offline with nothing saved for it, a refresh stops and says so
		SwipeRefreshLayout swipe = fragment.getView().findViewById(R.id.swipe_container);
		// Deletes the saved copy of the refresh URL, so an offline refresh has nothing to fall
		// back on.
		new File(LegendaryApplication.jsonPath + MobileMD5.encrypt(urls.get(3), "UTF-8")).delete();
		Thread.sleep(1000);
		ShadowLooper.idleMainLooper();
		ShadowToast.reset();
		offline();
		try {
			// Set by hand so the assertion shows the app clears it on failure.
			swipe.setRefreshing(true);
			fragment.onRefresh();
			waitFor(() -> "网络连接失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(swipe.isRefreshing());
		} finally {
			server().useAsProxy();
		}
		// With the saved file backdated 31 minutes, a newly opened board no longer shows its post.
		saved.setLastModified(System.currentTimeMillis() - 31 * 60 * 1000);
		assertNull(row(list(board(false)), "存着的帖"));
	}

	@Test
	public void readAndReply() throws Exception {
		HomeActivity home = board(false);
		String token = token("li@news-app.example");
		row(list(home), "世界杯谁能夺冠？").performClick();
		CommunityContentActivity post = follow(home, CommunityContentActivity.class);
		View v = post.getWindow().getDecorView();
		ListView replies = (ListView) post.findViewById(R.id.community_reply_listview);
		// Ready once the replies adapter is set and the post title has text.
		waitFor(() -> replies.getAdapter() != null && text(v, R.id.community_item_title_textview).length() > 0);
		assertEquals("球迷小王", text(v, R.id.community_name_textview));
		assertEquals("2014-06-10 20:00:00", text(v, R.id.community_date_textview));
		assertEquals("大家来说说今年世界杯哪支球队能夺冠，我看好巴西。", text(v, R.id.community_item_content_textview));
		ViewGroup pics = (ViewGroup) post.findViewById(R.id.image_parent_layout);
		assertEquals(3, pics.getChildCount());
		assertEquals(240, pics.getChildAt(2).getLayoutParams().height);
		waitFor(() -> { // pictures fade in from the network after a short batching delay
			// Each turn advances the looper 100 ms so the delayed image batch can run.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return ((ImageView) pics.getChildAt(2)).getDrawable() instanceof TransitionDrawable;
		});
		assertEquals("我看好德国。", ((PostBarEntity) replies.getItemAtPosition(0)).getContent());
		assertEquals("走着瞧！", ((PostBarEntity) replies.getItemAtPosition(1)).getContent());
		int n = replies.getCount();
		View write = post.findViewById(R.id.community_write_reply_num_layout);
		write.performClick();
		follow(post, LoginActivity.class);
		// Logged in by flag only; the token is still empty from board(false).
		LegendaryApplication.isLogin = true;
		write.performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		TextView input = (TextView) pop.getContentView().findViewById(R.id.input_edittext);
		View send = pop.getContentView().findViewById(R.id.send_btn);
		input.setText("   ");
		// Spaces alone keep send disabled; text with spaces around it enables it.
		assertFalse(send.isEnabled());
		String reply = "回复" + System.nanoTime();
		input.setText("  " + reply + " ");
		assertTrue(send.isEnabled());
		// The server refuses this token: the app asks to log in and keeps the popup open.
		LegendaryApplication.token = "bad";
		send.performClick();
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(pop.isShowing());
		LegendaryApplication.token = token;
		send.performClick();
		waitFor(() -> "恭喜你，回复成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pop.isShowing());
		row(list(home), "世界杯谁能夺冠？").performClick();
		CommunityContentActivity again = follow(home, CommunityContentActivity.class);
		ListView more = (ListView) again.findViewById(R.id.community_reply_listview);
		waitFor(() -> more.getAdapter() != null && more.getCount() > n);
		// The reply stored for the post has its surrounding spaces gone.
		assertEquals(reply, ((PostBarEntity) more.getItemAtPosition(more.getCount() - 1)).getContent());
	}

	@Test
	public void repliesPageFromMaxId() throws Exception {
		server();
		String token = token("li@news-app.example"), t = "十一楼" + System.nanoTime();
		// A new post with a unique title, so the board shows it first.
		call("http://api.example/BarExt/AddBarTopic/", "token", token, "title", t, "content", "盖楼");
		HomeActivity home = board(false);
		String tid = ((PostBarEntity) list(home).getItemAtPosition(0)).getId();
		// Eleven replies, one more than a page of ten, so a second page is needed.
		for (int i = 1; i <= 11; i++) {
			call("http://www.news-app.example/api/Bar/SubmitReply/", "token", token, "tid", tid, "content", "第" + i + "楼");
		}
		// Hooked only now, so only the post screen's requests are recorded.
		List<String> urls = requests();
		row(list(home), t).performClick();
		CommunityContentActivity post = follow(home, CommunityContentActivity.class);
		ListView replies = (ListView) post.findViewById(R.id.community_reply_listview);
		waitFor(() -> replies.getCount() == 10);
		String replyUrl = "http://www.news-app.example/api/Bar/GetBarReplies/?tid=" + tid + "&maxRId=";
		// The last id of the first page, which the next page request must use as maxRId.
		String last = ((PostBarEntity) replies.getItemAtPosition(9)).getId();
		// offline, the next page fails and says so; the next scroll to the end asks again
		offline();
		// Selecting the last row scrolls to the end, which asks for the next page while offline.
		replies.setSelection(9);
		waitFor(() -> "网络连接失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		server().useAsProxy();
		post.onScroll(replies, 0, 10, 10);
		waitFor(() -> replies.getCount() == 11);
		assertEquals("第11楼", ((PostBarEntity) replies.getItemAtPosition(10)).getContent());
		// The first page asks from maxRId 0, the second from the last id of the first.
		assertTrue(urls.contains(replyUrl + "0&count=10"));
		assertTrue(urls.contains(replyUrl + last + "&count=10"));
	}

	@Test
	public void writePost() throws Exception {
		HomeActivity home = board(true);
		home.findViewById(R.id.title_image).performClick();
		WriteCommunityActivity w = follow(home, WriteCommunityActivity.class);
		View d = w.getWindow().getDecorView();
		TextView send = (TextView) w.findViewById(R.id.common_title_right_text);
		TextView title = (TextView) w.findViewById(R.id.write_community_title_edittext);
		TextView content = (TextView) w.findViewById(R.id.write_community_content_edittext);
		// Send is clickable only while the title or the content has text.
		assertFalse(send.isClickable());
		content.setText("正文");
		assertTrue(send.isClickable());
		send.performClick();
		assertEquals("发帖需要标题~~", ShadowToast.getTextOfLatestToast());
		// A 21-character title is refused.
		title.setText("一二三四五六七八九十一二三四五六七八九十一");
		send.performClick();
		assertEquals("帖子标题太长了~~", ShadowToast.getTextOfLatestToast());
		content.setText("");
		title.setText("有图");
		send.performClick();
		assertEquals("发帖需要内容呦~~", ShadowToast.getTextOfLatestToast());
		title.setText("");
		assertFalse(send.isClickable());
		// the gallery: four pictures (the photo button, then the add slot), each a content Uri answered with its file
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		content.requestFocus();
		ViewGroup picked = (ViewGroup) w.findViewById(R.id.picker_image_layout);
		String dir = w.getCacheDir() + "/gallery";
		for (int i = 0; i < 4; i++) {
			final String path = dir + i + ".png";
			// The first two pictures are 100 wide, the others 600.
			png(path, i < 2 ? 100 : 600);
			(i == 0 ? w.findViewById(R.id.write_community_action_photo_image) : picked.getChildAt(i)).performClick();
			Intent pick = shadowOf(w).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			Uri uri = Uri.parse("content://gallery/" + i);
			// The cursor answers the DATA column with the file's path, so the app can resolve the
			// content Uri to the file.
			shadowOf(w.getContentResolver()).setCursor(uri, new BaseCursor() {
				public boolean moveToFirst() { return true; }
				public int getColumnIndex(String c) { return MediaStore.Images.Media.DATA.equals(c) ? 0 : -1; }
				public String getString(int c) { return path; }
				public void close() { }
			});
			shadowOf(w).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
			assertTrue(send.isClickable());
			Thread.sleep(1000); // the app names its files by the second
		}
		assertEquals("已选4张，还可以选1张", text(d, R.id.image_num_text));
		// the camera: the test writes the picture where the app asked
		w.findViewById(R.id.write_community_action_camera_image).performClick();
		Intent cam = shadowOf(w).getNextStartedActivityForResult().intent;
		// The path the app asked the camera to write to; the test writes the picture there itself.
		String shot = ((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		png(shot, 400);
		shadowOf(w).receiveResult(cam, Activity.RESULT_OK, null);
		assertEquals("已选5张，还可以选0张", text(d, R.id.image_num_text));
		assertEquals(5, picked.getChildCount());
		// Drains earlier started activities so the next check sees only what the camera tap
		// starts.
		while (shadowOf(w).getNextStartedActivity() != null) { }
		w.findViewById(R.id.write_community_action_camera_image).performClick();
		assertNull(shadowOf(w).getNextStartedActivity()); // five is the most: no camera
		// Removing the second picture frees a slot again.
		picked.getChildAt(1).findViewById(R.id.pick_image_close_image).performClick();
		assertEquals("已选4张，还可以选1张", text(d, R.id.image_num_text));
		// The last child, after four pictures, has no close button.
		assertEquals(View.GONE, picked.getChildAt(4).findViewById(R.id.pick_image_close_image).getVisibility());
		String t = "有图" + System.nanoTime() % 100000;
		title.setText(t);
		content.setText(" 四张图 ");
		// The number of files in the camera picture's directory before sending.
		int files = new File(shot).getParentFile().list().length;
		send.performClick();
		waitFor(() -> "恭喜你，发表成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(w.isFinishing());
		assertFalse(new File(shot).exists());
		// Sending removes four files from that directory, including the camera picture, while the
		// picked gallery files are left in place.
		assertEquals(files - 4, new File(shot).getParentFile().list().length);
		assertTrue(new File(dir + "3.png").exists());
		((CommunityFragment) home.getSupportFragmentManager().findFragmentByTag("Community")).onRefresh();
		waitFor(() -> row(list(home), t) != null);
		// The board row of the new post shows all three thumbnail slots.
		assertEquals("0 0 0 ", pics(row(list(home), t)));
		row(list(home), t).performClick();
		CommunityContentActivity post = follow(home, CommunityContentActivity.class);
		// The post screen shows the four pictures that were sent.
		waitFor(() -> ((ViewGroup) post.findViewById(R.id.image_parent_layout)).getChildCount() == 4);
		assertEquals("四张图", text(post, R.id.community_item_content_textview));
	}
}
