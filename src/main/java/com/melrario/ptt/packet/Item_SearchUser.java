/*
 * Holds one user search result: profile strings and a checked flag that starts false. Two results
 * are equal when their usernames match.
 */
package com.melrario.ptt.packet;

public class Item_SearchUser {
	String username,name,position,department,simage,oimage;
	boolean checked;
	
	public Item_SearchUser(String _username, String _name, String _position, String _department, String _simage, String _oimage){
		username = _username;
		name = _name;
		position = _position;
		department = _department;
		checked = false;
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

		// Casts without an instanceof check, so comparing against another type throws
		// ClassCastException.
		if(((Item_SearchUser)o).username.equals(username))
			return true;

		return super.equals(o);
	}
}
