/*
 * Response to entering a channel, with a result, a code, a listen flag and the list of speakers.
 */
package com.melrario.ptt.packet;

import java.util.List;

public class PK_RES_CHANNEL_ENTRANCE extends PK_BASE {
	String result;
	String code;
	String listen;
	List<PK_CLASS_SPEAKER> speakers;
	
	public PK_RES_CHANNEL_ENTRANCE(String _result, String _code,
			String _listen, List<PK_CLASS_SPEAKER> _speakers) {
		super();
		setPKName("PK_RES_CHANNEL_ENTRANCE");
		result = _result;
		code = _code;
		// A null listen value is stored as "N".
		if(_listen==null) listen = "N";
		else listen = _listen;
		// The list is kept as passed, not copied.
		speakers = _speakers;
	}
	
	public String getResult() { return result; }
	public String getCode() { return code; }
	public String getListen() { return listen; }
	public List<PK_CLASS_SPEAKER> getSpeakerList() { return speakers; }
	/**
	 * Joins the speaker names with commas: speakers "a" and "b" give "a,b", and an empty list
	 * gives "". A null list throws NullPointerException.
	 */
	public String getSpeakerNames() {
		String re = "";
		int count = 0;
		for(PK_CLASS_SPEAKER s : speakers) {
			if(count>0) re += ",";
			re += s.name;
			count++;
		}
		return re;
	}

}
