/*
 * Broadcast packet telling that someone has the floor in a channel. It carries the channel code,
 * the speaker's id and name, the channel name, and two image strings, all stored as given.
 */
package com.melrario.ptt.packet;

public class PK_BROADCAST_GET_THE_FLOOR extends PK_BASE {
	String code,speakerid,speakername,channelname,simage,oimage;

	public PK_BROADCAST_GET_THE_FLOOR(String _code, String _speakerid,String _speakername,String _channelname,String _simage,String _oimage) {
		setPKName("PK_BROADCAST_GET_THE_FLOOR");
		code = _code;
		speakerid = _speakerid;
		speakername = _speakername;
		channelname = _channelname;
		simage = _simage;
		oimage = _oimage;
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
	
	public String getChannelName() {
		return channelname;
	}
	
	public String getSImage() {
		return simage;
	}
	
	public String getOImage() {
		return oimage;
	}
}
