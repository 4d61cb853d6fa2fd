/*
 * Reads an update description XML into a map of up to five keys, taking the text of version,
 * versionName, name, url and detail elements wherever they appear. Other elements are ignored, and
 * a repeated element keeps its last text.
 */
package com.zalletia.update;

import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class UpdateInfoParser {
	
	 /**
	  * Never returns null: on a parse error it returns whatever keys were read so far, possibly
	  * none.
	  */
	 public HashMap<String,String> parse(InputStream is) {
		  HashMap<String,String> hashMap = new HashMap<String,String>();

		  try {  
		      XmlPullParserFactory factory = XmlPullParserFactory.newInstance();  
		      XmlPullParser parser = factory.newPullParser();  
		      parser.setInput(is, "utf-8");  
		      int eventType = parser.getEventType();  
		      while (eventType != XmlPullParser.END_DOCUMENT) {  
		          try {
		              String nodeName = parser.getName();  
		              switch (eventType) {   			   
		              case XmlPullParser.START_TAG:  
		            	 
		        		  if("version".equals(nodeName)){
		        			  // nextText leaves the parser on the element's end tag, so the next
		        			  // call to next continues after the element.
		        			  hashMap.put("version", parser.nextText());
		        		  }
		        		  else if("versionName".equals(nodeName)){
			        			  hashMap.put("versionName", parser.nextText());
			        	  }
		        		  else if("name".equals(nodeName)){
		        			  hashMap.put("name", parser.nextText());
		        		  }
		        		  else if("url".equals(nodeName)){
		        			  hashMap.put("url", parser.nextText());
		        		  }
		        		  else if("detail".equals(nodeName)){
			        			  hashMap.put("detail", parser.nextText());
			        	  }
		                  break;   		   
		              }  
		              eventType = parser.next();   		   
		          } catch (Exception e) {
		              e.printStackTrace();
		              return hashMap;
		          }
		      }   
		      }catch(XmlPullParserException e){
		    	  e.printStackTrace();
		      }
		  return hashMap;
	      }

}
