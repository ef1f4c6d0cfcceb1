/*
 * Response packet for a private-channel change, carrying the channel code and a result string,
 * both fixed at construction.
 */
package com.melrario.ptt.packet;

public class PK_RES_MODIFY_PRIVATE_CHANNEL extends PK_BASE {

	String result, code;

	public PK_RES_MODIFY_PRIVATE_CHANNEL(String _code, String _result) {

		super.setPKName("PK_RES_MODIFY_PRIVATE_CHANNEL");

		code = _code;
		result = _result;

	}

	public String getCode() {
		return code;
	}

	public String getResult() {
		return result;
	}
}
