/*
 * Keep-alive request packet. It carries only its packet name.
 */
package com.melrario.ptt.packet;

public class PK_REQ_KEEP_ALIVE extends PK_BASE {
	public PK_REQ_KEEP_ALIVE() {
		setPKName("PK_REQ_KEEP_ALIVE");
	}
}
