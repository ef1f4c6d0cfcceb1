/*
 * Broadcast packet for entering a channel with notice. It carries the channel code and a
 * superadmin value.
 */
package com.melrario.ptt.packet;

public class PK_BROADCAST_CHANNEL_ENTRANCE_WITH_NOTICE extends PK_BASE{
	String code,superadmin;

	public PK_BROADCAST_CHANNEL_ENTRANCE_WITH_NOTICE(String _code,String _superadmin) {
		setPKName("PK_BROADCAST_CHANNEL_ENTRANCE_WITH_NOTICE");
		code = _code;
		superadmin = _superadmin;
	}
	
	public String getCode() {
		return code;
	}
	
	public String getSuperAdmin() {
		return superadmin;
	}
}
