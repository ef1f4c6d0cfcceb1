/*
 * Request to search users by name, carrying the keyword as given.
 */
package com.melrario.ptt.packet;

public class PK_REQ_SEARCH_USER_BY_NAME extends PK_BASE {
	String keyword;
	
	public PK_REQ_SEARCH_USER_BY_NAME(String _keyword) {
		super();
		setPKName("PK_REQ_SEARCH_USER_BY_NAME");
		keyword = _keyword;
	}
	public String getKeyWord() { return keyword; }
}
