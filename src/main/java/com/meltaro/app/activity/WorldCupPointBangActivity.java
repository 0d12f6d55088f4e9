/*
 * Loads a points leaderboard with a GET request and shows it in a list. initData sends the request
 * with a progress indicator, and the callback hands the response to bindDataWithView. That method
 * creates and fills the adapter only when the response reports success and carries a non-empty
 * list. Tapping the title view finishes the screen.
 */
package com.meltaro.app.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.meltaro.app.R;
import com.meltaro.app.adapter.GuessBangListAdapter;
import com.meltaro.app.bean.BangListEntiy;
import com.meltaro.app.framework.LegendaryActivity;
import com.meltaro.app.task.GetBangTask;
import com.meltaro.app.utils.CommonUtility;

public class WorldCupPointBangActivity extends LegendaryActivity implements
		View.OnClickListener {

	private ListView listview;

	private TextView backTitle;

	private GuessBangListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.world_cup_point_bang_layout);
		initView();
		initData();
	}

	private void initView() {
		listview = (ListView) this.findViewById(R.id.guess_bang_listview);
		backTitle = (TextView) this.findViewById(R.id.back_title_textview);
		backTitle.setOnClickListener(this);

	}

	private void initData() {
		GetBangTask task = new GetBangTask(this) {
			// Request errors are ignored, so the list simply stays empty.
			@Override
			public void upadteErroUI(String errorMessage) {
			}

			@Override
			public void updateUI(BangListEntiy basic) {
				bindDataWithView(basic);
			}
		};
		task.setShowProgress(true);
		task.sendRequest(Request.Method.GET, BangListEntiy.class);
	}

	private void bindDataWithView(final BangListEntiy basic) {
		if (basic != null) {
			// A non-zero errorCode shows the server's message; a null response shows nothing.
			if (!basic.getErrorCode().equals("0")) {
				CommonUtility.showToast(this, basic.getErrorMsg());
			} else {
				// An empty or missing list leaves the list view without an adapter.
				if (basic.getList() != null && basic.getList().size() > 0) {
					// A new adapter is built for each successful response and filled after it is
					// attached to the list.
					adapter = new GuessBangListAdapter(this);
					listview.setAdapter(adapter);
					adapter.refresh(basic.getList());
				}
			}

		}
	}

	@Override
	public void handlerLegendaryMessage(Message msg) {
		super.handlerLegendaryMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_title_textview:
			this.finish();
			break;
		}
	}

}
