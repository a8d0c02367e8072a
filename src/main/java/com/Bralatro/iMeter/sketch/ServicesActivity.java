/*
 * Shows customer-service contact channels in one list and further actions (update check, tutorial,
 * feedback) in a second list. The contact list is first filled from resource arrays. When a
 * network is available, Contactmessage fetches getContactMessage.do, copies the values into static
 * Constant fields that the click handler reads, and replaces the list. The update check runs
 * UpdateAPK against getUpdateDym.do and compares version_code with the installed version. If the
 * server version is newer, a confirm dialog leads to downloadApk, which shows a progress dialog
 * and starts a thread that saves the package under Constant.SDCARD. That thread reports to
 * mHandler on the UI thread, which installs the file when it is done. The fields downloadPath,
 * savePath, apkName, progress and cancelUpdate are shared between these steps and threads.
 */
package com.Bralatro.iMeter.sketch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.Bralatro.iMeter.sketch.util.Constant;
import com.Bralatro.iMeter.sketch.util.ServerNetTools;
import com.Bralatro.iMeter.sketch.util.Trace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**客服联系方式界面
 */
public class ServicesActivity extends Activity {
	
	// 判断标示
	private static final int WEB = 0;// 官网
	/**
	 * These are row positions in the contact list and follow the order of service_logo and the
	 * server-built array; for example, tapping the fourth row gives position 3, which is TIANMAO.
	 */
	private static final int WEIXIN = 1;// 微信
	private static final int EMAIL = 2;// 邮箱
	private static final int TIANMAO = 3;// 天猫
	private static final int JINDONG = 4;// 京东
	private static final int PHONE = 5;// 电话
	private static final int COMMENT = 6;//评论界面
	  
	  // 显示列表内容
	  private ListView listView,other_ListView;

	  /**
	   * service and newService are parallel arrays. The list loops run up to service.length and
	   * also index newService and service_logo, so those two must be at least as long as service.
	   */
	  private String[] service,newService,service_other;
	  
	  private int[] service_logo,service_logo_other;
	  
	  //弹出下载框
	  private ProgressDialog mProgress;

	  /**
	   * PROGRESS_DIALOG and DIALOG_ALERT are dialog IDs for showDialog. DOWNLOAD, DOWNLOAD_FINISH
	   * and DOWNLOAD_FAIL are separate message codes for mHandler, so equal numbers across the two
	   * groups do not clash.
	   */
	  private static final int PROGRESS_DIALOG=2;//进度条弹出框ID
      private static final int DIALOG_ALERT=1;
	  private static final int DOWNLOAD = 1;
	  private static final int DOWNLOAD_FINISH = 2;
	  private static final int DOWNLOAD_FAIL = 3;
      private ServerNetTools serverTool = null;
      /**
       * Set by UpdateAPK.onPostExecute before the update dialog appears, and read later by the
       * download thread.
       */
      private String downloadPath = "";
      private String savePath = "";
      String apkName = "";
      /**
       * Written by the cancel buttons and by downloadApk, and checked by the download loop after
       * every chunk it writes.
       */
      private boolean cancelUpdate = false;
      /**
       * The byte count so far, written by the download thread and read on the UI thread when a
       * DOWNLOAD message is handled.
       */
      private int progress;
      
      /**
       * Created along with the activity on the main thread, so handleMessage runs on the UI thread
       * and the worker can safely drive the dialog through it.
       */
      private Handler mHandler = new Handler(){  
	        @Override  
	        public void handleMessage(Message msg) {  
	            switch (msg.what) {  
	            case DOWNLOAD:  
	            	// progress is read when the message is handled, so the bar may already show a
	            	// count newer than the one at the time the message was sent.
	            	mProgress.setProgress(progress); 
	                break;  
	            case DOWNLOAD_FINISH:  
	            	mProgress.dismiss();
	                // The install reads savePath and apkName, which the download thread set before
	                // it sent this message.
	                installApk();  
	                break;  
	            case DOWNLOAD_FAIL:
	            	mProgress.dismiss();
	            	Toast.makeText(ServicesActivity.this, getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
	                break;
	            default:  
	                break;  
	            }  
	        } 
	    };
	    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_main);
        
        serverTool = new ServerNetTools();
        
        TextView tutorial = (TextView)this.findViewById(R.id.tutorial);
        LinearLayout line_view = (LinearLayout)this.findViewById(R.id.line_view);
        tutorial.setText(R.string.service_res);
        tutorial.setVisibility(View.GONE);
        TextView tutorial_center = (TextView)this.findViewById(R.id.tutorial_center);
        tutorial_center.setText(R.string.service_res);
        tutorial_center.setVisibility(View.VISIBLE);
        line_view.setVisibility(View.GONE);
        
