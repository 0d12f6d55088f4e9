/*
 * Keeps the rows in mList and passes getView on to getExView, so subclasses only build the row
 * views.
 */
package com.meltaro.app.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 列表Adapter基类，子类只实现getExView。
 */
public abstract class AdapterBase<T> extends BaseAdapter {

	protected ArrayList<T> mList = new ArrayList<T>();

	/** 追加数据，null 不追加 */
	public void appendToList(ArrayList<T> list) {
		if (list != null) {
			mList.addAll(list);
		}
		// Notifies even when list is null, so refresh(null) still redraws the list as empty.
		notifyDataSetChanged();
	}

	/** 用新数据替换全部数据 */
	public void refresh(ArrayList<T> list) {
		mList.clear();
		appendToList(list);
	}

	public void clear() {
		mList.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when rows are added or removed before them.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getExView(position, convertView, parent);
	}

	protected abstract View getExView(int position, View convertView, ViewGroup parent);
}
