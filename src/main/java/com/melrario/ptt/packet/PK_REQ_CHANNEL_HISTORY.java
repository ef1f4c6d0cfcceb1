/*
 * Request packet for a channel's history. It carries the channel code and first and last date
 * strings, stored without any checks.
 */
package com.melrario.ptt.packet;

public class PK_REQ_CHANNEL_HISTORY extends PK_BASE {
	String code, firstdate,lastdate;
	public PK_REQ_CHANNEL_HISTORY(String _code, String _firstdate,String _lastdate) {
		setPKName("PK_REQ_CHANNEL_HISTORY");
		code = _code;
		firstdate = _firstdate;
		lastdate = _lastdate;
	}
	
	public String getCode() {
		return code;
	}

	public String getFirstDate() {
		return firstdate;
	}
	
	public String getLastDate() {
		return lastdate;
	}
}
