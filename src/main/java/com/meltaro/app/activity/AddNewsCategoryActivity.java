/*
 * Screen that only inflates the add-news-category layout when created and adds no behavior of its
 * own.
 */
package com.meltaro.app.activity;

import android.os.Bundle;

import com.meltaro.app.R;
import com.meltaro.app.framework.LegendaryActivity;

public class AddNewsCategoryActivity extends LegendaryActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legendary_add_category_news_layout);
    }

    private void initView() {

    }

    private void initData() {

    }

}
