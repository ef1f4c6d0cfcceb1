/*
 * Keep-alive response that carries nothing beyond its packet name.
 */
package com.melrario.ptt.packet;

public class PK_RES_KEEP_ALIVE extends PK_BASE {

	public PK_RES_KEEP_ALIVE() {
		super();
		setPKName("PK_RES_KEEP_ALIVE");
	}

}
