/*
 * Holds one online video's name, link and image resource id. The no-argument constructor starts
 * with the default web video image, while the three-argument one uses the id it is given.
 */
package com.zalletia.common;

import com.zalletia.belnenex.R;

/**
 * 在线视频
 */
public class WebVideoItem {
	private String name;
	private String link;

	private int imageResId = 0;
	private int state;
	private int extra = 0;
	public WebVideoItem() {
		this.imageResId = R.drawable.webvideo_default;
	}
	public WebVideoItem(String name,String link,int imageResId)
	{
		this.name=name;
		this.link=link;
		this.imageResId=imageResId;
	}
	public int getImageResId() {
		return imageResId;
	}
	public void setImageResId(int imageResId) {
		this.imageResId = imageResId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}


	public void setState(int state) {
		this.state = state;
	}
	public void setLink(String link)
	{
		this.link=link;
	}
	public String getLink()
	{
		return link;
	}
}
