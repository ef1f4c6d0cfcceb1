/*
 * Holds one member of a favourite-user group: profile strings, an extra fmc string and a checked
 * flag that starts false. Equality goes by username only.
 */
package com.melrario.ptt.packet;

public class Item_Favorite_user_group_members {
	String username,name,position,department,simage,oimage,fmc;
	boolean checked;
	
	public Item_Favorite_user_group_members(String _username, String _name, String _position, String _department, String _simage, String _oimage, String _fmc){
		username = _username;
		name = _name;
		position = _position;
		department = _department;
		checked = false;
		simage = _simage;
		oimage = _oimage;
		fmc = _fmc;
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
	
	public String getFmc() {
		return fmc;
	}
	
	@Override
	public boolean equals(Object o){
		if(o == null)
			return false;

		// Casts without a type check, so an argument of another type throws ClassCastException.
		// Equal usernames make two entries count as the same member, whatever their other fields
		// hold.
		if(((Item_Favorite_user_group_members)o).username.equals(username))
			return true;

		// Reached only when the usernames differ, so it is true only when o is this same object.
		return super.equals(o);
	}
}
