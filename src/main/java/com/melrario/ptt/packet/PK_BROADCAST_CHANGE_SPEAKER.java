/*
 * Broadcast packet that carries a channel code and the list of its current speakers.
 */
package com.melrario.ptt.packet;

import java.util.List;

public class PK_BROADCAST_CHANGE_SPEAKER  extends PK_BASE{
	String code;
	List<PK_CLASS_SPEAKER> speakers;

	public PK_BROADCAST_CHANGE_SPEAKER(String _code,List<PK_CLASS_SPEAKER> _speakers) {
		setPKName("PK_BROADCAST_CHANGE_SPEAKER");
		code = _code;
		speakers = _speakers;
	}
	
	public String getCode() {
		return code;
	}
	
	public List<PK_CLASS_SPEAKER> getSpeakers() {
		return speakers;
	}
	
	/**
	 * Joins the speakers' names with commas and no spaces. For speakers A and B it returns "A,B",
	 * and for an empty list it returns "". A null list throws NullPointerException.
	 */
	public String getSpeakerNames() {
		String re = "";
		
		int count = 0;
		
		for(PK_CLASS_SPEAKER s : speakers) {
			if(count > 0)
				re += ",";
			re += s.name;
			count++;
		}
		
		return re;
	}
}
