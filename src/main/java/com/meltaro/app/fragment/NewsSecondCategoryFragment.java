/*
 * Shows a paged list of articles for one category, with an optional tab bar of child categories
 * passed in the fragment arguments. The category id and banner URL come from the hosting
 * Activity's Intent. loadData creates one GetArticleListTask, and configRequest reuses it for
 * every page. The first page is requested with newsId set to Integer.MAX_VALUE; each response
 * stores getMinNewsId, and the pager adapter's load-more callback requests the next batch from
 * that value. Picking a tab resets the paging state and reloads from the first page.
 */
package com.meltaro.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.meltaro.app.R;
import com.meltaro.app.adapter.LegendarySecondNewsPagerAdapter;
import com.meltaro.app.adapter.ScrollingTabsAdapter;
import com.meltaro.app.bean.NewsArticleList;
import com.meltaro.app.bean.NewsCategoryEntity;
import com.meltaro.app.task.GetArticleListTask;
import com.meltaro.app.utils.NetUtility;
import com.meltaro.app.widget.HorizontalScrollableTabView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NewsSecondCategoryFragment extends Fragment implements ScrollingTabsAdapter.LoadingDataListener {
	/**
	 * Argument key under which the caller passes the type string.
	 */
	public static final String FRAGMENT_KEY = "type";
	private String type;
	private Bundle mBundle;
	private View rootView;
	private HorizontalScrollableTabView mTabView;
	private ArrayList<NewsCategoryEntity> child;
	private ViewPager mViewPager;
	private ScrollingTabsAdapter scrollTabsAdapter;
	private LegendarySecondNewsPagerAdapter mPagerAdapter;
	private String bannerUrl;
	private String categoryId;
	private String newsId;
	private GetArticleListTask task;
	/**
	 * Becomes false after a page with no articles, which stops load-more requests until a tab
	 * switch sets it back to true.
	 */
	private boolean isMoreData = true;
	/**
	 * Chooses between replacing the adapter's data (first page) and appending to it (load-more).
	 */
	private boolean isFirstLoadingData = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Arguments are read here, before onCreateView, so child is ready when initView decides
		// whether to build the tab bar. A missing "Child_List" leaves child null, and the tabs are
		// hidden.
		mBundle = getArguments();
		if (mBundle != null) {
			type = mBundle.getString(FRAGMENT_KEY);
			child = (ArrayList<NewsCategoryEntity>) mBundle.getSerializable("Child_List");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.legendary_second_news_fragment_layout, null);
		initView();
		// Must follow initView, because configRequest sends the categoryId that initView reads
		// from the Intent.
		loadData();
		return rootView;
	}

	/**************** 控件和数据 *****************/
	private void initView() {
		mViewPager = (ViewPager) rootView.findViewById(R.id.legendary_second_news_viewpager);
		mTabView = (HorizontalScrollableTabView) rootView.findViewById(R.id.legendary_second_news_tabs);
		
		if (child != null && child.size() > 0) {
			scrollTabsAdapter = new ScrollingTabsAdapter(getActivity(), child);
			scrollTabsAdapter.setLoadingDataListener(this);
			mTabView.setAdapter(scrollTabsAdapter);
		} else {
			mTabView.setVisibility(View.GONE);
		}
		
		// 读取Activity的Intent中的数据
		Intent intent = getActivity().getIntent();
		bannerUrl = intent.getStringExtra("Banner");
		categoryId = intent.getStringExtra("OrderId");
	}

	private void loadData() {
		task = new GetArticleListTask(getActivity()) {

			@Override
			public void upadteErroUI(String errorMessage) {

			}

			@Override
			public void updateUI(NewsArticleList basic) {
				updateNewsListUI(basic);
			}
		};
		isFirstLoadingData = true;
		// Integer.MAX_VALUE is the newsId for a first page. Later pages send the smallest id from
		// the previous response instead.
		configRequest(String.valueOf(Integer.MAX_VALUE), categoryId, true);
	}

	// 绑定数据到ViewPager
	private void updateNewsListUI(NewsArticleList basic) {
		// Only a response with errorCode "0" is applied. Null and error responses are ignored, and
		// upadteErroUI is empty, so a failure leaves the list unchanged.
		if (basic != null && basic.getErrorCode().equals("0")) {
			// The cursor is updated even when the page is empty.
			newsId = basic.getMinNewsId();

			if (basic.getArticles() == null || basic.getArticles().size() == 0) {
				isMoreData = false;
			}
			// A category without child categories keeps its tab bar hidden.
			mTabView.setVisibility(scrollTabsAdapter != null ? View.VISIBLE : View.GONE);
			// The adapter and its load-more listener are created once and reused across tab
			// switches.
			if (mPagerAdapter == null) {
				mPagerAdapter = new LegendarySecondNewsPagerAdapter(getActivity(), bannerUrl);
				mViewPager.setAdapter(mPagerAdapter);
				mViewPager.setVisibility(View.VISIBLE);

				mPagerAdapter.setLoadingMoreDataListener(new LegendarySecondNewsPagerAdapter.LoadingMoreDataListener() {
					@Override
					public void loadMoreData() {
						// For example, a first page of 60 articles sets newsId to their minimum
						// id. Load-more then sends that id with isFirstLoadingData false, so the
						// results are appended. An empty reply sets isMoreData false and stops
						// further loads.
						if (isMoreData) {
							isFirstLoadingData = false;
							configRequest(newsId, categoryId, false);
						}
					}
				});
			}

			if (isFirstLoadingData) {
				mPagerAdapter.clearAndAddData(basic.getArticles());
			} else {
				mPagerAdapter.addData(basic.getArticles());
			}
		}
	}

	@Override
	public void loadingData(int position, NewsCategoryEntity entity) {
		mTabView.updateUI();

		// Switching tabs resets both flags, so the new category starts from the first page and
		// replaces the old list.
		categoryId = entity.getId();
		isMoreData = true;
		isFirstLoadingData = true;
		configRequest(String.valueOf(Integer.MAX_VALUE), categoryId, true);
	}
	
	/******************** 网络进行异步请求数据 ********************/
	private void configRequest(String newsId, String categoryId, boolean isShowDialog) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("newsId", newsId);
		// Each request asks for a batch of 60 articles.
		map.put("count", "60");
		map.put("categoryId", categoryId);

		String url = NetUtility.getHttpURL(map);
		// The shared task is reconfigured on every call, so the URL and progress setting of the
		// latest request replace the earlier ones.
		task.setUrlParam(url);
		task.setShowProgress(isShowDialog);
		task.sendRequest(Request.Method.GET, NewsArticleList.class);
	}

}
