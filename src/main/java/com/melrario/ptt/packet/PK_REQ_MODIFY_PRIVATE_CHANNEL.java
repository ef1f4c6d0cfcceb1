/*
 * Request to change a private channel: its name, code, type, video and image, plus three member
 * lists for users coming in, going out or being modified.
 */
package com.melrario.ptt.packet;

import java.util.ArrayList;
import java.util.List;

public class PK_REQ_MODIFY_PRIVATE_CHANNEL extends PK_BASE {
	String name;
	String code;
	String type;
	String video;
	String image;
	
	List<Item> initems;
	List<Item> outitems;
	List<Item> modifyitems;
	
	public PK_REQ_MODIFY_PRIVATE_CHANNEL(String _name, String _code, String _type,
			String _video, String _image) {
		super();
		setPKName("PK_REQ_MODIFY_PRIVATE_CHANNEL");
		name = _name;
		code = _code;
		type = _type;
		video = _video;
		
		// A null image is stored as "", so getImage never returns null.
		if(_image==null) image = "";
		else image = _image;
		
		// All three lists start empty and are owned by the packet; the getters return these same
		// lists rather than copies.
		initems = new ArrayList<Item>();
		outitems = new ArrayList<Item>();
		modifyitems = new ArrayList<Item>();
	}
	public String getName() { return name; }
	public String getCode() { return code; }
	public String getType() { return type; }
	public String getVideo() { return video; }
	public String getImage() { return image; }
	
	public void addInItem(Item i) { initems.add(i); }
	public List<Item> getInItems() { return initems; }
	public void addOutItem(Item i) { outitems.add(i); }
	public List<Item> getOutItems() { return outitems; }
	public void addModifyItem(Item i) { modifyitems.add(i); }
	public List<Item> getModifyItems() { return modifyitems; }
	
	/**
	 * One user entry in a member list: a user name and an admin value kept as a string.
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
		/**
		 * The only setter, so admin can be changed after the entry has been added to a list.
		 */
		public void setAdmin(String v) { admin = v; }
	}

}
