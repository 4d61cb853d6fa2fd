/*
 * Plain holder for one radio entry; RadioXmlParser fills categories with displayMode 2 and
 * channels with displayMode 3.
 */
package com.zalletia.common;

import java.util.ArrayList;

/**
 * Radio项
 */
public class RadioItem {

	public String categoryId;
	public String title;
	public String url;
	public int index = 0;
	public boolean selected = false;
	public int displayMode = 1;	// 1 Radio Video, 2 Category, 3 Item
	public String image;
	public int kind;
	/**
	 * Holds stream urls after the first, which goes in url; stays null when there is only one.
	 */
	public ArrayList urls;
}
