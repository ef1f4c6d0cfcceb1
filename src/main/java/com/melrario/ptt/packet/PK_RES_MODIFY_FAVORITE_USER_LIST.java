/*
 * Response packet with a result string and a list of favourite-user items. The list is created
 * empty in the constructor, so it is never null.
 */
package com.melrario.ptt.packet;

import java.util.ArrayList;
import java.util.List;

public class PK_RES_MODIFY_FAVORITE_USER_LIST extends PK_BASE{
	
	String result="";
	List<Item_ModifyFavoriteUser> list=null;
	
	public PK_RES_MODIFY_FAVORITE_USER_LIST(){
		super.setPKName("PK_RES_MODIFY_FAVORITE_USER_LIST");
		list = new ArrayList<Item_ModifyFavoriteUser>();
	}
	
	public void setResult(String _v){
		result = _v;
	}
	
	public String getResult(){
		return result;
	}
	
	/**
	 * Appends rather than replaces, so calling it twice keeps both batches.
	 */
	public void setList(List<Item_ModifyFavoriteUser> i){
		list.addAll(i);
	}
	
	/**
	 * Returns the internal list itself, so a caller's changes alter this packet.
	 */
	public List<Item_ModifyFavoriteUser> GetList(){
		return list;
	}
	
	public void AddItem(Item_ModifyFavoriteUser i){
		list.add(i);
	}
	
}
