/*
 * Shows one community topic with its paged reply list, and lets a logged-in user post a reply from
 * a popup. onCreate reads the topic id from the intent, fetches the topic once, and fetches
 * replies ten at a time. Each page's max id becomes the cursor for the next page, which is
 * requested when the list is scrolled to its last item. isLoadMore gates that paging so a new page
 * is sent only after the previous one answers. Tapping the reply bar opens the input popup when
 * logged in, and otherwise starts the login screen.
 */
package com.meltaro.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.meltaro.app.LegendaryApplication;
import com.meltaro.app.R;
import com.meltaro.app.adapter.CommunityReplyAdapter;
import com.meltaro.app.bean.BaseEntity;
import com.meltaro.app.bean.PostBarEntity;
import com.meltaro.app.bean.ReplyBarListEntity;
import com.meltaro.app.framework.LegendaryActivity;
import com.meltaro.app.image.ImageLoadManager;
import com.meltaro.app.task.GetBarRepliesTask;
import com.meltaro.app.task.GetBarTopicTask;
import com.meltaro.app.task.SubmitCommunityReplyTask;
import com.meltaro.app.utils.CommonUtility;
import com.meltaro.app.utils.MobileDeviceUtil;
import com.meltaro.app.widget.LegendaryPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 圈圈内容界面
 * 
 */
