package com.meltaro.app.adapter;

import android.view.View;

/**
 * Interface used for creating all the tab views.
 */
public interface TabAdapter {

    /**
     * Should return total amount of tabs.
     *
     * @return amount of tabs
     */
    int getCount();

    /**
     * Should return {@link View} representing the tab.
     *
     * @param position of the tab. So you could provide different views or styles depending on the position
     * @return view which will represent the tab
     */
    View getView(int position);

    /**
     * @return position of the currently selected tab
     */
    public int getCurrent();

}
