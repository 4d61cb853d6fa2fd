/*
 * Reads the online radio XML, preferring a copy under the app's files path and falling back to the
 * bundled asset of the same name. loadCategories turns each category element into a RadioItem with
 * displayMode 2. loadItems finds one category by id, follows each of its item children to the
 * element that child names, and builds a displayMode 3 RadioItem with that element's ref urls. IO
 * and parse exceptions are caught, so both methods return the list built so far, possibly empty.
 */
package com.zalletia.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class RadioXmlParser {

	/**
	 * 读取分类
	 * 
	 * @param context
	 * @return
	 */
	public static ArrayList loadCategories(Context context) {
		ArrayList items = new ArrayList();

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = null;

			File file = new File(
					context.getFilesDir().getPath() + "online_radio.xml");
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				doc = builder.parse(fis);
			} else
				doc = builder.parse(context.getResources().getAssets()
						.open("online_radio.xml"));
			Element root = doc.getDocumentElement();

			// getElementsByTagName searches the whole subtree, so nested category elements are
			// included as well.
			NodeList nodes = root.getElementsByTagName("category");
			Node node;
			com.zalletia.common.RadioItem item;
			NamedNodeMap attribs;
			for (int idx = 0; idx < nodes.getLength(); ++idx) {
				node = nodes.item(idx);
				item = new com.zalletia.common.RadioItem();

				// 设置必用特征
				attribs = node.getAttributes();
				// Both name and id attributes must be present; otherwise getNamedItem returns null
				// and the call throws an exception that the catches below do not handle.
				item.title = attribs.getNamedItem("name").getNodeValue();
				item.categoryId = attribs.getNamedItem("id").getNodeValue();
				item.kind = 1;
				item.displayMode = 2;
				// Categories start selected, and kind 1 is the same value loadItems gives
				// channels.
				item.selected = true;
				items.add(item);
			}
		} catch (IOException e) {
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			Log.e("llllll", "length tt ");
		}

		return items;
	}

	/**
	 * 读取分类下的频道
	 * 
	 * @param context
	 * @param categoryId
	 * @return
	 */
	public static ArrayList loadItems(Context context, String categoryId) {
		ArrayList items = new ArrayList();

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document doc = null;
			File file = new File(
					context.getFilesDir().getPath() + "online_radio.xml");
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				doc = builder.parse(fis);
			} else
				doc = builder.parse(context.getResources().getAssets()
						.open("online_radio.xml"));

			// getElementById only finds elements whose id attribute the parser treats as an ID
			// type, as declared by a DTD; otherwise it returns null and an empty list comes back.
			Element category = doc.getElementById(categoryId);
			if (category == null)
				return items;

			Node node;
			// Only direct children are checked, unlike the subtree search in loadCategories.
			NodeList nodes = category.getChildNodes();
			int size = nodes.getLength();
			for (int idx = 0; idx < size; ++idx) {
				node = nodes.item(idx);
				if ("item".equals(node.getNodeName())) {

					// The item's first child text is the id of the channel element to look up,
					// e.g. <item>ch7</item> points at the element with id ch7; an item with no
					// children makes getFirstChild null.
					String id = node.getFirstChild().getNodeValue();
					if (id != null) {
						com.zalletia.common.RadioItem item = new com.zalletia.common.RadioItem();
						item.categoryId = id;
						Element element = doc.getElementById(item.categoryId);
						if (element != null) {
							// 设置必用特征
							item.title = element.getAttribute("title");
							item.image = element.getAttribute("image");
							item.displayMode = 3;
							item.kind = 1;

							// 设置URL
							NodeList urlNodes = element.getChildNodes();
							int urlSize = urlNodes.getLength();
							for (int uidx = 0; uidx < urlSize; ++uidx) {
								// node is overwritten here; the outer loop reassigns it before its
								// next use.
								node = urlNodes.item(uidx);
								if (!"ref".equals(node.getNodeName()))
									continue;

								String url = node.getAttributes()
										.getNamedItem("href").getNodeValue();
								// The first ref href becomes url and later ones go to urls, e.g.
								// three refs give url = first and urls = [second, third].
								if (item.url == null)
									item.url = url;
								else {
									if (item.urls == null)
										item.urls = new ArrayList();
									item.urls.add(url);
								}
							}
							// Channels without any ref child are dropped.
							if (item.url != null)
								items.add(item);
						}
					}
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return items;
	}

}
