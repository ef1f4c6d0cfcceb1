/*
 * Edits an existing private channel and sends only what changed in its membership. ShowDlg stores
 * the channel code, fills the form and image, and clears both the shown list and the snapshot of
 * original members. It then requests the members and shows the dialog; ChannelMembersResult fills
 * MemberItems and records each user's original admin flag in mOrgMembers. Users are added through
 * Dlg_SearchUser2, which calls AddMember. SendModify diffs MemberItems against mOrgMembers and
 * sends one PK_REQ_MODIFY_PRIVATE_CHANNEL holding the form values and the added, changed and
 * removed users, while a newly picked image is uploaded first and its URL replaces mImageUrl.
 */
package com.ixlanix.ispy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.melrario.ptt.packet.Item_ChannelUser;
import com.melrario.ptt.packet.Item_SearchUser;
import com.melrario.ptt.packet.PK_REQ_GET_CHANNEL_MEMBERS;
import com.melrario.ptt.packet.PK_REQ_MODIFY_PRIVATE_CHANNEL;
import com.melrario.ptt.packet.PK_RES_GET_CHANNEL_MEMBERS;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dialog that changes an own private channel: name, type, video, image and members. The members
 * come from the server (PK_REQ_GET_CHANNEL_MEMBERS); send compares them with the edited list and
 * sends the users added (in), removed (out) and whose admin flag changed (modify).
 */
public class Dlg_ModifyPrivateChannel extends Dialog
{
	/** Request code of the image pick through lo_file_explorer. */
	static final int REQUEST_PICK_IMAGE = 301;

	Activity									mActivity = null;
	Context										mContext = null;
	/**
	 * The edited member list shown by mAdapter; SendModify compares it with mOrgMembers.
	 */
	public List<Item_ChannelUser>				MemberItems = new ArrayList<Item_ChannelUser>();
	/** Admin flag of each member as the server sent it, by user name. */
	Map<String, String>							mOrgMembers = new HashMap<String, String>();
	AdapterChannelUserList						mAdapter;
	Dlg_SearchUser2								mSearchUserDlg = null;
	ImageView									mIvImage;
	/**
	 * Channel code taken from ShowDlg; it identifies the channel in the modify request.
	 */
	String										mCode = "";
	/** Download URL of the channel image, "" for none. */
	String										mImageUrl = "";

    public Dlg_ModifyPrivateChannel(Activity act, Context context, int theme )
    {
        super(context, theme);
        mActivity = act;
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dlg_modify_private_channel);

        mSearchUserDlg = new Dlg_SearchUser2(this, mContext, R.style.full_screen_dialog);

        mAdapter = new AdapterChannelUserList(mActivity, R.layout.row_user_list, MemberItems);
        mAdapter.SetShowDeleteButton(true);
        ((ListView) findViewById(R.id.dlg_modify_private_channel_listview)).setAdapter(mAdapter);

