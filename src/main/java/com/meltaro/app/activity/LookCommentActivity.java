/*
 * Shows the comments for one news item in a pull-to-refresh list and lets the user post a new one.
 * The news id, title and comment count come from the launching intent's "newsId", "newsName" and
 * "number" extras. A single GetCommentTask built in initData serves every fetch through
 * configRequest: the first load, pull to refresh and load-more when the list is scrolled to its
 * end. Each caller sets loadState before it sends, and bindDataToUI reads loadState to either
 * replace or append rows. bindDataToUI also keeps maxId, the cursor the next load-more sends. A
 * comment text handed back by the write or login screen is posted with SubmitCommentTask.
 */
package com.meltaro.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.meltaro.app.LegendaryApplication;
import com.meltaro.app.R;
import com.meltaro.app.adapter.CommentListAdapter;
import com.meltaro.app.bean.BaseEntity;
import com.meltaro.app.bean.CommentEntity;
import com.meltaro.app.framework.LegendaryActivity;
import com.meltaro.app.task.GetCommentTask;
import com.meltaro.app.task.SubmitCommentTask;
import com.meltaro.app.utils.CommonUtility;
import com.meltaro.app.utils.NetUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LookCommentActivity extends LegendaryActivity implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AbsListView.OnScrollListener {

	private SwipeRefreshLayout swipeLayout;
	private boolean isRefresh = false;
	/**
	 * Gates load-more in onScroll. It is cleared before each request so repeated scroll callbacks
	 * at the bottom send only one request. It is set again when a response carries comments or a
	 * request fails with comments shown.
	 */
	private boolean isLoadMore = true;
	private CommentListAdapter adapter;
	private RelativeLayout sendMessageLayout;
	private GetCommentTask mTask;
	private ListView listView;

	/**
	 * Values of loadState: REFRESH replaces the adapter contents with the response, LOADMORE
	 * appends it.
	 */
	private static final int LOAD_DATA_REFRESH = 0;
	private static final int LOAD_DATA_LOADMORE = 1;

	/**
	 * Set just before each request and read when its response arrives. It starts at 0, so the
	 * first load is handled as a refresh.
	 */
	private int loadState;

	private String newsId;
	private String newsName;
	private String commentNum;
	private TextView commentNumTextView;
	private TextView commentTitleTextView;

	/**
	 * Cursor from the latest successful response, sent as "maxId" by load-more. The first load and
	 * refresh send "0" instead.
	 */
	private String maxId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.look_comment_layout);
		initView();
		initData();
	}

	private void initView() {
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(R.color.holo_blue_bright,
				R.color.holo_orange_light, R.color.holo_red_light,
				R.color.holo_green_light);
		sendMessageLayout = (RelativeLayout) findViewById(R.id.look_comment_send_message_layout);
		sendMessageLayout.setOnClickListener(this);
		commentNumTextView = (TextView) findViewById(R.id.look_comment_num_textview);
		commentTitleTextView = (TextView) findViewById(R.id.look_comment_title_name_textview);

		listView = (ListView) findViewById(R.id.look_comment_listview);
		newsId = getIntent().getStringExtra("newsId");
		newsName = getIntent().getStringExtra("newsName");
		commentNum = getIntent().getStringExtra("number");
		// A missing or empty "number" extra shows as a count of 0 instead of an empty placeholder
		// in the formatted text.
		if (TextUtils.isEmpty(commentNum)) {
			commentNum = "0";
		}
		String str = getResources().getString(R.string.news_comment_number);
		String newStr = String.format(str, commentNum);
		commentTitleTextView.setText(newsName);
		commentNumTextView.setText(newStr);
		listView.setOnScrollListener(this);
	}

	private void initData() {
		mTask = new GetCommentTask(this) {

			@Override
			public void updateUI(CommentEntity t) {
				bindDataToUI(t);
			}

			@Override
			public void upadteErroUI(String errorMsg) {
				loadFailed(getString(R.string.network_error));
			}

		};
		// First page: cursor "0", 20 comments, with the task's progress dialog. The later refresh
		// and load-more requests run without it.
		configRequest("0", newsId, "20", true);
	}

	private void bindDataToUI(CommentEntity bean) {
		// Only error code "0" counts as success. Any other code goes to loadFailed with the
		// server's message, and a null bean changes nothing.
		if (bean != null && bean.getErrorCode().equals("0")) {
			maxId = bean.getMaxId();
			swipeLayout.setRefreshing(false);
			// An empty page turns load-more off, so scrolling to the end stops requesting until a
			// response brings comments again.
			if (bean.getComments() == null || bean.getComments().size() == 0) {
				isLoadMore = false;
			} else {
				isLoadMore = true;
			}
			ArrayList<CommentEntity> dataList = bean.getComments();
			if (dataList != null && dataList.size() > 0) {
				// The adapter is created on the first non-empty page, so an empty first response
				// leaves the list with no adapter.
				if (adapter == null) {
					adapter = new CommentListAdapter(this);
					adapter.appendToList(dataList);
					listView.setAdapter(adapter);
				}
				switch (loadState) {
				case LOAD_DATA_REFRESH:
					adapter.refresh(dataList);
					break;
				case LOAD_DATA_LOADMORE:
					adapter.appendToList(dataList);
					break;
				default:
					break;
				}
			}
		} else if (bean != null) {
			loadFailed(bean.getErrorMsg());
		}
	}

	/** Stops the refresh, lets the next scroll to the end page again and shows why. */
	private void loadFailed(String message) {
		swipeLayout.setRefreshing(false);
		// With no adapter, no page has arrived yet, so load-more stays off. Pull to refresh still
		// sends a new request.
		isLoadMore = adapter != null;
		CommonUtility.showToast(this, message);
	}

	@Override
	public void onRefresh() {
		loadState = LOAD_DATA_REFRESH;
		// Load-more is blocked while the refresh is in flight, and the response turns it back on.
		isLoadMore = false;
		String newCount = "20";
		if (adapter != null) {
			// Refresh asks for everything shown plus 10, e.g. 35 rows loaded gives count "45", so
			// rows already paged in are not lost on replace.
			newCount = adapter.getCount() + 10 + "";
		}

		configRequest("0", newsId, newCount, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.look_comment_send_message_layout:
			// Not logged in opens login instead. Either screen may return a "news_comment" extra
			// that onActivityResult posts.
			if (LegendaryApplication.isLogin) {
				Intent intent = new Intent(this, WriteCommentActivity.class);
				startActivityForResult(intent, 0);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 1);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request and result codes are not checked. Any returned intent with a non-empty
		// "news_comment" extra is posted for the current newsId with the device IP and login
		// token.
		if (data != null) {
			String content = data.getStringExtra("news_comment");
			if (!TextUtils.isEmpty(content)) {
				SubmitCommentTask task = new SubmitCommentTask(this) {

					@Override
					public void updateUI(BaseEntity t) {
						if (t != null) {
							if (t.getErrorCode().equals("0")) {
								CommonUtility.showToast(LookCommentActivity.this,
										"恭喜你，回复成功！");
							} else {
								CommonUtility.showToast(LookCommentActivity.this,
										t.getErrorMsg());
							}
						}
					}

					// Network failures of the post are not shown to the user.
					@Override
					public void upadteErroUI(String errorMsg) {
					}

				};
				task.setShowProgress(false);
				Map<String, String> params = new HashMap<String, String>();
				params.put("Ip", NetUtility.getPsdnIp());
				params.put("Content", content);
				params.put("NewsId", newsId);
				params.put("token", LegendaryApplication.token);
				task.sendRequest(params, BaseEntity.class);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last row is visible, e.g. first 12 + 8 visible == 20 total. Clearing
		// isLoadMore first keeps the repeated scroll callbacks at the bottom from sending more
		// requests.
		if (isLoadMore && firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount > 0) {
			isLoadMore = false;
			loadState = LOAD_DATA_LOADMORE;
			configRequest(maxId, newsId, "20", false);
		}
	}

	/**
	 * 配置请求参数
	 * 
	 * @param isShowDialog
	 */
	private void configRequest(String newId, String newsId, String count,
			boolean isShowDialog) {
		// The parameters are turned into a URL string and set on the shared task, so each call
		// replaces the previous request's parameters.
		Map<String, String> map = new HashMap<String, String>();
		map.put("maxId", newId);
		map.put("count", count);
		map.put("newsId", newsId);
		String urlString = NetUtility.getHttpURL(map);
		mTask.setUrlParam(urlString);
		mTask.setShowProgress(isShowDialog);
		mTask.sendRequest(Request.Method.GET, CommentEntity.class);
	}
}
