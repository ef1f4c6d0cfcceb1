/*
 * Shows favorite-user groups and their members in an expandable list, and turns the user's menu
 * choices into PK_REQ_MODIFY_FAVORITE_USER_LIST requests sent over CFmcActivity.mClientSocket.
 * ShowDlg asks the server for the list and shows the dialog. The reply arrives later through
 * recv_PK_RES_GET_FAVORITE_USER_LIST, which builds mAdapter, so the list stays empty until then.
 * Long-pressing a group or a member opens a menu. The third group entry stores the group in
 * mSelectGroupID and SelectGroupitems and opens a search dialog; the names picked there come back
 * through AddMember, and search replies reach that dialog only through SearchResult.
 */
package com.ixlanix.ispy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.melrario.ptt.packet.Item_Favorite_user_group;
import com.melrario.ptt.packet.Item_Favorite_user_group_members;
import com.melrario.ptt.packet.Item_ModifyFavoriteUser;
import com.melrario.ptt.packet.PK_REQ_GET_FAVORITE_USER_LIST;
import com.melrario.ptt.packet.PK_REQ_MODIFY_FAVORITE_USER_LIST;
import com.melrario.ptt.packet.PK_RES_GET_FAVORITE_USER_LIST;
import com.google.gson.Gson;

import java.util.List;

public class Dlg_FavoriteUser extends Dialog
{
	ExpandableListView 							mListView;
	Activity									mActivity = null;
	Context										mContext = null;
	/**
	 * Null until the first list reply arrives, and replaced with a new adapter on every later
	 * reply rather than updated.
	 */
	AdapterFavoriteUser 						mAdapter ;
	/**
	 * Group ID that AddMember puts on every item it sends. It is set only when the third
	 * group-menu entry is chosen, and it stays empty until then.
	 */
	String 										mSelectGroupID = "";
	/**
	 * Set together with mSelectGroupID from the chosen group's GetMembersList, just before the
	 * search dialog opens.
	 */
	public List<Item_Favorite_user_group_members> SelectGroupitems;

	/**
	 * Created once here and reused for every search, with this dialog passed in as its parent.
	 */
	Dlg_SearchUser4 							mSearchUserDlg = null;

    public Dlg_FavoriteUser(Activity act, Context context, int theme )
    {
        super(context, theme);
        mActivity = act;
        mContext = context;
        // Android requires the title feature to be requested before content is set, so this call
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_favorite_user);

        mSearchUserDlg = new Dlg_SearchUser4(this, mContext, R.style.full_screen_dialog);

        ImageButton btn_plus = (ImageButton) findViewById(R.id.dialog_favorite_user_btn_plus);
        btn_plus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

                alert.setTitle("\ufffd\ufffd\ufffd\u00e3\ufffd\ufffd \ufffd\u05f7\ufffd \ufffd\u07f0\ufffd");
                alert.setMessage("\ufffd\u07f0\ufffd \ufffd\ufffd \ufffd\u05f7\ufffd\ufffd\ufffd \ufffd\u0338\ufffd\ufffd\ufffd \ufffd\u0537\ufffd\ufffd\ufffd \ufffd\u05bd\u02bd\u00ff\ufffd.");

                // The name is read only when the positive button is pressed, and an empty name is
                // sent as it is.
                final EditText name = new EditText(mContext);
                alert.setView(name);

