/*
 * Holds channel items for display and offers lookups and in-place edits keyed by channel code.
 * Every lookup and edit walks the list in order and matches codes with equals. getView builds each
 * row from the same list: it prefixes the channel name with one of two string resources, chosen by
 * the video flag, and labels the channel as public or not. None of these methods requests a redraw
 * after changing the list or its items.
 */
package com.ixlanix.ispy;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melrario.ptt.packet.Item_Channel;

import java.util.Iterator;
import java.util.List;

public class AdapterChannelHistory extends ArrayAdapter<Item_Channel> {

	View view;
	private Activity activity;
	private int resource;
	List<Item_Channel> items;
	
	public AdapterChannelHistory(Activity act, int resource, List<Item_Channel> arrayList) {
		super(act, resource, arrayList);
		this.activity = act;
		this.resource = resource;
		this.items = arrayList;
	}
	
	/**
	 * Removes every item whose code equals _code, so duplicate entries all go. Removing through
	 * the iterator keeps the traversal from failing on concurrent modification.
	 */
	public void RemoveChannel(String _code){
	
		Iterator<Item_Channel> p = items.iterator(); 
		
		while(p.hasNext()){
			Item_Channel i = p.next();
			
			if (i.getCode().equals(_code)){
				p.remove();
			}
		}
		
	}
	
	/**
	 * Updates name and type on every item whose code matches _v's code. A code that is not in the
	 * list changes nothing, and no new item is added.
	 */
	public void ModifyChannel(Item_Channel _v){
		Iterator<Item_Channel> p = items.iterator(); 
		
		while(p.hasNext()){
			Item_Channel i = p.next();
			
			if (i.getCode().equals(_v.getCode())){
				
				// "M" keeps the current admin flag unchanged
				if (!_v.getisAdmin().equals("M")){
					i.setIsAdmin(_v.getisAdmin());
				}
				
				i.setName(_v.getName());
				i.setType(_v.getType());
			}
		}
	}
	
	/**
	 * Returns the name of the first item with a matching code, or an empty string when none
	 * matches.
	 */
	public String GetChannelName(String _code){
		
		for(Item_Channel i : items){
			
			if (i.getCode().equals(_code)){
				return i.getName();
			}
		}
		
		return "";
	}
	
	/**
	 * Same search as GetChannelName, but returns the type. An empty string means no match.
	 */
	public String GetChannelType(String _code){
		
		for(Item_Channel i : items){
			
			if (i.getCode().equals(_code)){
				return i.getType();
			}
		}
		
		return "";
	}
	
	/**
	 * Returns true at the first active item; an empty list gives false.
	 */
	boolean ExistActiveChannel(){
		for(Item_Channel i : items){
			
			if (i.getIsActive()){
				return true;
			}
		}
		
		return false;
	}
	
	boolean ExistChannel(String _code){
		
		for(Item_Channel i : items){
			
			if (i.getCode().equals(_code)){
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		view = convertView;

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (view == null)
			view = inflater.inflate(resource, null);

		if (items != null && (position + 1) <= items.size()) {

			Item_Channel objItem = items.get(position);

			// Example: with video "Y", the title is two spaces, the ptt_msg0030 text, two spaces,
			// then the channel name. Any other video value uses ptt_msg0024 in the same spot.
			String _title = "";
			
			//화상채널 여부 표시
			if (objItem.getVideo().equals("Y")){
				_title = _title + "  " +  MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0030) + "  ";
			}
			else{
				_title = _title + "  " +  MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0024)  + "  ";
			}
			
			
			_title = _title + objItem.getName();
			
			// Any value other than "Y" takes the second label. The layout must contain TextViews
			// tagged "channeltype" and "title".
			if (objItem.getisPublic().equals("Y")){
				((TextView) view.findViewWithTag("channeltype")).setText( MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0006));
			}
			else{
				((TextView) view.findViewWithTag("channeltype")).setText( MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0007) );
			}
			((TextView) view.findViewWithTag("title")).setText(_title);
			
			
		}

		return view;
	}
}
