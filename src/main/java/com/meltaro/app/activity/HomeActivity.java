/*
 * Hosts the main screen as a tab host with four fragment tabs: news, community, world cup and
 * personal. On any other tab the back key only returns to the first tab. On the first tab one back
 * press arms an exit flag and shows a hint, and a delayed handler message disarms it after 1.5
 * seconds. Only a second press inside that window finishes the activity and kills the process.
 */
package com.meltaro.app.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.meltaro.app.LegendaryApplication;
import com.meltaro.app.R;
import com.meltaro.app.fragment.CommunityFragment;
import com.meltaro.app.fragment.MyLegendaryFragment;
import com.meltaro.app.fragment.NewsFragment;
import com.meltaro.app.fragment.WorldCupFragment;
import com.meltaro.app.framework.LegendaryActivity;

public class HomeActivity extends LegendaryActivity {

    private FragmentTabHost mTabHost;

    // Fragment页面标识符
    private static final String HOME_TAB_NEWS = "News";

    private static final String HOME_TAB_COMMUNITY = "Community";

    private static final String HOME_TAB_MY = "MyLegendary";

    private static final String HOME_TAB_WORLD_CUP = "WorldCup";

    private static final String HOME_TAB_BUSINESS = "Business";

    /**
     * The what code of the delayed message that resets isExitApp.
     */
    private static final int EXIT_APP = 0;

    private boolean isExitApp = false; // 退出app标记位

    private LegendaryApplication application;

    @Override
    public void handlerLegendaryMessage(Message msg) {
        super.handlerLegendaryMessage(msg);

        switch (msg.what) {
            case EXIT_APP:
                isExitApp = false;// 将退出标示位复位为false;
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legendary_home_layout);
        // The cast holds only while the manifest names LegendaryApplication as the application
        // class; it is needed for exitApp.
        application = (LegendaryApplication) getApplication();

        initView();
    }

    private void initView() {
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must come before addTab; tab fragments are placed in the container with id
        // realtabcontent.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        // Tab of News
        View indicatorView = getIndicatorView(
                getString(R.string.legendary_home_tabs_news),
                R.layout.legendary_tabs_news_layout);
        // The order of addTab calls fixes the indexes: News is tab 0, which the back-key logic
        // treats as home.
        mTabHost.addTab(mTabHost.newTabSpec(HOME_TAB_NEWS).setIndicator(
                indicatorView), NewsFragment.class, null);

        // tab community
        indicatorView = getIndicatorView(getString(
                        R.string.legendary_home_tabs_community),
                R.layout.legendary_tabs_community_layout);

        mTabHost.addTab(mTabHost.newTabSpec(HOME_TAB_COMMUNITY).setIndicator(
                indicatorView), CommunityFragment.class, null);

        // tab world cup
        indicatorView = getIndicatorView(
                getString(R.string.legendary_home_tabs_world_cup),
                R.layout.legendary_tabs_world_cup_layout);
        mTabHost.addTab(mTabHost.newTabSpec(HOME_TAB_WORLD_CUP).setIndicator(
                indicatorView), WorldCupFragment.class, null);

        // tab my legendary
        indicatorView = getIndicatorView(
                getString(R.string.legendary_home_tabs_my_legendary),
                R.layout.legendary_tabs_my_legendary_layout);
        mTabHost.addTab(mTabHost.newTabSpec(HOME_TAB_MY).setIndicator(
                indicatorView), MyLegendaryFragment.class, null);

    }

    /**
     * 获取Tab显示的试图
     *
     * @param name            显示的文字
     * @param layoutIdEnabled Tab的布局
     * @return Tab显示的视图
     */
    private View getIndicatorView(String name, int layoutIdEnabled) {
        // With a null parent the root's layout_ attributes are ignored until the tab host attaches
        // the view.
        View v = getLayoutInflater().inflate(layoutIdEnabled, null);
        TextView tv = (TextView) v.findViewById(R.id.legendary_tabs_textview);
        tv.setText(name);
        return v;
    }

    // 当按下back时退出app
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // On any tab but the first, back only switches to tab 0.
                if (mTabHost.getCurrentTab() == 0) {
                    if (isExitApp) {
                        // A second press within 1.5 s finishes the activity, then kills the whole
                        // process.
                        finish();
                        application.exitApp();
                    } else {
                        isExitApp = true;// 将退出标示位置true
                        Toast.makeText(HomeActivity.this, "请再按一次退出客户端",
                                Toast.LENGTH_SHORT).show();
                        // mHandler is inherited; after 1500 ms it delivers EXIT_APP to
                        // handlerLegendaryMessage, which clears the flag.
                        mHandler.sendEmptyMessageDelayed(EXIT_APP, 1500);
                    }
                } else {
                    mTabHost.setCurrentTab(0);
                }
                break;
            default:
                // Other keys, such as volume, keep their default handling.
                return super.onKeyDown(keyCode, event);
        }
        // Back is consumed in every case, so the base key handling never sees it.
        return true;
    }
}
