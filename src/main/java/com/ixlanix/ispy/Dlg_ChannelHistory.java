package com.ixlanix.ispy;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melrario.ptt.packet.PK_REQ_CHANNEL_HISTORY;
import com.melrario.ptt.packet.PK_REQ_CHANNEL_MESSAGE;
import com.melrario.ptt.packet.PK_REQ_CHANNEL_MESSAGE_HISTORY;
import com.melrario.ptt.packet.PK_RES_CHANNEL_HISTORY;

import java.io.File;
import java.util.UUID;

/**
 * Full-screen history of one channel with two pages: PTT history (AdapterChannelHistoryDetail) and
 * chatting (AdapterChannelHistoryMessageDetail). CFmcActivity's recv_ handlers build the adapters
 * and keep mCode and the first/last dates; this dialog asks for older rows on a pull and sends
 * text, image and file messages.
 */
public class Dlg_ChannelHistory extends Dialog
{
	/** Request code of the file pick; CFmcActivity hands every code but 100 and 101 on to here. */
	static final int REQUEST_PICK_FILE = 200;

	CFmcActivity								mActivity = null;
	/**
	 * Set by the caller before the history requests: true from the main page's history button
	 * (the entered channel, whose button is marked when a message arrives), so the chatting page
	 * shows first; false from the history page, which shows the PTT page first.
	 */
	public boolean								mbOpenByMainButton = false;
	/**
	 * Code of the channel shown; every request and message of this dialog is sent for it.
	 */
	public String								mCode = "";
	// "0" asks the server for the newest page; the recv_ handlers overwrite these after each load.
	public String								mPTTFirstDate = "0";
	public String								mPTTLastDate = "0";
	public String								mMessageFirstDate = "0";
	public String								mMessageLastDate = "0";
	public PullToRefreshListView				mPTTListView;
	public PullToRefreshListView				mMessageListView;
	public AdapterChannelHistoryDetail			mPTTAdapter = null;
	public AdapterChannelHistoryMessageDetail	mMessageAdapter = null;

	View										mChattingPage;
	Button										mBtnPTTPage;
	Button										mBtnChattingPage;

