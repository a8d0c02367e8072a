/*
 * A list adapter that loads its items page by page from an AbstractDataLoaderHandler. The
 * constructor shows the loading footer, attaches itself to the ListView as adapter and scroll
 * listener, and requests the first page. onScroll requests the next page once the last row is
 * visible and nothing is pending. dataLoaded appends each page, clears mFetching and drops the
 * loading footer once getMaxItems is reached. showLoading and showReloading switch the single
 * footer, which mFooter tracks.
 */
package com.Bralatro.iMeter.sketch.interc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.Bralatro.iMeter.sketch.util.Trace;

import java.util.ArrayList;

/**
 * 分页列表的adapter：滑到底部时向handler请求下一页，底部显示加载中/重新加载
 */
public abstract class PageAdapterAbstrator<T> extends BaseAdapter
		implements AbsListView.OnScrollListener, AbstractDataLoaderHandler.DataLoadedCallback<T> {

	/**
	 * Only grows: each page is appended and nothing is removed.
	 */
	private ArrayList<T> mItems = new ArrayList<T>();
	private Context mContext;
	private ListView mListView;
	private AbstractDataLoaderHandler<T> mHandler;
	private View mLoadingView;
	private View mReloadingView;
	// 当前的底部view(加载中或重新加载)，没有时为null
	private View mFooter;
	// 已请求数据，还未返回
	private boolean mFetching;

	public PageAdapterAbstrator(ListView listView, Context context,
			int loadingViewResourceId, int reloadViewResourceId,
			AbstractDataLoaderHandler<T> handler) {
		mListView = listView;
		mContext = context;
		mHandler = handler;
		LayoutInflater inflater = LayoutInflater.from(context);
		mLoadingView = inflater.inflate(loadingViewResourceId, listView, false);
		mReloadingView = inflater.inflate(reloadViewResourceId, listView, false);
		// The first footer is added before setAdapter; on versions before KitKat, ListView allowed
		// addFooterView only before an adapter was set.
		showLoading(true);
		listView.setAdapter(this);
		listView.setOnScrollListener(this);
		// Set before the request, so that a handler calling dataLoaded at once still leaves it
		// cleared afterwards.
		mFetching = true;
		handler.getValues(this);
	}

	public Context getContext() {
		return mContext;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public T getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getReloadingView() {
		return mReloadingView;
	}

	@Override
	public void dataLoaded(ArrayList<T> data) {
		mFetching = false;
		mItems.addAll(data);
		Trace.i("PageAdapterAbstrator+++已加载" + mItems.size() + "/" + mHandler.getMaxItems());
		// 全部加载完，去掉底部的加载中
		if (mItems.size() >= mHandler.getMaxItems()) {
			showLoading(false);
		}
		notifyDataSetChanged();
	}

	@Override
	public void showLoading(boolean isShow) {
		if (isShow) {
			setFooter(mLoadingView);
		} else if (mFooter == mLoadingView) {
			setFooter(null);
		}
	}

	@Override
	public void showReloading(boolean isShow) {
		if (isShow) {
			setFooter(mReloadingView);
		} else if (mFooter == mReloadingView) {
			setFooter(null);
		}
	}

	// 换底部view，null为去掉
	private void setFooter(View footer) {
		if (mFooter != null) {
			// Removing the old footer first keeps at most one footer on the list.
			mListView.removeFooterView(mFooter);
		}
		mFooter = footer;
		if (footer != null) {
			// Passing null data and isSelectable false keeps the footer from acting as a clickable
			// item.
			mListView.addFooterView(footer, null, false);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 最后一项可见时加载下一页
		if (firstVisibleItem + visibleItemCount >= totalItemCount
				&& !mFetching && !mHandler.isLoading()
				&& mItems.size() < mHandler.getMaxItems()) {
			mFetching = true;
			mHandler.getNext(this);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 只看onScroll的位置
	}
}
