/*
 * Configuration-change request that holds property/value pairs and a list of user strings, both
 * created empty. Pairs are added through addItem. The user list has no adder, so it can only be
 * filled through the list that getUserList returns.
 */
package com.melrario.ptt.packet;

import java.util.ArrayList;
import java.util.List;

public class PK_W_REQ_CHANGE_CONFIG extends PK_BASE{
	
	List<Item> items;
	List<String> userlist;
	
	public PK_W_REQ_CHANGE_CONFIG(){
		super.setPKName("PK_W_REQ_CHANGE_CONFIG");
		
		items = new ArrayList<Item>();
		userlist = new ArrayList<String>();
	}
	
	public void addItem(Item i){
		items.add(i);
	}
	
	public List<Item> getList(){
		return items;
	}
	
	public List<String> getUserList(){
		return userlist;
	}
	
	/**
	 * A static nested pair of property name and value, both fixed at construction.
	 */
	public static class Item{
		
		String property,value;
		
		public Item(String _property,String _value){
			
			property = _property;
			value = _value;
		}
		
		public String getProperty(){
			return property;
		}
		
		public String getValue(){
			return value;
		}
		
	}
	
}
