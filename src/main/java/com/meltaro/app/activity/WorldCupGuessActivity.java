/*
 * Shows one match's prediction poll and lets the user cast one vote. On creation it reads the poll
 * id and the voted flag from the launching intent and sends a GET for the poll detail.
 * bindDataWithView then fills the header, the three choice radio buttons and the vote-rate bars
 * from the response. Picking a radio button updates optionId, and submitGuess posts it with the
 * token and poll id. The isSubmit and isVoted flags decide whether submitting is allowed, and
 * leaving through the title or the back key sets result code 1.
 */
package com.meltaro.app.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.meltaro.app.LegendaryApplication;
import com.meltaro.app.R;
import com.meltaro.app.bean.BaseEntity;
import com.meltaro.app.bean.GuessDetailEntity;
import com.meltaro.app.framework.LegendaryActivity;
import com.meltaro.app.image.ImageLoadManager;
import com.meltaro.app.image.ImageLoader;
import com.meltaro.app.task.GetGuessDetailTask;
import com.meltaro.app.task.SubmitGuessTask;
import com.meltaro.app.utils.CommonUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 世界杯 -- 竞猜界面
 */
public class WorldCupGuessActivity extends LegendaryActivity implements View.OnClickListener{

	private ImageView countryBanner1, countryBanner2;
	private TextView gameStateTextView, countryName1, countryName2, backTitleTextView,gameTimeTextView;
	private TextView number1, number2;//参与比赛人数
	
	private RadioGroup group;
	
	private RadioButton button1,button2,button3;
	
	private ProgressBar progressBar1,progressBar2,progressBar3;
	private TextView guessName1,guessName2,guessName3,guessPersent1,guessPersent2,guessPersent3;

	private Button submitBtn;//提交

	private ScrollView scrollView;
	
	/**
	 * Holds the id of the currently selected choice. It is set to option 1 when the detail arrives
	 * and is changed afterwards only by the radio group listener.
	 */
	private String optionId = "";//选择投票参数id  默认无效
	/**
	 * Comes from the intent extra "tid" and is sent both as "id" in the GET query and as "VoteId"
	 * in the POST.
	 */
	private String id;//投票ID
	/**
	 * Read only from the intent extra "IsVoted"; when it is true, submitGuess refuses to send.
	 */
	private boolean isVoted = false;//是否投过票了
	
