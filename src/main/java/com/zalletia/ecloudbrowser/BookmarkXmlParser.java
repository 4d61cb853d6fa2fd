/*
 * Reads an XML stream with a pull parser and builds a list of WebVideoItem objects, one for each
 * videoinfo element. A videoinfo start tag opens a new item, its name and weburl child elements
 * fill it, and its end tag adds it to the list.
 */
package com.zalletia.ecloudbrowser;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import com.zalletia.common.WebVideoItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BookmarkXmlParser
{
	public BookmarkXmlParser(){}
	
	public ArrayList parseBookmarks(InputStream inputStream) throws IOException, XmlPullParserException
	{
		XmlPullParser parser = Xml.newPullParser();
		
		parser.setInput(inputStream,"UTF-8");
		
		int eventType = parser.getEventType();
		
		ArrayList bookmarks = null;
		WebVideoItem bookmark = null;
		
		while(eventType != XmlPullParser.END_DOCUMENT)
		{
			switch(eventType)
			{
			case XmlPullParser.START_DOCUMENT:
			{
				bookmarks = new ArrayList();
				break;
			}
			case XmlPullParser.START_TAG:
			{
				if("videoinfo".equals(parser.getName()))
				{
					bookmark = new WebVideoItem();
					// The state comes from the first attribute by position, not by name, so
					// attribute order matters; a missing attribute or a non-numeric value ends
					// parsing with an exception.
					String state = parser.getAttributeValue(0);
					bookmark.setState(Integer.parseInt(state));
				}
				// name and weburl tags outside a videoinfo element are ignored, because bookmark
				// is null there.
				if(bookmark != null)
				{
					if("name".equals(parser.getName()))
					{
						bookmark.setName(parser.nextText());
					}
					else if("weburl".equals(parser.getName()))
					{
						bookmark.setLink(parser.nextText());
		
					}
				}
				break;
			}
			case XmlPullParser.END_TAG:
			{
				if("videoinfo".equals(parser.getName()))
				{
					bookmarks.add(bookmark);
					bookmark = null;
				}
			}
			}
			
			eventType = parser.next();
		}
		
		return bookmarks;
	}
}