        mIvImage = (ImageView) findViewById(R.id.dlg_modify_private_channel_iv_image);
        mIvImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mActivity.startActivityForResult(new Intent(mActivity, lo_file_explorer.class), REQUEST_PICK_IMAGE);
			}
        });

        Button btn_add = (Button) findViewById(R.id.dlg_modify_private_channel_btn_add_member);
        btn_add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OpenSearchUserDlg();
			}
        });

        Button btn_send = (Button) findViewById(R.id.dlg_modify_private_channel_btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SendModify();
			}
        });
    }

    /**
     * Fills the form from the channel row and asks for its members; the list fills when
     * ChannelMembersResult gets the reply.
     */
    public void ShowDlg(String _code, String _name, String _type, String _video, String _img)
    {
    	mCode = _code;
    	((EditText) findViewById(R.id.dlg_modify_private_channel_et_name)).setText(_name);
    	if( _type.equals("twoway") )
    		((RadioButton) findViewById(R.id.dlg_modify_private_channel_rb_twoway)).setChecked(true);
    	else
    		((RadioButton) findViewById(R.id.dlg_modify_private_channel_rb_oneway)).setChecked(true);
    	((CheckBox) findViewById(R.id.dlg_modify_private_channel_cb_video)).setChecked(_video.equals("Y"));

    	// Starts as the channel's current image URL, so a send without a new pick keeps the same
    	// image.
    	mImageUrl = _img;
    	mIvImage.setImageResource(R.drawable.no_image_channel);
    	if( mImageUrl.length() > 0 )
    		new DownloadImageTask(mIvImage).execute(mImageUrl, mActivity.getFilesDir().getPath());

    	MemberItems.clear();
    	// Clearing the snapshot as well keeps a previous channel's members out of the next diff;
    	// until the reply arrives it is empty, so any member listed at send time would count as
    	// added.
    	mOrgMembers.clear();
    	mAdapter.notifyDataSetChanged();

    	CFmcActivity.mClientSocket.SendMsg(new PK_REQ_GET_CHANNEL_MEMBERS(_code));
    	show();
    }

    public void ChannelMembersResult(String _msg)
    {
    	Gson gson = new Gson();
    	PK_RES_GET_CHANNEL_MEMBERS p = gson.fromJson(_msg, PK_RES_GET_CHANNEL_MEMBERS.class);
    	if( p.getResult().equals("200") )
    	{
    		MemberItems.clear();
    		mOrgMembers.clear();
    		for( Item_ChannelUser im : p.getItems() )
    		{
    			MemberItems.add(im);
    			// Keyed by user name: if the reply lists a name twice, the later admin flag wins
    			// while the list holds both rows.
    			mOrgMembers.put(im.getUserName(), im.getAdmin());
    		}
    		mAdapter.notifyDataSetChanged();
    	}
    	else
    	{
    		Toast.makeText(mContext, MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0043), Toast.LENGTH_SHORT).show();
    	}
    }

    void SendModify()
    {
    	String name = ((EditText) findViewById(R.id.dlg_modify_private_channel_et_name)).getText().toString();
    	if( name.length() == 0 )
    	{
    		Toast.makeText(mContext, MyApplication.getAppContext().getResources().getString(R.string.dlg_channel_name_empty), Toast.LENGTH_SHORT).show();
    		return;
    	}

    	String type = ((RadioButton) findViewById(R.id.dlg_modify_private_channel_rb_twoway)).isChecked() ? "twoway" : "oneway";
    	String video = ((CheckBox) findViewById(R.id.dlg_modify_private_channel_cb_video)).isChecked() ? "Y" : "N";

    	PK_REQ_MODIFY_PRIVATE_CHANNEL p = new PK_REQ_MODIFY_PRIVATE_CHANNEL(name, mCode, type, video, mImageUrl);
    	// User names of the edited list, collected by the first loop and used by the second to
    	// find removals.
    	List<String> now = new ArrayList<String>();
    	for( Item_ChannelUser im : MemberItems )
    	{
    		now.add(im.getUserName());
    		String org = mOrgMembers.get(im.getUserName());
    		// Worked example: original {a:Y, b:N, c:N} and edited list [a(Y), c(Y), d(N)]. Here d
    		// has no original entry and goes to in, c's flag changed from N to Y and goes to
    		// modify, and a is unchanged and goes nowhere.
    		if( org == null )
    			p.addInItem(new PK_REQ_MODIFY_PRIVATE_CHANNEL.Item(im.getUserName(), im.getAdmin()));
    		else if( !org.equals(im.getAdmin()) )
    			p.addModifyItem(new PK_REQ_MODIFY_PRIVATE_CHANNEL.Item(im.getUserName(), im.getAdmin()));
    	}
    	for( Map.Entry<String, String> org : mOrgMembers.entrySet() )
    	{
    		// Continuing the example, b is in the original but not in now, so it goes to out with
    		// its original admin flag N.
    		if( !now.contains(org.getKey()) )
    			p.addOutItem(new PK_REQ_MODIFY_PRIVATE_CHANNEL.Item(org.getKey(), org.getValue()));
    	}

    	CFmcActivity.mClientSocket.SendMsg(p);
    }

    /**
     * Called by Dlg_SearchUser2 for each user chosen; new members start as plain users.
     */
    public void AddMember(Item_SearchUser _v)
    {
    	// New members always start with admin flag "N"; whether an already listed user is
    	// recognised depends on Item_ChannelUser.equals.
    	Item_ChannelUser item = new Item_ChannelUser(_v.getUserName(), _v.getName(), _v.getPosition(), _v.getDepartment(), "N", _v.getSImage(), _v.getOImage());
    	if( !MemberItems.contains(item) )
    	{
    		MemberItems.add(item);
    		mAdapter.notifyDataSetChanged();
    	}
    }

    public void SearchResult( String _msg )
    {
        // Search replies that arrive while the search dialog is closed are dropped.
        if( mSearchUserDlg.isShowing() == true )
        {
    		mSearchUserDlg.SearchResult(_msg);
        }
    }

    void OpenSearchUserDlg()
    {
		// Before each show the search dialog is stretched to the full screen and given the
		// DialogAnimation style; the cast is needed because setAttributes takes
		// WindowManager.LayoutParams.
		ViewGroup.LayoutParams params = mSearchUserDlg.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		mSearchUserDlg.getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
		mSearchUserDlg.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		mSearchUserDlg.show();
    }

    /**
     * Called by CFmcActivity.onActivityResult while this dialog shows: the picked image is
     * uploaded to the image upload URL stored at login and becomes the channel's image.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Only this dialog's request code is handled, so picks made with code 300 for
    	// Dlg_CreatePrivateChannel are ignored here.
    	if( requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null )
    		return;

    	// Looked up again because the send button is not kept in a field; it is final so the
    	// upload task can reach it.
    	final Button btn_send = (Button) findViewById(R.id.dlg_modify_private_channel_btn_send);
    	// Send stays disabled during the upload so a modify is not sent with the old image URL;
    	// onPostExecute enables it again on both success and failure, and a failed upload leaves
    	// mImageUrl unchanged.
    	btn_send.setEnabled(false);
    	new ImageUploadTask(CFmcActivity.mStorage.getUploadProfilePath(), data.getStringExtra("filepath")) {
    		@Override
    		protected void onPostExecute(String _url) {
    			if( _url != null && _url.length() > 0 )
    			{
    				mImageUrl = _url;
    				new DownloadImageTask(mIvImage).execute(_url, mActivity.getFilesDir().getPath());
    			}
    			else
    				Toast.makeText(mContext, MyApplication.getAppContext().getResources().getString(R.string.dlg_upload_failed), Toast.LENGTH_SHORT).show();
    			btn_send.setEnabled(true);
    		}
    	}.execute();
    }
}
