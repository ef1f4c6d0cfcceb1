/*
 * Request that carries a growable list of favorite-user changes, filled one entry at a time
 * through AddItem.
 */
package com.melrario.ptt.packet;

import java.util.ArrayList;
import java.util.List;

public class PK_REQ_MODIFY_FAVORITE_USER_LIST extends PK_BASE {
	List<Item_ModifyFavoriteUser> list = null;
	public PK_REQ_MODIFY_FAVORITE_USER_LIST() {
		super();
		setPKName("PK_REQ_MODIFY_FAVORITE_USER_LIST");
		list = new ArrayList<Item_ModifyFavoriteUser>();
	}
	/**
	 * Returns the packet's own list, so changes to it change the packet.
	 */
	public List<Item_ModifyFavoriteUser> GetList() { return list; }
	public void AddItem(Item_ModifyFavoriteUser i) {
		list.add(i);
	}

}
