/*
 * Value holder for one installed app; every field except the selection flag is fixed at
 * construction. The selection flag is kept as the text "true" or "false". toSortableString turns a
 * size into fixed-width text for ordering.
 */
package com.norrevan.db;

import android.graphics.drawable.Drawable;

import java.util.Date;
import java.util.Locale;

/**
 * 一个已安装应用：名称、包名、安装包路径、大小(字节)、安装/更新时间、图标、是否选中
 */
public class APP_bean {
	private String appName;
	private String packageName;
	private String namePAK;// 安装包路径(publicSourceDir)
	private float size;// 安装包大小，字节
	private Date date;
	private Drawable icon;
	/**
	 * Starts unselected; the adapters compare it against "true".
	 */
	private String ifSelect = "false";

	public APP_bean(String appName, String packageName, String namePAK, float size, Date date, Drawable icon) {
		this.appName = appName;
		this.packageName = packageName;
		this.namePAK = namePAK;
		this.size = size;
		this.date = date;
		this.icon = icon;
	}

	public String getAppName() {
		return appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getNamePAK() {
		return namePAK;
	}

	public float getSize() {
		return size;
	}

	public Date getDate() {
		return date;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getIfSelect() {
		return ifSelect;
	}

	public void setIfSelect(String ifSelect) {
		this.ifSelect = ifSelect;
	}

	/**
	 * 大小转成定宽、前面补0的文字，文字的先后就是大小的先后(按大小排序比较的就是它)
	 */
	public String toSortableString(float size) {
		// Width 16, zero-padded, two decimals, e.g. 1536 gives "0000000001536.00"; non-negative
		// values of the same width then sort by text as they do by number.
		return String.format(Locale.US, "%016.2f", size);
	}
}
