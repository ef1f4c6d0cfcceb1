/*
 * Response with favorite users arranged in groups, plus a result that is set separately.
 */
package com.melrario.ptt.packet;

import java.util.ArrayList;
import java.util.List;

public class PK_RES_GET_FAVORITE_USER_LIST extends PK_BASE {
	String result;
	List<Item_Favorite_user_group> groups;
	
	public PK_RES_GET_FAVORITE_USER_LIST() {
		super();
		setPKName("PK_RES_GET_FAVORITE_USER_LIST");
		groups = new ArrayList<Item_Favorite_user_group>();
	}
	
	public void setResult(String v) { result = v; }
	public String getResult() { return result; }
	public void AddGroup(Item_Favorite_user_group _group) {
		groups.add(_group);
	}
	/**
	 * Returns the packet's own group list, not a copy.
	 */
	public List<Item_Favorite_user_group> GetList() {
		return groups;
	}

}
