/*
 * Request packet for a channel's layout. It carries the channel code, a type and a member string.
 */
package com.melrario.ptt.packet;

public class PK_REQ_CHANNEL_CHANGE_LAYOUT extends PK_BASE {
	String code,type,member;
	public PK_REQ_CHANNEL_CHANGE_LAYOUT(String _code, String _type,String _member) {
		setPKName("PK_REQ_CHANNEL_CHANGE_LAYOUT");
		code = _code;
		type = _type;
		member = _member;
	}
	
	public String getCode() {
		return code;
	}
	
	public String getType() {
		return type;
	}
	
	public String getMember(){
		return member;
	}
}
