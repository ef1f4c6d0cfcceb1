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
import com.melrario.ptt.packet.PK_REQ_CREATE_PRIVATE_CHANNEL;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog that builds a private channel: name, one-way/two-way, video, an optional image and the
 * members chosen through Dlg_SearchUser. The send button stays disabled from the request until
 * CFmcActivity hears the reply (EnableSendButton on a failure, dismiss on success).
 */
public class Dlg_CreatePrivateChannel extends Dialog
{
	/** Request code of the image pick through lo_file_explorer. */
	static final int REQUEST_PICK_IMAGE = 300;

	Activity									mActivity = null;
	Context										mContext = null;
	/** The chosen members; the current user is always the first, as admin. */
	public List<Item_ChannelUser>				MemberItems = new ArrayList<Item_ChannelUser>();
	AdapterChannelUserList						mAdapter;
	Dlg_SearchUser								mSearchUserDlg = null;
	Button										mBtnSend;
	ImageView									mIvImage;
	/** Download URL of the uploaded channel image, "" for none. */
	String										mImageUrl = "";

    public Dlg_CreatePrivateChannel(Activity act, Context context, int theme )
    {
        super(context, theme);
        mActivity = act;
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dlg_create_private_channel);

        // Dlg_SearchUser reads mActivity and MemberItems from this dialog, so it is built after
        // them.
        mSearchUserDlg = new Dlg_SearchUser(this, mContext, R.style.full_screen_dialog);

        // The adapter shares MemberItems, so every change to the list must be followed by
        // notifyDataSetChanged.
        mAdapter = new AdapterChannelUserList(mActivity, R.layout.row_user_list, MemberItems);
        // The delete buttons let the user take chosen members out again before sending.
        mAdapter.SetShowDeleteButton(true);
        ((ListView) findViewById(R.id.dlg_create_private_channel_listview)).setAdapter(mAdapter);

        mIvImage = (ImageView) findViewById(R.id.dlg_create_private_channel_iv_image);
        mIvImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The result comes to the activity, which hands it to onActivityResult here;
				// request code 300 keeps it apart from the modify dialog's 301.
				mActivity.startActivityForResult(new Intent(mActivity, lo_file_explorer.class), REQUEST_PICK_IMAGE);
			}
        });

        Button btn_add = (Button) findViewById(R.id.dlg_create_private_channel_btn_add_member);
        btn_add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OpenSearchUserDlg();
			}
        });

        mBtnSend = (Button) findViewById(R.id.dlg_create_private_channel_btn_send);
        mBtnSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SendCreate();
			}
        });
    }

    /**
     * Each opening starts from an empty form with the current user as the only member.
     */
    @Override
    public void show() {
    	((EditText) findViewById(R.id.dlg_create_private_channel_et_name)).setText("");
    	((RadioButton) findViewById(R.id.dlg_create_private_channel_rb_oneway)).setChecked(true);
    	((CheckBox) findViewById(R.id.dlg_create_private_channel_cb_video)).setChecked(false);
    	// Clears the image of an earlier opening, so a new channel starts with none.
    	mImageUrl = "";
    	mIvImage.setImageResource(R.drawable.no_image_channel);

    	MemberItems.clear();
    	// The current user is added with admin flag "Y" before anyone else, so the creator is
    	// always a member and admin.
    	MemberItems.add(new Item_ChannelUser(CFmcActivity.mUserName, MyApplication.getAppContext().getResources().getString(R.string.dlg_my_name),
    			"", "", "Y", CFmcActivity.mMySImage, CFmcActivity.mMyOImage));
    	mAdapter.notifyDataSetChanged();
        super.show();
    }

    public void EnableSendButton()
    {
    	mBtnSend.setEnabled(true);
    }

    void SendCreate()
    {
    	// An empty name stops here with a toast; the send button stays enabled, so the user can
    	// correct the name and try again.
    	String name = ((EditText) findViewById(R.id.dlg_create_private_channel_et_name)).getText().toString();
    	if( name.length() == 0 )
    	{
    		Toast.makeText(mContext, MyApplication.getAppContext().getResources().getString(R.string.dlg_channel_name_empty), Toast.LENGTH_SHORT).show();
    		return;
    	}

    	String type = ((RadioButton) findViewById(R.id.dlg_create_private_channel_rb_twoway)).isChecked() ? "twoway" : "oneway";
    	String video = ((CheckBox) findViewById(R.id.dlg_create_private_channel_cb_video)).isChecked() ? "Y" : "N";

    	PK_REQ_CREATE_PRIVATE_CHANNEL p = new PK_REQ_CREATE_PRIVATE_CHANNEL(name, type, video, mImageUrl);
    	// Every listed member is sent with its admin flag, the current user included.
    	for( Item_ChannelUser im : MemberItems )
    	{
    		p.addItem(new PK_REQ_CREATE_PRIVATE_CHANNEL.Item(im.getUserName(), im.getAdmin()));
    	}

    	// Disabled before sending so a second tap cannot send a second create request while the
    	// first is pending.
    	mBtnSend.setEnabled(false);
    	CFmcActivity.mClientSocket.SendMsg(p);
    }

    /**
     * Called by Dlg_SearchUser for each user chosen; a user already in the list is not added again.
     */
    public void AddMember(Item_SearchUser _v)
    {
    	Item_ChannelUser item = new Item_ChannelUser(_v.getUserName(), _v.getName(), _v.getPosition(), _v.getDepartment(), "N", _v.getSImage(), _v.getOImage());
    	// contains uses Item_ChannelUser.equals, so whether a second pick of the same user is
    	// dropped depends on that method.
    	if( !MemberItems.contains(item) )
    	{
    		MemberItems.add(item);
    		mAdapter.notifyDataSetChanged();
    	}
    }

    /**
     * Search replies go to the search dialog only while it is showing.
     */
    public void SearchResult( String _msg )
    {
        // Replies that arrive after the search dialog has closed are dropped.
        if( mSearchUserDlg.isShowing() == true )
        {
    		mSearchUserDlg.SearchResult(_msg);
        }
    }

    void OpenSearchUserDlg()
    {
		// The window is set to full screen before show so the search dialog opens at full size.
		ViewGroup.LayoutParams params = mSearchUserDlg.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		mSearchUserDlg.getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
		mSearchUserDlg.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		mSearchUserDlg.show();
    }

    /**
     * Called by CFmcActivity.onActivityResult while this dialog shows. The picked image is
     * uploaded to the image upload URL stored at login; send waits until the upload has ended.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// A cancelled pick, another request code or a missing intent leaves the form unchanged.
    	if( requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null )
    		return;

    	// Send stays disabled during the upload so the request cannot go out with the old image
    	// URL.
    	mBtnSend.setEnabled(false);
    	new ImageUploadTask(CFmcActivity.mStorage.getUploadProfilePath(), data.getStringExtra("filepath")) {
    		@Override
    		protected void onPostExecute(String _url) {
    			// A null or empty URL counts as a failed upload; mImageUrl then keeps its previous
    			// value.
    			if( _url != null && _url.length() > 0 )
    			{
    				mImageUrl = _url;
    				new DownloadImageTask(mIvImage).execute(_url, mActivity.getFilesDir().getPath());
    			}
    			else
    				Toast.makeText(mContext, MyApplication.getAppContext().getResources().getString(R.string.dlg_upload_failed), Toast.LENGTH_SHORT).show();
    			// Re-enabled after both success and failure.
    			mBtnSend.setEnabled(true);
    		}
    	}.execute();
    }
}
