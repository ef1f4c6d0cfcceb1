/*
 * Lists the user's channels (Item_Channel) and looks channels up or changes them by their code.
 * Lookups and single-field setters scan the list in order and act on the first match only.
 * ModifyChannel changes every match and RemoveChannel removes every match. getView draws a
 * channel's type icon, its public/private label and its listen, forced and attend controls. Those
 * controls send entrance or leaving packets through CFmcActivity.mClientSocket. None of the
 * mutators call notifyDataSetChanged, so callers must refresh the list.
 */
package com.ixlanix.ispy;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrario.ptt.packet.Item_Channel;
import com.melrario.ptt.packet.PK_REQ_CHANNEL_ENTRANCE;
import com.melrario.ptt.packet.PK_REQ_CHANNEL_ENTRANCE_WITH_NOTICE;
import com.melrario.ptt.packet.PK_REQ_CHANNEL_LEAVING;

import java.util.Iterator;
import java.util.List;

public class AdapterChannelList extends ArrayAdapter<Item_Channel> {
	
	List<Item_Channel> items;
	private int resource;
	private Activity activity;
	View view;

	public AdapterChannelList(Activity act, int resource, List<Item_Channel> arrayList) {
		super(act, resource, arrayList);
		this.activity = act;
		this.resource = resource;
		this.items = arrayList;
	}
	
	/**
	 * Copies name, type and image onto every item with the same code. The admin flag is copied
	 * unless the new value is "M", e.g. an existing "Y" with an incoming "M" stays "Y".
	 */
	public void ModifyChannel( Item_Channel _v ) {
		Iterator<Item_Channel> iter = items.iterator() ;
		while ( iter.hasNext() ) {
			Item_Channel i = iter.next();
			if ( i.getCode().equals(_v.getCode()) ) {
				if ( _v.getisAdmin().equals("M") == false ) { 
					i.setIsAdmin(_v.getisAdmin());
				}
				i.setName(_v.getName());
				i.setType(_v.getType());
				i.setImage(_v.getImage());
			}
		}
	}
	
	public void RemoveChannel( String _code ){
		// Removing through the iterator lets the loop delete every matching item without a
		// ConcurrentModificationException.
		Iterator<Item_Channel> iter = items.iterator();
		while(iter.hasNext()) {
			Item_Channel i = iter.next();
			
			if( i.getCode().equals(_code) )
				iter.remove();
		}
	}
	
	/**
	 * Refills the adapter's own list (the one the ArrayAdapter base shows) with the given
	 * channels; callers call notifyDataSetChanged afterwards.
	 */
	public void SetListData(List<Item_Channel> chList){
		// If chList is the adapter's own list, clear() runs first and empties it, so the list
		// stays empty.
		items.clear();
		items.addAll(chList);
	}
	
	/**
	 * Only the first item with the code is updated. An unknown code is ignored.
	 */
	public void SetInchannelListen( String _code, String _inchannel, String _listen) {
		for (Item_Channel i : items) {
			if ( i.getCode().equals(_code) ) {
				i.setIsInchannelListen(_inchannel, _listen);
				break;
			}
		}
	}
	
	public void SetListen( String _code, String _v ) {
		for (Item_Channel i : items) {
			if ( i.getCode().equals(_code) ) {
				i.setListen(_v);
				break;
			}
		}
	}

	/**
	 * Returns "" when no channel has the code, as GetChannelImage does.
	 */
	public String GetChannelName(String _code) {
		for (Item_Channel i : items) {
			if ( i.getCode().equals(_code) ) 
				return i.getName();
		}
		return "";
	}
	
	public String GetChannelImage (String _code) {
		for (Item_Channel i : items) {
			if (i.getCode().equals(_code))
				return i.getImage();
		}
		return "";
	}
	
	public boolean GetChannelIsAdmin( String _code ) {
		for (Item_Channel i : items) {
			if ( i.getCode().equals(_code) ) {
				// Tests endsWith("Y"), so any flag ending in Y counts as admin. getView instead
				// tests equals("Y") for the forced button. An unknown code gives false.
				if ( i.getisAdmin().endsWith("Y") )
					return true;
				else
					return false;
			}
		}
		return false;
	}
	
	public boolean getChannelIsActive( String _code ) {
		for (Item_Channel i : items) {
			if ( i.getCode().equals(_code) ) 
				return i.getIsActive();
		}
		return false;
	}
	
	/**
	 * Returns null for an unknown code, so callers must check the result.
	 */
	public Item_Channel GetChannelInfo( String _code ) {
		for (Iterator<Item_Channel> iter = items.iterator(); iter.hasNext(); ) {
			Item_Channel i = iter.next();
			if ( i.getCode().equals(_code) ) 
				return i;
		}
		return null;
	}
	
