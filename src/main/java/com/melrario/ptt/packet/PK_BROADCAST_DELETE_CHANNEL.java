/*
 * Broadcast packet carrying only the code of the deleted channel.
 */
package com.melrario.ptt.packet;

public class PK_BROADCAST_DELETE_CHANNEL extends PK_BASE {
	String code;

	public PK_BROADCAST_DELETE_CHANNEL(String _code) {
		setPKName("PK_BROADCAST_DELETE_CHANNEL");
		code = _code;
	}
	
	public String getCode() {
		return code;
	}
}
