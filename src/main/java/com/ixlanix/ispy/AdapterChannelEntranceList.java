/*
 * Binds a list of channel-entrance items to row views, showing each user's name in the row's
 * "name" text view. The name is coloured green when the item's user ID equals the ID given at
 * construction, and white otherwise. getView reads from the list reference kept at construction.
 */
package com.ixlanix.ispy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melrario.ptt.packet.PK_RES_CHANNEL_ENTRANCE_LIST;

import java.util.List;

public class AdapterChannelEntranceList extends ArrayAdapter<PK_RES_CHANNEL_ENTRANCE_LIST.Item> {

	View view;
	private Activity activity;
	private int resource;
	List<PK_RES_CHANNEL_ENTRANCE_LIST.Item> items;
	/**
	 * getView calls equals on this ID for every bound row, so it must not be null.
	 */
	String mMyID;
	
	public AdapterChannelEntranceList(Activity act, int resource, List<PK_RES_CHANNEL_ENTRANCE_LIST.Item> arrayList,String _myid) {
		super(act, resource, arrayList);
		this.activity = act;
		this.resource = resource;
		this.items = arrayList;
		
		mMyID = _myid;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row is reused when one is passed in; otherwise the layout resource is
		// inflated with no parent.
		view = convertView;

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (view == null)
			view = inflater.inflate(resource, null);

		// position + 1 <= size is the same test as position < size. For a null list or an
		// out-of-range position, the row is returned without being filled.
		if (items != null && (position + 1) <= items.size()) {

			PK_RES_CHANNEL_ENTRANCE_LIST.Item objItem = items.get(position);

			// The row layout must hold a TextView tagged "name". The colour is set in both
			// branches so that a recycled row does not keep the colour from its last use.
			TextView tv = ((TextView) view.findViewWithTag("name"));

			// highlight the current user's own entry
			if (mMyID.equals(objItem.getUserID())){
				tv.setTextColor(Color.parseColor("#00FF00"));
			}
			else{
				tv.setTextColor(Color.parseColor("#FFFFFF"));
			}
			
			tv.setText(objItem.getUserName());
			
		}
		return view;
	}
}