	private ImageLoader mImageLoader;
	/**
	 * Cleared on the first submit attempt and never set again here, so every later tap in this
	 * activity shows the repeat-vote toast, whatever the first request returned.
	 */
	private boolean isSubmit = true;//可以投票

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.legendary_world_cup_guess_layout);
		// initView has to run first because the response callback writes into the views it looks
		// up.
		initView();
		initData();
	}
	
	/**
	 * Only delegates to the base class.
	 */
	@Override
	public void handlerLegendaryMessage(Message msg) {
		super.handlerLegendaryMessage(msg);
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		mImageLoader = ImageLoadManager.getImageLoader();
		backTitleTextView = (TextView) findViewById(R.id.back_title_textview);
		backTitleTextView.setOnClickListener(this);
		
		countryBanner1 = (ImageView) findViewById(R.id.guess_game_country_banner_left_image);
		countryBanner2 = (ImageView) findViewById(R.id.guess_game_country_banner_right_image);
		gameStateTextView = (TextView) findViewById(R.id.game_state_textview);
		gameTimeTextView = (TextView) findViewById(R.id.game_time_textview);
		
		countryName1 = (TextView) findViewById(R.id.guess_game_country_name_left_text);
		countryName2 = (TextView) findViewById(R.id.guess_game_country_name_right_text);
		
		number1 = (TextView) findViewById(R.id.guess_num_left_textview);
		number2 = (TextView) findViewById(R.id.guess_num_right_textview);
		
		group = (RadioGroup) findViewById(R.id.radioGroup1);
		button1 = (RadioButton) findViewById(R.id.radio0);
		button2 = (RadioButton) findViewById(R.id.radio1);
		button3 = (RadioButton) findViewById(R.id.radio2);
		
		guessName1 = (TextView) findViewById(R.id.guess_tendency_name1_textview);
		guessName2 = (TextView) findViewById(R.id.guess_tendency_name2_textview);
		guessName3 = (TextView) findViewById(R.id.guess_tendency_name3_textview);
		
		progressBar1 = (ProgressBar) findViewById(R.id.guess_progressBar1);
		progressBar2 = (ProgressBar) findViewById(R.id.guess_progressBar2);
		progressBar3 = (ProgressBar) findViewById(R.id.guess_progressBar3);
		
		guessPersent1 = (TextView) findViewById(R.id.guess_persent1);
		guessPersent2 = (TextView) findViewById(R.id.guess_persent2);
		guessPersent3 = (TextView) findViewById(R.id.guess_persent3);
		
		submitBtn = (Button) findViewById(R.id.guess_submit_btn);
		scrollView = (ScrollView) findViewById(R.id.guess_scrollview);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		id = this.getIntent().getStringExtra("tid");
		isVoted = this.getIntent().getBooleanExtra("IsVoted", false);
		GetGuessDetailTask getGuessDetailTask = new GetGuessDetailTask(this) {
			// Request errors are dropped here, so the scroll view is only shown after a successful
			// response.
			@Override
			public void upadteErroUI(String errorMessage) {
			}

			@Override
			public void updateUI(GuessDetailEntity basic) {
				bindDataWithView(basic);
			}
		};
		// The token is URL-encoded because it is concatenated into the query string; if encoding
		// throws, an empty token is sent.
		String token = "";
		try {
			token = URLEncoder.encode(LegendaryApplication.token, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// For example, id "12" and token "a b" give the query "id=12&token=a+b".
		getGuessDetailTask.setUrlParam("id="+id+"&token="+token);
		getGuessDetailTask.setShowProgress(true);
		getGuessDetailTask.sendRequest(Request.Method.GET, GuessDetailEntity.class);
	}

	@SuppressLint("SimpleDateFormat")
	private void bindDataWithView(GuessDetailEntity basic) {
		if (basic != null) {
			// An errorCode of "0" means success; any other value shows the server message and
			// leaves the views unfilled.
			if (!basic.getErrorCode().equals("0")) {
				CommonUtility.showToast(this, basic.getErrorMsg());
			} else {
				// The useful fields sit in the nested data object of the same entity type.
				final GuessDetailEntity entity = basic.getData();
				// button1 is checked further down before the listener is attached, so that check
				// fires no callback; presetting optionId makes a submit without touching the
				// radios vote for option 1.
				optionId = entity.getOptionId1();
				scrollView.setVisibility(View.VISIBLE);
				backTitleTextView.setText(entity.getTitle());
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// Both dates must parse as "yyyy-MM-dd HH:mm:ss". If either fails, the state text
				// is left unchanged; otherwise it compares them with the current time.
				try {
					long start = format.parse(entity.getStartDate()).getTime();
					long end = format.parse(entity.getEndDate()).getTime();
					long now = System.currentTimeMillis();
					gameStateTextView.setText(now < start ? "未开始" : now < end ? "进行中" : "已结束");
				} catch (ParseException e) {
					e.printStackTrace();
				}
				gameTimeTextView.setText(entity.getEndDate());

				if (!TextUtils.isEmpty(entity.getImgUrl1())) {
					mImageLoader.get(entity.getImgUrl1(), countryBanner1, mImageLoader.getImageLoadListener(R.drawable.white, R.drawable.white));
				}
				
				if (!TextUtils.isEmpty(entity.getImgUrl2())) {
					countryBanner2.setTag(entity.getImgUrl2());
					mImageLoader.get(entity.getImgUrl2(), countryBanner2, mImageLoader.getImageLoadListener(R.drawable.white, R.drawable.white));
				}
				
				countryName1.setText(entity.getName1());
				countryName2.setText(entity.getName2());
				
				number1.setText(entity.getCount1());//获取参与人数
				number2.setText(entity.getCount2());//获取参与人数
				
				// The radio order is name1, name3, name2, so the middle button (radio1) stands for
				// option 3 and radio2 for option 2, both here and in the listener below.
				button1.setText(entity.getName1());
				button2.setText(entity.getName3());
				button3.setText(entity.getName2());
				
				// If the server's voted id matches an option, that button is checked and all three
				// are disabled; otherwise button1 is checked and the buttons stay enabled.
				if (entity.getVotedOptionId().equals(entity.getOptionId1())) {
					button1.setChecked(true);
					button1.setEnabled(false);
					button2.setEnabled(false);
					button3.setEnabled(false);
				}else if(entity.getVotedOptionId().equals(entity.getOptionId2())){
					button3.setChecked(true);
					button1.setEnabled(false);
					button2.setEnabled(false);
					button3.setEnabled(false);
				}else if(entity.getVotedOptionId().equals(entity.getOptionId3())){
					button2.setChecked(true);
					button1.setEnabled(false);
					button2.setEnabled(false);
					button3.setEnabled(false);
				}else{
					button1.setChecked(true);
				}
				
				// The result rows follow the plain order name1, name2, name3, unlike the radio
				// buttons.
				guessName1.setText(entity.getName1());
				guessName2.setText(entity.getName2());
				guessName3.setText(entity.getName3());
				
				// Rates are used directly as progress values; a rate of 40 puts the bar at 40 and
				// shows "40%".
				progressBar1.setProgress(entity.getVoteRate1());
				progressBar2.setProgress(entity.getVoteRate2());
				progressBar3.setProgress(entity.getVoteRate3());
				
				guessPersent1.setText(entity.getVoteRate1()+"%");
				guessPersent2.setText(entity.getVoteRate2()+"%");
				guessPersent3.setText(entity.getVoteRate3()+"%");
				
				// The submit listener is attached only after a successful load, so the button does
				// nothing before then.
				submitBtn.setOnClickListener(this);
				
				group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Maps each radio id to the option shown on it: radio0 to option 1, radio1
						// to option 3, radio2 to option 2.
						switch (checkedId) {
						case R.id.radio0:
							optionId = entity.getOptionId1();
							break;
						case R.id.radio1:
							optionId = entity.getOptionId3();
							break;
						case R.id.radio2:
							optionId = entity.getOptionId2();
							break;

						default:
							break;
						}
					}
				});
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_title_textview:
			// Result code 1 tells the caller that the screen was left.
			setResult(1);
			finish();
			break;
		case R.id.guess_submit_btn:
			submitGuess();
			break;
		}
	}
	
	/**
	 * 提交投票
	 */
	private void submitGuess(){
		// The first tap on a poll not yet voted sends the request; any later tap, or any tap when
		// the intent said IsVoted, only shows the toast.
		if (isSubmit&&!isVoted) {
			isSubmit = false;
			SubmitGuessTask submitGuessTask = new SubmitGuessTask(this) {
				@Override
				public void upadteErroUI(String errorMessage) {
				}

				@Override
				public void updateUI(BaseEntity basic) {
					// A null response shows a generic failure message, and a non-zero code shows
					// the server's message.
					if (basic != null && basic.getErrorCode().equals("0")) {
						CommonUtility.showToast(WorldCupGuessActivity.this,"恭喜您，提交成功！");
					}else {
						CommonUtility.showToast(WorldCupGuessActivity.this,basic == null ? "抱歉，提交失败！" : basic.getErrorMsg());
					}
				}
			};
			submitGuessTask.setShowProgress(true);
			Map<String, String> params = new HashMap<String, String>();
			// The raw token goes into the POST parameter map, unlike the encoded one in the GET
			// query.
			params.put("token", LegendaryApplication.token);
			params.put("VoteId", id);
			params.put("OptionId", optionId);
			submitGuessTask.sendRequest(Request.Method.POST, params, BaseEntity.class, false);
		}else{
			CommonUtility.showToast(this, "您已预测过本场比赛，不能重复预测！", true);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets result code 1 and leaves the key handling, and so the finishing, to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(1);
		}
		return super.onKeyDown(keyCode, event);
	}
}
