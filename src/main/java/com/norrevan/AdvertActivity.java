/*
 * Shows a completion screen whose image and title depend on the "flag" extra, above a list of
 * promoted apps. onCreate binds views and an adapter around list, then initData posts a form to a
 * server on a background thread, caching a non-empty reply in a file or falling back to the cached
 * copy. It parses the entries into list and sends message 0, and handler pushes list into the
 * adapter on the main thread and resizes the ListView. onStart also sends message 0, and onPause
 * opens MainActivity.
 */
package com.norrevan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tallania.advertising.util.HttpSendGet;
import com.tallania.advertising.util.ImgBean;
import com.norrevan.adapter.Adapter_Advert;
import com.norrevan.util.FileWrite;
import com.norrevan.util.Utility;
import com.norrevan.util.util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertActivity extends Activity {
	private ImageView imageview;
	private TextView  advert_title;
	private ListView advert_listview;
	private Adapter_Advert advert;
	private List<ImgBean> list;
	private ViewGroup.LayoutParams params;
	/**
	 * Runs on the main thread; only message 0 is acted on.
	 */
	Handler handler=new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			
			switch (msg.what) {
			case 0:
				if (advert!=null) {
					advert.setList(list);
					advert.notifyDataSetChanged();
					// Sets the ListView height from its rows after the data changes.
					Utility.setListViewHeightBasedOnChildren(advert_listview);
				}
				
				break;
			}			
			super.dispatchMessage(msg);
		}		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acceleration);
		findid();
		initData();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// May refresh before the background load is done; initData sends the same message again
		// once parsing ends.
		handler.sendEmptyMessage(0);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume()
	{
		super.onResume();  
	    MobclickAgent.onResume(this);     //统计时长  
	}  
	
	@SuppressWarnings("deprecation")
	@Override   
	protected void onPause() {
		MobclickAgent.onPause(this);
	    super.onPause();
		// Every pause, whether from back, finish or another app coming forward, starts
		// MainActivity.
		Intent intent = new Intent(AdvertActivity.this,	MainActivity.class);
		startActivity(intent);
	} 	
	
	private String quote = "\"";
	private void findid()
	{
		list=new ArrayList<ImgBean>();
		 imageview=(ImageView)findViewById(R.id.advert_image);
		 advert_listview=(ListView)findViewById(R.id.advert_listview);
		 advert_title=(TextView)findViewById(R.id.advert_title);
		if (getIntent().getStringExtra("flag")!=null) {
			Log.e("输出传过来的flag","-----"+getIntent().getStringExtra("flag"));
			// contains is called on the literal, so any substring of "true", such as "tr", picks
			// the acceleration image and title; other values pick the cleanup ones.
			if ("true".contains(getIntent().getStringExtra("flag"))) {
				imageview.setBackgroundResource(R.drawable.after_jiasu);
				advert_title.setText("加速完成");
				
			} else {
				imageview.setBackgroundResource(R.drawable.after_clear);
				advert_title.setText("清理完成");
			}
			
		}
		advert=new Adapter_Advert(this, list);
		advert_listview.setAdapter(advert);
	}



/**
 * 	请求广告列表的json字符串并写入文件，请求失败时读取文件中的缓存，解析后刷新列表
 * 
 */
	public void initData() {
		new Thread() {
			public void run() {
				String jsonText = HttpSendGet
						.getInputStreamByPost(
								"http://ads.example/index.php/apps/appAd",
								getJson(AdvertActivity.this), "UTF-8");
				
				// A non-empty reply overwrites the cache; a null or empty one is replaced by the
				// cached text, and the thread ends if there is none.
				if (jsonText != null && !jsonText.isEmpty()) {
					FileWrite.writeFile(AdvertActivity.this, jsonText);
				}
				else{				
					jsonText=FileWrite.readFile(AdvertActivity.this);
					if (jsonText==null) {
						return;
					}
				
				}
				try {
					JSONObject json = new JSONObject(jsonText);
					// Any code other than "200" adds nothing, but the message is still sent.
					if (json.getString("code").equals("200")) {
						JSONArray adInfo = json.getJSONArray("ad_info");
						for (int i = 0; i < adInfo.length(); i++) {
							JSONObject js = (JSONObject) adInfo.opt(i);
							ImgBean bean = new ImgBean();
							bean.setApkUrl(js.getString("download_url"));
							bean.setImgUrl(js.getString("icon_url"));
							bean.setPackageName(js.getString("package_name"));
							bean.setTitle(js.getString("app_name"));
							// The entry's size is kept as the bean's description.
							bean.setDescription(js.getString("size"));
							list.add(bean);
						}
					}
					handler.sendEmptyMessage(0);
				} catch (JSONException e) {
				}
			}
		}.start();

	}

	/**
	 * 生成json数据，准备向服务器发send
	 * 
	 * @param mContext
	 * @return
	 */

	String getJson(Context mContext) {

		// Yields json={"imei":"<value>","app_id":3}, sent as the request body.
		String listjson = "json={" + quote + "imei" + quote + ":" + quote
				+ util.getIMEI(mContext) + quote + "," + quote + "app_id"
				+ quote + ":" + 3 + "}";
		Log.e("输出我的json串", "listResolve:" + listjson);
		return listjson;
	}
	
	
	public void back(View v)
	{
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();	
	}
}
