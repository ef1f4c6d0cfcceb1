/*
 * Response packet carrying a user name and two image strings. All three are set once in the
 * constructor and read back through getters.
 */
package com.melrario.ptt.packet;

public class PK_RES_PROFILE_IMAGE extends PK_BASE{
	
	String username,simage,oimage;
	
	public PK_RES_PROFILE_IMAGE(String _username,String _simage,String _oimage){
		
		super.setPKName("PK_RES_PROFILE_IMAGE");
		
		username = _username;
		simage = _simage;
		oimage = _oimage;
		
	}
	
	public String getUserName(){
		return username;
	}
	
	public String getSImage(){
		return simage;
	}
	
	public String getOImage(){
		return oimage;
	}
	
}
