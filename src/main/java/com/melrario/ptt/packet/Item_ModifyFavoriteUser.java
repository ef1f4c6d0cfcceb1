/*
 * Holds a request to change a favourite-user group: a type, a group id and name, and a username,
 * plus a result that starts as an empty string.
 */
package com.melrario.ptt.packet;

public class Item_ModifyFavoriteUser {
	String type,groupid,groupname,username,result;
	
	public Item_ModifyFavoriteUser(String _type, String _groupid, String _groupname, String _username) {
		type = _type;
		groupid = _groupid;
		groupname = _groupname;
		username = _username;
		
		// Starts empty rather than null, so result holds a string before setResult is called.
		result = "";
	}
	
	public void setResult(String _v) {
		result = _v;
	}
	
	public String GetType() {
		return type;
	}
	
	public String GetGroupID() {
		return groupid;
	}
	
	public String GetGroupName() {
		return groupname;
	}

	public String GetUserName() {
		return username; 
	}

	
}
