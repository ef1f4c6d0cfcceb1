/*
 * Broadcast packet for one channel's messages. It reuses the history Item type, and its list
 * starts empty and fills through addItem.
 */
package com.melrario.ptt.packet;

import java.util.ArrayList;
import java.util.List;

public class PK_BROADCAST_CHANNEL_MESSAGE  extends PK_BASE{
	String code;
	List<PK_RES_CHANNEL_MESSAGE_HISTORY.Item> items;
	public PK_BROADCAST_CHANNEL_MESSAGE(String _code) {
		setPKName("PK_BROADCAST_CHANNEL_MESSAGE");
		code = _code;
		
		items = new ArrayList<PK_RES_CHANNEL_MESSAGE_HISTORY.Item>();
	}
	
	public String getCode() {
		return code;
	}
	
	public void addItem(PK_RES_CHANNEL_MESSAGE_HISTORY.Item i) {
		items.add(i);
	}
	
	/**
	 * Returns the field itself, so later addItem calls show up in a list the caller already holds.
	 */
	public List<PK_RES_CHANNEL_MESSAGE_HISTORY.Item> getList() {
		return items;
	}
}
