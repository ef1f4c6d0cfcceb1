/*
 * Carries a request to create a private channel: its name, type, video flag and image, plus member
 * entries that are appended with addItem before the packet is sent.
 */
package com.melrario.ptt.packet;

import java.util.ArrayList;
import java.util.List;

public class PK_REQ_CREATE_PRIVATE_CHANNEL extends PK_BASE {
	String name;
	String type;
	String video;
	String image;
	
	List<Item> items;
	
	public PK_REQ_CREATE_PRIVATE_CHANNEL(String _name, String _type, String _video, String _image) {
		super();
		setPKName("PK_REQ_CREATE_PRIVATE_CHANNEL");
		name = _name;
		type = _type;
		video = _video;
		
		// A null image becomes an empty string, so getImage never returns null. The other three
		// fields are kept exactly as given, null included.
		if(_image==null) image = "";
		else image = _image;
		
		// The list starts empty. addItem appends in call order and keeps duplicates, and getItems
		// returns this same list rather than a copy.
		items = new ArrayList<Item>();
	}
	public String getName() { return name; }
	public String getType() { return type; }
	public String getVideo() { return video; }
	public String getImage() { return image; }
	
	public void addItem(Item i) { items.add(i); }
	public List<Item> getItems() { return items; }
	
	/**
	 * One member entry; admin is "Y" or "N".
	 */
	public static class Item {
		String username;
		String admin;
		public Item (String _username, String _admin) {
			super();
			username = _username;
			admin = _admin;
		}
		public String getUserName() { return username; }
		public String getAdmin() { return admin; }
	}

}
