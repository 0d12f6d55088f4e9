/*
 * Shows one news item as pages in a ViewPager whose adapter is built from the "newsId" and
 * "newsName" intent extras. initData runs before initView because the adapter takes both values at
 * construction. A "news_comment" text returned by a started activity is posted with
 * SubmitCommentTask, the same way as on the comment list screen.
 */
package com.meltaro.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.meltaro.app.LegendaryApplication;
import com.meltaro.app.R;
import com.meltaro.app.adapter.NewsContentPagerAdapter;
import com.meltaro.app.bean.BaseEntity;
import com.meltaro.app.framework.LegendaryActivity;
import com.meltaro.app.task.SubmitCommentTask;
import com.meltaro.app.utils.CommonUtility;
import com.meltaro.app.utils.NetUtility;

import java.util.HashMap;
import java.util.Map;

public class NewsContentActivity extends LegendaryActivity {

	private ViewPager mViewPager;

	private NewsContentPagerAdapter pagerAdapter;

	private String newsId, newsName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_content_layout);
		initData();
		initView();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.legendary_news_content_viewpager);
		pagerAdapter = new NewsContentPagerAdapter(this, newsId, newsName);
		mViewPager.setAdapter(pagerAdapter);
	}

	private void initData() {
		newsId = getIntent().getStringExtra("newsId");
		newsName = getIntent().getStringExtra("newsName");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request or result code is accepted. Only a non-empty "news_comment" extra triggers
		// the post, and network failures are not shown.
		if (data != null) {
			String content = data.getStringExtra("news_comment");
			if (!TextUtils.isEmpty(content)) {
				SubmitCommentTask task = new SubmitCommentTask(this) {

					@Override
					public void updateUI(BaseEntity t) {
						if (t != null) {
							if (t.getErrorCode().equals("0")) {
								CommonUtility.showToast(NewsContentActivity.this,
										"恭喜你，回复成功！");
							} else {
								CommonUtility.showToast(NewsContentActivity.this,
										t.getErrorMsg());
							}
						}
					}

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
}
