/*
 * Login screen for an email address and password. On start it fills the fields from Base64 values
 * saved in preferences and wires clear buttons that appear only while a field has text. A login
 * first validates the input, then posts it with LoginTask. If that succeeds, the username is
 * saved, any stored password is removed and the returned token goes into LegendaryApplication. A
 * second request, GetUserProfileTask, then fetches the profile with that token. Only when the
 * profile comes back with code "0" is the session marked as logged in, the token saved, result 200
 * set and the screen closed. The title text closes the screen, and the right-hand title text opens
 * RegisterActivity.
 */
package com.meltaro.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.meltaro.app.LegendaryApplication;
import com.meltaro.app.R;
import com.meltaro.app.bean.UserEntity;
import com.meltaro.app.bean.UserProfile;
import com.meltaro.app.task.GetUserProfileTask;
import com.meltaro.app.task.LoginTask;
import com.meltaro.app.utils.Base64;
import com.meltaro.app.utils.CommonUtility;
import com.meltaro.app.utils.PreferenceUtils;
import com.meltaro.app.utils.StringCheckUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 * 登陆界面
 * </pre>
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    /**
     * 个人名称输入框
     */
    private EditText nameEditText;

    /**
     * 个人名称删除按钮
     */
    private Button nameDelBtn;

    /**
     * 个人密码输入框
     */
    private EditText pwEditText;

    /**
     * 个人密码删除按钮
     */
    private Button pwDelBtn;

    /**
     * 标题中间部分信息
     */
    private TextView titleTextview;

    /**
     * 标题右侧注册信息
     */
    private TextView registTextView;

    /**
     * 登陆按钮
     */
    private ImageView loginImage;

    /**
     * 加载信息ProgressBar
     */
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legendary_login_layout);
        initView();
    }

    /**
     * Initializing the UI
     */
    private void initView() {
        // getInstance is called before any static PreferenceUtils read or write in this activity;
        // its return value is not used.
        PreferenceUtils.getInstance(getApplicationContext());
        nameEditText = (EditText) findViewById(R.id.login_name_edittext);
        pwEditText = (EditText) findViewById(R.id.login_pw_edittext);
        nameDelBtn = (Button) findViewById(R.id.login_name_delete);
        pwDelBtn = (Button) findViewById(R.id.login_pw_delete);
        titleTextview = (TextView) findViewById(R.id.common_title_name_text);
        titleTextview.setOnClickListener(this);
        registTextView = (TextView)findViewById(R.id.common_title_right_text);
        loginImage = (ImageView)findViewById(R.id.login_btn_login);
        progressBar = (ProgressBar) findViewById(R.id.loading);
        loginImage.setOnClickListener(this);
        nameDelBtn.setOnClickListener(this);
        pwDelBtn.setOnClickListener(this);
        registTextView.setOnClickListener(this);

        // onTextChanged shows the clear button on every edit, and afterTextChanged hides it once
        // the text is empty. Example: pressing the clear button runs setText(""), which fires both
        // callbacks; the button is shown and then hidden.
        nameEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                nameDelBtn.setVisibility(View.VISIBLE);
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 0) {
                    nameDelBtn.setVisibility(View.GONE);
                }
            }
        });

        // Same show/hide rule as the name field, applied to the password clear button.
        pwEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                pwDelBtn.setVisibility(View.VISIBLE);
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 0) {
                    pwDelBtn.setVisibility(View.GONE);
                }
            }
        });
        // Both saved values are decoded from Base64 and put into the fields. Any exception is
        // swallowed and leaves the fields as they are. After a successful login in this screen,
        // only the username key remains, because the password key is removed.
        try {
            // 显示保存的用户名
            String userName = PreferenceUtils.getStringValue("username", "");
            String password = PreferenceUtils.getStringValue("password", "");
            String username = new String(Base64.decode(userName));
            String pw = new String(Base64.decode(password));
            nameEditText.setText(username);
            pwEditText.setText(pw);
        } catch (Exception e) {
        }
    }

    /**
     * 校验用户名信息
     * 
     * @param userName
     * @return boolean
     */
    private boolean checkUserName(String userName) {
        // Reports at most one problem, with emptiness checked first. What counts as an email
        // address is decided by StringCheckUtils.isEmail. Returns true only when both checks pass.
        boolean flag = false;
        if (TextUtils.isEmpty(userName)) {
            CommonUtility.showToast(this, getString(R.string.legendary_username_not_null), false);
        } else if (!StringCheckUtils.isEmail(userName)) {
            CommonUtility.showToast(this, getString(R.string.legendary_username_is_email), false);
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 校验用户密码
     * 
     * @param passWord
     * @return boolean
     */
    private boolean checkPassWord(String passWord) {
        // Only rejects an empty password; there is no length or content rule here.
        boolean flag = false;
        if (TextUtils.isEmpty(passWord)) {
            CommonUtility.showToast(this, getString(R.string.legendary_password_not_null), false);
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 登陆
     * 
     * @param userName
     * @param passWord
     * @return void
     */
    private void login(final String userName, final String passWord) {
        // Because && short-circuits, the password is checked only when the username is valid, so
        // at most one toast appears per attempt.
        if (checkUserName(userName) && checkPassWord(passWord)) {
            CommonUtility.hideSoftKeyboardNotClear(this,nameEditText);
            // The inline progress bar is shown here and hidden in both LoginTask callbacks,
            // whatever the outcome.
            progressBar.setVisibility(View.VISIBLE);
            LoginTask mLoginTask = new LoginTask(this) {
                /**
                 * 更新UI
                 * 
                 * @return void
                 */
                @Override
                public void updateUI(UserEntity basic) {
                    progressBar.setVisibility(View.GONE);
                    if (basic != null) {
                        // Error code "0" means the credentials were accepted; any other code shows
                        // the server's message. A null body hides the progress bar and does
                        // nothing else.
                        if (basic.getErrorCode().equals("0")) {
                            // The username is stored as soon as the login succeeds, before the
                            // profile request. It is kept even if that request later fails.
                            PreferenceUtils.setStringValue("username", Base64.encode(userName.getBytes()));
                            // The password is not kept; one saved by an older version is removed.
                            PreferenceUtils.removeKeyValue("password");
                            // The token is held in memory now but saved to preferences only after
                            // the profile request succeeds.
                            LegendaryApplication.token = basic.getToken();
                            // 登陆获取用户Profile信息
                            String url = null;
                            // URL-encoded because it is sent as the token query parameter. On an
                            // encoding exception url stays null, no profile request is made and
                            // the screen stays open.
                            try {
                                url = URLEncoder.encode(
                                        LegendaryApplication.token, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            if (!TextUtils.isEmpty(url)) {
                                GetUserProfileTask mTask = new GetUserProfileTask(
                                        LoginActivity.this) {
                                    /**
                                     * 更新UI
                                     * 
                                     * @return void
                                     */
                                    @Override
                                    public void updateUI(UserProfile profile) {
                                        // A profile with code "0" completes the login. A profile
                                        // with another code shows its message. A null profile
                                        // changes nothing.
                                        if (profile != null
                                                && profile
                                                        .getErrorCode()
                                                        .equals("0")) {
                                            LegendaryApplication.id = profile
                                                    .getID();
                                            LegendaryApplication.name = profile
                                                    .getName();
                                            // 用户登陆成功
                                            LegendaryApplication.isLogin = true;
                                            // 保存信息
                                            PreferenceUtils
                                                    .setStringValue(
                                                            "token",
                                                            Base64.encode(LegendaryApplication.token.getBytes()));
                                            // Result code 200 tells the caller the login
                                            // completed; finish() then returns to it.
                                            LoginActivity.this.setResult(200);
                                            LoginActivity.this.finish();
                                        } else if (profile != null) {
                                            CommonUtility.showToast(LoginActivity.this, profile.getErrorMsg(), false);
                                        }
                                    }

                                    /**
                                     * 请求失败提示
                                     *
                                     * @param errorMessage     
                                     * @return void
                                     */
                                    @Override
                                    public void upadteErroUI(
                                            String errorMessage) {
                                        // Unlike a rejected login, a failed profile request shows
                                        // the generic network error string rather than a server
                                        // message.
                                        CommonUtility.showToast(LoginActivity.this, getString(R.string.network_error), false);
                                    }
                                };
                                // Unlike the login request, the profile request is sent with
                                // setShowProgress(true).
                                mTask.setShowProgress(true);
                                mTask.setUrlParam("token=" + url);
                                mTask.sendRequest(Request.Method.GET, UserProfile.class);
                            }
                        } else {
                            // 提交失败
                            CommonUtility.showToast(LoginActivity.this,basic.getErrorMsg(), false);

                        }
                    }
                }

                /**
                 * 请求失败提示
                 * 
                 * @param errorMessage
                 * @return void
                 */
                @Override
                public void upadteErroUI(String errorMessage) {
                    progressBar.setVisibility(View.GONE);
                    CommonUtility.showToast(LoginActivity.this, getString(R.string.network_error), false);
                }
            };

            // The task's own progress is off because the inline progressBar is already visible.
            // The trimmed email and password are sent as the "email" and "pwd" POST fields.
            mLoginTask.setShowProgress(false);
            Map<String, String> params = new HashMap<String, String>();
            params.put("email", userName);
            params.put("pwd", passWord);
            mLoginTask.sendRequest(Request.Method.POST, params, UserEntity.class, false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The title text acts as a back control and closes the screen without setting a result.
        case R.id.common_title_name_text:
        	finish();
        	break;	
        case R.id.common_title_right_text:
            Intent intent = new Intent(this,RegisterActivity.class);
            startActivityForResult(intent,0);
            break;
        case R.id.login_name_delete:
            nameEditText.setText("");
            break;
        case R.id.login_pw_delete:
            pwEditText.setText("");
            break;
        case R.id.login_btn_login:
            login(nameEditText.getText().toString().trim(), pwEditText.getText()
                    .toString().trim());
            break;
        default:
            break;
        }
    }

}
