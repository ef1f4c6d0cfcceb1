/*
 * Response with a channel's message history. Each entry records a speaker, two image values, a
 * type, a date, the message, a location and a file's name and size.
 */
package com.melrario.ptt.packet;

import java.util.ArrayList;
import java.util.List;

public class PK_RES_CHANNEL_MESSAGE_HISTORY extends PK_BASE {
	String result;
	String code;
	List<Item> items;
	/**
	 * Only the code is set here; result stays null until setResult is called, and entries are
	 * appended through addItem.
	 */
	public PK_RES_CHANNEL_MESSAGE_HISTORY(String _code) {
		super();
		setPKName("PK_RES_CHANNEL_MESSAGE_HISTORY");
		code = _code;
		items = new ArrayList<Item>();
	}
	
	public void addItem(Item i) { items.add(i); }
	public void setResult(String _v) { result = _v; }
	
	public String getCode() { return code; }
	public String getResult() { return result; }
	public List<Item> getList() { return items; }
	
	/**
	 * One message entry; only the latitude and longitude are normalized, the rest are stored as
	 * given.
	 */
	public static class Item {
		String speakerid;
		String speakername;
		String simage;
		String oimage;
		String type;
		String cdate;
		String message;
		String lat;
		String lng;
		String filename;
		String filesize;
		public Item (String _speakerid, String _speakername, String _simage,
				String _oimage, String _type, String _cdate, String _message, String _lat, String _lng
				, String _filename, String _filesize) {
			super();
			speakerid = _speakerid;
			speakername = _speakername;
			simage = _simage;
			oimage = _oimage;
			type = _type;
			cdate = _cdate;
			message = _message;
			// Null coordinates become "", so an entry without a location still returns non-null
			// strings.
			if(_lat==null) lat = "";
			else lat = _lat;
			if(_lng==null) lng = "";
			else lng = _lng;
			filename = _filename;
			filesize = _filesize;
		}
		public String getSpeakerID() { return speakerid; }
		public String getSpeakerName() { return speakername; }
		public String getSImage() { return simage; }
		public String getOImage() { return oimage; }
		public String getType() { return type; }
		public String getCDate() { return cdate; }
		public String getMessage() { return message; }
		public String getLat() { return lat; }
		public String getLng() { return lng; }
		public String getFileName() { return filename; }
		public String getFileSize() { return filesize; }
	}
}
