/*
 * Request packet naming the channel to delete by its code, fixed at construction.
 */
package com.melrario.ptt.packet;

public class PK_W_REQ_DELETE_CHANNEL extends PK_BASE{
	
	String code;
	
	public PK_W_REQ_DELETE_CHANNEL(String _code){
		super.setPKName("PK_W_REQ_DELETE_CHANNEL");
		
		code = _code;
	}
	
	public String getCode(){
		return code;
	}
	
}
