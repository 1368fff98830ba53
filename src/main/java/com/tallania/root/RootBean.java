/*
 * Holds one recommended item parsed by RootAdvert: title, image URL, file path and package name,
 * each set from the matching JSON field; Root_adapter reads only the image and title.
 */
package com.tallania.root;

/**
 * root实体类
 */
public class RootBean
{
	private String title;
	private String img;
	private String filePath;
	private String pname;

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}

	public String getFilePath()
	{
		return filePath;
	}

	public void setFilePath(String filePath)
	{
		this.filePath = filePath;
	}

	public String getImg()
	{
		return img;
	}

	public void setImg(String img)
	{
		this.img = img;
	}

	public String getPname()
	{
		return pname;
	}

	public void setPname(String pname)
	{
		this.pname = pname;
	}

}
