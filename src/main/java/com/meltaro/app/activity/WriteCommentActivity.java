/*
 * Collects a comment in a text box and returns it to the caller. The send button finishes the
 * screen with result code 0 and the text under the extra "news_comment". A touch that
 * KeyboardLayout reports through its close callback finishes the screen without setting a result.
 */
package com.meltaro.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.meltaro.app.R;
import com.meltaro.app.widget.KeyboardLayout;

/**
 * 写评论的界面
 */
public class WriteCommentActivity extends Activity implements android.view.View.OnClickListener{

	private EditText editText;

	private Button button;

	private KeyboardLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_comment_layout);
		initView();
	}

	private void initView(){
		editText = (EditText) findViewById(R.id.write_comment_send_message_edittext);
		// The input field takes focus as the screen opens.
		editText.requestFocus();
		editText.setFocusable(true);
		
		button = (Button) findViewById(R.id.write_comment_send_message_btn);
		button.setOnClickListener(this);

		layout = (KeyboardLayout) findViewById(R.id.write_comment_layout);
		//软键盘弹出回调
		layout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
			
			// Keyboard state changes are received but not acted on.
			@Override
			public void onKeyBoardStateChange(int state) {
				
			}
		});
		
		//软键盘弹起后点击空白区域关闭
		layout.setOnTouchToClose(new KeyboardLayout.OnTouchToClose() {
			
			@Override
			public void onTouchToClose() {
				WriteCommentActivity.this.finish();
			}
		});
	}

	/**
	 *发送消息 
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.write_comment_send_message_btn:
				// Input that is empty or only whitespace is ignored, but the text is returned
				// untrimmed, so "  hi " is sent with its spaces.
				if(!TextUtils.isEmpty(editText.getText().toString().trim())){
					Intent intent = new Intent();
					String content = editText.getText().toString();
					intent.putExtra("news_comment", content);
					// Code 0 equals Activity.RESULT_CANCELED, so a caller can tell a sent comment
					// apart only by the presence of the "news_comment" extra.
					setResult(0, intent);
					finish();
				}
				break;
			default:
				break;
		}
	}

}
