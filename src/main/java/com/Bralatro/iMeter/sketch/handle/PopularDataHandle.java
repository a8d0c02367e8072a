/*
 * Loads a paged list of popular-item entries from the server's getBussinessDym.do endpoint and
 * hands each page to a DataLoadedCallback, switching the activity's loading, reload and list views
 * as it goes. getValues fetches page zero on an AsyncTask or replays the cached list. getNext
 * fetches the next chunk while fewer items are held than the server's total. Both tasks parse JSON
 * into ProductPopularDymInfo objects and report through resultAvailable, which appends the page to
 * mValue and calls the most recently stored callback.
 */
package com.Bralatro.iMeter.sketch.handle;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;

import com.Bralatro.iMeter.sketch.R;
import com.Bralatro.iMeter.sketch.bean.ProductPopularDymInfo;
import com.Bralatro.iMeter.sketch.interc.AbstractDataLoaderHandler;
import com.Bralatro.iMeter.sketch.util.Constant;
import com.Bralatro.iMeter.sketch.util.ServerNetTools;
import com.Bralatro.iMeter.sketch.util.Trace;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分页下载第x页数据--数据控制
 */
public class PopularDataHandle
		implements
		AbstractDataLoaderHandler<ProductPopularDymInfo>
{

	private Activity activity;
	
	private int flag;

	/**
	 * Every item received so far, in page order; its size doubles as the page parameter for the
	 * next request.
	 */
	private ArrayList<ProductPopularDymInfo> mValue = new ArrayList<ProductPopularDymInfo>();

	private boolean mLoading;

	/**
	 * Server-reported total, written by whichever task parsed last; it stays 0 until a page
	 * succeeds, so getNext does nothing before then.
	 */
	private int mMaxItems;

	private DataLoadedCallback<ProductPopularDymInfo> mCallBack;

	/****
	 * 添加联网工具
	 */
	private ServerNetTools	tools;

	public PopularDataHandle(Activity activity,int flag)
	{
		super();
		this.activity = activity;
		this.flag=flag;
		tools = new ServerNetTools();
	}

	@Override
	public int getMaxItems()
	{

		return mMaxItems;
	}

	public ArrayList<ProductPopularDymInfo> getValue()
	{
		return mValue;
	}

	/**
	 * An empty cache starts the first-page request and keeps the callback for later; otherwise the
	 * callback gets the whole cached list at once, synchronously.
	 */
	@Override
	public void getValues(DataLoadedCallback<ProductPopularDymInfo> callback)
	{
		
		if (mValue.isEmpty())
		{

			mCallBack = callback;
			
			new PopularFirstTask().execute();
		}
		else 
		{
			callback.dataLoaded(mValue);
			
		}

	}

	/********
	 * 获取下一页数据
	 */
	@Override
	public void getNext(DataLoadedCallback<ProductPopularDymInfo> callback)
	{
		// Example: with 10 items held and a total of 25 this requests ?page=10; once 25 are held,
		// the call returns without doing anything.
		if (mValue.size() < mMaxItems)
		{
			mLoading = true;
			mCallBack = callback;
			// 以已加载的条数作为页参数
			
			new PopularSecondTask().execute(mValue.size());
		}

	}

	@Override
	public boolean isLoading()
	{

		return mLoading;
	}

	/**
	 * flag here is the tasks' outcome code, not the field: 0 means failure or an empty page, 2 a
	 * first page and 1 a later page. The callback receives only the new page.
	 */
	public void resultAvailable(int flag, final ArrayList<ProductPopularDymInfo> result)
	{

		if (flag == 0)
		{
			mLoading = false;
			activity.findViewById(R.id.load).setVisibility(View.GONE);

			final View reloadView = activity.findViewById(R.id.reload);
			reloadView.setVisibility(View.VISIBLE);

			Button btnReload = (Button) reloadView.findViewById(R.id.btn_reload);

			// The retry picks its request from the cache: an empty cache repeats page zero,
			// otherwise the same offset is requested again, reporting through the callback stored
			// earlier.
			btnReload.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					activity.findViewById(R.id.load).setVisibility(View.VISIBLE);
					reloadView.setVisibility(View.GONE);

					if (mValue.isEmpty())
					{
						new PopularFirstTask().execute();
					}
					else
					{
						// 下一页失败：重新请求那一页
						new PopularSecondTask().execute(mValue.size());
					}

				}
			});

		}

		else if (flag == 2)
		{

			// First page: hide the spinner and the reload panel and reveal the list; mLoading is
			// left as it was.
			activity.findViewById(R.id.load).setVisibility(View.GONE);
			activity.findViewById(R.id.reload).setVisibility(View.GONE);
			activity.findViewById(R.id.product_tuiguang_list).setVisibility(View.VISIBLE);

			mValue.addAll(result);

			mCallBack.dataLoaded(result);

		}
		else if (flag == 1)
		{
			// Clears the flag that getNext set, so isLoading reports false again.
			mLoading = false;
			activity.findViewById(R.id.load).setVisibility(View.GONE);

			mValue.addAll(result);

			mCallBack.dataLoaded(result);
		}
	}

	class PopularFirstTask extends AsyncTask<Void, Void, ArrayList<ProductPopularDymInfo>>
	{

		@Override
		protected ArrayList<ProductPopularDymInfo> doInBackground(Void... arg0)
		{
			try
			{
				
				String path = Constant.getBackAddress() + "getBussinessDym.do";// 热门数据

				String result = tools.invokeServer(path, "?page=0", "UTF-8");

				JSONObject json = new JSONObject(result);

				// Expects an int total and a data array whose objects hold buss_id,
				// popular_picture, popular_intro, popular_web and popular_time; a missing key
				// throws into the catch. mMaxItems is written here on the worker thread.
				mMaxItems = json.getInt("total");
				JSONArray dataArray = json.getJSONArray("data");
				final int ARRAY_LENGTH = dataArray.length();

				ArrayList<ProductPopularDymInfo> list = new ArrayList<ProductPopularDymInfo>(ARRAY_LENGTH);

				for (int i = 0; i < ARRAY_LENGTH; i++)
				{

					JSONObject jsonObject = dataArray.getJSONObject(i);

					ProductPopularDymInfo popuDym = new ProductPopularDymInfo();

					popuDym.popular_buss = jsonObject.getString("buss_id");
					popuDym.popular_picture = jsonObject.getString("popular_picture");
					popuDym.popular_info = jsonObject.getString("popular_intro");
					popuDym.popular_address = jsonObject.getString("popular_web");
					popuDym.popular_time = jsonObject.getString("popular_time");
					list.add(popuDym);

				}

				return list;
			}
			catch (Exception e)
			{
				// A network or parse failure becomes a null result, which onPostExecute reports as
				// flag 0, so the reload view appears.
				e.printStackTrace();
				Trace.e("XX9异常+++++" + e.getMessage());

				try
				{

					return null;
				}
				catch (Exception e2)
				{
					e2.printStackTrace();
				}

			}

			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<ProductPopularDymInfo> result)
		{
			// An empty first page is handled like a failure and also shows the reload view.
			if (result == null || result.isEmpty())
			{
				resultAvailable(0, result);
			}
			else
			{
				resultAvailable(2, result);
			}

		}
	}

	class PopularSecondTask extends AsyncTask<Integer, Void, ArrayList<ProductPopularDymInfo>>
	{

		@Override
		protected ArrayList<ProductPopularDymInfo> doInBackground(Integer... params)
		{
			// Offset from getNext or the retry button, equal to the number of items already held.
			int param = params[0];
			
			String path = Constant.getBackAddress() + "getBussinessDym.do";// 热门数据
			
			String result = tools.invokeServer(path, "?page=" + param,
					"UTF-8");

			try
			{

				JSONObject json = new JSONObject(result);

				JSONArray dataArray = json.getJSONArray("data");
				// The total is refreshed on every page, so a changed server total moves the point
				// where getNext stops.
				mMaxItems = json.getInt("total");

				final int ARRAY_LENGTH = dataArray.length();

				ArrayList<ProductPopularDymInfo> list = new ArrayList<ProductPopularDymInfo>(ARRAY_LENGTH);

				for (int i = 0; i < ARRAY_LENGTH; i++)
				{

					JSONObject jsonObject = dataArray.getJSONObject(i);

					ProductPopularDymInfo popuDym = new ProductPopularDymInfo();

					popuDym.popular_buss = jsonObject.getString("buss_id");
					popuDym.popular_picture = jsonObject.getString("popular_picture");
					popuDym.popular_info = jsonObject.getString("popular_intro");
					popuDym.popular_address = jsonObject.getString("popular_web");
					popuDym.popular_time = jsonObject.getString("popular_time");
					list.add(popuDym);

				}

				return list;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Trace.e("XX10异常+++++" + e.getMessage());

				try
				{

					return null;
				}
				catch (Exception e2)
				{
					e2.printStackTrace();
				}

			}

			return null;

		}

		@Override
		protected void onPostExecute(ArrayList<ProductPopularDymInfo> result)
		{
			// Runs on the UI thread; an empty or failed later page goes to flag 0, which clears
			// mLoading.
			if (result == null || result.isEmpty())
			{

				resultAvailable(0, result);
			}
			else
			{
				resultAvailable(1, result);
			}

		}
	}
}