        // 在tutotial界面逻辑标题是否有图标按钮
        TextView logo = (TextView)this.findViewById(R.id.logo_id);
        logo.setOnClickListener( new OnClickListener(){
            @Override
            public void onClick(View arg0) {
            	ServicesActivity.this.finish();
            }
        });
        
        // 用于显示服务的listview
        listView = (ListView) findViewById(R.id.con_list);
        other_ListView = (ListView) findViewById(R.id.other_list);
        
        // The order of text_other has to match the three icons below and the click positions 0 to
        // 2 in ServiceOtherOnclickListener.
        service_other = this.getResources().getStringArray(R.array.text_other);
        service_logo_other = new int[]
        {
                R.drawable.service_gengxing,
                R.drawable.service_jiaocheng,
                R.drawable.service_comment
        };
        
        // 显示list监听事件
        // 装载图标，数据的list
        List<Map<String, Object>> service_list_other = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < service_other.length; i++) {
            Map<String, Object> listItem_other = new HashMap<String, Object>();
            listItem_other.put("service_picture_other",service_logo_other[i]);
            listItem_other.put("service_next_other",R.drawable.main_next);
            listItem_other.put("service_content_other",service_other[i]);
            service_list_other.add(listItem_other);
        }
        this.getContactMessage(service_list_other,2);// 显示联系方式列表
        
        // 设置默认联系方式
        this.setDefaultMenu();
        // 从服务器中获取联系方式
        if(this.checkNetwork()){
        	// Without a network the defaults set above stay in place.
        	new Contactmessage().execute();
        }
        
        other_ListView .setOnItemClickListener(new ServiceOtherOnclickListener());
        
        listView.setOnItemClickListener(new ServiceOnclickListener());
    }
    
  // 显示默认的联系方式
  private void setDefaultMenu()
  {
	service = this.getResources().getStringArray(R.array.text_array);
	newService = this.getResources().getStringArray(R.array.text_arrays);

	// 图标数组
	service_logo = new int[]
	{
			R.drawable.service_logo,// 官网
			R.drawable.service_weixin,// 微信
			R.drawable.service_email, // 邮箱
			R.drawable.service_tianmao,// 天猫
			R.drawable.service_jingdong,// 京东
			R.drawable.service_phone // 电话
	};

	// 显示list监听事件
	// 装载图标，数据的list
	List<Map<String, Object>> service_list = new ArrayList<Map<String, Object>>();
	for (int i = 0; i < service.length; i++)
	{
	  Map<String, Object> listItem = new HashMap<String, Object>();
	  listItem.put("service_picture", service_logo[i]);
	  // Only the TIANMAO row puts null in place of the arrow resource.
	  if(i == TIANMAO)
	  {
	      listItem.put("service_next", null);
	  }
	  else
	  {
	    listItem.put("service_next", R.drawable.main_next);
	  }
	  listItem.put("service_content", service[i]);
	  listItem.put("service_web", newService[i]);
	  service_list.add(listItem);
	 }
	 this.getContactMessage(service_list,1);// 显示联系方式列表
  }
  
  // 显示联系方式
  private void getContactMessage(List<Map<String, Object>> service_list,int type)
  {
	// Type 1 binds the contact list with four keys and type 2 binds the other list with three; any
	// other type leaves both lists as they are.
	if(type == 1)
	{
		// 显示组件
		SimpleAdapter adapter = new SimpleAdapter(this, service_list,// 数据源 
	            R.layout.service_child_main,// ListItem的XML布局实现 
	            // 动态数组与ImageItem对应的子项
	            new String[]
	             { "service_picture", "service_content", "service_next","service_web" },
	             
	            // ImageItem的XML文件里面的ImageView,TextView
	            new int[]
	             { R.id.header, R.id.name_service,R.id.img,R.id.name });
	    // 添加并且显示 
	    listView .setAdapter(adapter); 
	    
	}
	else if(type == 2)
	{
		SimpleAdapter adapter = new SimpleAdapter(this, service_list,// 数据源 
                R.layout.service_child_main_other,// ListItem的XML布局实现 
                // 动态数组与ImageItem对应的子项
                new String[]
                        { "service_picture_other", "service_content_other", "service_next_other"},
                 
                // ImageItem的XML文件里面的ImageView,TextView
                new int[]
                        { R.id.header_other, R.id.name_other,R.id.img_other});
        // 添加并且显示 
        other_ListView .setAdapter(adapter); 
	}
    
  }
  
  /**
   * 从服务器中拉取联系方式
   */
     class Contactmessage extends AsyncTask<Void, Void, List<Map<String, Object>>>
     {
		/**
		 * Runs on a background thread and writes the activity fields service, newService and
		 * service_logo, and also the static Constant fields.
		 */
		protected List<Map<String, Object>> doInBackground(Void... arg0)
		{
			String result = serverTool.invokeServer(Constant.getBackAddress()+"getContactMessage.do","","UTF-8");
			try 
			{
				JSONObject json=new JSONObject(result);
				// The status is compared as text, so a numeric 0 and the string "0" both match; in
				// that case the resource defaults are used.
				if("0".equals(json.get("status")+""))
				{   
					// 服务器返回状态0时使用默认联系方式
					service = ServicesActivity.this.getResources().getStringArray(R.array.text_array);
				}
				else
				{
					String web_address = json.getString("web_address");// 官网地址
					String weixin_address = json.getString("weixin_address");// 微信地址
					String service_adress = json.getString("service_adress");// 电话
					String cat_adress = json.getString("cat_adress");// 天猫地址
					// The values are placed in the order web, weixin, email, tianmao, jingdong,
					// phone, which matches the position constants; the JINDONG slot is filled from
					// the "taobao_adress" key.
					String jingdong_adress = json.getString("taobao_adress")	;// 京东地址
					String email_address = json.getString("email_address");// 邮箱
					Constant.WEB = web_address;
					Constant.WEIXIN = weixin_address;
					Constant.PHONE = service_adress;
					Constant.TIANMAO = cat_adress;
					Constant.JINDONG = jingdong_adress;
					Constant.EMAIL = email_address;
					service = new String[]
					{
						web_address,
						weixin_address,
						email_address,
						cat_adress,
						jingdong_adress,
						service_adress
					};
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				Trace.e("ServiceActivity++++++++++++++++++解析json失败");
			}
			
			// 服务号
			newService = ServicesActivity.this.getResources().getStringArray(R.array.text_arrays);

			// 图标数组
			service_logo = new int[]
			{
					R.drawable.service_logo,// 官网
					R.drawable.service_weixin,// 微信
					R.drawable.service_email, // 邮箱
					R.drawable.service_tianmao,// 天猫
					R.drawable.service_jingdong,// 京东
					R.drawable.service_phone // 电话
			};

			// 显示list监听事件
			// 装载图标，数据的list
			List<Map<String, Object>> service_list = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < service.length; i++)
			{
				Map<String, Object> listItem = new HashMap<String, Object>();
				listItem.put("service_picture", service_logo[i]);
				// Unlike setDefaultMenu, this gives every row, TIANMAO included, the arrow image.
				listItem.put("service_next", R.drawable.main_next);
				listItem.put("service_content", service[i]);
				listItem.put("service_web", newService[i]);
				service_list.add(listItem);
			}
			return service_list;
		}
		
		protected void onPostExecute(List<Map<String, Object>> service_list)
		{
			// onPostExecute runs on the UI thread, so the list's adapter can be replaced here.
			ServicesActivity.this.getContactMessage(service_list,1);// 显示联系方式列表
		}
     }
  
  /**
   * 显示list监听事件
   */
  class ServiceOnclickListener implements OnItemClickListener
  {
  		private Intent dataIntent;
        public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
        {
        	if(position == WEB)
        	{
        		// Constant.WEB holds the server value once Contactmessage has parsed a reply.
        		Uri webUri = Uri.parse(Constant.WEB); 
        		this.dataIntent = new Intent(Intent.ACTION_VIEW, webUri); 
        		ServicesActivity.this.startActivity(this.dataIntent); 
        	}
        	else if(position == WEIXIN || position == EMAIL)
        	{
        	}
        	else if(position == TIANMAO)
        	{
        		Uri webUri = Uri.parse(Constant.TIANMAO); 
        		this.dataIntent = new Intent(Intent.ACTION_VIEW, webUri); 
        		ServicesActivity.this.startActivity(this.dataIntent); 
        	}
        	else if(position == JINDONG)
        	{
        		Uri webUri = Uri.parse(Constant.JINDONG); 
        		this.dataIntent = new Intent(Intent.ACTION_VIEW, webUri); 
        		ServicesActivity.this.startActivity(this.dataIntent); 
        	}
        	else if(position == PHONE)
        	{
        		// ACTION_CALL dials Constant.PHONE directly instead of opening the dialer.
        		Uri phoneUri = Uri.parse("tel:"+Constant.PHONE);  
        		this.dataIntent = new Intent(Intent.ACTION_CALL, phoneUri); 
        		ServicesActivity.this.startActivity(this.dataIntent); 
        	}
        }
    }
  
  
  /**
   * 显示list监听事件
   */
  class ServiceOtherOnclickListener implements OnItemClickListener
  {
      private Intent dataIntent;
        public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
        {
            // Positions follow the text_other order: 0 is the update check, 1 is the tutorial and
            // 2 is feedback.
            if(position == 0)// 检查更新
            {
                if(checkNetwork()){
                    new UpdateAPK().execute();//检测APK更新
                    
                }else{
                    Toast.makeText(ServicesActivity.this, 
                            getString(R.string.cant_connective_netword), Toast.LENGTH_SHORT).show();
                }
                
            }
            else if(position == 1)// 教程
            {   
                dataIntent = new Intent(ServicesActivity.this, Tutortial.class);
                ServicesActivity.this.startActivity(this.dataIntent);
                // Finishing after the start means that Back from the tutorial does not return to
                // this screen.
                ServicesActivity.this.finish();
            }
            else if(position == 2)// 用户评价
            {
                if(checkNetwork()){
                    dataIntent = new Intent(ServicesActivity.this, FeedBackActivity.class);
                    ServicesActivity.this.startActivity(this.dataIntent);  
                }else{
                    Toast.makeText(ServicesActivity.this, 
                            getString(R.string.cant_connective_netword), Toast.LENGTH_SHORT).show();
                }
            }
            
        }
    }
  

  private void showUpdateDialog() {
      // Managed dialogs are built by onCreateDialog only on their first showDialog and are reused
      // after that.
      showDialog(DIALOG_ALERT);    
  }
  
  @Override  
