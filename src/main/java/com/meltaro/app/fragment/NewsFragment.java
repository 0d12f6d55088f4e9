/*
 * Shows the news home screen: a rotating banner of top pictures from GetTopPicArticeTask and a
 * grid of categories from GetCategoryTask, with pull-to-refresh re-running both requests. For each
 * request, initData looks for a cached JSON file under LegendaryApplication.jsonPath, named by
 * MobileMD5.encrypt of the request URL. If that file is under 30 minutes old it is parsed on a
 * worker thread and handed to mHandler; otherwise the network is used, and a network error falls
 * back to any cached file of any age. A second handler, newsHandler, ticks every five seconds and
 * advances the banner while the fragment is resumed and untouched.
 */
package com.meltaro.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.meltaro.app.LegendaryApplication;
import com.meltaro.app.R;
import com.meltaro.app.adapter.LegendaryHomeGridAdapter;
import com.meltaro.app.adapter.LegendaryHomePagerAdapter;
import com.meltaro.app.bean.HomeNewsTopics;
import com.meltaro.app.bean.NewsCategoryEntity;
import com.meltaro.app.task.GetCategoryTask;
import com.meltaro.app.task.GetTopPicArticeTask;
import com.meltaro.app.utils.AppDebug;
import com.meltaro.app.utils.CommonUtility;
import com.meltaro.app.utils.FileUtils;
import com.meltaro.app.utils.MobileMD5;
import com.meltaro.app.widget.CirclePageIndicator;
import com.meltaro.app.widget.LegendaryViewPager;

import java.io.File;

/**
 * 首页 -- 新闻
 *
 */
