/*
 * Shows each menu entity's left text as a one-line list row and reports taps with the row position
 * and the parent id fixed at construction, so one listener can serve several menu lists.
 */
package com.meltaro.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltaro.app.bean.MyLegendaryItemEntity;
import com.meltaro.app.utils.AdapterBase;

import java.util.ArrayList;

/**
 * “我的”页面菜单列表Adapter, 点击一行回调 position 和所在列表的 id
 */
public class MyLegendaryAdapter extends AdapterBase<MyLegendaryItemEntity> {

	private Context mContext;
	private int mParentId;
	private MyLegendaryOnItemClickListener mListener;

	public MyLegendaryAdapter(Context context, int parentId, ArrayList<MyLegendaryItemEntity> list) {
		mContext = context;
		mParentId = parentId;
		// The caller's list becomes the backing list itself, so the caller's later edits appear
		// after notifyDataSetChanged.
		mList = list;
	}

	public void setOnMyLegendaryOnItemClickListener(MyLegendaryOnItemClickListener listener) {
		mListener = listener;
	}

	@Override
	protected View getExView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root of that built-in layout is a TextView, which the cast below relies on.
			convertView = View.inflate(mContext, android.R.layout.simple_list_item_1, null);
		}
		((TextView) convertView).setText(mList.get(position).getLeftContent());
		// The handler is set on every bind because a recycled row would otherwise keep reporting
		// the position it was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(position, mParentId);
				}
			}
		});
		return convertView;
	}

	public interface MyLegendaryOnItemClickListener {
		public void onItemClick(int position, int parentId);
	}
}
