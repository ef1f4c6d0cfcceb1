/*
 * Message-send request for one channel code, with a list of message items that starts empty and
 * grows through addItem. Each item records speaker, type, date, text, position and file details,
 * all as strings.
 */
package com.melrario.ptt.packet;

import java.util.ArrayList;
import java.util.List;

public class PK_W_REQ_SEND_MESSAGE extends PK_BASE{
	
	String code;
	List<Item> items;
	
	public PK_W_REQ_SEND_MESSAGE(String _code){
		super.setPKName("PK_W_REQ_SEND_MESSAGE");
		code = _code;
		items = new ArrayList<Item>();
	}
	
	public String getCode(){
		return code;
	}
	
	public void addItem(Item i){
		items.add(i);
	}
	
	public List<Item> getList(){
		return items;
	}

	public static class Item{
		
		String speakerid,speakername,type,lat,lng,cdate,message,filename,filesize;
		
		/**
		 * The parameter order differs from the field order: date and message come before lat and
		 * lng. Because all parameters are Strings, swapped arguments compile and silently store
		 * the wrong values.
		 */
		public Item(String _speakerid,String _speakername,String _type,String _cdate,String _message,String _lat,String _lng,String _filename,String _filesize){
			
			speakerid = _speakerid;
			speakername = _speakername;
			type = _type;
			cdate = _cdate;
			message = _message;
			
			// A null coordinate becomes an empty string. For example, a null _lat and a _lng of ""
			// both end up stored as "". Every other field keeps null as given.
			if (_lat == null) lat = "";
			else lat = _lat;
			
			if (_lng == null) lng = "";
			else lng = _lng;		

			filename = _filename;
			filesize = _filesize;
		}
		
		public String getSpeakerID(){
			return speakerid;
		}
		
		public String getSpeakerName(){
			return speakername;
		}
		
		public String getType(){
			return type;
		}
		
		public String getCDate(){
			return cdate;
		}
		
		public String getMessage(){
			return message;
		}
		
		public String getLat(){
			return lat;
		}
		
		public String getLng(){
			return lng;
		}
		
		public String getFileName(){
			return filename;
		}
		
		public String getFileSize(){
			return filesize;
		}
	}
	
}
