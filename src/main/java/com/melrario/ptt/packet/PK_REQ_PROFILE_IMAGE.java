/*
 * Request for the profile image of the user named in the constructor.
 */
package com.melrario.ptt.packet;

public class PK_REQ_PROFILE_IMAGE extends PK_BASE {
	String username;
	
	public PK_REQ_PROFILE_IMAGE(String _username) {
		super();
		setPKName("PK_REQ_PROFILE_IMAGE");
		username = _username;
	}
	
	public String getUserName() { return username; }
}
