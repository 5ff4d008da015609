/*
 * Fetches a list of content records from the app's web service and parses its XML reply into
 * TextContent objects. The shorter overloads pass empty strings for the id, date and name they
 * leave out. The full method builds the request address from these values, streams the reply
 * through an XmlPullParser, and fills one TextContent per item element. Network or parse errors
 * are printed and end parsing early, so the caller gets whatever items were complete by then,
 * possibly none.
 */
package com.meldaria.freshfields;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FfQuery {	
	/**
	 * The short overloads differ only in which trailing query values are left as empty strings.
	 */
	public List<TextContent> getTextContent(String prefix, String queryType) {
		return getTextContent(prefix, queryType, "", "", "");
	}
	
	public List<TextContent> getTextContent(String prefix, String queryType, String id) {
		return getTextContent(prefix, queryType, id, "", "");
	}
	
	public List<TextContent> getTextContent(String prefix, String queryType, String id, String date) {
		return getTextContent(prefix, queryType, id, date, "");
	}
	
	public List<TextContent> getTextContent(String prefix, String queryType, String id, String date, String name) {
		// Each flag marks that the matching element has just opened, so the next text event is
		// stored in that field.
		boolean b_name = false;
      	boolean b_id = false;
      	boolean b_startTime = false;
      	boolean b_endTime = false;
      	boolean b_thumbnail = false;
      	boolean b_thumbnail_2 = false;
      	boolean b_thumbnail_3 = false;
      	boolean b_description = false;
      	boolean b_title = false;
      	boolean b_result = false;
      	boolean b_media = false;
      	boolean b_media_2 = false;
      	boolean b_media_3 = false;
      	boolean b_longitude = false;
      	boolean b_latitude = false;
      	
      	List<TextContent> list = null;
      	
      	// The values are appended as given, without URL encoding, in the fixed order method, id,
      	// date, name.
      	StringBuffer target = new StringBuffer();
		target.append("http://mobile.app.example:8080/fresh_fields_web/");  
		target.append(prefix);
		target.append("?method=");
		target.append(queryType);
		target.append("&id=");
		target.append(id);
		target.append("&date=");
		target.append(date);
		target.append("&name=");
		target.append(name);
		
		// The list is created before the request, so the method never returns null. On failure it
		// returns the items finished before the error.
		list = new ArrayList<TextContent>();
		InputStream is = null;
      	
		try {
			URL url = new URL(target.toString());
			is = url.openStream();
			// The stream is decoded as UTF-8 no matter what the reply declares.
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpParser = factory.newPullParser();
			xpParser.setInput(is, "utf-8");
         	
			int eventType = xpParser.next();         	
			// This one record collects fields until its item element closes.
			TextContent node = new TextContent();
         	
			while (eventType != XmlPullParser.END_DOCUMENT) {
         		switch (eventType) {
         			case XmlPullParser.START_DOCUMENT:
         				break;
         			case XmlPullParser.START_TAG:
         				// Tags not named here, including item itself, set no flag and are skipped.
         				if (xpParser.getName().equals("id")) {
         					b_id = true;
         				} else if (xpParser.getName().equals("name")) {
         					b_name = true;
         				} else if (xpParser.getName().equals("startTime")) {
         					b_startTime = true;
         				} else if (xpParser.getName().equals("endTime")) {
         					b_endTime = true;
         				} else if (xpParser.getName().equals("thumbnail")) {
         					b_thumbnail = true;
         				} else if (xpParser.getName().equals("thumbnail_2")) {
         					b_thumbnail_2 = true;
         				} else if (xpParser.getName().equals("thumbnail_3")) {
         					b_thumbnail_3 = true;
         				} else if (xpParser.getName().equals("media")) {
         					b_media = true;
         				} else if (xpParser.getName().equals("media_2")) {
         					b_media_2 = true;
         				} else if (xpParser.getName().equals("media_3")) {
         					b_media_3 = true;
         				} else if (xpParser.getName().equals("description")) {
         					b_description = true;
         				} else if (xpParser.getName().equals("title")) {
         					b_title = true;
         				} else if (xpParser.getName().equals("result")) {
         					b_result = true;
         				} else if (xpParser.getName().equals("longitude")) {
         					b_longitude = true;
         				} else if (xpParser.getName().equals("latitude")) {
         					b_latitude = true;
         				}  
         				break;
         			case XmlPullParser.END_TAG:
         				String tag = xpParser.getName();
         				// A record is added only when an item element closes. Fields read before
         				// the first item, or after the last one closes, end up in a record that is
         				// never added.
         				if (tag.equals("item")){
         					list.add(node);
         					node = new TextContent();
         				}
         				break;
         			case XmlPullParser.TEXT:
         				String s = xpParser.getText();
         				// When several flags are set, the first one in this fixed order takes the
         				// text, and only that flag is cleared. The flag of an empty element stays
         				// set, so the next text event, which may be whitespace between tags, goes
         				// to that field.
         				if (b_id) {
         					node.setId(s);
         					b_id = false;
         				} else if (b_name) {
         					node.setName(s);
         					b_name = false;
         				} else if (b_startTime) {
         					node.setStartTime(s);
         					b_startTime = false;
         				} else if (b_endTime) {
         					node.setEndTime(s);
         					b_endTime = false;
         				} else if (b_thumbnail) {
         					node.setThumbnail(s);
         					b_thumbnail = false;
         				} else if (b_thumbnail_2) {
         					node.setThumbnail_2(s);
         					b_thumbnail_2 = false;
         				} else if (b_thumbnail_3) {
         					node.setThumbnail_3(s);
         					b_thumbnail_3 = false;
         				} else if (b_description) {
         					node.setDescription(s);
         					b_description = false;
         				} else if (b_title) {
         					node.setTitle(s);
         					b_title = false;
         				} else if (b_result) {
         					node.setResult(s);
         					b_result = false;
         				} else if (b_media) {
         					node.setMedia(s);
         					b_media = false;
         				} else if (b_media_2) {
         					node.setMedia_2(s);
         					b_media_2 = false;
         				} else if (b_media_3) {
         					node.setMedia_3(s);
         					b_media_3 = false;
         				} else if (b_longitude) {
         					node.setLongitude(s);
         					b_longitude = false;
         				} else if (b_latitude) {
         					node.setLatitude(s);
         					b_latitude = false;
         				}
         				break;
         		}

         		// The loop ends at END_DOCUMENT. An exception from next() jumps straight to the
         		// catch blocks with the partial list.
         		eventType = xpParser.next();
                                                                 
         	}
         	
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			// The reply's stream is closed whether or not it was read to its end.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return list;
	}
}
