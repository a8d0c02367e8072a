package com.Bralatro.iMeter.sketch.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Bralatro.iMeter.sketch.R;
import com.Bralatro.iMeter.sketch.util.PackageParser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for saved measurement records. Each record is a string map keyed by "name_type",
 * "all_length", "length1" to "length3", "data_time" and "delete_id". Unit suffixes follow setUnit.
 */
public class DataListAdapter extends BaseAdapter {
    private Activity cx;
    private LayoutInflater mInflator;
    private ArrayList<HashMap<String, String>> dataList;
    /**
     * These defaults match the "m" branch of setUnit.
     */
    private String unit = "m";
    private String unitArea = "㎡";
    private String unitVolume = "m³";


    public DataListAdapter(Activity context) {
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

    public void removeDataList(int position) {
        this.dataList.remove(position);
    }

    /**
     * Only "m" and "ft" change the area and volume suffixes. Any other string becomes the linear
     * suffix, while unitArea and unitVolume keep their previous values.
     */
    public void setUnit(String unit) {
        this.unit = unit;
        if ("m".equals(unit)) {
            this.unitArea = "㎡";
            this.unitVolume = "m³";
        } else if ("ft".equals(unit)) {
            this.unitArea = "ft²";
            this.unitVolume = "ft³";
        }
    }

    public Object getItem(int position) {
        return dataList.get(position);
    }

    public long getItemId(int position) {
        // The id is the position, so ids shift after removeDataList.
        return position;
    }

    public HashMap<String, String> getHashMap(int position) {
        return dataList.get(position);
    }

    public View getView(int position, View view, ViewGroup viewgroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = mInflator.inflate(R.layout.data_mea_all_main, null);

            viewHolder = new ViewHolder();
            viewHolder.Delete_id = (TextView) view.findViewById(R.id.delete_id);
            viewHolder.Name_Type = (TextView) view.findViewById(R.id.name_type);

            viewHolder.All_Length = (TextView) view
                    .findViewById(R.id.all_length);
            viewHolder.length1 = (TextView) view.findViewById(R.id.length1);
            viewHolder.length2 = (TextView) view.findViewById(R.id.length2);
            viewHolder.length3 = (TextView) view.findViewById(R.id.length3);
            viewHolder.dataTime = (TextView) view.findViewById(R.id.dataTime);
            viewHolder.count = (TextView) view.findViewById(R.id.count);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        HashMap<String, String> hashMap = dataList.get(position);

        // The row number is the 1-based position, not a stored value, so rows renumber after a
        // removal.
        viewHolder.count.setText(String.valueOf(position + 1));
        viewHolder.dataTime.setText(hashMap.get("data_time"));
        viewHolder.Delete_id.setText(hashMap.get("delete_id"));
        setHolder(viewHolder, hashMap);
        return view;
    }

    public void clear() {
        dataList.clear();
    }

    class ViewHolder {
        TextView Delete_id;
        TextView Name_Type;
        TextView All_Length;
        TextView length1;
        TextView length2;
        TextView length3;
        TextView dataTime;
        TextView count;
    }

    private void setHolder(ViewHolder holder, HashMap<String, String> hashMap) {

        // "name_type" must hold an integer string; a missing key or non-numeric text makes
        // parseInt throw NumberFormatException. Numbers outside 0 to 17 fall back to
        // measure_unknow.
        int type = Integer.parseInt(hashMap.get("name_type"));
        int resid = R.string.measure_unknow;
        switch (type) {
            case 0:
                resid = R.string.measure_0;
                break;
            case 1:
                resid = R.string.measure_1;
                break;
            case 2:
                resid = R.string.measure_2;
                break;
            case 3:
                resid = R.string.measure_3;
                break;
            case 4:
                resid = R.string.measure_4;
                break;
            case 5:
                resid = R.string.measure_5;
                break;
            case 6:
                resid = R.string.measure_6;
                break;
            case 7:
                resid = R.string.measure_7;
                break;
            case 8:
                resid = R.string.measure_8;
                break;
            case 9:
                resid = R.string.measure_9;
                break;
            case 10:
                resid = R.string.measure_10;
                break;
            case 11:
                resid = R.string.measure_11;
                break;
            case 12:
                resid = R.string.measure_12;
                break;
            case 13:
                resid = R.string.measure_13;
                break;
            case 14:
                resid = R.string.measure_14;
                break;
            case 15:
                resid = R.string.measure_15;
                break;
            case 16:
                resid = R.string.measure_16;
                break;
            case 17:
                resid = R.string.measure_17;
                break;
        }
        holder.Name_Type.setText(cx.getString(resid));

        StringBuilder resultText = new StringBuilder();
        // The total gets an area, volume or linear suffix depending on the type.
        resultText.append(hashMap.get("all_length"));
        if (type == PackageParser.TYPE_AREA || type == PackageParser.TYPE_AREA_PLUS
                || type == PackageParser.TYPE_AREA_MINUS || type == PackageParser.TYPE_TRIANGLE) {
            resultText.append(unitArea);
        } else if (type == PackageParser.TYPE_VOLUME || type == PackageParser.TYPE_VOLUME_PLUS
                || type == PackageParser.TYPE_VOLUME_MINUS) {
            resultText.append(unitVolume);
        } else {
            resultText.append(unit);
        }
        holder.All_Length.setText(resultText.toString());

        resultText.setLength(0);
        resultText.append(hashMap.get("length1"));
        // StringBuilder.append(null) writes the text "null". A missing key is therefore caught
        // here and shown as an empty field, and so is any stored value containing "null".
        if (resultText.indexOf("null") == -1) {
            // For length1, the plus and minus types get area or volume units, and angle and gougu
            // types get a degree sign.
            if (type == PackageParser.TYPE_AREA_PLUS || type == PackageParser.TYPE_AREA_MINUS) {
                resultText.append(unitArea);
            } else if (type == PackageParser.TYPE_VOLUME_PLUS || type == PackageParser.TYPE_VOLUME_MINUS) {
                resultText.append(unitVolume);
            } else if ((type == PackageParser.TYPE_ANGLE || type == PackageParser.TYPE_GOUGU)) {
                resultText.append("°");
            } else {
                resultText.append(unit);
            }
            holder.length1.setText(resultText.toString());
        } else {
            holder.length1.setText("");
        }
        resultText.setLength(0);
        resultText.append(hashMap.get("length2"));
        if (resultText.indexOf("null") == -1) {
            // Unlike length1, length2 also gives TYPE_TRIANGLE the area unit.
            if (type == PackageParser.TYPE_AREA_PLUS || type == PackageParser.TYPE_AREA_MINUS
                    || type == PackageParser.TYPE_TRIANGLE) {
                resultText.append(unitArea);
            } else if (type == PackageParser.TYPE_VOLUME_PLUS || type == PackageParser.TYPE_VOLUME_MINUS) {
                resultText.append(unitVolume);
            } else {
                resultText.append(unit);
            }
            holder.length2.setText(resultText.toString());
        } else {
            holder.length2.setText("");
        }
        resultText.setLength(0);
        resultText.append(hashMap.get("length3"));
        if (resultText.indexOf("null") == -1) {
            // For length3, only level and vertical types show degrees.
            if (type == PackageParser.TYPE_LEVEL || type == PackageParser.TYPE_VERTICAL) {
                resultText.append("°");
            } else {
                resultText.append(unit);
            }
            holder.length3.setText(resultText.toString());
        } else {
            holder.length3.setText("");
        }
    }
}
