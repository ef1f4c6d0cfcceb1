/*
 * Response to a channel layout change, holding a result string and a channel code.
 */
package com.melrario.ptt.packet;

public class PK_RES_CHANNEL_CHANGE_LAYOUT extends PK_BASE {
	String result;
	String code;

	public PK_RES_CHANNEL_CHANGE_LAYOUT(String _result, String _code) {
		super();
		setPKName("PK_RES_CHANNEL_CHANGE_LAYOUT");
		result = _result;
		code = _code;
	}
	
	public String getResult() { return result; }
	public String getCode() { return code; }

}
