/*
 * Request packet asking for the members of the channel named by the code.
 */
package com.melrario.ptt.packet;

public class PK_REQ_GET_CHANNEL_MEMBERS extends PK_BASE {
	String code;
	public PK_REQ_GET_CHANNEL_MEMBERS(String _code) {
		setPKName("PK_REQ_GET_CHANNEL_MEMBERS");
		code = _code;
	}
	
	public String getCode() {
		return code;
	}
}
