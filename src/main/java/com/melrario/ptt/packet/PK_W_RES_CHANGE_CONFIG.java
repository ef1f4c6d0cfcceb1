/*
 * Configuration-change response holding only the result string given at construction.
 */
package com.melrario.ptt.packet;

public class PK_W_RES_CHANGE_CONFIG extends PK_BASE{
	String result;
	
	public PK_W_RES_CHANGE_CONFIG(String _result){
		super.setPKName("PK_W_RES_CHANGE_CONFIG");
		result = _result;
	}
	
	public String getResult(){
		return result;
	}
}
