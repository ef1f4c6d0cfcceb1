/*
 * Response listing the users who entered a channel; each entry holds a user id, a name and two
 * image values.
 */
package com.melrario.ptt.packet;

import java.util.ArrayList;
import java.util.List;

public class PK_RES_CHANNEL_ENTRANCE_LIST extends PK_BASE {
	String result;
	String code;
	
	List<Item> items;
	
	/**
	 * Only the code is set here; result stays null until setResult is called, and entries are
	 * added afterwards with addItem.
	 */
	public PK_RES_CHANNEL_ENTRANCE_LIST(String _code) {
		super();
		setPKName("PK_RES_CHANNEL_ENTRANCE_LIST");
		code = _code;
		items = new ArrayList<Item>();
	}
	
	public void addItem(Item i) { items.add(i); }
	public void setResult(String _v) { result = _v; }
	
	public String getCode() { return code; }
	public String getResult() { return result; }
	public List<Item> getList() { return items; }
	
	/**
	 * One entered user, with every value stored as given.
	 */
	public static class Item {
		String userid;
		String username;
		String simage;
		String oimage;
		public Item(String _userid, String _username, String _simage,
				String _oimage) {
			super();
			userid = _userid;
			username = _username;
			simage = _simage;
			oimage = _oimage;
		}
		public String getUserID() { return userid; }
		public String getUserName() { return username; }
		public String getSImage() { return simage; }
		public String getOImage() { return oimage; }
	}

}
