/*
 * Shows a list of match guesses from GetWorldCupFightTask with pull-to-refresh, and opens
 * WorldCupPointBangActivity from the title text. loadData sets the request's token parameter
 * first. It then uses a cached JSON file, named by MobileMD5.encrypt of the request URL, if that
 * file is under 30 minutes old; otherwise it requests from the network. Both paths end in
 * bindDataToView, which creates the adapter once and refreshes its rows. onResume always calls
 * onRefresh, so a network request follows every resume, including the first one right after
 * loadData.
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
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.meltaro.app.LegendaryApplication;
import com.meltaro.app.R;
import com.meltaro.app.activity.WorldCupPointBangActivity;
import com.meltaro.app.adapter.WorldCupGuessAdapter;
import com.meltaro.app.bean.WorldCupClashListEntity;
import com.meltaro.app.task.GetWorldCupFightTask;
import com.meltaro.app.utils.CommonUtility;
import com.meltaro.app.utils.FileUtils;
import com.meltaro.app.utils.MobileMD5;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WorldCupFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * The only message code mHandler handles. It carries a parsed cache result from
	 * loadNativeData.
	 */
	private static final int LOAD_NATIVE_SUCCESS = 3;
	private View rootView;
	private SwipeRefreshLayout refreshLayout;
	private ListView listView;
	private TextView rightTextView;
	private GetWorldCupFightTask task;
	private WorldCupGuessAdapter adapter;

	/**
	 * Brings the worker thread's parsed result back to the thread that created this handler, so
	 * bindDataToView never runs on the reading thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_NATIVE_SUCCESS:
				bindDataToView((WorldCupClashListEntity) msg.obj);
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
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.legendary_world_cup_layout, null);
		initView();
		// Must follow initView, because the task callbacks and bindDataToView use refreshLayout
		// and listView.
		loadData();
		return rootView;
	}
	
	/**
	 * If the file reads as empty, nothing is posted, so bindDataToView is not called and the list
	 * stays as it was.
	 */
	private void loadNativeData(final String fileName) {
		new Thread(){

			public void run() {
				super.run();
				String response = FileUtils.read(fileName);
				if (!TextUtils.isEmpty(response)) {
					Gson gson = new Gson();
					WorldCupClashListEntity basic = gson.fromJson(response, WorldCupClashListEntity.class);
					mHandler.sendMessage(mHandler.obtainMessage(LOAD_NATIVE_SUCCESS, basic));
				}
			}
		}.start();
	}
	
	private void initView() {
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		refreshLayout.setColorScheme(R.color.holo_blue_bright, R.color.holo_orange_light, R.color.holo_red_light, R.color.holo_green_light);
		refreshLayout.setOnRefreshListener(this);
		
		rightTextView = (TextView) rootView.findViewById(R.id.legendary_right_title);
		rightTextView.setOnClickListener(this);
		listView = (ListView) rootView.findViewById(R.id.legendary_refresh_listview);
	}
	
	// 加载数据
	private void loadData() {
		task = new GetWorldCupFightTask(getActivity()) {

			@Override
			public void upadteErroUI(String errorMessage) {
				// A failure stops the spinner and shows a toast. Unlike NewsFragment, there is no
				// fallback to the cache here.
				refreshLayout.setRefreshing(false);
				CommonUtility.showToast(getActivity(), getString(R.string.network_error));
			}

			@Override
			public void updateUI(WorldCupClashListEntity basic) {
				bindDataToView(basic);
			}
		};
		
		task.setShowProgress(true);
		// Starts empty, so if encoding throws, the request is still sent with an empty token.
		String token = "";
		try {
			token = URLEncoder.encode(LegendaryApplication.token, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The token is set before getRequestUrl, so it becomes part of the URL that names the
		// cache file. A different token therefore maps to a different file.
		task.setUrlParam("token=" + token);
		String name = MobileMD5.encrypt(task.getRequestUrl(), "UTF-8");
		String fileName = LegendaryApplication.jsonPath + name;
		File file = new File(fileName);
		if (file.exists()) {
			long last = file.lastModified();
			long current = System.currentTimeMillis();
			// 1000 * 60 * 30 = 1,800,000 ms. For example, a file written 45 minutes ago gives
			// 2,700,000, which is greater, so the network is used.
			if ((current - last) > 1000 * 60 * 30) {
				excuRequest();
			} else {
				loadNativeData(fileName);
			}
		} else {
			excuRequest();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the first one. A fresh load from the cache is therefore
		// followed at once by a network request.
		onRefresh();
	}
	
	private void excuRequest() {
		task.sendRequest(Request.Method.GET, WorldCupClashListEntity.class, true);
	}
	
	private void bindDataToView(WorldCupClashListEntity basic) {
		refreshLayout.setRefreshing(false);
		if (basic != null) {
			// A non-"0" error code shows the server's message. A null result only stops the
			// spinner.
			if (!basic.getErrorCode().equals("0")) {
				CommonUtility.showToast(getActivity(), basic.getErrorMsg());
			} else {
				// A null or empty list keeps the rows already shown.
				if (basic.getList() != null && basic.getList().size() > 0) {
					// The adapter survives refreshes. onDestroyView clears and nulls it, so a
					// recreated view gets a new adapter bound to the new listView.
					if (adapter == null) {
						adapter = new WorldCupGuessAdapter(getActivity());
						listView.setAdapter(adapter);
					}
					adapter.refresh(basic.getList());
				}
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (adapter != null) {
			adapter.clear();
			adapter = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.legendary_right_title:
			Intent intent = new Intent(getActivity(), WorldCupPointBangActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Refreshes skip the progress indicator and use the two-argument sendRequest. The token is
		// rebuilt each time, so a changed LegendaryApplication.token takes effect on the next
		// refresh.
		task.setShowProgress(false);
		String token = "";
		try {
			token = URLEncoder.encode(LegendaryApplication.token, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		task.setUrlParam("token=" + token);
		task.sendRequest(Request.Method.GET, WorldCupClashListEntity.class);
	}
	
}
