/*
 * Shows one news article as a single ViewPager page: a WebView that loads the article page for
 * newsId, plus a bottom bar for reading and writing comments. Building the page runs initView,
 * which sends clicks to this adapter's onClick, starts a comment request through GetCommentTask,
 * and then sets up the WebView and loads the article. The reply updates commentNum and the count
 * badge in updateBottomUI. onClick passes commentNum on to LookCommentActivity, and sends write
 * requests to WriteCommentActivity or, when not logged in, to LoginActivity.
 */
package com.meltaro.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.meltaro.app.LegendaryApplication;
import com.meltaro.app.R;
import com.meltaro.app.activity.LoginActivity;
import com.meltaro.app.activity.LookCommentActivity;
import com.meltaro.app.activity.WriteCommentActivity;
import com.meltaro.app.bean.CommentEntity;
import com.meltaro.app.task.GetCommentTask;
import com.meltaro.app.utils.NetUtility;

import java.util.HashMap;
import java.util.Map;

/**
 * 新闻内容页
 *
 */
public class NewsContentPagerAdapter extends PagerAdapter implements OnClickListener{
	private Context mContext;
	private String newsId;
	private String newsName;
	// 评论数量
	private String commentNum = "0";
	// webview
	private WebView mWebView;
	/**
	 * Views of the single inflated page, set in initView.
	 */
	private ImageView lookCommentImage;
	private TextView lookCommentNumTextView;
	private ImageView writeCommentImage;
	private ImageView settingsImage;

	public NewsContentPagerAdapter(Context context,String newsId,String newsName) {
		mContext = context;
		this.newsId = newsId;
		this.newsName = newsName;
	}

	@Override
	public int getCount() {
		// The adapter always holds exactly one page.
		return 1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View contentView = View.inflate(mContext,
				R.layout.news_content_item_layout, null);
		initView(contentView);
		container.addView(contentView);
		return contentView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	private void initView(View rootView) {
		mWebView = (WebView) rootView.findViewById(R.id.news_content_webview);
		lookCommentImage = (ImageView) rootView
				.findViewById(R.id.news_content_look_comment_image);
		lookCommentImage.setOnClickListener(this);
		lookCommentNumTextView = (TextView) rootView
				.findViewById(R.id.news_content_look_comment_num);
		lookCommentNumTextView.setOnClickListener(this);
		writeCommentImage = (ImageView) rootView
				.findViewById(R.id.news_content_write_comment_image);
		writeCommentImage.setOnClickListener(this);
		settingsImage = (ImageView) rootView
				.findViewById(R.id.news_content_settings_image);
		settingsImage.setOnClickListener(this);
		// The comment request is sent before the WebView is set up; its reply arrives later
		// through updateUI.
		loadData();
		initWebView();
	}

	private void loadData() {
		GetCommentTask task = new GetCommentTask(mContext) {

			@Override
			public void upadteErroUI(String error) {

			}

			@Override
			public void updateUI(CommentEntity t) {
				updateBottomUI(t);
			}
		};
		// Asks for comments starting from maxId "0"; only the total count from the reply is used
		// here.
		configRequest("0", newsId, task);
	}

	private void updateBottomUI(CommentEntity t) {
		// A null reply leaves the badge and commentNum unchanged.
		if (t == null) {
			return;
		}
		// Only error code "0" updates the count; any other code leaves the badge and commentNum as
		// they were.
		if (t.getErrorCode().equals("0")) {
			commentNum = t.getCount();
			if (TextUtils.isEmpty(commentNum)) {
				commentNum = "0";
				lookCommentNumTextView.setVisibility(View.GONE);
			} else {
				// The length of the count string picks the badge: "45" shows 45, while "100" or
				// any longer string shows 99+ on the wider background.
				lookCommentNumTextView.setVisibility(View.VISIBLE);
				// 三位数以上显示为99+
				if (commentNum.length() >= 3) {
					lookCommentNumTextView.setText("99+");
					lookCommentNumTextView
							.setBackgroundResource(R.drawable.article_comment_count_bg_long);
				} else {
					lookCommentNumTextView.setText(commentNum);
					lookCommentNumTextView
							.setBackgroundResource(R.drawable.article_comment_count_bg);
				}

			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		// 获取webview设置属性
		WebSettings webSettings = mWebView.getSettings();
		// 启用javascript
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		// 允许JS自动打开窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 关闭内置缩放控件
		webSettings.setBuiltInZoomControls(false);
		webSettings.setAllowFileAccess(true);

		// 不使用缓存
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 支持多窗口
		webSettings.setSupportMultipleWindows(true);
		// 8 * 1024 * 1024 bytes, used as the application cache limit.
		int dbSize = 8 * 1024 * 1024;
		// 启用DOM storage
		mWebView.getSettings().setDomStorageEnabled(true);
		// H5应用缓存大小为8M
		mWebView.getSettings().setAppCacheMaxSize(dbSize);
		// 应用缓存路径
		String appCachePath = mContext.getApplicationContext().getCacheDir()
				.getAbsolutePath();
		mWebView.getSettings().setAppCachePath(appCachePath);
		// 启用应用缓存
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().getSaveFormData();
		mWebView.setWebChromeClient(new WebChromeClient());
		// mWebViewClient is a field initialised when the adapter is constructed, so it is already
		// set when initView runs.
		mWebView.setWebViewClient(mWebViewClient);
		bindDataToUI();
	}

	/**
	 * 绑定数据到UI
	 */
	private void bindDataToUI() {
		// The article address is a fixed details path with newsId appended; a null newsId is
		// appended as the text "null".
		String url = "http://www.newsportal.example//News/Details/" + newsId;
		mWebView.loadUrl(url);
	}

	/**
	 * 浏览器监听器
	 */
	private WebViewClient mWebViewClient = new WebViewClient() {
		// 重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

	};

	@Override
	public void onClick(View v) {
		// The comment image and the count badge share one case, so either one opens the comment
		// list.
		switch (v.getId()) {
		case R.id.news_content_look_comment_image:
		case R.id.news_content_look_comment_num:
			Intent intent = new Intent(mContext, LookCommentActivity.class);
			intent.putExtra("newsId", newsId);
			intent.putExtra("newsName", newsName);
			intent.putExtra("number", commentNum);
			mContext.startActivity(intent);
			break;
		case R.id.news_content_write_comment_image:
			// 未登录时先跳转登录页
			if (LegendaryApplication.isLogin) {
				// Request code 0 is for writing a comment and 1 is for logging in; results return
				// to the hosting activity's onActivityResult, and the cast requires mContext to be
				// an Activity.
				Intent intent1 = new Intent(mContext, WriteCommentActivity.class);
				((Activity)mContext).startActivityForResult(intent1, 0);
			} else {
				Intent intent2 = new Intent(mContext, LoginActivity.class);
				((Activity)mContext).startActivityForResult(intent2, 1);
			}
			break;
		case R.id.news_content_settings_image:
			break;
		}
	}
	
	/**
	 * Puts maxId, a page size of 20 and newsId into URL parameters through NetUtility.getHttpURL,
	 * then sends a GET without a progress indicator and parses the reply as CommentEntity.
	 */
	private void configRequest(String topid, String articleid, GetCommentTask task) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("maxId", topid);
		map.put("count", "20");
		map.put("newsId", articleid);
		String urlParam = NetUtility.getHttpURL(map);
		task.setUrlParam(urlParam);
		task.setShowProgress(false);
		task.sendRequest(Request.Method.GET, CommentEntity.class);
	}
}
