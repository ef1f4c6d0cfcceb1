/*
 * Response packet carrying only a result string set at construction, with no setter.
 */
package com.melrario.ptt.packet;

public class PK_RES_SAVE_USER_INFO extends PK_BASE{
	String result;
	
	public PK_RES_SAVE_USER_INFO(String _result){
		
		super.setPKName("PK_RES_SAVE_USER_INFO");
		
		result = _result;
		
	}
	
	public String getResult(){
		return result;
	}
}
