/*
 * Shows a list of community topics that comes from a 30-minute local JSON cache or from the
 * network, refreshes on pull-down and loads further pages when scrolled to the end. onCreateView
 * finds the views, then initData chooses cache or network for the first page. Refreshes and later
 * pages reuse the single GetBarTopicsListTask, and its query string is replaced before each send.
 * Network results, and cache results routed through mHandler, end in bindDataToUI. That method
 * reads loadDataState to choose between replacing and appending rows, and stores minId and
 * isLoadMore for the next scroll. A failed network call falls back to the cache file named after
 * the task's current request URL.
 */
package com.meltaro.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.meltaro.app.LegendaryApplication;
import com.meltaro.app.R;
import com.meltaro.app.activity.LoginActivity;
import com.meltaro.app.activity.WriteCommunityActivity;
import com.meltaro.app.adapter.CommunityListAdapter;
import com.meltaro.app.bean.PostBarList;
import com.meltaro.app.task.GetBarTopicsListTask;
import com.meltaro.app.utils.AppDebug;
import com.meltaro.app.utils.CommonUtility;
import com.meltaro.app.utils.FileUtils;
import com.meltaro.app.utils.MobileMD5;

import java.io.File;

/**
 * The fragment is its own refresh, scroll and click listener, and initView registers it for each.
 */
public class CommunityFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener,View.OnClickListener {

	private static final String TAG = "CommunityFragment";
	private static final int LOAD_DATA_REFRESH = 0;
	private static final int LOAD_DATA_LOADMORE = 1;
	
	/**
	 * Message code for a page parsed from a cache file; mHandler passes its object to
	 * bindDataToUI.
	 */
	private static final int LOAD_NATIVE_SUCCESS = 3;
	
