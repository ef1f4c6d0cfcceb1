package com.melrario.ptt.packet;

/**
 * Request to get the floor in a channel; lat and lng are empty when no location is known.
 */
public class PK_REQ_CHANNEL_GET_THE_FLOOR extends PK_BASE {
	String code,lat,lng;
	/**
	 * Values are stored as given; pass "" rather than null when no location is known.
	 */
	public PK_REQ_CHANNEL_GET_THE_FLOOR(String _code, String _lat, String _lng) {
		setPKName("PK_REQ_CHANNEL_GET_THE_FLOOR");
		code = _code;
		lat = _lat;
		lng = _lng;
	}
	
	public String getCode() {
		return code;
	}
	
	public String getLat() {
		return lat;
	}
	
	public String getLng() {
		return lng;
	}
}
