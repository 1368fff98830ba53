/*
 * Expandable-list adapter that shows group titles with their child counts, and under each group
 * shows package names with the installed app's icon and label. It keeps its own copies of the
 * group and child lists and of the selected package names. Callers must call setList and then
 * notifyDataSetChanged for changes to show. Child rows look the package up at bind time and fall
 * back to a default icon and the raw package name when it is no longer installed.
 */
package com.norrevan.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrevan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 预装软件清理：分组为类别，子项为包名，显示应用的图标和名称
 */
public class Adapter_APKClear extends BaseExpandableListAdapter {
	private Context context;
	private PackageManager pm;
	private List<String> parents;
	private List<List<String>> children;
	/**
	 * Package names whose checkbox is drawn checked; empty until setList(List) is called.
	 */
	private List<String> selected = new ArrayList<String>();

	public Adapter_APKClear(Context context, List<String> parents, List<List<String>> children) {
		this.context = context;
		this.pm = context.getPackageManager();
		// The constructor goes through setList so the same copying applies.
		setList(parents, children);
	}

	/** 选中的包名 */
	public void setList(List<String> selected) {
		// Copied, so the caller must call setList again after changing its own selection.
		this.selected = new ArrayList<String>(selected);
	}

	/** 换数据；存副本，调用方在后台线程改它的列表不影响界面 */
	public void setList(List<String> parents, List<List<String>> children) {
		this.parents = new ArrayList<String>(parents);
		this.children = new ArrayList<List<String>>(children);
	}

	public int getGroupCount() {
		return parents.size();
	}

	public int getChildrenCount(int groupPosition) {
		// Groups past the end of children report zero instead of throwing, e.g. three parents with
		// two child lists give group 2 a count of 0.
		return groupPosition < children.size() ? children.get(groupPosition).size() : 0;
	}

	public Object getGroup(int groupPosition) {
		return parents.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Ids are positions, which shift whenever the data changes.
	 */
	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.apkclear_childitem, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.apkClear_id);
		// The title carries the child count, e.g. a group "Tools" with 4 children shows
		// "Tools(4)".
		name.setText(parents.get(groupPosition) + "(" + getChildrenCount(groupPosition) + ")");
		return convertView;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_apkclear_child, parent, false);
		}
		String packageName = children.get(groupPosition).get(childPosition);
		ImageView icon = (ImageView) convertView.findViewById(R.id.child_apkclear_icon);
		TextView name = (TextView) convertView.findViewById(R.id.child_apkclear_name);
		TextView pkg = (TextView) convertView.findViewById(R.id.child_apkclear_text);
		CheckBox check = (CheckBox) convertView.findViewById(R.id.child_apkclear_back);
		try {
			// Looked up on every bind, so a package removed since setList is drawn with the
			// fallback.
			ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
			icon.setImageDrawable(info.loadIcon(pm));
			name.setText(info.loadLabel(pm));
		} catch (PackageManager.NameNotFoundException e) {// 刚被卸载
			icon.setImageResource(android.R.drawable.sym_def_app_icon);
			name.setText(packageName);
		}
		pkg.setText(packageName);
		// contains is a linear search of selected for each row drawn.
		check.setChecked(selected.contains(packageName));
		return convertView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children must be selectable for the list's child click listener to receive clicks.
		return true;
	}
}
