/*
 * A focusable popup holding a ListView of strings, backed by NormalSpinerAdapter. refreshData
 * passes the list and the highlighted index to the adapter. A row click dismisses the popup and
 * then reports the row position to the listener from setItemListener. That listener must be set
 * before the first click, since it is called without a null check.
 */
package com.Bralatro.iMeter.sketch.handle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.Bralatro.iMeter.sketch.adapter.AbstractSpinerAdapter;
import com.Bralatro.iMeter.sketch.adapter.NormalSpinerAdapter;

import java.util.List;

/**
 * 下拉选择框：列出字符串，点击一行后关闭并回调位置
 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	private NormalSpinerAdapter mAdapter;
	private AbstractSpinerAdapter.IOnItemSelectListener mItemSelectListener;

	public SpinerPopWindow(Context context) {
		super(context);
		ListView listView = new ListView(context);
		mAdapter = new NormalSpinerAdapter(context);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		setContentView(listView);
		// WRAP_CONTENT on both axes sizes the popup from its list content.
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the popup's list take focus and key events while it is shown.
		setFocusable(true);
	}

	public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
		mItemSelectListener = listener;
	}

	public void refreshData(List<String> list, int selIndex) {
		mAdapter.refreshData(list, selIndex);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Dismissing first means the popup is already closed by the time the listener runs.
		dismiss();
		mItemSelectListener.onItemClick(pos);
	}
}
