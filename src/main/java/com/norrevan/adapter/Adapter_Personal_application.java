/*
 * Adapter for the uninstall page's app list; each row shows an APP_bean's icon, name, formatted
 * size, date and selection checkbox. It keeps its own copy of the list. getList returns that copy,
 * so selection changes made through it show on the next redraw.
 */
package com.norrevan.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrevan.R;
import com.norrevan.db.APP_bean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 卸载页面的应用列表：图标、名称、大小、日期、是否选中
 */
public class Adapter_Personal_application extends BaseAdapter {
	private Context context;
	private List<APP_bean> list;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	public Adapter_Personal_application(Context context, List<APP_bean> list) {
		this.context = context;
		setList(list);
	}

	/** 存一份副本，调用方的列表以后再变也不影响这里，直到下次setList */
	public void setList(List<APP_bean> list) {
		this.list = new ArrayList<APP_bean>(list);
	}

	/**
	 * Returns the internal copy itself; its beans are the same objects the caller holds, so
	 * setIfSelect on them shows after notifyDataSetChanged.
	 */
	public List<APP_bean> getList() {
		return list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ada, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.application_icon);
			holder.name = (TextView) convertView.findViewById(R.id.app_text);
			holder.size = (TextView) convertView.findViewById(R.id.app_type);
			holder.date = (TextView) convertView.findViewById(R.id.app_time);
			holder.select = (CheckBox) convertView.findViewById(R.id.disable);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		APP_bean bean = list.get(position);
		holder.icon.setImageDrawable(bean.getIcon());
		holder.name.setText(bean.getAppName());
		// The float size is cast to whole bytes before formatting, dropping any fraction.
		holder.size.setText(Formatter.formatFileSize(context, (long) bean.getSize()));
		holder.date.setText(format.format(bean.getDate()));
		// Selection is stored as the text "true"; any other value, null included, draws the box
		// unchecked.
		holder.select.setChecked("true".equals(bean.getIfSelect()));
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView name;
		TextView size;
		TextView date;
		CheckBox select;
	}
}
