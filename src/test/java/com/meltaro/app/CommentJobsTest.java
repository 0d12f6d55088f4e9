/*
 * Tests an article's comment list and comment writing through NewsContentActivity,
 * LookCommentActivity and WriteCommentActivity. article opens an article screen with the extras a
 * tapped article carries and waits until its comment count has loaded. The list checks use sent,
 * asked and settle from NewsJobsTest: a count taken before an action is passed to asked to read
 * the query values of later GetArticleComment requests. fake and offline from AppTestBase drive
 * the failure paths.
 */
package com.meltaro.app;

import static com.meltaro.app.NewsJobsTest.asked;
import static com.meltaro.app.NewsJobsTest.sent;
import static com.meltaro.app.NewsJobsTest.settle;
import static com.meltaro.app.NewsJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meltaro.app.activity.LoginActivity;
import com.meltaro.app.activity.LookCommentActivity;
import com.meltaro.app.activity.NewsContentActivity;
import com.meltaro.app.activity.WriteCommentActivity;
import com.meltaro.app.bean.CommentEntity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class CommentJobsTest extends AppTestBase {

	/** The article screen as a tapped article opens it, once its comment count is in. */
	static NewsContentActivity article(String id, String title) throws Exception {
		server();
		NewsContentActivity a = Robolectric.buildActivity(NewsContentActivity.class,
				new Intent().putExtra("newsId", id).putExtra("newsName", title)).setup().get();
		// The comment count view turns visible only once the count has arrived, which marks the
		// screen as ready.
		waitFor(() -> a.findViewById(R.id.news_content_look_comment_num).getVisibility() == View.VISIBLE);
		return a;
	}

	@Test
	public void commentsAreListedPagedAndRefreshed() throws Exception {
		NewsContentActivity content = article("15", "世界杯点燃球迷热情");
		// The mark taken before the click, so asked below sees only the comment screen's requests.
		int n = sent();
		content.findViewById(R.id.news_content_look_comment_num).performClick();
		LookCommentActivity look = follow(content, LookCommentActivity.class);
		assertEquals("正在加载…", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.loading_message_textview));
		View screen = look.getWindow().getDecorView();
		assertEquals("世界杯点燃球迷热情", text(screen, R.id.look_comment_title_name_textview));
		assertEquals("2条评论", text(screen, R.id.look_comment_num_textview));
		waitFor(() -> asked(n, "GetArticleComment", "maxId").size() == 2);
		settle();
		// The first page is asked with maxId 0, and the second continues from 2.
		assertEquals(Arrays.asList("0", "2"), asked(n, "GetArticleComment", "maxId"));
		ListView list = look.findViewById(R.id.look_comment_listview);
		assertEquals("期待巴西夺冠！", text(list.getChildAt(0), R.id.comment_item_content_textview));
		assertEquals("熬夜看球去", text(list.getChildAt(1), R.id.comment_item_content_textview));

		// Reports the last of two rows as visible before the refresh.
		look.onScroll(list, 0, 2, 2);
		look.onRefresh();
		waitFor(() -> asked(n, "GetArticleComment", "maxId").size() == 3);
		assertEquals("0", asked(n, "GetArticleComment", "maxId").get(2));
		// The refresh starts again from maxId 0, and its count parameter is 12.
		assertEquals("12", asked(n, "GetArticleComment", "count").get(2));

		// a refused refresh and an unanswered next page each stop and say why; the next scroll asks again
		settle();
		int asks = asked(n, "GetArticleComment", "maxId").size();
		SwipeRefreshLayout swipe = look.findViewById(R.id.swipe_container);
		// Every request now gets an error code 1 with a message, which the app shows as a toast.
		HttpServer fake = fake(uri -> "{ErrCode:'1',ErrMsg:'评论暂时关闭'}");
		try {
			// Set by hand so the next assertion shows the app clears it on the refused refresh.
			swipe.setRefreshing(true);
			look.onRefresh();
			waitFor(() -> "评论暂时关闭".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(swipe.isRefreshing());
			settle();
			// With the fake stopped but still the proxy, the next page request cannot connect,
			// which gives the network failure toast.
			fake.stop(0);
			look.onScroll(list, 0, 2, 2);
			waitFor(() -> "网络连接失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			server().useAsProxy();
			fake.stop(0);
		}
		// Back on the NewsServer, one more scroll to the end issues exactly one new page request.
		look.onScroll(list, 0, 2, 2);
		waitFor(() -> asked(n, "GetArticleComment", "maxId").size() == asks + 1);
	}

	@Test
	public void writingACommentNeedsLoginThenPostsIt() throws Exception {
		// Logged out, so tapping write leads to the login screen first.
		LegendaryApplication.isLogin = false;
		NewsContentActivity content = article("1", "武汉地铁新线开通");
		View write = content.findViewById(R.id.news_content_write_comment_image);
		write.performClick();
		LoginActivity login = follow(content, LoginActivity.class);
		((TextView) login.findViewById(R.id.login_name_edittext)).setText("li@news-app.example");
		((TextView) login.findViewById(R.id.login_pw_edittext)).setText("123456");
		login.findViewById(R.id.login_btn_login).performClick();
		waitFor(() -> LegendaryApplication.isLogin);

		write.performClick();
		WriteCommentActivity writer = follow(content, WriteCommentActivity.class);
		TextView field = writer.findViewById(R.id.write_comment_send_message_edittext);
		View send = writer.findViewById(R.id.write_comment_send_message_btn);
		// Whitespace only: nothing is sent and the writer stays open.
		field.setText("  ");
		send.performClick();
		assertFalse(writer.isFinishing());
		field.setText("地铁真方便");
		send.performClick();
		assertTrue(writer.isFinishing());
		// Hands the writer's result to the article screen by hand; the success toast comes only
		// after this.
		shadowOf(content).receiveResult(writer.getIntent(), 0, shadowOf(writer).getResultIntent());
		waitFor(() -> "恭喜你，回复成功！".equals(ShadowToast.getTextOfLatestToast()));

		content.findViewById(R.id.news_content_look_comment_image).performClick();
		LookCommentActivity look = follow(content, LookCommentActivity.class);
		ListView list = look.findViewById(R.id.look_comment_listview);
		waitFor(() -> list.getAdapter() != null);
		// The new comment is expected as the last item of the list.
		int last = list.getAdapter().getCount() - 1;
		assertEquals("地铁真方便", ((CommentEntity) list.getAdapter().getItem(last)).getContent());
		// Once logged out again, the send area on the comment list also leads to login.
		LegendaryApplication.isLogin = false;
		look.findViewById(R.id.look_comment_send_message_layout).performClick();
		follow(look, LoginActivity.class);
	}
}
