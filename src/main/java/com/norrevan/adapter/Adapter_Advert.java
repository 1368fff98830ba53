/*
 * Adapter for the recommended-app list: each row shows an ImgBean's image, title and description,
 * and its button starts DownService with the bean's download URL and title. Images are requested
 * through AsyncImageTask together with a cache folder on external storage. The adapter works on
 * its own copy of the list, which setList refreshes.
 */
package com.norrevan.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrevan.R;
import com.norrevan.service.DownService;
import com.tallania.advertising.util.AsyncImageTask;
import com.tallania.advertising.util.ImgBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 完成页推荐应用列表的适配器
 */
public class Adapter_Advert extends BaseAdapter {
	private Context context;
	private List<ImgBean> list;
	/**
	 * Folder passed to AsyncImageTask along with each image URL.
	 */
	private File imgFolder = new File(Environment.getExternalStorageDirectory(), "quyu/img");

	public Adapter_Advert(Context context, List<ImgBean> list) {
		this.context = context;
		setList(list);
	}

	/** 存副本，AdvertActivity在后台线程往它的列表里加数据不影响界面 */
	public void setList(List<ImgBean> list) {
		this.list = new ArrayList<ImgBean>(list);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		ImageView image;
		TextView name;
		TextView size;
		Button down;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up once per inflated row and kept in the holder stored in the
		// row's tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.advert_list_item, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.zhuati_xizai_adap_imagId);
			holder.name = (TextView) convertView.findViewById(R.id.zhuati_xizai_adap_nameId);
			holder.size = (TextView) convertView.findViewById(R.id.zhuati_xizai_adap_sizeId);
			holder.down = (Button) convertView.findViewById(R.id.advert_downButton);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ImgBean bean = list.get(position);
		// A new task is started on each bind, recycled rows included.
		new AsyncImageTask(holder.image, imgFolder).execute(bean.getImgUrl());
		holder.name.setText(bean.getTitle());
		holder.size.setText(bean.getDescription());
		// The listener is replaced on each bind, so a recycled button downloads the bean at its
		// current position.
		holder.down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These extras match what DownService.onStartCommand reads; name becomes the file
				// name and ifShowView "true" turns on progress notifications.
				Intent intent = new Intent(context, DownService.class);
				intent.putExtra("url", bean.getApkUrl());
				intent.putExtra("name", bean.getTitle());
				intent.putExtra("noticName", bean.getTitle());
				intent.putExtra("ifShowView", "true");
				context.startService(intent);
			}
		});
		return convertView;
	}
}
