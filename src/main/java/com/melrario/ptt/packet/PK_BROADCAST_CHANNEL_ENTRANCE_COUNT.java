/*
 * Broadcast packet that carries a channel code and a count, both as strings.
 */
package com.melrario.ptt.packet;

public class PK_BROADCAST_CHANNEL_ENTRANCE_COUNT  extends PK_BASE{
	String code,count;

	public PK_BROADCAST_CHANNEL_ENTRANCE_COUNT(String _code,String _count) {
		setPKName("PK_BROADCAST_CHANNEL_ENTRANCE_COUNT");
		code = _code;
		count = _count;
	}
	
	public String getCode() {
		return code;
	}
	
	public String getCount() {
		return count;
	}
}
