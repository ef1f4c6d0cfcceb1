/*
 * Shows a channel's details in a dialog without letting them be changed. ShowDlg fills the name
 * and a type line built from the type and video flags, and loads the image: a placeholder at once,
 * then an asynchronous download when a URL is given. It then empties the member list, sends
 * PK_REQ_GET_CHANNEL_MEMBERS for the channel code and shows the dialog. The reply text must then
 * be passed to ChannelMembersResult, which parses it with Gson and fills the list, so members
 * appear only after that call.
 */
package com.ixlanix.ispy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrario.ptt.packet.Item_ChannelUser;
import com.melrario.ptt.packet.PK_REQ_GET_CHANNEL_MEMBERS;
import com.melrario.ptt.packet.PK_RES_GET_CHANNEL_MEMBERS;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only view of one channel: image, name, type, video and the members the server sends back
 * for PK_REQ_GET_CHANNEL_MEMBERS.
 */
public class Dlg_ChannelInfo extends Dialog
{
	Activity									mActivity = null;
	Context										mContext = null;
	/**
	 * This list is never replaced, only cleared and refilled, and every change is followed by
	 * mAdapter.notifyDataSetChanged so the list view redraws.
	 */
	List<Item_ChannelUser>						MemberItems = new ArrayList<Item_ChannelUser>();
	AdapterChannelUserList						mAdapter;

    public Dlg_ChannelInfo(Activity act, Context context, int theme )
    {
        super(context, theme);
        mActivity = act;
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dlg_channel_info);

        // Without delete buttons the rows only show each member and the admin mark.
        mAdapter = new AdapterChannelUserList(mActivity, R.layout.row_user_list, MemberItems);
        ((ListView) findViewById(R.id.dlg_channel_info_listview)).setAdapter(mAdapter);
    }

    public void ShowDlg(String _code, String _name, String _type, String _video, String _img)
    {
    	((TextView) findViewById(R.id.dlg_channel_info_tv_name)).setText(_name);

    	// _type and _video must not be null; any type other than "twoway" shows the one-way
    	// string, and any video flag other than "Y" shows the other string.
    	String type = MyApplication.getAppContext().getResources().getString(_type.equals("twoway") ? R.string.dlg_channel_twoway : R.string.dlg_channel_oneway);
    	String video = MyApplication.getAppContext().getResources().getString(_video.equals("Y") ? R.string.ptt_msg0030 : R.string.ptt_msg0024);
    	((TextView) findViewById(R.id.dlg_channel_info_tv_type)).setText(type + "  " + video);

    	ImageView iv = (ImageView) findViewById(R.id.dlg_channel_info_iv_image);
    	// The placeholder is set before any download so a previously shown channel's image does
    	// not stay in view, and it remains when _img is empty.
    	iv.setImageResource(R.drawable.no_image_channel);
    	if( _img.length() > 0 )
    		new DownloadImageTask(iv).execute(_img, mActivity.getFilesDir().getPath());

    	MemberItems.clear();
    	mAdapter.notifyDataSetChanged();

    	CFmcActivity.mClientSocket.SendMsg(new PK_REQ_GET_CHANNEL_MEMBERS(_code));
    	show();
    }

    public void ChannelMembersResult(String _msg)
    {
    	Gson gson = new Gson();
    	PK_RES_GET_CHANNEL_MEMBERS p = gson.fromJson(_msg, PK_RES_GET_CHANNEL_MEMBERS.class);
    	// Only result "200" refills the list; any other code leaves it as empty as ShowDlg left it
    	// and shows a toast.
    	if( p.getResult().equals("200") )
    	{
    		MemberItems.clear();
    		MemberItems.addAll(p.getItems());
    		mAdapter.notifyDataSetChanged();
    	}
    	else
    	{
    		Toast.makeText(mContext, MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0043), Toast.LENGTH_SHORT).show();
    	}
    }
}
