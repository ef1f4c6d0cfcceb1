/*
 * Response with a list of channels, filled through addItem, and a result set separately.
 */
package com.melrario.ptt.packet;

import java.util.ArrayList;
import java.util.List;

public class PK_RES_CHANNEL_LIST  extends PK_BASE {
	String result;
	List<Item_Channel> items;
	
	public PK_RES_CHANNEL_LIST() {
		super();
		setPKName("PK_RES_CHANNEL_LIST");
		items = new ArrayList<Item_Channel>();
	}

	public void addItem(Item_Channel i) { items.add(i); }
	public void setResult(String _v) { result = _v; }
	
	public String getResult() { return result; }
	public List<Item_Channel> getList() { return items; }
	/**
	 * Scans in insertion order and returns the first channel whose getIsActive is true; if none
	 * is, or the list is empty, it returns null.
	 */
	public Item_Channel getActiveChannel() {
		for(Item_Channel item : items)
			if(item.getIsActive()) return item;
		return null;
	}
}
