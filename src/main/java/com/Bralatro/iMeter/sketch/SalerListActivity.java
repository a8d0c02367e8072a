/*
 * Shows a paged list of dealer entries and lets the user call a dealer or send a dealer's map
 * position back to the calling screen. onCreate reads the launch mode from the "is_tag" extra and
 * sets is_flag from the device locale. Each time the activity starts with a network available,
 * onStart builds a SalerDataLoadHandle for that mode and wraps it in a PageableAdapter, which is
 * both the ListView's adapter and its scroll listener. is_flag together with each item's is_tag
 * decides which of two row layouts a row gets, and only the first layout offers the map action.
 * The logo and Back finish with RESULT_OK, while the map action finishes with RESULT_CANCELED plus
 * a "position_map" extra.
 */
package com.Bralatro.iMeter.sketch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Bralatro.iMeter.sketch.bean.SalerDymInfo;
import com.Bralatro.iMeter.sketch.bean.SalerViewCache;
import com.Bralatro.iMeter.sketch.handle.SalerDataLoadHandle;
import com.Bralatro.iMeter.sketch.interc.PageAdapterAbstrator;

import java.util.Locale;

/**
 * 代理商搜索商页面
 */
public class SalerListActivity extends Activity {
    
    private ListView list_main_saler;// 代理商ListView
    private String tag = "0";// 判断是那个页面跳转过来的0是主页面的搜索商标示、1是搜索商区域、国家标示，
    private String is_flag = "0";// 国内客户标示、0是国内、1是国外,判断是否可以显示地图
    /**
     * Set to true at the end of every getView and never reset, so the row click handlers only act
     * once at least one row has been bound.
     */
    private boolean phone_tag = false;// 标示ListView点击布局
    
    private String country;
    private String city;
    private String zero;
    
