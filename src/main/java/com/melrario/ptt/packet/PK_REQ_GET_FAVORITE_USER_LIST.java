/*
 * Request packet for the favourite user list. It carries only its packet name.
 */
package com.melrario.ptt.packet;

public class PK_REQ_GET_FAVORITE_USER_LIST extends PK_BASE {
	public PK_REQ_GET_FAVORITE_USER_LIST() {
		setPKName("PK_REQ_GET_FAVORITE_USER_LIST");
	}
}
