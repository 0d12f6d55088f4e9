/*
 * Lays out the views supplied by a TabAdapter in one horizontal row inside a scroll view whose
 * scroll bar and fading edges are turned off. setAdapter, notifyDataChange and updateUI each
 * rebuild that row by asking the adapter for getCount views in order. After each rebuild the view
 * scrolls so that the adapter's current tab sits in the middle of the visible width.
 */
package com.meltaro.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.meltaro.app.adapter.TabAdapter;

import java.util.ArrayList;

public class HorizontalScrollableTabView extends HorizontalScrollView {

    /**
     * Sole direct child of the scroll view; it holds the tabs in adapter order, so a child index
     * equals an adapter position.
     */
    private final LinearLayout mContainer;

    private Context context;

    private TabAdapter mAdapter = null;

    private final ArrayList<View> mTabs = new ArrayList<View>();

    public HorizontalScrollableTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        this.context = context;
        setHorizontalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(false);

        mContainer = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        mContainer.setLayoutParams(params);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mContainer);
    }

    public HorizontalScrollableTabView(Context context) {
        this(context, null);
        this.context = context;
    }

    public HorizontalScrollableTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public void setAdapter(TabAdapter tabAdapter) {
        mAdapter = tabAdapter;
        if (mAdapter != null) {
            initTabs();
        }
    }

    public void notifyDataChange() {
        initTabs();
    }

    private void initTabs() {
        // Clears the old tabs first so a rebuild never leaves duplicates; with a null adapter the
        // row simply stays empty.
        mContainer.removeAllViews();
        mTabs.clear();
        if (mAdapter != null) {
            int count = mAdapter.getCount();
            for (int i = 0; i < count; i++) {
                View tab = mAdapter.getView(i);
                mContainer.addView(tab);
            }
            selectTab(mAdapter.getCurrent());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * 将选中的标签滚动到可见区域中间
     */
    public void selectTab(int position) {
        View selectView = mContainer.getChildAt(position);
        // getChildAt gives null for a position outside the row, so such a position leaves the
        // scroll where it is.
        if (selectView == null) {
            return;
        }
        int w = selectView.getMeasuredWidth();
        int l = selectView.getLeft();
        // Left edge minus half the visible width plus half the tab width centres the tab: a tab at
        // left 300 and width 100 in a 400-wide view gives 300 - 200 + 50 = 150. Left and width
        // come from the latest layout pass.
        int x = l - getWidth() / 2 + w / 2;
        smoothScrollTo(x, getScrollY());
    }

    public void updateUI() {
        if (mAdapter != null) {
            initTabs();
        }
    }

}
