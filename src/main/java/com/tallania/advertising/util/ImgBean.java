/*
 * Plain data holder for one recommended app: download URL, image URL, package name, title and
 * description, each stored as given with no checks; every field has a setter and all but
 * packageName have a getter.
 */
package com.tallania.advertising.util;

/**
 * 推荐应用实体类
 */
public class ImgBean {
	private String apkUrl;
	private String imgUrl;
	private String packageName;
	private String title;
	private String description;

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
