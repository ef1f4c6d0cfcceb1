/*
 * Response to a request for the floor in a channel, holding a result and a code.
 */
package com.melrario.ptt.packet;

public class PK_RES_CHANNEL_GET_THE_FLOOR extends PK_BASE {
	String result;
	String code;
	
	public PK_RES_CHANNEL_GET_THE_FLOOR( String _result, String _code) {
		super();
		setPKName("PK_RES_CHANNEL_GET_THE_FLOOR");
		result = _result;
		code = _code;
	}
	
	public String getResult() { return result; }
	public String getCode() { return code; }

}
