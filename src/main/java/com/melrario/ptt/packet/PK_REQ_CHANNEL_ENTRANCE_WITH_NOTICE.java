/*
 * Request packet to enter a channel with notice. It carries the channel code and a type.
 */
package com.melrario.ptt.packet;

public class PK_REQ_CHANNEL_ENTRANCE_WITH_NOTICE extends PK_BASE {
	String code,type;
	public PK_REQ_CHANNEL_ENTRANCE_WITH_NOTICE(String _code,String _type) {
		setPKName("PK_REQ_CHANNEL_ENTRANCE_WITH_NOTICE");
		code = _code;
		type = _type;
	}
	
	public String getCode() {
		return code;
	}
	
	public String getType() {
		return type;
	}
}
