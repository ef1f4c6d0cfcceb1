/*
 * Request packet to leave the channel named by the code.
 */
package com.melrario.ptt.packet;

public class PK_REQ_CHANNEL_LEAVING extends PK_BASE {
	String code;
	public PK_REQ_CHANNEL_LEAVING(String _code) {
		setPKName("PK_REQ_CHANNEL_LEAVING");
		code = _code;
	}
	
	public String getCode() {
		return code;
	}
}
