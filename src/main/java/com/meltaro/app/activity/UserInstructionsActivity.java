/*
 * Static screen showing the user instructions layout. Tapping the back title closes it and returns
 * to the previous screen.
 */
package com.meltaro.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meltaro.app.R;
import com.meltaro.app.framework.LegendaryActivity;

public class UserInstructionsActivity extends LegendaryActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_instructions_layout);
		initView();
	}

	private TextView titleBack;

	private void initView() {
		titleBack = (TextView) findViewById(R.id.back_title_textview);
		titleBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_title_textview:
			finish();
			break;
		default:
			break;
		}
	}
}
