/*
 * Feeds RootBean items to a grid view: each cell shows the item's title and an image loaded by
 * AsyncImageTask, which is given a folder under quyu/img on external storage. Cells are reused
 * through a view-holder stored as the view's tag.
 */
package com.tallania.root;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallania.advertising.util.AsyncImageTask;
import com.norrevan.R;

import java.io.File;
import java.util.List;

/**
 * root的适配器
 */
public class Root_adapter extends BaseAdapter {

	private List<RootBean> list;
	private Context context;
	private String path = Environment.getExternalStorageDirectory().getPath()
			+ "/quyu/img";
	private File folder;

	public Root_adapter(Context context, List<RootBean> list) {

		this.context = context;
		this.list = list;
		// The folder is created up front so every image task gets an existing directory; the
		// result of mkdirs is not checked.
		folder = new File(path);
		if (!folder.exists()) {
			folder.mkdirs();
		}
	}

	/**
	 * Only the reference is replaced, so the caller must call notifyDataSetChanged afterwards, as
	 * RootAdvert's handler does.
	 */
	public void setList(List<RootBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the bean.
		return position;
	}

	class viewHolder {
		ImageView image;
		TextView text;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder = null;
		if (convertView == null) {
			holder = new viewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.root_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.root_image);
			holder.text = (TextView) convertView.findViewById(R.id.root_text);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}

		// A new task starts on every bind, recycled views included, so an earlier task may still
		// be loading into the same ImageView.
		AsyncImageTask async = new AsyncImageTask(holder.image, folder);
		async.execute(list.get(position).getImg());
		holder.text.setText(list.get(position).getTitle());
		return convertView;
	}
}