public class NewsFragment extends Fragment implements ViewPager.OnPageChangeListener,
		LegendaryViewPager.LegendaryTouchedListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	private static final String TAG = "NewsFragment";
	/**
	 * Message codes for mHandler. SCROLL_TO_NEXT reuses the value 0, but it goes to a different
	 * handler, so the two never clash.
	 */
	private static final int TOPIC_LOAD_SUCCESS = 0;
	private static final int CATEGORY_LOAD_SUCCESS = 1;
	private GetTopPicArticeTask topicTask;
	private GetCategoryTask categoryTask;
	private View rootView;
	private LegendaryViewPager mViewPager;
	private LegendaryHomePagerAdapter pagerAdapter;
	private GridView mGridView;
	private LegendaryHomeGridAdapter gridAdapter;
	private CirclePageIndicator mCirclePageIndicator;
	/**
	 * True only between onResume and onPause. Ticks outside that window still reschedule but do
	 * not move the banner.
	 */
	private boolean isStart;
	/**
	 * Set by onTouched and consumed by the next tick, so a touch cancels exactly one automatic
	 * advance.
	 */
	private boolean isTouched = false;
	private SwipeRefreshLayout refreshLayout;

	/**
	 * Receives parsed cache results from the worker threads, so the bind methods run on the thread
	 * that created this handler rather than on the reading thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TOPIC_LOAD_SUCCESS:
				bindTopicUI((HomeNewsTopics) msg.obj);
				break;
			case CATEGORY_LOAD_SUCCESS:
				bindDataToUI((NewsCategoryEntity) msg.obj);
				break;
			}
		}
	};

	private static final int SCROLL_TO_NEXT = 0;
	/**
	 * Runs a self-rescheduling loop. Each SCROLL_TO_NEXT message either advances the banner by one
	 * page or skips, then posts the next tick.
	 */
	private Handler newsHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCROLL_TO_NEXT:
				if (mViewPager != null && mViewPager.isShown()) {
					// After a user touch, this tick only clears the flag. The banner therefore
					// waits at least one full period before moving again.
					if (isTouched) {
						isTouched = false;
					} else {
						if (isStart) {
							// With zero or one real topic there is nothing to rotate to, so the
							// page is left as is.
							if (pagerAdapter != null && pagerAdapter.getRealCount() > 1) {
								int current = mViewPager.getCurrentItem();
								mViewPager.setCurrentItem(current + 1, true);
							}
						}
					}
				}
				// Reposted on every path, including a hidden or null pager. The loop ends only
				// when onDestroy removes the pending message.
				newsHandler.sendEmptyMessageDelayed(SCROLL_TO_NEXT, 5000);
				break;
			}
		}

	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (newsHandler != null) {
			// Starts the loop before any view exists. The first tick finds mViewPager null and
			// simply reschedules.
			newsHandler.sendEmptyMessage(SCROLL_TO_NEXT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.legendary_news_fragment_layout, null);
		// initView must run here, before onViewCreated calls initData, because the bind and error
		// callbacks use refreshLayout, mViewPager and mGridView.
		initView();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initData();
	}

	// 初始化控件
	private void initView() {
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		refreshLayout.setColorScheme(R.color.holo_blue_bright, R.color.holo_orange_light, R.color.holo_red_light, R.color.holo_green_light);
		refreshLayout.setOnRefreshListener(this);
		
		mViewPager = (LegendaryViewPager) rootView.findViewById(R.id.legendary_news_image_viewpager);
		mGridView = (GridView) rootView.findViewById(R.id.legendary_news_gridview);
		mCirclePageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.circle_page_indicator);
	}

	@Override
	public void onPause() {
		super.onPause();
		isStart = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		isStart = true;	
	}

	/**
	 * Reads and parses the file off the main thread. If the content is empty, nothing is posted
	 * and the banner keeps its current state.
	 */
	private void topicLoadNativeData(final String fileName) {
		new Thread() {

			public void run() {
				super.run();
				String response = FileUtils.read(fileName);
				if (!TextUtils.isEmpty(response)) {
					Gson gson = new Gson();
					HomeNewsTopics basic = gson.fromJson(response, HomeNewsTopics.class);
					mHandler.sendMessage(mHandler.obtainMessage(TOPIC_LOAD_SUCCESS, basic));
				}
			}
		}.start();
	}
	
	
	/**
	 * Same as topicLoadNativeData, but for categories. An empty read posts nothing, so
	 * bindDataToUI is not reached from this path.
	 */
	private void categoryLoadNativeData(final String fileName) {
		new Thread() {

			public void run() {
				super.run();
				String response = FileUtils.read(fileName);
				if (!TextUtils.isEmpty(response)) {
					Gson gson = new Gson();
					NewsCategoryEntity basic = gson.fromJson(response, NewsCategoryEntity.class);
					mHandler.sendMessage(mHandler.obtainMessage(CATEGORY_LOAD_SUCCESS, basic));
				}
			}
		}.start();
	}
	
	private void initData() {
		//首页焦点图异步请求
		topicTask = new GetTopPicArticeTask(getActivity()) {

			@Override
			public void updateUI(HomeNewsTopics basic) {
				bindTopicUI(basic);
			}

			@Override
			public void upadteErroUI(String errorMessage) {
				// Recomputes the same cache name used in initData. A failed request therefore
				// reads whatever cached file exists, however old it is.
				String name = MobileMD5.encrypt(getRequestUrl(), "UTF-8");
				String fileName = LegendaryApplication.jsonPath + name;
				File file = new File(fileName);
				if (file.exists()) {
					topicLoadNativeData(fileName);
				}
			}
		};
		
		// The cache is only read within 30 minutes (1000 * 60 * 30 = 1,800,000 ms). For example, a
		// file written 10 minutes ago gives 600,000, which is not greater, so the cached copy is
		// used. The test is strict, so a file exactly 30 minutes old is still read.
		String name = MobileMD5.encrypt(topicTask.getRequestUrl(), "UTF-8");
		String fileName = LegendaryApplication.jsonPath + name;
		File file = new File(fileName);
		if (file.exists()) {
			long last = file.lastModified();
			long current = System.currentTimeMillis();
			if ((current - last) > 1000 * 60 * 30) {
				excuTopicRequest();
			} else {
				topicLoadNativeData(fileName);
			}
		} else {
			excuTopicRequest();
		}
		
		categoryTask = new GetCategoryTask(getActivity()) {
			
			@Override
			public void updateUI(NewsCategoryEntity basic) {
				bindDataToUI(basic);
			}
			
			@Override
			public void upadteErroUI(String errorMessage) {
				String name = MobileMD5.encrypt(getRequestUrl(), "UTF-8");
				String fileName = LegendaryApplication.jsonPath + name;
				File file = new File(fileName);
				if (file.exists()) {
					categoryLoadNativeData(fileName);
				} else {
					refreshLayout.setRefreshing(false);
					CommonUtility.showToast(getActivity(), getString(R.string.network_error), false);
				}
			}
		};
		
		String categoryName = MobileMD5.encrypt(categoryTask.getRequestUrl(), "UTF-8");
		String categoryFileName = LegendaryApplication.jsonPath + categoryName;
		File categoryFile = new File(categoryFileName);
		if (categoryFile.exists()) {
			long last = categoryFile.lastModified();
			long current = System.currentTimeMillis();
			if ((current - last) > 1000 * 60 * 30) {
				excuCategoryRequest(true);
			} else {
				categoryLoadNativeData(categoryFileName);
			}
		} else {
			excuCategoryRequest(true);
		}
		
	}
	
	private void excuTopicRequest() {
		topicTask.sendRequest(Request.Method.GET, HomeNewsTopics.class, true);
	}

	private void excuCategoryRequest(boolean showProgress) {
		// The progress indicator is requested for the first load (true from initData) but not for
		// pull-to-refresh (false from onRefresh).
		categoryTask.setShowProgress(showProgress);
		categoryTask.sendRequest(Request.Method.GET, NewsCategoryEntity.class, true);
	}
	
	/************************** 刷新UI **************************/
	// 绑定数据到UI
	public void bindDataToUI(NewsCategoryEntity category) {
		// The spinner is stopped first, so it ends even when the result is null or carries an
		// error.
		refreshLayout.setRefreshing(false);
		if (category == null) {
			AppDebug.e(TAG, "The object is null...");
			CommonUtility.showMiddleToast(getActivity(), null, "The object is null...");
			return;
		}
		
		// A non-empty error message leaves the previously bound grid unchanged.
		if (!TextUtils.isEmpty(category.getErrorMsg())) {
			return;
		}
		
		if (category.getCategories() != null) {
			// A new adapter is built on every successful load, so the grid content is replaced
			// rather than merged.
			gridAdapter = new LegendaryHomeGridAdapter(getActivity(), category.getCategories());
			mGridView.setAdapter(gridAdapter);
			mGridView.setVisibility(View.VISIBLE);
		}
	}
	
	public void bindTopicUI(HomeNewsTopics basic) {
		// Unlike bindDataToUI, this method never touches refreshLayout. A topic result alone does
		// not end the refresh spinner.
		if (basic == null) {
			AppDebug.e(TAG, "The object is null...");
			CommonUtility.showMiddleToast(getActivity(), null, "The object is null...");
		} else {
			if (!TextUtils.isEmpty(basic.getErrorMsg())) {
				return;
			}
			if (basic.getTopPics() != null) {
				pagerAdapter = new LegendaryHomePagerAdapter(getActivity(), basic.getTopPics());
				mViewPager.setAdapter(pagerAdapter);
				
				mCirclePageIndicator.setViewPager(mViewPager);
				// The indicator gets the real topic count, so the page callbacks below reduce
				// pager positions modulo that count before forwarding them.
				mCirclePageIndicator.setmCount(pagerAdapter.getRealCount());
				mCirclePageIndicator.setRadius(10.0f);
				mViewPager.setOnPageChangeListener(this);
				mViewPager.setFocusable(true);
				mViewPager.setFocusableInTouchMode(true);
				mViewPager.requestFocus();
				mViewPager.setLegendaryTouchedListener(this);
				// Starts at a multiple of the real count so that position % realCount lands on the
				// first dot. For example, 4 topics give item 4000, and 4000 % 4 = 0.
				mViewPager.setCurrentItem(pagerAdapter.getRealCount() * 1000);
			}	
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mCirclePageIndicator.onPageScrollStateChanged(state);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// An empty topic list has no pages to report.
		if (pagerAdapter.getRealCount() > 0)
			mCirclePageIndicator.onPageScrolled(position % pagerAdapter.getRealCount(), positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		// Same reduction as onPageScrolled. For example, with 4 topics, position 4005 selects dot
		// 1.
		if (pagerAdapter.getRealCount() > 0)
			mCirclePageIndicator.onPageSelected(position % pagerAdapter.getRealCount());
	}

	@Override
	public void onTouched() {
		// Called by LegendaryViewPager on a user touch. The next newsHandler tick reads the flag
		// and skips its advance.
		isTouched = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (newsHandler != null) {
			// Drops the pending tick, which ends the five-second loop. The field is nulled so
			// onCreate's guard and this guard skip it afterwards.
			newsHandler.removeMessages(SCROLL_TO_NEXT);
			newsHandler = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.legendary_right_title:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Reloads both sections. Categories are fetched without the progress indicator, and the
		// spinner is stopped in bindDataToUI or in its error path.
		excuCategoryRequest(false);
		excuTopicRequest();
	}

}
