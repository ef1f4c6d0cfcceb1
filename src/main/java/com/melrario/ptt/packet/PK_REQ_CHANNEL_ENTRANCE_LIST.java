/*
 * Request packet asking for a channel's entrance list, given the channel code.
 */
package com.melrario.ptt.packet;

public class PK_REQ_CHANNEL_ENTRANCE_LIST extends PK_BASE {
	String code;
	public PK_REQ_CHANNEL_ENTRANCE_LIST(String _code) {
		setPKName("PK_REQ_CHANNEL_ENTRANCE_LIST");
		code = _code;
	}
	
	public String getCode() {
		return code;
	}
}
