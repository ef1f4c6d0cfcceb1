/*
 * Request packet to yield the floor in the channel named by the code.
 */
package com.melrario.ptt.packet;

public class PK_REQ_CHANNEL_YIELD_THE_FLOOR  extends PK_BASE {
	String code;
	public PK_REQ_CHANNEL_YIELD_THE_FLOOR(String _code) {
		setPKName("PK_REQ_CHANNEL_YIELD_THE_FLOOR");
		code = _code;
	}
	
	public String getCode() {
		return code;
	}
}
