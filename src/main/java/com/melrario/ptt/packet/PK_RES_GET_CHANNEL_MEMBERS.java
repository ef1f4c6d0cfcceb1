/*
 * Response listing a channel's members. The code is fixed at construction, the result is set
 * later, and members are appended one by one.
 */
package com.melrario.ptt.packet;

import java.util.ArrayList;
import java.util.List;

public class PK_RES_GET_CHANNEL_MEMBERS extends PK_BASE {
	String result;
	String code;
	
	List<Item_ChannelUser> items;
	/**
	 * Result is left null until setResult is called.
	 */
	public PK_RES_GET_CHANNEL_MEMBERS(String _code) {
		super();
		setPKName("PK_RES_GET_CHANNEL_MEMBERS");
		code = _code;
		items = new ArrayList<Item_ChannelUser>();
	}
	
	public String getCode() { return code; }
	public String getResult() { return result; }
	public void setResult(String v) { result = v; }
	public void addItem(Item_ChannelUser i) { items.add(i); }
	public List<Item_ChannelUser> getItems() { return items; }

}
