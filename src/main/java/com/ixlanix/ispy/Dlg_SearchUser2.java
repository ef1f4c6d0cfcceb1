/*
 * Searches people by name so the user can add them to a Dlg_ModifyPrivateChannel parent. The
 * search button or the keyboard's search action sends PK_REQ_SEARCH_USER_BY_NAME for a non-empty
 * keyword, and SearchResult later receives the JSON reply. That reply fills the list, leaving out
 * anyone already in the parent's MemberItems and the current user. A tap adds one person right
 * away, while the select button adds all checked rows and closes the dialog. Each show() clears
 * the keyword and the earlier results.
 */
package com.ixlanix.ispy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrario.ptt.packet.Item_ChannelUser;
import com.melrario.ptt.packet.Item_SearchUser;
import com.melrario.ptt.packet.PK_REQ_SEARCH_USER_BY_NAME;
import com.melrario.ptt.packet.PK_RES_SEARCH_USER_BY_NAME;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class Dlg_SearchUser2 extends Dialog
{
	Dlg_ModifyPrivateChannel					mParentDlg;
	Activity									mActivity = null;
	Context										mContext = null;
	ListView									mListView = null;
	/**
	 * Stays null until a "200" search reply arrives, and is then refilled in place on later
	 * replies.
	 */
	AdapterSearchUserList 						mAdapter = null;

    public Dlg_SearchUser2(Dlg_ModifyPrivateChannel p, Context context, int theme )
    {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_search_user);
        mContext = context;
        // Reads mActivity from the parent dialog, so the parent must have set it before this
        // constructor runs.
        mActivity = p.mActivity;
        mParentDlg = p;

        Button btn = (Button) findViewById(R.id.dialog_searchuser_btn_search);
        btn.setOnClickListener(new View.OnClickListener()
	    {
	   		public void onClick(View v)
	   		{
	   			EditText et = (EditText)findViewById(R.id.dialog_searchuser_et_keyword);
	   			String keyword = et.getText().toString();
	   			// Nothing is sent for an empty keyword. Whitespace is not trimmed, so a keyword of
	   			// only spaces still goes out.
	   			if( keyword.length() > 0 )
	   			{
	                PK_REQ_SEARCH_USER_BY_NAME p = new PK_REQ_SEARCH_USER_BY_NAME(keyword);
	                CFmcActivity.mClientSocket.SendMsg(p);
	   			}
	   		}
        });

        mListView = (ListView) findViewById(R.id.dialog_searchuser_listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
	   	    @Override
		        public void onItemClick(AdapterView<?> parent, final View view, int pos, long id)
	   	    {
	   	    	// The person is passed to the parent straight away, and the dialog stays open.
	   	    	mParentDlg.AddMember(mAdapter.getItem(pos));
	        }
	    });
        
        EditText et = (EditText)findViewById(R.id.dialog_searchuser_et_keyword);
        et.setOnEditorActionListener( new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {

                if(actionId == EditorInfo.IME_ACTION_SEARCH )
                {
    	   			EditText et = (EditText)findViewById(R.id.dialog_searchuser_et_keyword);
    	   			String keyword = et.getText().toString();
    	   			if( keyword.length() > 0 )
    	   			{
    	                PK_REQ_SEARCH_USER_BY_NAME p = new PK_REQ_SEARCH_USER_BY_NAME(keyword);
    	                CFmcActivity.mClientSocket.SendMsg(p);
    	   			}
                }
            	
                // Every editor action is reported as handled, not only search, so the keyboard's
                // default behaviour never runs.
                return true;
            }
        });

        Button btnSelect = (Button) findViewById(R.id.dialog_searchuser_btn_select);
        btnSelect.setOnClickListener(new View.OnClickListener()
	    {
	   		public void onClick(View v)
	   		{
	   			// With no reply yet, or with an empty result, the same message appears and the
	   			// dialog stays open.
	   			if( mAdapter == null )
	   	    	{
	   	    		Toast.makeText(mContext, MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0075), Toast.LENGTH_SHORT).show();
	   	    	}
	   	    	else
	   	    	{
		            if( mAdapter.items.size() > 0  )
		            {
		            	for( Item_SearchUser item : mAdapter.items )
		            	{
		            		if( item.getChecked() == true )
		            		{
		            			mParentDlg.AddMember(item);
		            		}		            		
		            	}
		            	
		            	// Dismissal depends only on the list being non-empty, not on any row being
		            	// checked.
		            	dismiss();
		            }
		            else
		            {
		        		Toast.makeText(mContext, MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0075), Toast.LENGTH_SHORT).show();
		            }
	   	    	}
	   		}
        });
    }

    @Override
    public void show() {
    	EditText et = (EditText)findViewById(R.id.dialog_searchuser_et_keyword);
    	et.setText("");
    	
    	// Clears the rows kept from the previous search so the dialog opens with an empty list.
    	// When no search has been made yet, there is nothing to clear.
    	if( mAdapter != null )
    	{
    		mAdapter.items.clear();
    		mListView.setAdapter(mAdapter);
    	}
        super.show();
    }

    public void SearchResult( String _msg )
    {
    	Gson gson = new Gson();
    	PK_RES_SEARCH_USER_BY_NAME p = gson.fromJson(_msg, PK_RES_SEARCH_USER_BY_NAME.class);
        // Any result code other than "200" shows a message and keeps the current rows.
        if( p.getResult().equals("200") == true )
        {
        	if( mAdapter == null )
        	{
            	mAdapter = new AdapterSearchUserList(mActivity, R.layout.row_user_list, p.getList());
            	mAdapter.SetShowCheckBox(true);
        	}
        	else
        	{
        		mAdapter.items.clear();
        		mAdapter.items.addAll(p.getList());
        	}
        	
        	// 이미 추가된 명단은 빼고 출력하도록 한다.
        	List<Item_SearchUser> temp = new ArrayList<Item_SearchUser>();
        	// The parent's members and the current user are collected for removeAll. Whether a
        	// search row matches one of them is decided by Item_SearchUser.equals.
        	for( Item_ChannelUser im : mParentDlg.MemberItems )
        	{
        		temp.add(new Item_SearchUser(im.getUserName(), im.getName(), im.getPosition(), im.getDepartment(), im.getSImage(), im.getOImage()));
        	}
        	
        	// Only the user name is filled for the current user, and the remaining fields are
        	// empty strings.
        	temp.add(new Item_SearchUser(CFmcActivity.mUserName, "", "", "", "", ""));
        	mAdapter.items.removeAll(temp);

        	// Re-attaching the adapter makes the list show the refilled, filtered items.
        	mListView.setAdapter(mAdapter);
        }
        else
        {
    		Toast.makeText(mContext, MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0043), Toast.LENGTH_SHORT).show();

        }                    
    }
}
