/*
 * Request packet to delete a private channel. It carries only the channel code.
 */
package com.melrario.ptt.packet;

public class PK_REQ_DELETE_PRIVATE_CHANNEL extends PK_BASE {
	String code;
	public PK_REQ_DELETE_PRIVATE_CHANNEL(String _code) {
		setPKName("PK_REQ_DELETE_PRIVATE_CHANNEL");
		code = _code;
	}
	
	public String getCode() {
		return code;
	}
}
