/*
 * Request packet that sends a message to a channel. It carries a unique id, a type, the text,
 * latitude and longitude, and file name and size, all as strings. Unlike the other fields, file
 * name and size can be replaced after the packet is built.
 */
package com.melrario.ptt.packet;

public class PK_REQ_CHANNEL_MESSAGE extends PK_BASE {
	String code,uniqueid,type,message,lat,lng,filename,filesize;
	
	public PK_REQ_CHANNEL_MESSAGE(String _code,String _uniqueid, String _type, String _message,String _lat, String _lng, String _filename,String _filesize) {
		setPKName("PK_REQ_CHANNEL_MESSAGE");
		code = _code;
		uniqueid = _uniqueid;
		type = _type;
		message = _message;
		lat = _lat;
		lng = _lng;
		filename= _filename;
		filesize= _filesize;
	}
	
	public String getCode() {
		return code;
	}
	
	public String getUniqueID() {
		return uniqueid;
	}
	
	public String getType() {
		return type;
	}
	
	public String getMessage() {
		return message;
	}
	
	public String getLat() {
		return lat;
	}
	
	public String getLng() {
		return lng;
	}
	
	public String getFileName() {
		return filename;
	}
	
	public String getFileSize() {
		return filesize;
	}
	
	/**
	 * Replaces the file name given to the constructor. Every other field keeps its value from
	 * construction.
	 */
	public void setFileName(String v) {
		filename = v;
	}
	
	/**
	 * Replaces the file size given to the constructor. It stays a string and is not parsed here.
	 */
	public void setFileSize(String v) {
		filesize = v;
	}
}
