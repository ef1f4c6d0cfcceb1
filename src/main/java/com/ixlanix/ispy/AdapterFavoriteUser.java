/*
 * Feeds an expandable list in which each group is a favorite-user group and its children are the
 * members in that group's member list. Group rows show the name with a member count. Child rows
 * show a name plus a thumbnail that opens the profile image viewer when tapped. Every group and
 * child row is inflated anew on each call, so no state from a recycled row carries over.
 */
package com.ixlanix.ispy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrario.ptt.packet.Item_Favorite_user_group;
import com.melrario.ptt.packet.Item_Favorite_user_group_members;

import java.util.List;

public class AdapterFavoriteUser extends BaseExpandableListAdapter {

	private Activity activity;
	private Context mContext;
	private List<Item_Favorite_user_group> mGroups;
	
	public AdapterFavoriteUser(Activity act, Context _context, List<Item_Favorite_user_group> _groups)
	{
		this.activity = act;
		mContext = _context;
		mGroups = _groups;
	}
	
	@Override
	public int getGroupCount() {
		return mGroups.size();// size is set to the number of groups
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		// Reads the size of the group's member list, so every group needs a non-null member list.
		return mGroups.get(groupPosition).GetMembersList().size();
	}
	
	@Override
	public Object getGroup(int groupPosition) {
		return mGroups.get(groupPosition);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mGroups.get(groupPosition).GetMembersList().get(childPosition);
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions; a child id is unique only within its group.
		return groupPosition;
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		Item_Favorite_user_group group = (Item_Favorite_user_group) getGroup(groupPosition);

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is ignored and a new row is inflated every time.
		convertView = inflater.inflate(R.layout.row_favorite_user_group, null);
		TextView tv = (TextView) convertView.findViewById(R.id.tvGroup);
		// A group "Team" with 3 members reads "Team (3)"; an empty group shows just its name.
		if( group.GetMembersList().size() > 0)
			tv.setText(group.getName() + " ("+Integer.toString(group.GetMembersList().size())+")" );
		else
			tv.setText(group.getName());
		return convertView;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.row_favorite_user_group_child, null);
		final Item_Favorite_user_group_members item = (Item_Favorite_user_group_members) getChild(groupPosition, childPosition);
		
		((TextView)convertView.findViewWithTag("name")).setText(item.getName());
        // With an empty thumbnail path the freshly inflated image view stays as laid out and gets
        // no click listener.
        if(item.getSImage().length() > 0 )
        {
            new DownloadImageTask((ImageView) convertView.findViewWithTag("pimage")).execute(item.getSImage(), 
            		activity.getFilesDir().getPath());
        
        	convertView.findViewWithTag("pimage").setOnClickListener(new View.OnClickListener() {
        		public void onClick(View v) {
        			if( item.getOImage().length() > 0)
        			{
        				Intent intent = new Intent(activity, lo_imageviewer_profile.class);
        				intent.putExtra("url", item.getOImage());
        				// The user's own row gets a fixed title string instead of the member's
        				// name.
        				if( item.getUserName().equals(CFmcActivity.mUserName)) 
        					intent.putExtra("title", MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0132));
        				else
        					intent.putExtra("title", item.getName());
        				activity.startActivity(intent);
        			}
        		}
        	});
        }
		return convertView;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child rows receive click events.
		return true;
	}
}
