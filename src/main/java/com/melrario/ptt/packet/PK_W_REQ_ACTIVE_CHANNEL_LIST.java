/*
 * Request packet with no payload; only its packet name is set.
 */
package com.melrario.ptt.packet;

public class PK_W_REQ_ACTIVE_CHANNEL_LIST extends PK_BASE{
	public PK_W_REQ_ACTIVE_CHANNEL_LIST(){
		super.setPKName("PK_W_REQ_ACTIVE_CHANNEL_LIST");
	}
}
