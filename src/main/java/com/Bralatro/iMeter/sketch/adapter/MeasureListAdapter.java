/*
 * Backs a list of measurement rows, each a string map with keys such as "sketch_id",
 * "measure_name", "description", "inlince" and "measure_data". Rows are drawn from the
 * measure_data layout, and each row keeps a ViewHolder in its tag. Callers change rows with add,
 * update, remove and clear; none of these calls notifyDataSetChanged, so the list redraws only
 * when the caller does.
 */
package com.Bralatro.iMeter.sketch.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Bralatro.iMeter.sketch.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MeasureListAdapter extends BaseAdapter {
    private Activity cx;
    private LayoutInflater mInflator;
    private ArrayList<HashMap<String, String>> dataList;

    public MeasureListAdapter(Activity context) {
        cx = context;
        mInflator = cx.getLayoutInflater();
        this.dataList = new ArrayList<HashMap<String, String>>();
    }

    public int getCount() {
        return dataList.size();
    }

    public void addDataList(HashMap<String, String> dataArrayList) {
        this.dataList.add(dataArrayList);
    }

    /**
     * The index must lie from 0 to size minus 1, or ArrayList throws IndexOutOfBoundsException.
     */
    public void updateDataListIndex(HashMap<String, String> dataArrayList, int index) {
        this.dataList.set(index, dataArrayList);
    }

    /**
     * Removes by position, shifting later rows down by one, so positions held by callers move.
     */
    public void removeDataList(int position) {
        this.dataList.remove(position);
    }

    public Object getItem(int position) {
        return dataList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public HashMap<String, String> getHashMap(int position) {
        return dataList.get(position);
    }

    public View getView(int position, View view, ViewGroup viewgroup) {
        ViewHolder viewHolder;

        // The lookups run once per inflated row; reused rows get their holder back from the tag.
        if (view == null) {
            view = mInflator.inflate(R.layout.measure_data, null);

            viewHolder = new ViewHolder();
            viewHolder.sketch_id = (TextView) view.findViewById(R.id.sketch_id);
            viewHolder.name = (TextView) view.findViewById(R.id.measure_name);

            viewHolder.length = (TextView) view.findViewById(R.id.length);
            viewHolder.gradient = (TextView) view.findViewById(R.id.gradient);
            viewHolder.description = (TextView) view.findViewById(R.id.description);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        HashMap<String, String> hashMap = dataList.get(position);

        viewHolder.sketch_id.setText(hashMap.get("sketch_id"));
        viewHolder.name.setText(hashMap.get("measure_name"));
        viewHolder.description.setText(hashMap.get("description"));

        // A trimmed, non-blank value gets a degree sign, so "12.5" shows as "12.5°"; a missing or
        // blank value shows nothing.
        String du_data = "\u00B0";
        if (hashMap.get("inlince") == null || "".equals(hashMap.get("inlince").trim())) {
            viewHolder.gradient.setText("");
        } else {
            viewHolder.gradient.setText(hashMap.get("inlince") + du_data);
        }
        // Only a missing value or the exact text "0" after trimming becomes "0.000m"; any other
        // value is shown as stored, with nothing added.
        if (hashMap.get("measure_data") == null || "0".equals(hashMap.get("measure_data").trim())) {
            viewHolder.length.setText("0.000m");
        } else {
            viewHolder.length.setText("" + hashMap.get("measure_data"));
        }
        return view;
    }

    public void clear() {
        dataList.clear();
    }

    class ViewHolder {
        TextView sketch_id;
        TextView name;

        TextView length;
        TextView gradient;
        TextView description;
    }
}
