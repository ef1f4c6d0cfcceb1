/*
 * Search response packet. result stays null until setResult is called, while items starts as an
 * empty list that addItem fills.
 */
package com.melrario.ptt.packet;

import java.util.ArrayList;
import java.util.List;

public class PK_RES_SEARCH_USER_BY_NAME extends PK_BASE{
	
	String result;
	List<Item_SearchUser> items;
	
	public PK_RES_SEARCH_USER_BY_NAME(){
		super.setPKName("PK_RES_SEARCH_USER_BY_NAME");
		items = new ArrayList<Item_SearchUser>();
	}
	
	public void addItem(Item_SearchUser i){
		items.add(i);
	}
	
	public void setResult(String _v){
		result = _v;
	}
	
	public String getResult(){
		return result;
	}
	
	/**
	 * Returns the internal list, not a copy.
	 */
	public List<Item_SearchUser> getList(){
		return items;
	}
}
