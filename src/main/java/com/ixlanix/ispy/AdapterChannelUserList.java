/*
 * Backs a list of channel members where each row shows a thumbnail, the name with position, the
 * department, an A/U admin label and a delete button. The adapter edits the list it was built
 * with. The delete button removes entries by user name through RemoveUser and then redraws. The
 * admin button is active only after SetShowDeleteButton(true) and flips the item's admin flag in
 * place. The row matching CFmcActivity.mUserName can neither toggle its own admin flag nor show
 * its delete button.
 */
package com.ixlanix.ispy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrario.ptt.packet.Item_ChannelUser;

import java.util.Iterator;
import java.util.List;

public class AdapterChannelUserList extends ArrayAdapter<Item_ChannelUser>{

    private Activity activity;
    private int resource;
    /**
     * Same list object handed to the ArrayAdapter superclass, so RemoveUser's removals change what
     * the adapter shows once notifyDataSetChanged runs.
     */
    List<Item_ChannelUser> items;
    /**
     * Holds only the row most recently returned by getView.
     */
    View view;
    /**
     * Edit-mode flag that starts false and is read on every getView call.
     */
    boolean bDeleteButton;
    

    public AdapterChannelUserList(Activity act, int resource, List<Item_ChannelUser> arrayList) {
        super(act, resource, arrayList);
        this.activity = act;
        this.resource = resource;
        this.items = arrayList;
        bDeleteButton = false;
    }
    

    /**
     * Rows already drawn keep their old buttons until getView runs for them again.
     */
    public void SetShowDeleteButton(boolean v)
    {
    	bDeleteButton = v;
    }
    
    /**
     * Removes every entry with an equal user name, not just the first, through the iterator so
     * removal inside the loop is allowed; it does not notify the adapter itself.
     */
    public void RemoveUser(String _username)
    {
    	for (Iterator<Item_ChannelUser> it = items.iterator(); it.hasNext();) 
		{
			Item_ChannelUser i = it.next();
			if(i.getUserName().equals(_username))
				it.remove();
		}
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given and inflates the layout only when there is
        // none.
        view = convertView;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (view == null)
            view = inflater.inflate(resource, null);

        if (items == null)
            return view;
        
        // Final so the click listeners below capture this row's item rather than a position that
        // may change.
        final Item_ChannelUser objItem = items.get(position);

        // An empty thumbnail path skips the image download; a recycled row's image and click
        // handler are cleared instead.
        if(objItem.getSImage().length() > 0 )
        {
            // Passes the thumbnail path and the app's private files directory path to
            // DownloadImageTask, which is given this row's image view.
            new DownloadImageTask((ImageView) view.findViewWithTag("pimage")).execute(objItem.getSImage(),
            		activity.getFilesDir().getPath());
        
	        
	        view.findViewWithTag("pimage").setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                // Opens the profile image viewer only when an original image path exists; the
	                // title is a fixed string for the signed-in user's own row and the member's
	                // name otherwise.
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
        if( objItem.getDepartment().length() > 0)
        	((TextView)view.findViewWithTag("department")).setText(objItem.getDepartment());
        else
        	((TextView)view.findViewWithTag("department")).setText(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0040));
        // Only the exact value "Y" counts as admin; any other value shows "U".
        if( objItem.getAdmin().equals("Y"))
        	((Button)view.findViewWithTag("btn_admin")).setText("A");
        else
        	((Button)view.findViewWithTag("btn_admin")).setText("U");
        
        if( bDeleteButton)
        {
	        view.findViewWithTag("btn_admin").setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	// The do/while(false) lets break skip the toggle for the user's own row;
	            	// otherwise "Y" becomes "N" and anything else becomes "Y", with the button
	            	// label updated directly and no redraw.
	            	do{
	            		if( objItem.getUserName().equals(CFmcActivity.mUserName)) break;
	            		
	            		if( objItem.getAdmin().equals("Y"))
	            		{
	            			objItem.setAdmin("N");
	            			((Button)v).setText("U");
	            		}
	            		else
	            		{
	            			objItem.setAdmin("Y");
	            			((Button)v).setText("A");
	            		}
	            	}while(false);
	            }
	        });
        }
        
        // The listener is set on every row; the visibility below decides whether it can be tapped.
        view.findViewWithTag("btn_delete").setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	RemoveUser(objItem.getUserName());
            	notifyDataSetChanged();
            }
        });
        
        // In edit mode the own row's button is INVISIBLE and keeps its space in the layout;
        // outside edit mode the button is GONE.
        if( bDeleteButton )
        {
        	if( !objItem.getUserName().equals(CFmcActivity.mUserName))
        		view.findViewWithTag("btn_delete").setVisibility(View.VISIBLE);
        	else
        		view.findViewWithTag("btn_delete").setVisibility(View.INVISIBLE);
        }
        else
        {
        	view.findViewWithTag("btn_delete").setVisibility(View.GONE);
        }
        
        return view; 
    }
}
