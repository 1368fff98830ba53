package com.tallania.root;

/**
 * root实体类
 */
public class RootBean
{
	private String Title;
	private String img;
	private String FilePath;
	private String pname;

	public void setTitle(String uid)
	{
		this.Title = uid;
	}

	public String getTitle()
	{
		return Title;
	}

	public String getFilePath()
	{
		return FilePath;
	}

	public void setFilePath(String filePath)
	{
		FilePath = filePath;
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
