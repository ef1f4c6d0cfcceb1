/*
 * Backs a user search result list where each row shows a thumbnail, the name with position, the
 * department, a selection checkbox and a delete button. The checkbox writes its state back to the
 * item, so selections live in the list data rather than in recycled rows. SetShowCheckBox and
 * SetShowDeleteButton choose which of these controls are visible. Deleting removes matching
 * entries from the adapter's list through RemoveUser and redraws. The signed-in user's own row
 * never shows the delete button.
 */
package com.ixlanix.ispy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrario.ptt.packet.Item_SearchUser;

import java.util.Iterator;
import java.util.List;

public class AdapterSearchUserList extends ArrayAdapter<Item_SearchUser>{

    private Activity activity;
    private int resource;
    List<Item_SearchUser> items;
    View view;
    /**
     * Both flags start false and are read on every getView call, so changes appear once rows are
     * redrawn.
     */
    boolean bShowCheckBox;
    boolean bDeleteButton;
    

    public AdapterSearchUserList(Activity act, int resource, List<Item_SearchUser> arrayList) {
        super(act, resource, arrayList);
        this.activity = act;
        this.resource = resource;
        this.items = arrayList;
        bShowCheckBox = false;
        bDeleteButton = false;
    }
    
    /**
     * Only toggles visibility; check states are kept on the items either way.
     */
    public void SetShowCheckBox(boolean v)
    {
    	bShowCheckBox = v;
    }

    public void SetShowDeleteButton(boolean v)
    {
    	bDeleteButton = v;
    }
    
    /**
     * Drops every entry whose user name matches, through the iterator so removal inside the loop
     * is permitted; the adapter is not notified here, so the delete button calls
     * notifyDataSetChanged afterwards.
     */
    public void RemoveUser(String _username)
    {
    	for (Iterator<Item_SearchUser> it = items.iterator(); it.hasNext();) 
		{
			Item_SearchUser i = it.next();
			if(i.getUserName().equals(_username))
				it.remove();
		}
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        view = convertView;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (view == null)
            view = inflater.inflate(resource, null);

        // With no list, the row is returned unfilled.
        if (items == null)
            return view;
        
        // Final so the listeners capture this row's item.
        final Item_SearchUser objItem = items.get(position);

        // With no thumbnail path, a recycled row's earlier image and click handler are cleared.
        if(objItem.getSImage().length() > 0 )
        {
            // The thumbnail path and the app files directory path go to DownloadImageTask along
            // with this row's image view.
            new DownloadImageTask((ImageView) view.findViewWithTag("pimage")).execute(objItem.getSImage(), 
            		activity.getFilesDir().getPath());
        
	        
	        view.findViewWithTag("pimage").setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                // Without an original image path a tap does nothing; with one, the viewer
	                // opens titled with a fixed string for the own row or the member's name.
	                if( objItem.getOImage().length() > 0)
	                {
	                	Intent intent = new Intent(activity, lo_imageviewer_profile.class);
	                	intent.putExtra("url", objItem.getOImage());
	                	if( objItem.getUserName().equals(CFmcActivity.mUserName)) 
	                		intent.putExtra("title", MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0132));
	                	else
	                		intent.putExtra("title", objItem.getName());
	                	activity.startActivity(intent);
	                }
	            }
	        });
        }
        else
        {
            ((ImageView) view.findViewWithTag("pimage")).setImageDrawable(null);
            view.findViewWithTag("pimage").setOnClickListener(null);
        }
        ((TextView)view.findViewWithTag("name")).setText(objItem.getName() + "  " +objItem.getPosition());
        // An empty department shows a fixed placeholder string instead.
        if( objItem.getDepartment().length() > 0)
        	((TextView)view.findViewWithTag("department")).setText(objItem.getDepartment());
        else
        	((TextView)view.findViewWithTag("department")).setText(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0040));
        
        // detach the listener of a recycled row so it does not update the previous item
        ((CheckBox)view.findViewWithTag("check")).setOnCheckedChangeListener(null);
        ((CheckBox)view.findViewWithTag("check")).setChecked(objItem.getChecked());
        ((CheckBox)view.findViewWithTag("check")).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	// Keeps the state on the item, so a row scrolled away and back shows the same
            	// check.
            	objItem.setChecked(isChecked);
            }
        });
        
        // INVISIBLE hides the box but keeps its space in the row.
        if( bShowCheckBox )
        	view.findViewWithTag("check").setVisibility(View.VISIBLE);
        else
        	view.findViewWithTag("check").setVisibility(View.INVISIBLE);
        
        view.findViewWithTag("btn_delete").setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	RemoveUser(objItem.getUserName());
            	notifyDataSetChanged();
            }
        });
        
        // Here the own row's delete button is GONE in edit mode, where the channel user list uses
        // INVISIBLE.
        if( bDeleteButton )
        {
        	if( !objItem.getUserName().equals(CFmcActivity.mUserName))
        		view.findViewWithTag("btn_delete").setVisibility(View.VISIBLE);
        	else
        		view.findViewWithTag("btn_delete").setVisibility(View.GONE);
        }
        else
        {
        	view.findViewWithTag("btn_delete").setVisibility(View.GONE);
        }
        
        return view; 
    }
}
