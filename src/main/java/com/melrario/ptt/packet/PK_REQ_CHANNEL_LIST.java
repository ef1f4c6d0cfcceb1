/*
 * Request packet for the channel list. It carries only its packet name.
 */
package com.melrario.ptt.packet;

public class PK_REQ_CHANNEL_LIST extends PK_BASE {
	public PK_REQ_CHANNEL_LIST() {
		setPKName("PK_REQ_CHANNEL_LIST");
	}
}
