/*
 * Request packet to enter a channel. It carries the channel code and a listen value, both strings.
 */
package com.melrario.ptt.packet;

public class PK_REQ_CHANNEL_ENTRANCE extends PK_BASE {
	String code,listen;
	public PK_REQ_CHANNEL_ENTRANCE(String _code, String _listen) {
		setPKName("PK_REQ_CHANNEL_ENTRANCE");
		code = _code;
		listen = _listen;
	}
	
	public String getCode() {
		return code;
	}
	
	public String getListen() {
		return listen;
	}
}
