/*
 * Delete-channel response carrying the channel code and the result string, both set once in the
 * constructor.
 */
package com.melrario.ptt.packet;

public class PK_W_RES_DELETE_CHANNEL extends PK_BASE{
	
	String code,result;
	
	public PK_W_RES_DELETE_CHANNEL(String _code,String _result){
		super.setPKName("PK_W_RES_DELETE_CHANNEL");
		code = _code;
		result = _result;
	}
	
	public String getCode(){
		return code;
	}
	
	public String getResult(){
		return result;
	}
}
