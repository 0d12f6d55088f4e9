/*
 * Supplies the views for a scrolling tab strip, one TextView tab per news category, sized so that
 * at most five tabs span the screen width. It tracks the selected tab in mcurrent: getView marks
 * that tab as selected, and a click on a different tab stores the new position and reports it with
 * its category to LoadingDataListener.
 */
package com.meltaro.app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltaro.app.R;
import com.meltaro.app.bean.NewsCategoryEntity;
import com.meltaro.app.utils.MobileDeviceUtil;

import java.util.ArrayList;

/**
 * Implementation of {@link TabAdapter}. Uses TextViews for tabs text.
 */
public class ScrollingTabsAdapter implements TabAdapter {
	private Context context;
	private int mcurrent = 0;
	/**
	 * The caller's list is kept as passed, not copied.
	 */
	private ArrayList<NewsCategoryEntity> mList;
	private LoadingDataListener loadingDataListener;
	private int width;
	private float density;

	public ScrollingTabsAdapter(Context context,ArrayList<NewsCategoryEntity> mList) {
		this.context = context;
		this.mList = mList;
		width = MobileDeviceUtil.getInstance(context.getApplicationContext()).getScreenWidth();
		density = MobileDeviceUtil.getInstance(context.getApplicationContext()).getScreenDensity();
	}

	@Override
	public View getView(final int position) {
		View view ;
		// The last tab is inflated from a different layout than the others.
		if(position == getCount()-1){
			view = View.inflate(context, R.layout.tabs_on_line, null);
		}else{
			view = View.inflate(context, R.layout.tabs, null);
		}
		// 一屏最多显示5个标签
		LinearLayout.LayoutParams params ;
		// With 8 tabs on a 1080-pixel screen each tab is 216 wide; with 3 tabs each is 360. The
		// height is 45 dp: at density 3.0 that is 135 pixels.
		if(getCount() >= 5){
			params = new LinearLayout.LayoutParams(width/5,Math.round(45*density));
		}else{
			params = new LinearLayout.LayoutParams(width/getCount(),Math.round(45*density));
		}
		view.setLayoutParams(params);
		TextView textview = (TextView) view.findViewById(R.id.tabs_textview);
		textview.setText(mList.get(position).getName());
		textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking the current tab does nothing, and without a listener mcurrent is not
				// updated either.
				if (mcurrent != position && loadingDataListener != null) {
					mcurrent = position;
					loadingDataListener.loadingData(position, mList.get(position));
				}
			}
		});
		// The selected state is set only when the view is built, so a later change of mcurrent
		// takes effect only in views built after it.
		textview.setSelected(position == mcurrent);
		return view;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	public LoadingDataListener getLoadingDataListener() {
		return loadingDataListener;
	}

	public void setLoadingDataListener(LoadingDataListener loadingDataListener) {
		this.loadingDataListener = loadingDataListener;
	}
	
	public interface LoadingDataListener{
		public void loadingData(int position,NewsCategoryEntity entity);
	}

	@Override
	public int getCurrent() {
		return mcurrent;
	}
	
}
