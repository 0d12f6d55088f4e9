/*
 * Shows the logged-in user's points record: rank, points, vote count, correct count and correct
 * rate, plus a list of vote log lines. initData sends one GET through GetUserGuessInfoTask with
 * the URL-encoded login token as its URL parameter. The response goes to bindDataWithView, which
 * fills the five text views and wraps the vote logs in the inner SimpleAdapter. Tapping the back
 * title closes the screen.
 */
package com.meltaro.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.meltaro.app.LegendaryApplication;
import com.meltaro.app.R;
import com.meltaro.app.bean.WorldCupUserInfo;
import com.meltaro.app.framework.LegendaryActivity;
import com.meltaro.app.task.GetUserGuessInfoTask;
import com.meltaro.app.utils.CommonUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class MyWorldCupPointsActivity extends LegendaryActivity implements
		View.OnClickListener {

	private TextView backTitleText;
	private TextView rankTextView, pointsTextView, voteCountTextView, correctCountTextView, correctRateTextView;
	private ListView listview;
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.world_cup_points_layout);
		initView();
		initData();
	}

	@Override
	public void handlerLegendaryMessage(Message msg) {
		super.handlerLegendaryMessage(msg);
	}

	private void initView() {
		rankTextView = (TextView) findViewById(R.id.world_cup_points_text1);
		pointsTextView = (TextView) findViewById(R.id.world_cup_points_text2);
		voteCountTextView = (TextView) findViewById(R.id.world_cup_points_text3);
		correctCountTextView = (TextView) findViewById(R.id.world_cup_points_text4);
		correctRateTextView = (TextView) findViewById(R.id.world_cup_points_text5);
		backTitleText = (TextView) findViewById(R.id.back_title_textview);
		backTitleText.setOnClickListener(this);

		listview = (ListView) findViewById(R.id.world_cup_points_notes_list);
	}

	private void initData() {
		GetUserGuessInfoTask mTask = new GetUserGuessInfoTask(this) {
			@Override
			public void updateUI(WorldCupUserInfo t) {
				bindDataWithView(t);
			}

			@Override
			public void upadteErroUI(String errorMsg) {
				super.upadteErroUI(errorMsg);
			}
		};

		// UTF-8 is a charset every Java platform must support, so the catch is not expected to
		// run. If it did, token would stay null and be set as the URL parameter.
		String token = null;
		try {
			token = URLEncoder.encode(LegendaryApplication.token, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mTask.setUrlParam(token);
		mTask.setShowProgress(true);
		mTask.sendRequest(Request.Method.GET, WorldCupUserInfo.class);
	}

	private void bindDataWithView(WorldCupUserInfo t) {
		if (t != null) {
			// A non-"0" code only shows the server message. The views are still filled if user
			// info came back.
			if (!t.getErrorCode().equals("0")) {
				CommonUtility.showToast(this, t.getErrorMsg(), false);
			}
			if (t.getUserInfo() != null) {
				rankTextView.setText(t.getUserInfo().getPointRank());
				pointsTextView.setText(t.getUserInfo().getUserPoint());
				voteCountTextView.setText(t.getUserInfo().getUserVoteCount());
				correctCountTextView.setText(t.getUserInfo().getUserVoteCorrectCount());
				// The rate is shown as sent with a percent sign added, e.g. "62" becomes "62%".
				correctRateTextView.setText(t.getUserInfo().getCorrectRate() + "%");
				// Without vote logs no adapter is set, so the list keeps whatever it showed before
				// (nothing on first load).
				if (t.getUserInfo().getVoteLogs() != null) {
					adapter = new SimpleAdapter(this, t.getUserInfo()
							.getVoteLogs());
					listview.setAdapter(adapter);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_title_textview:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Read-only adapter over a list of strings, one text row per entry. A null list counts as zero
	 * rows.
	 */
	class SimpleAdapter extends BaseAdapter {

		private ArrayList<String> mList;
		private Context context;

		public SimpleAdapter(Context context, ArrayList<String> list) {
			this.context = context;
			mList = list;
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// The row layout's root view itself is used as the TextView, so that layout must
				// have a TextView as its root.
				convertView = View.inflate(context,
						R.layout.world_cup_user_points_detail_item, null);
				holder.textview = (TextView) convertView;
				// The holder is stored in the tag so recycled rows skip the inflate and only get
				// new text.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textview.setText(mList.get(position));
			return convertView;
		}

		class ViewHolder {
			TextView textview;
		}
	}
}