	/**
	 * True after a non-empty page arrived or a next page failed; onScroll clears it before
	 * requesting, so one scroll to the bottom sends one request.
	 */
	private boolean isLoadMore = false;
	private boolean isRefresh = false;
	private CommunityListAdapter adapter;
	private ListView listview;
	private SwipeRefreshLayout swipeLayout;
	private ImageView titleImage;
	// 判断是刷新还是加载更多
	// -1 未初始化  1 加载更多  0 刷新
	private int loadDataState = -1;
	private View rootView;
	/**
	 * Paging cursor. It starts at Integer.MAX_VALUE, is replaced by each successful response's
	 * getMinId, and onScroll sends it as the next minTid.
	 */
	private String minId;
	/**
	 * One task object serves the first load, refreshes and load-more. Each caller sets its query
	 * with setParamUrl before sending, and the error callback reads that same URL back.
	 */
	private GetBarTopicsListTask task;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AppDebug.e(TAG, "onCreateView");
		rootView = inflater.inflate(
				R.layout.legendary_community_layout, null);
		initView();
		initData();
		return rootView;
	}
	
	private void initView() {
		swipeLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_container);
		listview = (ListView)rootView.findViewById(R.id.look_community_listview);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(R.color.holo_blue_bright,
				R.color.holo_orange_light, R.color.holo_red_light,
				R.color.holo_green_light);
		titleImage = (ImageView) rootView.findViewById(R.id.title_image);
		
		titleImage.setOnClickListener(this);
		
		listview.setOnScrollListener(this);
	}
	
	private void initData() {
		// The first page starts from Integer.MAX_VALUE, so its query is
		// "minTid=2147483647&count=20".
		minId = String.valueOf(Integer.MAX_VALUE);
		task = new GetBarTopicsListTask(getActivity()) {
			@Override
			public void updateUI(PostBarList basic) {
				bindDataToUI(basic);
			}
			@Override
			public void upadteErroUI(String errorMessage) {
				
				// 从本地读取
				String str = getRequestUrl();
				String fileName = MobileMD5.encrypt(str, "UTF-8");
				String jsonPath = LegendaryApplication.jsonPath + fileName;
				
				File f = new File(jsonPath);
				if (f.exists()) {
					loadNativeData(jsonPath);
				} else {
					// 没有缓存: 停止刷新；加载更多失败时，下次滚到底部重新加载
					swipeLayout.setRefreshing(false);
					if (loadDataState == LOAD_DATA_LOADMORE) {
						isLoadMore = true;
					}
					CommonUtility.showToast(getActivity(), getString(R.string.network_error), false);
				}
			}
		};
		task.setParamUrl(getLoadURLParmas(minId,"20"));
		task.setShowProgress(true);
		// 判断当前字符串的json文件是否存在
		String str = task.getRequestUrl();
		String fileName = MobileMD5.encrypt(str, "UTF-8");
		String jsonPath = LegendaryApplication.jsonPath + fileName;
		
		File f = new File(jsonPath);
		if (f.exists()) {
			// 存在
			long lastTime = f.lastModified();
			long currentTimeMillis = System.currentTimeMillis();
			// The limit is 30*60*1000 = 1,800,000 ms. A file modified 40 minutes ago (2,400,000
			// ms) goes to the network, while one modified 10 minutes ago is read locally.
			if (currentTimeMillis - lastTime > 30*60*1000) {
				// 超过30分钟
				excuRequest();
			} else {
				// 没有超过30分钟
				loadNativeData(jsonPath);
			}
		} else {
			// 不存在
			excuRequest();
		}
	}
	
	private void loadNativeData(final String fileName) {
		// Reading and parsing run on a new thread, and the result returns through mHandler because
		// bindDataToUI touches views; an empty read posts nothing.
		new Thread() {
			@Override
			public void run() {
				super.run();
				String result = FileUtils.read(fileName);
				if (!TextUtils.isEmpty(result)) {
					Gson gson = new Gson();
					PostBarList mPostBar = gson.fromJson(result, PostBarList.class);
					mHandler.sendMessage(mHandler.obtainMessage(
							LOAD_NATIVE_SUCCESS, mPostBar));
				}
			}
		}.start();
	}
	
	private void excuRequest() {
		task.sendRequest(Request.Method.GET, PostBarList.class,true);
	}
	
	
	private void bindDataToUI(PostBarList mPostBar) {
		// Only a refresh turns the spinner off here, so a first load with loadDataState still -1
		// leaves it as it is.
		if (loadDataState == LOAD_DATA_REFRESH) {
			swipeLayout.setRefreshing(false);
		} 
	
		if (mPostBar != null) {
			// Any errorCode other than "0" shows the server's message and leaves the rows, minId
			// and isLoadMore unchanged.
			if (!mPostBar.getErrorCode().equals("0")) {
				CommonUtility.showToast(getActivity(), mPostBar.getErrorMsg(), false);
			} else {
				// The first data after a view is built creates the adapter whatever loadDataState
				// holds, so the -1 state needs no case in the switch.
				if (adapter == null) {
					adapter = new CommunityListAdapter(getActivity());
					adapter.appendToList(mPostBar.getList());
					listview.setAdapter(adapter);
				} else {
					switch (loadDataState) {
					case LOAD_DATA_REFRESH:
						adapter.refresh(mPostBar.getList());
						break;
					case LOAD_DATA_LOADMORE:
						adapter.appendToList(mPostBar.getList());
						break;
					default:
						break;
					}
				}
				
				minId = mPostBar.getMinId();
				// An empty or missing page stops paging until a later non-empty page sets the flag
				// again.
				if (mPostBar.getList() == null || mPostBar.getList().size() == 0) {
					isLoadMore = false;
				}else{
					isLoadMore = true;
				}
			}
		}
	}
	
	/**
	 * Handler() without a Looper argument binds to the Looper of the thread that constructs the
	 * fragment, so messages posted from the cache thread are handled on that thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_NATIVE_SUCCESS:
				bindDataToUI((PostBarList)msg.obj);
				break;
			default:
				break;
			}
		}
		
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		AppDebug.e(TAG, "onDestroyView");
		// Dropping the adapter means the next bindDataToUI after the view is recreated builds a
		// new one and calls setAdapter.
		if (adapter != null) {
			adapter.clear();
			adapter = null;
		}
	}

	@Override
	public void onRefresh() {
		loadDataState = LOAD_DATA_REFRESH;
		// 首次加载失败时还没有 adapter，按默认条数刷新
		String count = adapter == null ? "20" : adapter.getCount()+"";
		task.setParamUrl(getLoadURLParmas(String.valueOf(Integer.MAX_VALUE), count));
		task.setShowProgress(false);
		task.sendRequest(Request.Method.GET, PostBarList.class,true);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		AppDebug.e(TAG, "onScroll");
		// For example, with rows 15 to 19 of 20 visible, 15+5 == 20 fires the request;
		// totalItemCount > 0 keeps an empty list from firing.
		if (isLoadMore && firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
			isLoadMore = false;
			loadDataState = LOAD_DATA_LOADMORE;
			task.setParamUrl(getLoadURLParmas(minId, "20"));
			task.setShowProgress(false);
			task.sendRequest(Request.Method.GET, PostBarList.class,false);
		}
	}

	private String getLoadURLParmas(String minTid, String count) {
		return "minTid=" + minTid + "&count=" + count;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_image:
			if (LegendaryApplication.isLogin) {
				// 发帖子
				Intent intent = new Intent(getActivity(), WriteCommunityActivity.class);
				startActivity(intent);
			} else {
				// 跳到登录界面
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				// This is started from the hosting activity, so the login result goes to the
				// activity's onActivityResult rather than to this fragment.
				getActivity().startActivityForResult(intent, 0);
			}
			break;
		default:
			break;
		}
	}
}
