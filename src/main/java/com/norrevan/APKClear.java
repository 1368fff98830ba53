/*
 * Lists launchable installed apps grouped under categories from string resources, and lets the
 * user pick some to uninstall. onCreate wires an expandable list and its adapter to the shared
 * lists listparent and listchild. onStart runs initData on a background thread, which refills
 * those lists and posts to handler so the adapter refreshes on the main thread. Child clicks
 * toggle package names in selectedList and update the button label, and apkclear_uninstall walks
 * selectedList, opening the system delete dialog for each package still installed.
 */
package com.norrevan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.norrevan.adapter.Adapter_APKClear;
import com.norrevan.util.util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class APKClear extends Activity {
	private Button apkclear_button;
	private ExpandableListView listview;
    private PackageManager pmanager;
    /**
     * One inner list of package names per group, at the same index as its group title in
     * listparent.
     */
    private List<List<String>> listchild=new ArrayList<List<String>>();
    private List<String> listparent=new ArrayList<String>();
    /**
     * Package names picked by the user; a name is held at most once because a second click on it
     * removes it.
     */
    private List<String>selectedList;
    private Adapter_APKClear adapter;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apkclear);
		findid();
	}
	@Override
	protected void onResume()
	{
		super.onResume();  
	    MobclickAgent.onResume(this);     //统计时长  
	}  
	@Override   
	protected void onPause() {   
		MobclickAgent.onPause(this);
	    super.onPause();     
	} 
	@SuppressWarnings("deprecation")
	private void findid()
	{
		pmanager = getPackageManager();
		selectedList=new ArrayList<String>();
		apkclear_button=(Button)findViewById(R.id.apkclear_button);
		listview=(ExpandableListView)findViewById(R.id.apkclear_expandlistview);
		adapter=new Adapter_APKClear(APKClear.this, listparent, listchild);
		listview.setAdapter(adapter);
		listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Toggle: clicking a package already selected removes it, otherwise it is added,
				// so two clicks on the same row leave the selection unchanged.
				String str=listchild.get(groupPosition).get(childPosition);							
				if (selectedList.contains(str)) {
					selectedList.remove(str);
					
				}else{
					selectedList.add(str);	
					}
					adapter.setList(selectedList);
					adapter.notifyDataSetChanged();
				    // With two packages picked the label reads the uninstall text followed by
				    // "(已选2个)"; with none it reverts and the button stops taking clicks.
				    if (selectedList.size() > 0) {
					
					apkclear_button.setText(getResources().getString(R.string.uninstall)+"(已选"+selectedList.size()+"个)");
					apkclear_button.setClickable(true);
				    } else {
					
					apkclear_button.setText(getResources().getString(R.string.uninstall));
					apkclear_button.setClickable(false);
				    }
				    // Returning false leaves the click unconsumed.
				    return false;
			}
		});
		// The group indicator sits 40 to 10 pixels in from the right edge, e.g. 680 to 710 on a
		// 720-pixel-wide display.
		final int width = getWindowManager().getDefaultDisplay().getWidth();
		listview.setIndicatorBounds(width-40, width-10);
	}
	
	
	private void initData()
	{
		
		new Thread(){
			public void run() {
				// Cleared on every run because onStart calls this each time the screen becomes
				// visible; without it groups would pile up.
				listparent.clear();
				listchild.clear();
				List<String> listString = getAllApp();
				String[] parent = getResources().getStringArray(
						R.array.apkClear_parent);
				for (String parentName : parent) {					
					listparent.add(parentName);
				}
				String[] child = getResources().getStringArray(R.array.apkClear_child);
				// Each child entry is a comma-separated package list for the group at the same
				// index; only installed launchable ones are kept, so "a,b" with only b installed
				// gives [b] and a group can end up empty.
				for (int i = 0; i < child.length; i++) {
					List<String> listchildSon = new ArrayList<String>();				
					String[] str = child[i].split(",");
					for (String s : str) {
						Log.e("listString.contains(str):"+listString.contains(s), s+"==="+"listString:"+listString);
						if (listString.contains(s)) {
							listchildSon.add(s);
						}
					}
				  listchild.add(listchildSon);
				}
				Log.e("listchild:"+String.valueOf(listchild),"listparent:"+String.valueOf(listparent));
				// The lists are filled off the main thread, so the adapter update is handed to
				// handler instead of being done here.
				handler.sendEmptyMessage(0);
			};
		}.start();
	}
	/**
	 * Created with the activity, so dispatchMessage runs on the main thread; msg.what is ignored.
	 */
	private Handler handler=new Handler(){
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			adapter.setList(listparent, listchild);
			adapter.notifyDataSetChanged();
		};
	};

	@SuppressWarnings("deprecation")
	private List<String> getAllApp() {
		List<String> listString=new ArrayList<String>();
		// Only apps with a launcher entry are found, and a package with several launcher
		// activities is added once per activity.
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list = pmanager.queryIntentActivities(mainIntent, 0);
        for (ResolveInfo info : list) {

        	listString.add(info.activityInfo.applicationInfo.packageName);
            Log.e(info.activityInfo.loadLabel(pmanager)+"===输出包名","--"+info.activityInfo.applicationInfo.packageName);
		}
       return listString;
	}

	

	public void apkclear_uninstall(View v) {// 应用卸载事件
		MobclickAgent.onEvent(this, "apkclear_uninstall");
		// A package that is no longer installed shows a toast and the loop carries on with the
		// rest.
		for (String packageName : selectedList) {
			ApplicationInfo info = null;
			try {
				info = pmanager.getApplicationInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (info != null) {
				uninstallPack(info.publicSourceDir, packageName);
			} else {
				Toast.makeText(APKClear.this, "应用不存在", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void uninstallPack(String sourceDir, String packageName) {
	    // The flag is committed before the delete dialog opens.
	    getSharedPreferences("info", Context.MODE_PRIVATE).edit().putBoolean("uninstall_flag", true).commit();
		util.saveAPK(APKClear.this, sourceDir, 0);
		Intent it = new Intent();
		it.setAction(Intent.ACTION_DELETE);
		// The "package:" URI tells the delete dialog which package to remove.
		it.setData(Uri.parse("package:" + packageName));
		startActivity(it);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloading here makes the list drop apps removed while the delete dialog was in front.
		initData();
	}

	public void back(View v) {
		finish();
	}
}