	/**
	 * True as soon as any channel is active, which the listen click also uses to block a second
	 * entrance.
	 */
	boolean ExistActiveChannel() {
		for (Item_Channel i : items) {
			if ( i.getIsActive() ) 
				return true;
		}
		return false;
	}
	
	boolean ExistChannel( String _code ) {
		for (Item_Channel i : items) {
			if ( i.getCode().equals(_code) )
				return true;
		}
		return false;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		view = convertView;
		LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if( view == null )
			view = vi.inflate( resource, null );
		
		// A position past the end returns the view unbound.
		if(items != null && position+1 <= items.size()){
			final Item_Channel objItem = items.get( position );
			
				ImageView vicon = (ImageView)view.findViewWithTag("icon");
				
				// A video flag of "Y" picks the video icon whatever the type. Otherwise "twoway"
				// shows the audio duplex icon and every other type shows the simplex icon.
				if ( objItem.getType().equals("twoway") ) {
					if ( objItem.getVideo().equals("Y") )
						vicon.setImageResource(R.drawable.icon_videoduplex);
					else
						vicon.setImageResource(R.drawable.icon_audioduplex);
				}
				else {
					if( objItem.getVideo().equals("Y") )
						vicon.setImageResource(R.drawable.icon_videoduplex);
					else
						vicon.setImageResource(R.drawable.icon_audiosimplex);
				}
				
				// Public channels hide the maker name. Private ones show it next to their label.
				if ( objItem.getisPublic().equals("Y") ) {
					((TextView)view.findViewWithTag("channeltype")).setText(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0006));
					view.findViewWithTag("maker").setVisibility(View.GONE);
				}
				else {
					((TextView)view.findViewWithTag("channeltype")).setText(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0007));
					view.findViewWithTag("maker").setVisibility(View.VISIBLE);
					((TextView)view.findViewWithTag("maker")).setText(objItem.getMakerName());
				}
				
				((TextView)view.findViewWithTag("title")).setText(objItem.getName());
				
				// One-way channels show the listen toggle. Other channels keep its space with
				// INVISIBLE and show the forced button only for video channels whose admin flag is
				// exactly "Y".
				if( objItem.getType().equals("oneway") ) {
					view.findViewWithTag("listen").setVisibility(View.VISIBLE);
					view.findViewWithTag("forced").setVisibility(View.GONE);
				}
				else {
					view.findViewWithTag("listen").setVisibility(View.INVISIBLE);
					if( objItem.getVideo().equals("Y")  &&  objItem.getisAdmin().equals("Y")) {
						view.findViewWithTag("forced").setVisibility(View.VISIBLE);
					}
					else
						view.findViewWithTag("forced").setVisibility(View.GONE);
				}
				
				if( objItem.getIsActive() ) 
					view.findViewWithTag("attend").setVisibility(View.VISIBLE);
				else
					view.findViewWithTag("attend").setVisibility(View.GONE);
				
				// Attached on every bind, even while the button is hidden. It shows a progress
				// popup, then sends an entrance-with-notice request with "1".
				view.findViewWithTag("forced").setOnClickListener( new View.OnClickListener() {
					public void onClick( View v ) {
						CFmcActivity.ShowProgressPopup( MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0011) + " " + MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0010) );
						CFmcActivity.mClientSocket.SendMsg( new PK_REQ_CHANNEL_ENTRANCE_WITH_NOTICE(objItem.getCode(), "1"));
					}
				});
				
				
				if( objItem.getListen().equals("Y") ) {
					((ImageView)view.findViewWithTag("listen")).setImageResource( R.drawable.ptt_icon_listen_on );
				}
				else {
					((ImageView)view.findViewWithTag("listen")).setImageResource( R.drawable.ptt_icon_listen_n );
				}
				
				// Does nothing while CFmcActivity.mbReconnect is true. A listening channel sends a
				// leaving request. A channel that is not listening but is active shows a toast and
				// sends nothing. Otherwise it sends an entrance request with "Y". The icon changes
				// only when the row is rebound.
				view.findViewWithTag("listen").setOnClickListener( new View.OnClickListener() {
					public void onClick( View v ) {
						
						if ( CFmcActivity.mbReconnect == false ) {
							if ( objItem.getListen().equals("Y") ) {
								CFmcActivity.mClientSocket.SendMsg(new PK_REQ_CHANNEL_LEAVING(objItem.getCode()));
							}
							else if ( objItem.getIsActive() == true ) {
								Toast.makeText( activity, MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0099), Toast.LENGTH_SHORT).show();
							}
							else {
								CFmcActivity.mClientSocket.SendMsg(new PK_REQ_CHANNEL_ENTRANCE(objItem.getCode(), "Y"));
							}
						}
					}
				});
				
			return view;
		}else{
			return view;
		}
	}
	
}
