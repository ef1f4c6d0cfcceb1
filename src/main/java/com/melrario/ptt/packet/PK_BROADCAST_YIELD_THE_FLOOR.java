/*
 * Broadcast packet telling that a speaker yielded the floor. It carries the channel code, the
 * speaker's id and the speaker's name.
 */
package com.melrario.ptt.packet;

public class PK_BROADCAST_YIELD_THE_FLOOR extends PK_BASE {
	String speakerid,code,speakername;
	
	public PK_BROADCAST_YIELD_THE_FLOOR(String _code, String _speakerid,String _name) {
		setPKName("PK_BROADCAST_YIELD_THE_FLOOR");
		speakerid = _speakerid;
		code = _code;
		speakername = _name;
	}
	
	public String getCode() {
		return code;
	}
	
	public String getSpeakerID() {
		return speakerid;
	}
	
	public String getSpeakerName() {
		return speakername;
	}
}
