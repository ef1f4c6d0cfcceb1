/*
 * Response listing configuration items, reusing the item type of the matching change-config
 * request.
 */
package com.melrario.ptt.packet;

import java.util.ArrayList;
import java.util.List;

public class PK_RES_CHANGE_CONFIG extends PK_BASE {
	List<PK_W_REQ_CHANGE_CONFIG.Item> items;
	
	public PK_RES_CHANGE_CONFIG() {
		super();
		setPKName("PK_RES_CHANGE_CONFIG");
		items = new ArrayList<PK_W_REQ_CHANGE_CONFIG.Item>();
	}
	
	public void addItem(PK_W_REQ_CHANGE_CONFIG.Item i) { items.add(i); }
	public List<PK_W_REQ_CHANGE_CONFIG.Item> getList() { return items; }
	
	/**
	 * Appends every entry of the given list after those already held; it does not clear first.
	 */
	public void copyItem(List<PK_W_REQ_CHANGE_CONFIG.Item> list) {
		items.addAll(list);
	}
}
