/*
 * Base of the packet classes. It holds the packet's name string.
 */
package com.melrario.ptt.packet;

public class PK_BASE {
	String pkname;
	/**
	 * Has package access, so only classes in this package can set the name.
	 */
	void setPKName(String _v){
		pkname = _v;
	}
	
	public String getPKName(){
		return pkname;
	}
}
