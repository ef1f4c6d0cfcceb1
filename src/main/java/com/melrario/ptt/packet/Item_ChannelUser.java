/*
 * Holds one channel member's profile strings and an admin value, plus a checked flag that starts
 * false. Two members are equal when their usernames match, so list lookups such as contains or
 * indexOf find a member by username.
 */
package com.melrario.ptt.packet;

public class Item_ChannelUser {
	String username,name,position,department,admin,simage,oimage;
	boolean checked;
	
	public Item_ChannelUser(String _username, String _name, String _position, String _department, String _admin, String _simage, String _oimage){
		username = _username;
		name = _name;
		position = _position;
		department = _department;
		checked = false;
		admin = _admin;
		simage = _simage;
		oimage = _oimage;
	}
	
	public String getUserName(){
		return username;
	}
	
	public String getName(){
		return name;
	}
	
	public String getPosition(){
		return position;
	}
	
	public String getDepartment(){
		return department;
	}
	
	public void setChecked(boolean v){
		checked = v;
	}
	
	public boolean getChecked(){
		return checked;
	}
	
	public void setAdmin(String v){
		admin = v;
	}
	
	public String getAdmin(){
		return admin;
	}
	
	public String getSImage(){
		return simage;
	}
	
	public String getOImage(){
		return oimage;
	}
	
	@Override
	public boolean equals(Object o){
		if(o == null)
			return false;

		// Casts without an instanceof check, so an argument of another type throws
		// ClassCastException. If the other username is null, this test returns false.
		if(((Item_ChannelUser)o).username.equals(username))
			return true;

		// When the usernames differ, this falls back to Object identity, which is false for two
		// distinct objects.
		return super.equals(o);
	}
}
