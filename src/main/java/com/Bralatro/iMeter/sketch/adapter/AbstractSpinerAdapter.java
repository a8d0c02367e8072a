/*
 * Backs a drop-down list. Each row shows an item's toString in a built-in activated list row, and
 * the row at the selected index is marked activated. Callers replace the list and the selected
 * index together through refreshData, which also redraws the list.
 */
package com.Bralatro.iMeter.sketch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择列表的adapter，每行显示一项的toString，当前选中项高亮
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

	public static interface IOnItemSelectListener {
		public void onItemClick(int pos);
	}

	private LayoutInflater mInflater;
	private List<T> mObjects = new ArrayList<T>();
	/**
	 * An index into mObjects; a value outside the list simply leaves no row activated.
	 */
	private int mSelectItem = 0;

	public AbstractSpinerAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void refreshData(List<T> objects, int selIndex) {
		// The caller's list is kept by reference, not copied, so the caller's later changes appear
		// at the next redraw.
		mObjects = objects;
		mSelectItem = selIndex;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public T getItem(int pos) {
		return mObjects.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// Rows are recycled, so activated is set on every call; otherwise a reused row could keep
		// an old highlight.
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_list_item_activated_1, parent, false);
		}
		TextView textView = (TextView) convertView;
		textView.setText(getItem(pos).toString());
		textView.setActivated(pos == mSelectItem);
		return convertView;
	}
}