    public Dlg_ChannelHistory(CFmcActivity act, int theme )
    {
        super(act, theme);
        mActivity = act;
        // Window features have to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dlg_channel_history);

        mChattingPage = findViewById(R.id.dlg_channel_history_ll_chat);

        mBtnPTTPage = (Button) findViewById(R.id.dlg_channel_history_btn_ptt);
        mBtnPTTPage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowPage(false);
			}
        });

        mBtnChattingPage = (Button) findViewById(R.id.dlg_channel_history_btn_chat);
        mBtnChattingPage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowPage(true);
			}
        });

        // A pull asks for the rows older than the first (oldest) date shown; the reply is merged
        // into the adapter by recv_PK_RES_CHANNEL_HISTORY while the list is refreshing.
        mPTTListView = (PullToRefreshListView) findViewById(R.id.dlg_channel_history_ptt_list);
        mPTTListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				CFmcActivity.mClientSocket.SendMsg(new PK_REQ_CHANNEL_HISTORY(mCode, mPTTFirstDate, "0"));
			}
        });

        // Tapping a talk plays its recording (the adapter goes on to the next one when it ends);
        // tapping the talk that plays stops it. A talk still going has no recording yet.
        mPTTListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PK_RES_CHANNEL_HISTORY.Item item = (PK_RES_CHANNEL_HISTORY.Item) parent.getItemAtPosition(position);
				// Rows are matched by creation date. playing is true only for the row whose
				// recording is on now.
				boolean playing = item.getCDate().equals(mPTTAdapter.NowPlayCDate);
				// Stopped first in every case, so at most one recording plays.
				mPTTAdapter.StopChannelHistoryDetailMedia();
				if( !playing && item.getUrl().length() > 0 )
					mPTTAdapter.PlayChannelHistoryDetailMedia(item.getCDate(), item.getUrl());
			}
        });

        mMessageListView = (PullToRefreshListView) findViewById(R.id.dlg_channel_history_message_list);
        mMessageListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Like the PTT pull, this asks for the messages older than the first date shown.
				CFmcActivity.mClientSocket.SendMsg(new PK_REQ_CHANNEL_MESSAGE_HISTORY(mCode, mMessageFirstDate, "0"));
			}
        });

        Button btn_send = (Button) findViewById(R.id.dlg_channel_history_btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText et = (EditText) findViewById(R.id.dlg_channel_history_et_message);
				String msg = et.getText().toString();
				// An empty message sends nothing; the row appears when the broadcast comes back.
				if( msg.length() > 0 )
				{
					// Type "1" is a text message and carries no file name or size.
					SendMessage("1", msg, "", "");
					et.setText("");
				}
			}
        });

        Button btn_file = (Button) findViewById(R.id.dlg_channel_history_btn_file);
        btn_file.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The result reaches CFmcActivity.onActivityResult, which passes this request code
				// on to onActivityResult here.
				mActivity.startActivityForResult(new Intent(mActivity, lo_file_explorer.class), REQUEST_PICK_FILE);
			}
        });

        // Closing stops a recording that is playing and sets the dates back to "0", so the next
        // opening (of this or another channel) starts from the newest page.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if( mPTTAdapter != null )
					mPTTAdapter.StopChannelHistoryDetailMedia();
				mPTTFirstDate = "0";
				mPTTLastDate = "0";
				mMessageFirstDate = "0";
				mMessageLastDate = "0";
			}
        });
    }

    @Override
    public void show() {
    	// The page is chosen at every show, so mbOpenByMainButton has to be set before show is
    	// called.
    	ShowPage(mbOpenByMainButton);
    	super.show();
    }

    /**
     * _type is the channel's "oneway" or "twoway".
     */
    public void SetChannelTitle(String _title, String _type)
    {
    	((TextView) findViewById(R.id.dlg_channel_history_tv_title)).setText(_title);
    	// Any type other than "twoway" gets the simplex icon.
    	if( _type.equals("twoway") )
    		((ImageView) findViewById(R.id.dlg_channel_history_iv_type)).setImageResource(R.drawable.icon_audioduplex);
    	else
    		((ImageView) findViewById(R.id.dlg_channel_history_iv_type)).setImageResource(R.drawable.icon_audiosimplex);
    }

    public boolean isShowChattingPage()
    {
    	return mChattingPage.getVisibility() == View.VISIBLE;
    }

    void ShowPage(boolean _chatting)
    {
    	mPTTListView.setVisibility(_chatting ? View.GONE : View.VISIBLE);
    	mChattingPage.setVisibility(_chatting ? View.VISIBLE : View.GONE);
    	// The button of the page in view is disabled, which also marks it.
    	mBtnPTTPage.setEnabled(_chatting);
    	mBtnChattingPage.setEnabled(!_chatting);
    }

    /**
     * Called by CFmcActivity.onActivityResult with the path lo_file_explorer returns. The file is
     * uploaded to the file upload URL stored at login; its download URL is sent as an image
     * message (type "2") for image files, else as a file message (type "4") with name and size.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	if( requestCode != REQUEST_PICK_FILE || resultCode != Activity.RESULT_OK || data == null )
    		return;

    	// lo_file_explorer returns the chosen path in the "filepath" extra.
    	final File f = new File(data.getStringExtra("filepath"));
    	// The name is lower-cased, so "a.PNG" also counts as an image and is sent as type "2".
    	String name = f.getName().toLowerCase();
    	final String type = (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
    			|| name.endsWith(".gif") || name.endsWith(".bmp")) ? "2" : "4";

    	// The same upload serves every file, not only images. onPostExecute receives the download
    	// URL, and null or empty means the upload failed.
    	new ImageUploadTask(CFmcActivity.mStorage.getFileUploadUrl(), f.getPath()) {
    		@Override
    		protected void onPostExecute(String _url) {
    			if( _url != null && _url.length() > 0 )
    				SendMessage(type, _url, f.getName(), Long.toString(f.length()));
    			else
    				Toast.makeText(mActivity, MyApplication.getAppContext().getResources().getString(R.string.dlg_upload_failed), Toast.LENGTH_SHORT).show();
    		}
    	}.execute();
    }

    /**
     * Sends one message to the channel shown (mCode); it carries the last known location when
     * location is turned on, as the floor request does.
     */
    void SendMessage(String _type, String _message, String _filename, String _filesize)
    {
    	String lat = "";
    	String lng = "";
    	if( CFmcActivity.mStorage.getGPSOn() )
    	{
    		// With no known location the message goes out with empty latitude and longitude.
    		Location lc = mActivity.getLocation();
    		if( lc != null )
    		{
    			lat = Double.toString(lc.getLatitude());
    			lng = Double.toString(lc.getLongitude());
    		}
    	}

    	// A new random UUID per message, so sending the same text twice gives two separate
    	// messages.
    	CFmcActivity.mClientSocket.SendMsg(new PK_REQ_CHANNEL_MESSAGE(mCode, UUID.randomUUID().toString(), _type, _message, lat, lng, _filename, _filesize));
    }
}