public class CommunityContentActivity extends LegendaryActivity implements
		AbsListView.OnScrollListener, View.OnClickListener {

	private TextView nameTextView;

	private TextView dateTextView;

	private TextView titleTextView;

	private TextView contentTextView;

	private LinearLayout imageLayout;

	private ListView listview;

	private TextView numTextView;

	private RelativeLayout layoutNum;

	private RelativeLayout parent;

	private PopupWindow popWindow;

	private ScrollView scrollView;

	private RelativeLayout contentLayout;

	private RelativeLayout titlelayout;

	/**
	 * Topic id from the intent extra "barId"; used for the topic request, every reply page and the
	 * reply submission.
	 */
	private String barId;

	private TextView titleText;

	/**
	 * One reply task reused for every page; configRequestParam rewrites its URL parameters before
	 * each send.
	 */
	private GetBarRepliesTask mTask;

	/**
	 * True only while another page may be requested; onScroll clears it before sending, and a
	 * response or failure decides whether it is set again.
	 */
	private boolean isLoadMore = false;

	/**
	 * Cursor from the last successful reply page, sent as maxRId for the next page.
	 */
	private String maxID;

	private CommunityReplyAdapter adapter;

	private ImageView image;

	private EditText editText;

	private RelativeLayout otherLayout;

	/**
	 * Whether the popup's other-method panel is shown; the image toggle flips it and tapping the
	 * text box clears it.
	 */
	private boolean isVisible;

	private Button sendBtn;

	/**
	 * Screen density, used to turn the 8dp image margin into pixels.
	 */
	private float densty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_comment_layout);
		densty = MobileDeviceUtil.getInstance(getApplicationContext())
				.getScreenDensity();
		// Views are looked up before any request is sent, because the responses bind into them.
		initView();
		initData();
	}

	@Override
	public void handlerLegendaryMessage(Message msg) {
		super.handlerLegendaryMessage(msg);
	}

	private void initView() {
		titlelayout = (RelativeLayout) findViewById(R.id.title_layout);
		titlelayout
				.setBackgroundColor(getResources().getColor(
						R.color.community_color));
		scrollView = (ScrollView) findViewById(R.id.community_content_scrollview);
		contentLayout = (RelativeLayout) findViewById(R.id.community_content_layout);
		nameTextView = (TextView) findViewById(R.id.community_name_textview);
		dateTextView = (TextView) findViewById(R.id.community_date_textview);
		titleTextView = (TextView) findViewById(R.id.community_item_title_textview);
		contentTextView = (TextView) findViewById(R.id.community_item_content_textview);
		imageLayout = (LinearLayout) findViewById(R.id.image_parent_layout);
		listview = (ListView) findViewById(R.id.community_reply_listview);
		layoutNum = (RelativeLayout) findViewById(R.id.community_write_reply_num_layout);
		layoutNum.setOnClickListener(this);
		numTextView = (TextView) findViewById(R.id.community_write_reply_num_textview);
		parent = (RelativeLayout) findViewById(R.id.community_parent_layout);
		titleText = (TextView) findViewById(R.id.common_title_name_text);
		titleText.setOnClickListener(this);
		listview.setOnScrollListener(this);
	}

	/**
	 * 功能描述：绑定图片到ImageView中
	 * 
	 * @param img
	 *            Image对象
	 * @param url
	 *            图片Url
	 */
	private void bindImageToImageView(ImageView img, String url) {
		img.setVisibility(View.VISIBLE);
		// The listener gets the loading and loading-error drawables to show while fetching and on
		// failure.
		ImageLoadManager.getImageLoader().get(url, img,
				ImageLoadManager.getImageLoader().getImageLoadListener(R.drawable.loading,
						R.drawable.loading_error));
	}

	private void initData() {
		// If the extra is missing, barId is null and the reply query carries the text "null" as
		// tid.
		barId = getIntent().getStringExtra("barId");
		GetBarTopicTask task = new GetBarTopicTask(this) {

			@Override
			public void updateUI(PostBarEntity basic) {
				bindCommunityDataWithView(basic);
			}

			@Override
			public void upadteErroUI(String errorMessage) {

			}
		};
		// The topic id alone is the URL parameter here, unlike the reply query built in
		// configRequestParam.
		task.setUrlParam(barId);
		task.sendRequest(Request.Method.GET, PostBarEntity.class);

		mTask = new GetBarRepliesTask(this) {

			@Override
			public void updateUI(ReplyBarListEntity basic) {
				bindReplyListWithView(basic);
			}

			@Override
			public void upadteErroUI(String errorMessage) {
				// A failed page can be asked for again by the next scroll to the end.
				isLoadMore = adapter != null;
				CommonUtility.showToast(CommunityContentActivity.this, getString(R.string.network_error));
			}
		};

		// First page: maxRId "0", ten items, with the progress indicator shown; later pages pass
		// the stored maxID and hide it.
		configRequestParam(barId, "0", "10", true);
	}

	/**
	 * 
	 * 功能描述：将圈圈内容填充到界面。
	 * 
	 * @param basic
	 *            圈圈内容实体类
	 */
	private void bindCommunityDataWithView(PostBarEntity basic) {
		// Only errorCode "0" counts as success; any other code leaves the screen as it is.
		if (basic != null && basic.getErrorCode().equals("0")) {
			scrollView.setVisibility(View.VISIBLE);
			contentLayout.setFocusable(true);
			contentLayout.setFocusableInTouchMode(true);
			contentLayout.requestFocus();

			// Empty fields hide their view instead of showing blank text; the screen title copies
			// the topic title only when one is present.
			if (!TextUtils.isEmpty(basic.getUserName())) {
				nameTextView.setText(basic.getUserName());
			} else {
				nameTextView.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(basic.getCreateDate())) {
				dateTextView.setText(basic.getCreateDate());
			} else {
				dateTextView.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(basic.getTitle())) {
				titleTextView.setText(basic.getTitle());
				titleText.setText(basic.getTitle());
			} else {
				titleTextView.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(basic.getContent())) {
				contentTextView.setText(basic.getContent());
			} else {
				contentTextView.setVisibility(View.GONE);
			}
			ArrayList<PostBarEntity.ImageEntity> urls = basic.getImgUrls();
			// Clearing first stops images from an earlier bind from piling up.
			imageLayout.removeAllViews();
			ImageView imageView;
			for (int i = 0; i < urls.size(); i++) {
				imageView = new ImageView(this);
				// Each image takes the width and height from the response as pixels, with an 8dp
				// top margin; at density 2.0 that is Math.round(16.0) = 16 px.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						urls.get(i).getWidth(), urls.get(i).getHeigth());
				params.topMargin = Math.round(8 * densty);
				imageView.setLayoutParams(params);
				imageLayout.addView(imageView);
				bindImageToImageView(imageView, urls.get(i).getUrl());
			}
		}
	}

	/**
	 * 
	 * 功能描述：根据请求返回的实体类显示回复列表
	 * 
	 * @param basic
	 *            ReplyBarListEntity回复列表实体类
	 */
	private void bindReplyListWithView(ReplyBarListEntity basic) {
		if (basic != null && basic.getErrorCode().equals("0")) {

			// maxID is updated even for an empty page, so the cursor always follows the latest
			// successful response.
			maxID = basic.getMaxId();
			if (basic.getList() != null && basic.getList().size() > 0) {
				isLoadMore = true;
				// The adapter is created on the first non-empty page, so an empty first page
				// leaves the list without one; later pages are appended, not replaced.
				if (adapter == null) {
					adapter = new CommunityReplyAdapter(this);
					listview.setAdapter(adapter);
				}
				adapter.appendToList(basic.getList());
			} else {
				// An empty page ends paging: no path sets the flag again, so onScroll sends
				// nothing more for this screen.
				isLoadMore = false;
			}

		}
	}

	/**
	 * 
	 * 功能描述:配置回复请求参数
	 * 
	 * @param maxId
	 *            最大id
	 * @param isShowLoading
	 *            是否显示等待动画
	 */
	private void configRequestParam(String tid, String maxId, String count,
			boolean isShowLoading) {
		// For barId "12" on the first page this yields "tid=12&maxRId=0&count=10".
		mTask.setUrlParam("tid=" + tid + "&maxRId=" + maxId + "&count=" + count);
		mTask.setShowProgress(isShowLoading);
		mTask.sendRequest(Request.Method.GET, ReplyBarListEntity.class);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		if (isLoadMore) {
			// True when the last item is visible: with 10 items and items 3 to 9 on screen, 3 + 7
			// == 10.
			if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
				// Cleared before sending, so repeated onScroll calls at the bottom do not send
				// duplicate requests. A non-empty response or a failure sets it again.
				isLoadMore = false;
				configRequestParam(barId, maxID, "10", false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.common_title_name_text:
			finish();
			break;
		case R.id.community_write_reply_num_layout:

			// Login state comes from the static flag in the application class.
			if (LegendaryApplication.isLogin) {
				View view = View.inflate(this,
						R.layout.legendary_community_write_pop_layout, null);
				image = (ImageView) view
						.findViewById(R.id.open_other_method_img);
				otherLayout = (RelativeLayout) view
						.findViewById(R.id.other_method_layout);
				image.setOnClickListener(this);
				image.setVisibility(View.GONE);

				sendBtn = (Button) view.findViewById(R.id.send_btn);
				editText = (EditText) view.findViewById(R.id.input_edittext);

				// Tapping the text box closes the other-method panel and resets its flag, so the
				// next toggle opens it again.
				editText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						otherLayout.setVisibility(View.GONE);
						isVisible = false;
					}
				});
				editText.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						// Send is enabled only while the trimmed text is non-empty.
						sendBtn.setEnabled(s.toString().trim().length() > 0);
					}
				});
				// The popup's send button goes through this activity's onClick, which calls
				// submitReplyCommunity.
				sendBtn.setOnClickListener(this);
				// The popup is kept so that a successful reply can dismiss it.
				popWindow = LegendaryPopupWindow.setView(view, parent);

			} else {
				// When not logged in, the login screen opens with request code 1 instead of the
				// popup.
				Intent intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.open_other_method_img:

			// The keyboard is hidden every time the panel is toggled, whichever way it goes.
			CommonUtility.hideSoftKeyboard(this, editText);
			if (isVisible) {
				otherLayout.setVisibility(View.GONE);
				isVisible = false;
			} else {
				otherLayout.setVisibility(View.VISIBLE);
				isVisible = true;
			}
			break;
		case R.id.send_btn:
			submitReplyCommunity();
			break;

		}

	}

	/**
	 * 
	 * 功能描述:提交回复
	 * 
	 */
	private void submitReplyCommunity() {
		// Posts the trimmed text with the session token and topic id. On errorCode "0" it shows a
		// success toast and dismisses the popup, otherwise it shows the server's error message;
		// the reply list is not refreshed here.
		SubmitCommunityReplyTask task = new SubmitCommunityReplyTask(this) {

			@Override
			public void updateUI(BaseEntity basic) {
				if (basic != null) {
					if (basic.getErrorCode().equals("0")) {
						CommonUtility.showToast(CommunityContentActivity.this,
								"恭喜你，回复成功！");
						if (popWindow != null) {
							popWindow.dismiss();
						}

					} else {
						CommonUtility.showToast(CommunityContentActivity.this,
								basic.getErrorMsg());
					}
				}
			}

			@Override
			public void upadteErroUI(String errorMessage) {

			}
		};
		// Submission shows no progress indicator.
		task.setShowProgress(false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("content", editText.getText().toString().trim());
		params.put("token", LegendaryApplication.token);
		params.put("tid", barId);
		task.sendRequest(Request.Method.POST, params,BaseEntity.class, false);

	}

}
