/*
 * Response to creating a private channel, holding only a result string.
 */
package com.melrario.ptt.packet;

public class PK_RES_CREATE_PRIVATE_CHANNEL extends PK_BASE {
	String result;
	
	public PK_RES_CREATE_PRIVATE_CHANNEL(String _result) {
		super();
		setPKName("PK_RES_CREATE_PRIVATE_CHANNEL");
		result = _result;
	}

	public String getResult() { return result; }
}
