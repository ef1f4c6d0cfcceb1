/*
 * Holds a favourite-user group: an id, a name and a member list that starts empty and grows
 * through AddItem.
 */
package com.melrario.ptt.packet;

import java.util.ArrayList;
import java.util.List;

public class Item_Favorite_user_group {
	String id,name;
	List<Item_Favorite_user_group_members> items;
	
	public Item_Favorite_user_group(String _id, String _name) {
		id = _id;
		name = _name;
		
		items = new ArrayList<Item_Favorite_user_group_members>();
	}
	
	public String getID() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public void AddItem(Item_Favorite_user_group_members item) {
		items.add(item);
	}
	
	/**
	 * Returns the field itself, so later AddItem calls show up in a list the caller already holds.
	 */
	public List<Item_Favorite_user_group_members> GetMembersList() {
		return items;
	}
}
