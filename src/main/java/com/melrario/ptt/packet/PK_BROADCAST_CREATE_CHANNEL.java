/*
 * Broadcast packet listing created channels. The list starts empty, fills through addItem, and
 * getList returns that same list.
 */
package com.melrario.ptt.packet;

import java.util.ArrayList;
import java.util.List;

public class PK_BROADCAST_CREATE_CHANNEL  extends PK_BASE{
	List<Item_Channel> items;
	public PK_BROADCAST_CREATE_CHANNEL() {
		setPKName("PK_BROADCAST_CREATE_CHANNEL");
		
		items = new ArrayList<Item_Channel>();
	}

	public void addItem(Item_Channel i) {
		items.add(i);
	}
	
	public List<Item_Channel> getList() {
		return items;
	}
}
