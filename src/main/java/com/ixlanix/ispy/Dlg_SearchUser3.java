/*
 * Lists the users in a channel; a tap sends a layout-change request naming that user and then
 * closes the dialog. The rows come from a PK_RES_CHANNEL_ENTRANCE_LIST reply handed to
 * SearchResult. show() clears earlier rows first, so the list stays empty until a reply arrives.
 */
package com.ixlanix.ispy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.melrario.ptt.packet.PK_REQ_CHANNEL_CHANGE_LAYOUT;
import com.melrario.ptt.packet.PK_RES_CHANNEL_ENTRANCE_LIST;
import com.google.gson.Gson;

public class Dlg_SearchUser3 extends Dialog
{
	Dlg_ModifyPrivateChannel					mParentDlg;
	Activity									mActivity = null;
	Context										mContext = null;
	ListView									mListView = null;
	/**
	 * Null until the first "200" reply, and refilled in place after that.
	 */
	AdapterChannelEntranceList 					mAdapter = null;

    public Dlg_SearchUser3(Activity pParent, Context context, int theme )
    {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_search_inchannel_user);
        mContext = context;
        mActivity = pParent;

        mListView = (ListView) findViewById(R.id.dialog_search_inchannel_user_listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
	   	    @Override
		        public void onItemClick(AdapterView<?> parent, final View view, int pos, long id)
	   	    {
	   	    	OnClickListView(pos);
	        }
	    });
    }
    
    void OnClickListView(int position)
    {
    	// Sends the channel from CFmcActivity.mNowEnterChannel, the fixed "2" argument and the
    	// tapped row's user ID, then closes without waiting for a reply.
    	CFmcActivity.mClientSocket.SendMsg(new PK_REQ_CHANNEL_CHANGE_LAYOUT(CFmcActivity.mNowEnterChannel, "2", mAdapter.getItem(position).getUserID()));
    	dismiss();
    }

    @Override
    public void show() {
    	
    	if( mAdapter != null )
    	{
    		// Empties the previous rows before showing, so a stale list is never shown while a new
    		// reply is pending.
    		mAdapter.items.clear();
    		mListView.setAdapter(mAdapter);
    	}
        super.show();
    }

    public void SearchResult( String _msg )
    {
    	Gson gson = new Gson();
    	PK_RES_CHANNEL_ENTRANCE_LIST p = gson.fromJson(_msg, PK_RES_CHANNEL_ENTRANCE_LIST.class);
        // A code other than "200" shows a message and leaves the list unchanged.
        if( p.getResult().equals("200") == true )
        {
        	if( mAdapter == null )
        	{
            	// The current user name is given to the adapter only when it is first created.
            	// Later replies reuse that adapter with the name it was given then.
            	mAdapter = new AdapterChannelEntranceList(mActivity, R.layout.row_channel_entrance_list, p.getList(), CFmcActivity.mUserName);
        	}
        	else
        	{
        		mAdapter.items.clear();
        		mAdapter.items.addAll(p.getList());
        	}
        	
        	mListView.setAdapter(mAdapter);
        }
        else
    	{
    		Toast.makeText(mContext, MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0043), Toast.LENGTH_SHORT).show();
    	}                    
    }
}
