/*
 * Response to entering a channel with a notice, holding a result, a channel code and a type.
 */
package com.melrario.ptt.packet;

public class PK_RES_CHANNEL_ENTRANCE_WITH_NOTICE extends PK_BASE {
	String result;
	String code;
	String type;
	
	public PK_RES_CHANNEL_ENTRANCE_WITH_NOTICE(String _result, String _code, String _type) {
		super();
		setPKName("PK_RES_CHANNEL_ENTRANCE_WITH_NOTICE");
		result = _result;
		code = _code;
		type = _type;
	}
	
	public String getResult() { return result; }
	public String getCode() { return code; }
	public String getType() { return type; }

}