protected Dialog onCreateDialog(int id) {  
  
      switch(id) {  
      case DIALOG_ALERT:  
          AlertDialog.Builder bd = new AlertDialog.Builder(this);  
          bd.setTitle(R.string.alert_dialog_net_error_title);  
          bd.setMessage(R.string.alert_dialog_net_error_message);  
          bd.setPositiveButton(R.string.alert_gengxin_sure, 
              new DialogInterface.OnClickListener() {
                  public void onClick(
                      DialogInterface dialog,
                      int whichButton ) {
                      downloadApk();
                  }
              });  
          bd.setNegativeButton(R.string.alert_gengxin_calcle, 
              new DialogInterface.OnClickListener() {
                  public void onClick( DialogInterface dialog,int which) {
                      cancelUpdate = true ;
                  }
              });  
          return bd.create();
          
      // This case has no return of its own and falls through to default, so mProgress is returned
      // both for this ID and for any unmatched ID.
      case PROGRESS_DIALOG:  
              mProgress = new ProgressDialog(this);
              mProgress.setTitle(getString(R.string.updating));  
              mProgress.setMessage(getString(R.string.update));  
              mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  
              mProgress.setCancelable(false);  
              mProgress.setIndeterminate(false);
              mProgress.setButton(getString(R.string.alert_dialog_cancel), 
                  new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog,int which) {
                          // Setting cancelUpdate stops the download loop after its current write,
                          // and no finish message is sent. The partial file stays in place until
                          // the next download clears the directory.
                          mProgress.cancel();
                          cancelUpdate = true;
                      }
              });
      default:  
          return mProgress;}
  }
  
   private boolean checkNetwork() {
       boolean flag = false;
       ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
       NetworkInfo info = cwjManager.getActiveNetworkInfo();
       flag = (info == null) ? false : info.isAvailable();
       return flag;
   }
   
   
   /**
    * 从服务器中检测APK更新
    */
    class UpdateAPK extends AsyncTask<Void, Void, JSONObject>
    {
        @Override
        protected JSONObject doInBackground(Void... arg0) {
            
            // Any failure, whether network or parsing, leaves json null, and onPostExecute then
            // does nothing.
            JSONObject json = null;
            try{
                String result = serverTool.invokeServer(Constant.getBackAddress()+"getUpdateDym.do","","UTF-8");
                 json=new JSONObject(result);
            }catch(Exception e){
                e.printStackTrace();
               Trace.e("XX45异常+++++"+e.getMessage());
            }
            
            return json;
        }
        
        protected void onPostExecute(JSONObject json) {
            if(json!=null){
               try {
                    // Status "0" means the server offers no update, so the installed version name
                    // is shown instead.
                    if((json.get("status")+"").equals("0"))
                    {
                        String versionName = Constant.getCurrentVersionName(ServicesActivity.this);
                        Toast.makeText(ServicesActivity.this, 
                                ServicesActivity.this.getString(R.string.lastest_version)+versionName, 
                                Toast.LENGTH_SHORT).show();
                        
                    }
                    else
                    {
                        int backversion_code = json.getInt("version_code");
                        downloadPath = json.getString("download_path");
                        int now_version = Constant.getCurrentVersion(ServicesActivity.this);
                        // For example, a server code of 12 with 12 installed shows the "latest
                        // version" toast, while 13 opens the update dialog.
                        if(backversion_code <= now_version)
                        {
                            String versionName = Constant.getCurrentVersionName(ServicesActivity.this);
                            Toast.makeText(ServicesActivity.this, 
                                    ServicesActivity.this.getString(R.string.lastest_version)+versionName, 
                                    Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            showUpdateDialog();
                        }
                    }
            } catch (Exception e) {
                e.printStackTrace();
                Trace.e("XX46异常+++++"+e.getMessage());
            }
            }
        }
    }
  
   private void downloadApk()    {    
       // Resetting the flag first keeps an earlier cancel from stopping this new download.
       cancelUpdate = false;
       showDialog(PROGRESS_DIALOG);  
       new downloadApkThread().start();
   }  
     
   private class downloadApkThread extends Thread {  
           
       @Override  
       public void run() {  
           FileOutputStream fos = null;
           InputStream is = null;
           HttpURLConnection conn = null;
           try {  
                
               // If external storage is not mounted, run does nothing and sends no message.
               if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  
                   savePath = Constant.SDCARD + "updateApk";  
                   // lastIndexOf keeps the leading slash: ".../app/v2.apk" gives "/v2.apk", and
                   // new File(savePath, "/v2.apk") still resolves inside savePath.
                   apkName = downloadPath.substring(downloadPath.lastIndexOf("/")); 
                   File file = new File(savePath);  
                   if (!file.exists())   
                   {  
                       file.mkdirs();  
                   }   
                   else 
                   {  
                       // An existing directory has its top-level files deleted so that only the
                       // new package is kept there.
                       cleanAPK(file);  
                   }    
                   File apkFile = new File(savePath, apkName); 
                   fos = new FileOutputStream(apkFile);  
                   URL url = new URL(downloadPath);  
                   conn = (HttpURLConnection) url.openConnection();  
                   conn.connect();  
                   // getContentLength returns -1 when the server gives no length, and that value
                   // then becomes the bar's maximum.
                   int length = conn.getContentLength();  
                   mProgress.setMax(length);
                   is = conn.getInputStream();  
                   int count = 0;  
                   int numread=0;
                   byte buf[] = new byte[1024]; 
                   // Each pass reads up to 1024 bytes, adds them to the count and posts DOWNLOAD.
                   // When read returns -1 at the end, FINISH is posted before any write. For
                   // example, a 2500-byte file reads 1024, 1024 and 452 bytes, then -1.
                   do {  
                       numread = is.read(buf);  
                       count += numread;  
                       progress = count;  
                       //更新进度  
                       mHandler.sendEmptyMessage(DOWNLOAD);  
                       if(numread <= 0){    
                           //下载完成通知安装  
                           mHandler.sendEmptyMessage(DOWNLOAD_FINISH);  
                           break;   
                       }  
                       fos.write(buf,0,numread); 
                   } while (!cancelUpdate);
               }  
           } catch (MalformedURLException e) {  
               e.printStackTrace();  
               Trace.e("XX47异常+++++"+e.getMessage());
               // The failure message makes the handler dismiss the progress dialog and show a
               // toast.
               mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
           } catch(IOException e){  
               e.printStackTrace();  
               Trace.e("XX48异常+++++"+e.getMessage());
               mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
           } finally {
               try {
                   if (fos != null) fos.close();
                   if (is != null) is.close();
               } catch (IOException e) {
                   e.printStackTrace();
               }
               if (conn != null) conn.disconnect();
           }
       }
       
       private void cleanAPK(File file){
           File[] apks = file.listFiles();
           if(apks!=null && apks.length!=0){
               for(int i=0;i<apks.length;i++){
                   apks[i].delete();
               }
           }
       }
   }
   
   private void installApk()    {    
       File fils = new File(savePath, apkName);  
       Intent intent = new Intent(Intent.ACTION_VIEW);  
       intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
       // Uri.fromFile gives a file URI, and FLAG_ACTIVITY_NEW_TASK starts the installer in its own
       // task.
       intent.setDataAndType(Uri.fromFile(fils), "application/vnd.android.package-archive");  
       startActivity(intent);    
   } 
   
}
