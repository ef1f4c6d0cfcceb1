/*
 * Response with a channel's history entries. Each entry records a speaker, two image values, a
 * type, a date, a URL, a location and a duration.
 */
package com.melrario.ptt.packet;

import java.util.ArrayList;
import java.util.List;

public class PK_RES_CHANNEL_HISTORY extends PK_BASE {
	String result;
	String code;
	List<Item> items;
	/**
	 * Result is left null until setResult is called, so readers must not assume it is set once
	 * entries exist.
	 */
	public PK_RES_CHANNEL_HISTORY(String _code) {
		super();
		setPKName("PK_RES_CHANNEL_HISTORY");
		code = _code;
		items = new ArrayList<Item>();
	}
	
	public void addItem(Item i) { items.add(i); }
	public void setResult(String _v) { result = _v; }
	
	public String getCode() { return code; }
	public String getResult() { return result; }
	public List<Item> getList() { return items; }
	
	/**
	 * One history entry; only the latitude and longitude are normalized, the other values are
	 * stored as given.
	 */
	public static class Item {
		String speakerid;
		String speakername;
		String simage;
		String oimage;
		String type;
		String cdate;
		String url;
		String lat;
		String lng;
		String duration;
		public Item (String _speakerid, String _speakername, String _simage,
				String _oimage, String _type, String _cdate, String _url, String _lat, String _lng, String _duration) {
			super();
			speakerid = _speakerid;
			speakername = _speakername;
			simage = _simage;
			oimage = _oimage;
			type = _type;
			cdate = _cdate;
			url = _url;
			// Null coordinates become "", so an entry without a location still returns non-null
			// strings from getLat and getLng.
			if(_lat==null) lat = "";
			else lat = _lat;
			if(_lng==null) lng = "";
			else lng = _lng;
			duration = _duration;
		}
		public String getSpeakerID() { return speakerid; }
		public String getSpeakerName() { return speakername; }
		public String getSImage() { return simage; }
		public String getOImage() { return oimage; }
		public String getType() { return type; }
		public String getCDate() { return cdate; }
		public String getUrl() { return url; }
		public String getLat() { return lat; }
		public String getLng() { return lng; }
		public String getDuration() { return duration; }
	}
}