    private SalerDataLoadHandle handle; // 搜索商数据
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_ac_search);// 设置进入界面
        
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // getExtras() must return a Bundle, so the launching intent has to carry extras; a missing
        // "is_tag" key falls back to mode "0".
        String temp_tag = this.getIntent().getExtras().getString("is_tag");
        if(temp_tag == null){
            tag = "0";
        }else{
            tag = temp_tag;
        }
        // These three extras are read only in mode "1" and stay null in mode "0".
        if("1".equals(tag))
        {
            country = this.getIntent().getExtras().getString("country");
            city = this.getIntent().getExtras().getString("city");
            zero = this.getIntent().getExtras().getString("zero");
        }
        
        // 搜索界面标题是否返回代理商页面标示按钮
        TextView logo = (TextView)this.findViewById(R.id.logo_id);
        // The logo ends the screen with RESULT_OK, the same result the Back key gives.
        logo.setOnClickListener( new OnClickListener(){
            @Override
            public void onClick(View arg0) {
                SalerListActivity.this.setResult(RESULT_OK);
                SalerListActivity.this.finish();
            }
        });
        
        // 搜索界面代理商标题
        TextView tutorial = (TextView)this.findViewById(R.id.tutorial);
        tutorial.setVisibility(View.GONE);
        TextView tutorial_center = (TextView)this.findViewById(R.id.tutorial_center);
        tutorial_center.setText(R.string.search_hint);
        tutorial_center.setVisibility(View.VISIBLE);
        
        LinearLayout line_view = (LinearLayout)this.findViewById(R.id.line_view);
        line_view.setVisibility(View.GONE);
        
        this.list_main_saler = (ListView) this.findViewById(R.id.list_main_saler);
        
        // Only the country code "CN" gives "0"; any other code, including an empty one, gives "1".
        // For example a zh_CN locale gives "0" and en_US gives "1".
        Locale locale = getResources().getConfiguration().locale;
        String local_str = locale.getCountry();
        if(local_str.equals("CN")){// 国内客户
            is_flag = "0";
        }else{// 国外客户
            is_flag = "1";
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        
        // This runs in onStart, so each time the activity becomes visible again a new handle and
        // adapter replace the previous ones.
        if(this.checkNetwork()){
            // Mode "0" passes is_flag to the handle, and mode "1" passes the country, city and
            // zero extras instead.
            if("0".equals(tag)){
                // 首页搜索代理商
                handle = new SalerDataLoadHandle(SalerListActivity.this, 0, is_flag);
            }else if("1".equals(tag)){
                handle = new SalerDataLoadHandle(SalerListActivity.this, 1, country, city, zero);
            }
            // The same adapter object is also installed as the scroll listener below, and it is
            // given the loading and reloading footer layouts.
            final PageableAdapter adapter = new PageableAdapter(this.list_main_saler, this,
                    R.layout.loading, R.layout.reloading, handle);
            
            this.list_main_saler.setAdapter(adapter);
            this.list_main_saler.setOnScrollListener(adapter);
            
            this.list_main_saler.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            });
        }else{
            // When offline, no adapter is set and only a short toast is shown.
            Toast.makeText(this,
                    getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // 监听返回按钮
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            this.setResult(RESULT_OK);
            this.finish();
            handled = true;
        }
        return handled;

    }
    
    private boolean checkNetwork() {
        boolean flag = false;
        ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cwjManager.getActiveNetworkInfo();
        // With no active network the result is false; otherwise the result is whether that network
        // reports itself available.
        flag = (info == null) ? false : info.isAvailable();
        return flag;
    }
    
    /**
     * 自定义ListView的adapter 替代原先ArrayAdapter
     */
    private class PageableAdapter extends PageAdapterAbstrator<SalerDymInfo> {
        private ListView listView = null;
        
        public PageableAdapter(ListView listView, Context context,
                int loadFooter, int reloadFooter, SalerDataLoadHandle handle) {

            super(listView, context, loadFooter, reloadFooter, handle);

            this.listView = listView;
        }
        
        // VIP行与普通行布局不同，分开复用
        public int getViewTypeCount() {
            return 2;
        }
        
        /**
         * This must agree with the layout choice in getView so that a recycled view always has
         * matching fields. For example, a CN device and an item whose is_tag is "0" give type 0
         * (saler_child_main); a non-CN device always gives type 1.
         */
        public int getItemViewType(int position) {
            return "0".equals(is_flag) && "0".equals(getItem(position).is_tag) ? 0 : 1;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
            final SalerDymInfo salerDymInfo = getItem(position);
            SalerViewCache viewCache = null;
            
            // A view is inflated only when there is none to recycle, and its SalerViewCache is
            // kept in the view tag so that reused rows skip the lookups.
            if (convertView == null) {
                if("0".equals(is_flag) && "0".equals(salerDymInfo.is_tag))
                {
                    convertView = getLayoutInflater().inflate(
                            R.layout.saler_child_main, parent, false);
                }
                else
                {
                    convertView = getLayoutInflater().inflate(
                            R.layout.saler_child_main1, parent, false);
                }
                
                viewCache = new SalerViewCache(convertView);
                convertView.setTag(viewCache);
            } else {
                viewCache = (SalerViewCache) convertView.getTag();
            }
            TextView name_text = viewCache.getNameText();
            TextView qq_text = viewCache.getQQText();
            TextView address_text = viewCache.getAddressText();
            name_text.setText(salerDymInfo.salerName);
            qq_text.setText(salerDymInfo.qqAddress);
            address_text.setText(salerDymInfo.address);
            // 地图图标点击事件
            if("0".equals(is_flag) && "0".equals(salerDymInfo.is_tag))//vip用户
            {
                // Listeners are set again on every bind because the views are recycled. Each
                // closure captures the row's TextViews, so a tap uses whatever text that row shows
                // at that moment.
                final TextView text_phone = viewCache.getTextPhone();
                final TextView textmap = viewCache.getTextMap();
                final TextView phones = viewCache.getPhone();
                final TextView map = viewCache.getMap();
                phones.setText(salerDymInfo.phone);
                // Builds the text as jingdu, a comma, then weidu; for example 116.4 and 39.9
                // become "116.4,39.9".
                map.setText(salerDymInfo.address_jingdu + "," + salerDymInfo.address_weidu);
                
                // ------------------------------phone------------------------------
                text_phone.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if(phone_tag){
                            // ACTION_CALL places the call directly instead of opening the dialer.
                            Uri phoneUri = Uri.parse("tel:"+phones.getText().toString().trim());  
                            Intent phoneIntent = new Intent(Intent.ACTION_CALL, phoneUri);  
                            startActivity(phoneIntent);
                        }
                    }
                });
                
                textmap.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if(phone_tag){
                            Intent dataIntent =new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("position_map", map.getText().toString().trim());
                            dataIntent.putExtras(bundle);
                            // RESULT_CANCELED carrying "position_map" lets the caller tell a map
                            // pick apart from the plain RESULT_OK that the logo and Back return.
                            SalerListActivity.this.setResult(RESULT_CANCELED, dataIntent);
                            SalerListActivity.this.finish();
                        }
                    }
                });
                phone_tag = true;

            }else{
                // In type 1 rows the phone number is shown in text_phone itself, and that same
                // view is the tap target.
                final TextView text_phone = viewCache.getTextPhone();
                text_phone.setText(salerDymInfo.phone);
                text_phone.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if(phone_tag){
                            Uri phoneUri = Uri.parse("tel:"+text_phone.getText().toString().trim());  
                            Intent phoneIntent = new Intent(Intent.ACTION_CALL, phoneUri);  
                            startActivity(phoneIntent);
                        }
                    }
                    
                });
                phone_tag = true;
            }
            return convertView;
        }
    }
}
