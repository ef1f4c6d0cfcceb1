/*
 * Message-send response carrying just the result string passed to the constructor, with no setter.
 */
package com.melrario.ptt.packet;

public class PK_W_RES_SEND_MESSAGE extends PK_BASE{
	
	String result;
	
	public PK_W_RES_SEND_MESSAGE(String _result){
		
		super.setPKName("PK_W_RES_SEND_MESSAGE");
		
		result = _result;
		
	}
	
	public String getResult(){
		return result;
	}
}
