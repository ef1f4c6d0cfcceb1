/*
 * Response to a sent channel message, holding the channel code, a date, a unique id and a result.
 */
package com.melrario.ptt.packet;

public class PK_RES_CHANNEL_MESSAGE extends PK_BASE {
	String code;
	String cdate;
	String uniqueid;
	String result;
	
	public PK_RES_CHANNEL_MESSAGE(String _code, String _cdate,
			String _uniqueid, String _result) {
		super();
		setPKName("PK_RES_CHANNEL_MESSAGE");
		
		code = _code;
		cdate = _cdate;
		uniqueid = _uniqueid;
		result = _result;
	}
	
	public String getCode() { return code; }
	public String getCDate() { return cdate; }
	public String getUniqueID() { return uniqueid; }
	public String getResult() { return result; }

}
