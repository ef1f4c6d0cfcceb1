/*
 * Response to leaving a channel, holding a result and a channel code.
 */
package com.melrario.ptt.packet;

public class PK_RES_CHANNEL_LEAVING extends PK_BASE {
	String result;
	String code;
	
	public PK_RES_CHANNEL_LEAVING(String _result, String _code) {
		super();
		setPKName("PK_RES_CHANNEL_LEAVING");
		result = _result;
		code = _code;
	}

	public String getResult() { return result; }
	public String getCode() { return code; }
}