                alert.setPositiveButton("\u022e\ufffd\ufffd", new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int whichButton) {
                		String groupname = name.getText().toString();
                		PK_REQ_MODIFY_FAVORITE_USER_LIST  p = new PK_REQ_MODIFY_FAVORITE_USER_LIST();
                		// The typed name goes in the third field, with the second and fourth
                		// fields left empty and the "A" code that AddMember also uses.
                		p.AddItem(new Item_ModifyFavoriteUser("A", "", groupname, ""));
                		
                		// The request is sent at once, and the list on screen is not changed here.
                		CFmcActivity.mClientSocket.SendMsg(p);
                		}
                });

                alert.setNegativeButton("\ufffd\ufffd\ufffd", new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled.
                  }
                });

                alert.show();
			}      	         	     
        });
        
        mListView = (ExpandableListView)findViewById(R.id.dialog_favorite_user_listview);
        mListView.setLongClickable(true);
        mListView.setOnItemLongClickListener (new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The flat position counts the visible group and child rows together, and the
                // packed position tells which group a row belongs to and whether it is a child.
                // For example, with group 0 expanded to show two children, flat position 2 is
                // child 1 of group 0.
                long packedPos         = ((ExpandableListView)parent).getExpandableListPosition(position);
                int  groupPos          = ExpandableListView.getPackedPositionGroup(packedPos);
                int  type = ExpandableListView.getPackedPositionType( packedPos );
                
                switch( type )
                {
                case ExpandableListView.PACKED_POSITION_TYPE_CHILD:
                    // Only the group index is passed on, because the member object itself names
                    // the user.
                    Item_Favorite_user_group_members p = (Item_Favorite_user_group_members)parent.getAdapter().getItem(position);
                    ShowPersonPopup(groupPos, p);
                    break;
                case ExpandableListView.PACKED_POSITION_TYPE_GROUP:
                    Item_Favorite_user_group pg = (Item_Favorite_user_group)parent.getAdapter().getItem(position);
                    ShowGroupPopup(pg);
                    break;
                case ExpandableListView.PACKED_POSITION_TYPE_NULL:
                default:
                	break;
                }

                // Returning true consumes the long press for every row type, including rows that
                // match no case, so no further long-click handling runs.
                return true;
            }
        });    
    }

    /**
     * Builds a three-entry menu for one member. Only the first entry does anything: it sends a "D"
     * item with the member's group ID and user name. Picking the other two entries just closes the
     * menu.
     */
    void ShowPersonPopup(final int _grouppos, final Item_Favorite_user_group_members _member)
	{
		AlertDialog.Builder d = null;
        {
		    d = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
     	    d.setTitle("\ufffd\u05f7\ufffd \ufffd\ufffd\ufffd\ufffd");
     	    
     	    String[] items = { "\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u022d", "\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u022d" };
                        
            d.setItems(items, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dlg, int position){
		        	if( position == 0 )
		        	{
		        		// The group is looked up by index in mAdapter at click time, so the index
		        		// must still match the adapter that the long press came from.
		        		Item_Favorite_user_group group = (Item_Favorite_user_group)mAdapter.getGroup(_grouppos);
		        		PK_REQ_MODIFY_FAVORITE_USER_LIST p = new PK_REQ_MODIFY_FAVORITE_USER_LIST();
		        		p.AddItem(new Item_ModifyFavoriteUser("D", group.getID(), "", _member.getUserName()));		        		
		        		CFmcActivity.mClientSocket.SendMsg(p);		        		
		        	}
		        }});
     	    
            // The cancel text comes from the application context's resources, and a null listener
            // simply dismisses the menu.
            d.setNegativeButton(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0127), null);
        }
        
        d.create().show();
	}
	
	/**
	 * Builds a three-entry menu for one group. The first entry sends a "D" item carrying only the
	 * group ID. The second asks for a name and sends an "M" item with the group ID and that name.
	 * The third starts adding members to the group.
	 */
	void ShowGroupPopup(final Item_Favorite_user_group _v)
	{
		AlertDialog.Builder d = null;
        {
		    d = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
     	    d.setTitle("\ufffd\u05f7\ufffd \ufffd\ufffd\ufffd\ufffd");
     	    
     	    String[] items = { "\ufffd\ufffd\ufffd\ufffd", "\ufffd\u0338\ufffd \ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u07f0\ufffd" };
                        
            d.setItems(items, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dlg, int position){
		        	if( position == 0 )
		        	{
		        		PK_REQ_MODIFY_FAVORITE_USER_LIST p = new PK_REQ_MODIFY_FAVORITE_USER_LIST();
		        		p.AddItem(new Item_ModifyFavoriteUser("D", _v.getID(), "", ""));
		        		
		        		CFmcActivity.mClientSocket.SendMsg(p);
		        	}
		        	else if( position == 1 )
		        	{
                        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

                        alert.setTitle("\ufffd\u05f7\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd");
                        alert.setMessage("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u05f7\ufffd \ufffd\u0338\ufffd\ufffd\ufffd \ufffd\u0537\ufffd\ufffd\u03fd\u02bd\u00ff\ufffd.");

                        final EditText name = new EditText(mContext);
                        alert.setView(name);

                        alert.setPositiveButton("\u022e\ufffd\ufffd", new DialogInterface.OnClickListener() {
                        	public void onClick(DialogInterface dialog, int whichButton) {
                        		String groupname = name.getText().toString();
                        		PK_REQ_MODIFY_FAVORITE_USER_LIST  p = new PK_REQ_MODIFY_FAVORITE_USER_LIST();
                        		p.AddItem(new Item_ModifyFavoriteUser("M", _v.getID(), groupname, ""));
                        		
                        		CFmcActivity.mClientSocket.SendMsg(p);
                        		}
                        });

                        alert.setNegativeButton("\ufffd\ufffd\ufffd", new DialogInterface.OnClickListener() {
                        	public void onClick(DialogInterface dialog, int whichButton) {
                            // Canceled.
                          }
                        });

                        alert.show();
		        	}
		        	else if( position == 2 )
		        	{
		            	// Both fields must be set before the search dialog opens, because
		            	// AddMember reads mSelectGroupID when the picks come back.
		            	mSelectGroupID = _v.getID();
		            	SelectGroupitems = _v.GetMembersList();
		            	
		            	OpenSearchUserDlg();
		        	}
		        }});

            d.setNegativeButton(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0127), null);
        }
        
        d.create().show();
	}
    
    /**
     * The reply is forwarded only while the search dialog is visible, so a reply that arrives
     * after it closes is dropped.
     */
    public void SearchResult( String _msg )
    {
        if( mSearchUserDlg.isShowing() == true )
        {
    		mSearchUserDlg.SearchResult(_msg);    	
        }
    }

    /**
     * Stretches the search dialog's window to match its parent in both directions and sets its
     * animation style before showing it. The cast is needed because the attributes are read into a
     * ViewGroup.LayoutParams variable.
     */
    void OpenSearchUserDlg()
    {
		ViewGroup.LayoutParams params = mSearchUserDlg.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		mSearchUserDlg.getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
		mSearchUserDlg.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		mSearchUserDlg.show();
    }
    
    /**
     * The request goes out before show(), but the list is filled only when the reply reaches
     * recv_PK_RES_GET_FAVORITE_USER_LIST.
     */
    public void ShowDlg()
    {
    	CFmcActivity.mClientSocket.SendMsg(new PK_REQ_GET_FAVORITE_USER_LIST());
    	show();
    }
    
    public void recv_PK_RES_GET_FAVORITE_USER_LIST(String _msg)
    {
		Gson gson = new Gson();
		// Gson maps the JSON text straight onto the response class, and its GetList result becomes
		// the adapter's data.
		PK_RES_GET_FAVORITE_USER_LIST p = gson.fromJson(_msg, PK_RES_GET_FAVORITE_USER_LIST.class);
		
		mAdapter = new AdapterFavoriteUser(mActivity, getContext(), p.GetList());
		mListView.setAdapter(mAdapter);
    }

    /**
     * Sends every given user name in one request, each as its own "A" item under mSelectGroupID.
     * An empty list still sends a request that holds no items.
     */
    public void AddMember(List<String> _v)
    {
		PK_REQ_MODIFY_FAVORITE_USER_LIST p = new PK_REQ_MODIFY_FAVORITE_USER_LIST();
		for(String username : _v)
		{
			p.AddItem(new Item_ModifyFavoriteUser("A", mSelectGroupID, "", username));
		}        	
    
    	CFmcActivity.mClientSocket.SendMsg(p);
    }
}
