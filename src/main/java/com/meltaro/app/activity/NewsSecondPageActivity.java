/*
 * Hosts a single NewsSecondCategoryFragment in the layout's container. It passes an empty "type"
 * argument and forwards the "Child_List" serializable extra from the launching intent unchanged.
 */
package com.meltaro.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.meltaro.app.R;
import com.meltaro.app.fragment.NewsSecondCategoryFragment;
import com.meltaro.app.framework.LegendaryActivity;

public class NewsSecondPageActivity extends LegendaryActivity {

	private FragmentManager mFragmentManager;

	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.legendary_second_news_layout);
		mFragmentManager = getSupportFragmentManager();
		intent = getIntent();
		initView();
	}

	private void initView() {
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		NewsSecondCategoryFragment fragment = new NewsSecondCategoryFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", "");
		bundle.putSerializable("Child_List",
				intent.getSerializableExtra("Child_List"));
		fragment.setArguments(bundle);
		transaction.replace(R.id.second_news_layout_replace, fragment);
		// Unlike commit, this does not throw if the activity state was already saved, but the
		// change can be lost on restore.
		transaction.commitAllowingStateLoss();
	}
}
