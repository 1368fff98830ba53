/*
 * Shows a screen offering a root tool and, through its button callbacks, opens that app, installs
 * an already downloaded copy, or hands a download to DownService. onCreate inflates the layout and
 * findid labels the button by whether the target package is installed. initData fetches a
 * recommendation list on a background thread, posting the body built by getJson, fills listBean
 * and signals handler, which pushes the list into the adapter on the main thread. The helper
 * methods check installation, match a downloaded file against a stored digest, and launch an app
 * by package name.
 */
package com.tallania.root;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallania.advertising.util.HttpSendGet;
import com.norrevan.R;
import com.norrevan.service.DownService;
import com.norrevan.util.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RootAdvert extends Activity
{

	private GridView gridview;
	private Root_adapter adapter;
	private List<RootBean> listBean = new ArrayList<RootBean>();
	private TextView text;
	private Button button;
	private ImageView img;
	private LinearLayout linear;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_root_advert);
		findid();
	}

	private void findid()
	{
		text = (TextView) findViewById(R.id.root_text);
		button = (Button) findViewById(R.id.root_button);
		// When the package is installed the button gets the open label; otherwise it keeps the
		// label from the layout.
		if (appIsInstall(RootAdvert.this, "com.zhiqupk.root"))
		{
			button.setText(getResources().getString(R.string.root_button_open));
		}
	}

	private void initData()
	{
		new Thread()
		{
			public void run()
			{
				String jsonText = HttpSendGet
						.getInputStreamByPost(
								"http://recommend.example/index.php/uninstall/recommend",
								getJson(RootAdvert.this), "UTF-8");
				try
				{
					JSONObject dataJson = new JSONObject(jsonText);
					// The code is compared as the string "200", so any other value leaves the list
					// as it was, and a JSONException is swallowed, so a bad reply simply shows
					// nothing.
					if (dataJson.getString("code").equals("200"))
					{
						JSONArray item = dataJson.getJSONArray("items");
						for (int i = 0; i < item.length(); i++)
						{// 循环分类
							JSONObject jsonObject = (JSONObject) item.opt(i);
							RootBean bean = new RootBean();
							bean.setFilePath(jsonObject.getString("filepath"));
							bean.setImg(jsonObject.getString("img"));
							bean.setPname(jsonObject.getString("pname"));
							bean.setTitle(jsonObject.getString("title"));
							listBean.add(bean);
							// A message is sent after every item, so the handler can run several
							// times and bind a list that is still being filled by this thread.
							handler.sendEmptyMessage(0);
							Log.e("输出从网络获取的list的长度\t", "==" + listBean.size());
						}
					}
				}
				catch (JSONException e)
				{
				}
			}
		}.start();
	}

	String quote = "\"";

	String getJson(Context context)
	{
		// For an IMEI of 123 this gives json={"uname":"123","type":2}, with type left as a bare
		// number.
		String listjson = "json={" + quote + "uname" + quote + ":" + quote + util.getIMEI(context)
				+ quote + "," + quote + "type" + quote + ":2}";
		Log.e("rootadvert_获取图标", "listResolve:" + listjson);

		return listjson;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * handleMessage runs on the main thread and may touch the adapter; the message content is
	 * ignored.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			adapter.setList(listBean);
			adapter.notifyDataSetChanged();
		}
	};

	// root同意下载
	public void root_agreedDown(View v)
	{
		// The checks run in order: an installed app is opened, otherwise a verified file on disk
		// is installed, and only then a new download starts and the label changes to the
		// downloading text.
		if (appIsInstall(this, "com.zhiqupk.root"))
		{// 如果安装了直接打开
			openApp(this, "com.zhiqupk.root");
		}
		else if (appIsExist(this, "/sdcard/quyu/downAPP/root.apk"))
		{// 如果没有安装就先查看是否是已经下载了的
			util.install(RootAdvert.this, "/sdcard/quyu/downAPP/root.apk");
		}
		else
		{
			Intent intent = new Intent(this, DownService.class);
			intent.putExtra("url", "https://files.example/rootdashi/rootdashi_xianguo1.apk");
			intent.putExtra("name", "root");
			intent.putExtra("noticName", "一键root大师");
			intent.putExtra("ifShowView", "true");
			startService(intent);
			button.setText(getResources().getString(R.string.root_button_download));
		}
	}

	public void root_refuse(View v)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(getString(R.string.root_refuse));
		// The button labelled "否" starts the same download as the last branch of root_agreedDown,
		// while "是" has a null listener and only closes the dialog.
		builder.setPositiveButton("否", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Intent intent = new Intent(RootAdvert.this, DownService.class);
				intent.putExtra("url", "https://files.example/rootdashi/rootdashi_xianguo1.apk");
				intent.putExtra("name", "root");
				intent.putExtra("noticName", "一键root大师");
				intent.putExtra("ifShowView", "true");
				startService(intent);
			}
		});
		builder.setNegativeButton("是", null);
		builder.show();
	}

	/*
	 * 增加下载
	 * @param appName
	 * @param fileUri
	 */
	public void download(String appName, String fileUri)
	{
		// appName serves as both the file name and the notification title, and ifShowView is
		// passed as the string "true".
		Intent intent = new Intent(this, DownService.class);
		intent.putExtra("url", fileUri);
		intent.putExtra("name", appName);
		intent.putExtra("noticName", appName);
		intent.putExtra("ifShowView", "true");
		startService(intent);
	}

	public boolean appIsInstall(Context context, String pkgname)
	{
		PackageManager pm = context.getPackageManager();
		PackageInfo packageinfo = null;
		try
		{
			// A NameNotFoundException leaves packageinfo null, so a missing package yields false.
			packageinfo = pm.getPackageInfo(pkgname, 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		if (packageinfo == null)
		{
			return false;// 未安装
		}
		else
		{
			return true;// 已安装
		}
	}

	// 只认本应用下载完成的文件：内容须与下载时记下的摘要一致
	public boolean appIsExist(Context context, String path)
	{
		File f = new File(path);
		// The key is the file name alone, e.g. "root.apk"; because of the short-circuit, the
		// digest is computed only when the file exists and an entry was stored, and it must equal
		// util.sha256 of the current file.
		String downloaded = context.getSharedPreferences("down", Context.MODE_PRIVATE).getString(f.getName(), null);
		if (f.exists() && downloaded != null && downloaded.equals(util.sha256(f)))
		{
			return true;// 已下载
		}
		else
		{
			return false;// 未下载
		}
	}

	// 打开apk程序
	public void openApp(Context mContext, String packageName)
	{
		PackageManager packageManager = mContext.getPackageManager();
		// This is null when the package is absent or has no launchable activity, in which case
		// nothing happens.
		Intent intent = packageManager.getLaunchIntentForPackage(packageName);
		if (intent != null)
		{
			mContext.startActivity(intent);
		}
	}

	public void back(View v)
	{
		finish();
	}
}
