/*
 * Registration form taking an email as the user name plus a password, with a tick box for the user
 * agreement. A tappable agreement text opens UserInstructionsActivity. Each field's clear button
 * shows while the field has text. Tapping register trims both inputs, checks them, requires the
 * box to be ticked, then posts "email" and "pwd" through RegisterTask while showing the screen's
 * own progress bar. On success it sets result 200 and finishes. Otherwise the server message is
 * shown.
 */
package com.meltaro.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltaro.app.R;
import com.meltaro.app.bean.BaseEntity;
import com.meltaro.app.framework.LegendaryActivity;
import com.meltaro.app.task.RegisterTask;
import com.meltaro.app.utils.CommonUtility;
import com.meltaro.app.utils.StringCheckUtils;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends LegendaryActivity implements
		View.OnClickListener {

	private TextView titleName;
	private EditText userNameEditText, pwEditText;
	private Button userNameDelBtn, pwDelBtn;
	private ImageView registerImage;
	private ProgressBar progressBar;

	private CheckBox checkBox;
	private TextView userText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.legendary_register_layout);
		initView();
	}

	@Override
	public void handlerLegendaryMessage(Message msg) {
		super.handlerLegendaryMessage(msg);
	}

	private void initView() {
		titleName = (TextView) findViewById(R.id.common_title_name_text);
		userNameEditText = (EditText) findViewById(R.id.register_name_edittext);
		pwEditText = (EditText) findViewById(R.id.register_pw_edittext);
		userNameDelBtn = (Button) findViewById(R.id.register_name_delete);
		pwDelBtn = (Button) findViewById(R.id.register_pw_delete);
		registerImage = (ImageView) findViewById(R.id.register_btn_login);
		progressBar = (ProgressBar) findViewById(R.id.loading);
		userNameDelBtn.setOnClickListener(this);
		pwDelBtn.setOnClickListener(this);
		registerImage.setOnClickListener(this);

		// onTextChanged shows the clear button on every edit and afterTextChanged hides it once
		// the text is empty. Clearing through the button sets "" and so hides it again.
		userNameEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				userNameDelBtn.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() == 0) {
					userNameDelBtn.setVisibility(View.GONE);
				}
			}
		});

		pwEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				pwDelBtn.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() == 0) {
					pwDelBtn.setVisibility(View.GONE);
				}
			}
		});

		titleName.setOnClickListener(this);
		titleName.setText(R.string.regist_usr_test);
		checkBox = (CheckBox) findViewById(R.id.register_chk_msg);
		userText = (TextView) findViewById(R.id.register_txt_msg_sns);
		// Builds the agreement line from two string resources, with the second part colored
		// through an HTML font tag.
		userText.setText(Html.fromHtml(getString(R.string.user_agree)
				+ "<font color='#32dcd2'>" + getString(R.string.user_agreement)
				+ "</font>"));
		userText.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_name_text:
			this.finish();
			break;
		case R.id.register_name_delete:
			userNameEditText.setText("");
			break;
		case R.id.register_pw_delete:
			pwEditText.setText("");
			break;
		case R.id.register_txt_msg_sns:
			Intent intent = new Intent(this,UserInstructionsActivity.class);
			startActivity(intent);
			break;
		case R.id.register_btn_login:
			String userName = userNameEditText.getText().toString().trim();
			// The password is trimmed too, so leading and trailing spaces never reach the server
			// and a password of only spaces counts as empty.
			String passWord = pwEditText.getText().toString().trim();
			register(userName, passWord);
			break;
		default:
			break;
		}
	}

	private boolean checkUserName(String userName) {
		boolean flag = false;
		if (TextUtils.isEmpty(userName)) {
			CommonUtility.showToast(this,
					getString(R.string.legendary_username_not_null),
					false);
		} else if (!StringCheckUtils.isEmail(userName)) {
			CommonUtility.showToast(this,
					getString(R.string.legendary_username_is_email),
					false);
		} else {
			flag = true;
		}
		return flag;
	}

	private boolean checkPassWord(String passWord) {
		boolean flag = false;
		if (TextUtils.isEmpty(passWord)) {
			CommonUtility.showToast(this,
					getString(R.string.legendary_password_not_null),
					false);
		} else {
			flag = true;
		}
		return flag;
	}

	private void register(String userName, String passWord) {
		// The && short-circuits, so the password is checked only after the user name passes and at
		// most one validation toast shows at a time.
		if (checkUserName(userName) && checkPassWord(passWord)) {
			if (!checkBox.isChecked()) {
				CommonUtility.showToast(this, "同意用户协议，才可以注册呦！", false);
			} else {
				CommonUtility.hideSoftKeyboardNotClear(this, userNameEditText);
				progressBar.setVisibility(View.VISIBLE);
				RegisterTask mTask = new RegisterTask(this) {
					@Override
					public void updateUI(BaseEntity t) {
						progressBar.setVisibility(View.GONE);
						if (t != null) {
							// Both "0" and "1000" count as success, and any other code shows the
							// server's message.
							if (t.getErrorCode().equals("0")
									|| t.getErrorCode().equals("1000")) {
								CommonUtility
										.showToast(
												RegisterActivity.this,
												RegisterActivity.this
														.getString(R.string.legendary_register_success),
												true);
								// Result code 200 tells the activity that started this screen that
								// registration succeeded.
								RegisterActivity.this.setResult(200);
								RegisterActivity.this.finish();
							} else {
								CommonUtility.showToast(RegisterActivity.this,
										t.getErrorMsg(), false);
							}
						}
					}

					@Override
					public void upadteErroUI(String errorMsg) {
						// A network failure only hides the progress bar, and this screen shows no
						// message for it.
						progressBar.setVisibility(View.GONE);
					}
				};
				Map<String, String> params = new HashMap<String, String>();
				params.put("email", userName);
				params.put("pwd", passWord);
				// The task's own dialog is turned off because the inline progress bar is shown
				// instead.
				mTask.setShowProgress(false);
				mTask.sendRequest(params, BaseEntity.class);
			}
		}
	}

}
