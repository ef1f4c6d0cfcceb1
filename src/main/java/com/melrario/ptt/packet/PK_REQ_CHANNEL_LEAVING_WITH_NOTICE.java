/*
 * Request packet to leave a channel with notice. It carries only the channel code.
 */
package com.melrario.ptt.packet;

public class PK_REQ_CHANNEL_LEAVING_WITH_NOTICE extends PK_BASE {
	String code;
	public PK_REQ_CHANNEL_LEAVING_WITH_NOTICE(String _code) {
		setPKName("PK_REQ_CHANNEL_LEAVING_WITH_NOTICE");
		code = _code;
	}
	
	public String getCode() {
		return code;
	}
}
