package com.ixlanix.ispy;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationListener;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrario.ptt.packet.Item_Channel;
import com.melrario.ptt.packet.PK_BROADCAST_CHANNEL_ENTRANCE_WITH_NOTICE;
import com.melrario.ptt.packet.PK_BROADCAST_CHANNEL_MESSAGE;
import com.melrario.ptt.packet.PK_REQ_CHANNEL_LEAVING;
import com.melrario.ptt.packet.PK_RES_CHANGE_CONFIG;
import com.melrario.ptt.packet.PK_RES_CHANNEL_ENTRANCE;
import com.melrario.ptt.packet.PK_RES_CHANNEL_ENTRANCE_LIST;
import com.melrario.ptt.packet.PK_RES_CHANNEL_HISTORY;
import com.melrario.ptt.packet.PK_RES_CHANNEL_MESSAGE;
import com.melrario.ptt.packet.PK_RES_CHANNEL_MESSAGE_HISTORY;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Activity that reacts to channel packets from the server. Each recv_ method takes the raw JSON
 * text of one packet, parses it with Gson and updates the shared channel state and the views. The
 * channel fields are static, so they are shared by every instance of this activity.
 */
public class CFmcActivity extends Activity implements LocationListener, BTManager.BTM_EventListener, Animation.AnimationListener {

	static xrosbgm						mBGM = null;

	static String						mUserName = "";

	public static GlobalStorage   		mStorage = new GlobalStorage();

	static PopupWindow					mpwProgress = null;

	/**
	 * An empty string means no channel is entered. The entrance handlers test its length to choose
	 * between a direct join and leaving the current channel first.
	 */
	static String						mNowEnterChannel = "";
	public static String				mNowEnterChannelName = "";
	public static String				mNowEnterChannelImage = "";
	static boolean						mNowEnterChannelisAdmin = false;

	public static ClientSocket     		mClientSocket = null;

	String								mVoipRegStatus= "Failed";

	boolean								mbMuteCall = false;

	PullToRefreshListView				mChannelEntranceListView;

	PopupWindow							mpwChannelEntranceList = null;
	View								mChannelEntrancePopupView = null;
	TextView							mChannelEntranceListTitle = null;
	AdapterChannelEntranceList			mChannelEntranceListAdapter = null;
	
	boolean								mbSendLastEnterChannel = false;

	boolean								mbShowVideoActivity = false;

	RelativeLayout						mMainProgressLayout = null;

	Dlg_ChannelHistory					mChannelHistoryDlg = null;
	Dlg_FavoriteUser					mFavoriteUserDlg = null;

	ImageView							mBtnPTT = null;	
	ImageView   						mBtnTwowayMic = null;

	ImageButton							mBtnExitChannel = null;
	ImageButton       					mBtnEntranceList = null;
	ImageButton							mBtnChannelHistory = null;

	AdapterChannelHistory				mChannelHistoryAdapter = null;
	AdapterChannelList					mChannelsListAdapter = null;



	void recv_PK_BROADCAST_CHANNEL_ENTRANCE_WITH_NOTICE(String _msg)
	{
		if (!mVoipRegStatus.equals("OK"))
		{
			ShowToast(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0142));
			return;
		}

		if (NowCDMACall())
		{
			Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.cdma_calling), Toast.LENGTH_SHORT).show();
			return;
		}

		Gson gson = new Gson();
		PK_BROADCAST_CHANNEL_ENTRANCE_WITH_NOTICE p = gson.fromJson(_msg, PK_BROADCAST_CHANNEL_ENTRANCE_WITH_NOTICE.class);

		// When no channel is entered, join the announced channel straight away, with no leave
		// request.
		if (mNowEnterChannel.length() <= 0)
		{
			mNowEnterChannel = p.getCode();
			mNowEnterChannelName = mChannelsListAdapter.GetChannelName(p.getCode());
			mNowEnterChannelImage = mChannelsListAdapter.GetChannelImage(p.getCode());

			mBtnPTT.setVisibility(View.GONE);
			mBtnTwowayMic.setVisibility(View.VISIBLE);
			mBtnTwowayMic.setTag("unmute");
			mBtnTwowayMic.setImageResource(R.drawable.ptt_mictwowayenable);

			mbMuteCall = false;
			// A gain of 7.0 is used for an open mic. The oneway listener path uses -10.0 while
			// muted.
			SetMicGain(7.0f);

			// The user is admin only when the packet's super admin equals mUserName. That flag is
			// also the last argument to MakeCall.
			if (p.getSuperAdmin().equals(mUserName))
			{
				mNowEnterChannelisAdmin = true;
				MakeCall(p.getCode(), mStorage.getSpeakerOn(),true, true);             
			}
			else
			{
				mNowEnterChannelisAdmin = false;
				MakeCall(p.getCode(), mStorage.getSpeakerOn(),true, false);                
			}

			ShowNotification(MyApplication.getAppContext().getResources().getString(R.string.app_name), mNowEnterChannelName + MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0045), 2);					
		}
		else
		{
			// When a channel is already entered and the video activity is showing, the
			// announcement is ignored and the current channel is kept.
			if (!mbShowVideoActivity)
			{
				Item_Channel item = mChannelsListAdapter.GetChannelInfo(mNowEnterChannel);
				// The sound is played only when the channel being left is a two-way channel.
				if (item.getType().equals("twoway"))
					mBGM.Play(1);
				
				// leave the current channel before joining the announced one
				String a = mNowEnterChannel;
				// The old code is kept in a, so the leave request still names the channel being
				// left. The field stays blank until the announced code is stored.
				mNowEnterChannel = "";

				mClientSocket.SendMsg(new PK_REQ_CHANNEL_LEAVING(a));

				mNowEnterChannel = p.getCode();
				mNowEnterChannelName = mChannelsListAdapter.GetChannelName(p.getCode());
				mNowEnterChannelImage = mChannelsListAdapter.GetChannelImage(p.getCode());

				mBtnPTT.setVisibility(View.GONE);
				mBtnTwowayMic.setVisibility(View.VISIBLE);
				mBtnTwowayMic.setTag("unmute");
				mBtnTwowayMic.setImageResource(R.drawable.ptt_mictwowayenable);

				mbMuteCall = false;
				SetMicGain(7.0f);

				if (p.getSuperAdmin().equals(mUserName))
				{
					mNowEnterChannelisAdmin = true;
					MakeCall(p.getCode(), mStorage.getSpeakerOn(),true, true);
				}
				else
				{
					mNowEnterChannelisAdmin = false;
					MakeCall(p.getCode(), mStorage.getSpeakerOn(),true, false);
				}

				ShowNotification(MyApplication.getAppContext().getResources().getString(R.string.app_name), mNowEnterChannelName + MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0045), 2);					
			}
		}
	}

	/**
	 * This packet is not parsed here. The raw JSON is passed on by broadcast to whichever receiver
	 * listens for this action.
	 */
	void recv_PK_BROADCAST_CHANNEL_LEAVING_WITH_NOTICE(String _msg)
	{
		Intent intent = new Intent();
		intent.setAction("com.ixlanix.xrosptt.recv_broadcast_channel_leaving_with_notice");
		intent.putExtra("message", _msg);

		sendBroadcast(intent);
	}














	void recv_PK_RES_CHANNEL_HISTORY(String _msg)
	{
		Gson gson = new Gson();
		PK_RES_CHANNEL_HISTORY p = gson.fromJson(_msg, PK_RES_CHANNEL_HISTORY.class);

		// The result is compared as the string "200". Any other value only ends a pending refresh.
		if (p.getResult().equals("200"))
		{
			mChannelHistoryDlg.mCode = p.getCode();

			// A refresh in progress means the user pulled for more rows. The new rows are merged
			// into the existing adapter, and the first and last dates are read again after
			// sorting. Without a refresh a new adapter is built and the detail popup is opened.
			if (mChannelHistoryDlg.mPTTListView.isRefreshing())
			{
				mChannelHistoryDlg.mPTTAdapter.addAll(p.getList());
				mChannelHistoryDlg.mPTTAdapter.SortData();
				mChannelHistoryDlg.mPTTFirstDate = mChannelHistoryDlg.mPTTAdapter.GetFirstDate();
				mChannelHistoryDlg.mPTTLastDate = mChannelHistoryDlg.mPTTAdapter.GetLastDate();
				mChannelHistoryDlg.mPTTAdapter.notifyDataSetChanged();

				mChannelHistoryDlg.mPTTListView.onRefreshComplete();
			}
			else
			{
				mChannelHistoryDlg.mPTTAdapter = new AdapterChannelHistoryDetail(this, 
						R.layout.row_channel_history_detail, p.getList());
				mChannelHistoryDlg.mPTTAdapter.SortData();
				mChannelHistoryDlg.mPTTFirstDate = mChannelHistoryDlg.mPTTAdapter.GetFirstDate();
				mChannelHistoryDlg.mPTTLastDate = mChannelHistoryDlg.mPTTAdapter.GetLastDate();
				mChannelHistoryDlg.mPTTListView.setAdapter(mChannelHistoryDlg.mPTTAdapter);

				OpenChannelHistoryDetailPopup(mChannelHistoryAdapter.GetChannelName(p.getCode()), mChannelHistoryAdapter.GetChannelType(p.getCode()));
			}
		} 
		else
		{
			if (mChannelHistoryDlg.mPTTListView.isRefreshing())
			{
				mChannelHistoryDlg.mPTTListView.onRefreshComplete();
			}
		}
	}


	void OpenChannelHistoryDetailPopup(String _title, String _type)
	{
		// The window attributes are cast back to WindowManager.LayoutParams. This makes the dialog
		// fill the screen before it is shown.
		ViewGroup.LayoutParams params = mChannelHistoryDlg.getWindow().getAttributes(); 
		params.width = ViewGroup.LayoutParams.MATCH_PARENT; 
		params.height = ViewGroup.LayoutParams.MATCH_PARENT; 
		mChannelHistoryDlg.getWindow().setAttributes((WindowManager.LayoutParams) params);

		mChannelHistoryDlg.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		mChannelHistoryDlg.SetChannelTitle(_title, _type);
		mChannelHistoryDlg.show();
	}





	void recv_PK_RES_CHANNEL_MESSAGE_HISTORY(String _msg)
	{
		Gson gson = new Gson();
		PK_RES_CHANNEL_MESSAGE_HISTORY p = gson.fromJson(_msg, PK_RES_CHANNEL_MESSAGE_HISTORY.class);

		if (p.getResult().equals("200"))
		{
			mChannelHistoryDlg.mCode = p.getCode();

			if (mChannelHistoryDlg.mMessageListView.isRefreshing())
			{
				// A refresh can arrive before any message adapter exists. In that case one is
				// created and attached before the rows are merged.
				if (mChannelHistoryDlg.mMessageAdapter == null)
				{
					mChannelHistoryDlg.mMessageAdapter = new AdapterChannelHistoryMessageDetail(this, R.layout.row_channel_history_message_detail, p.getList());
					mChannelHistoryDlg.mMessageListView.setAdapter(mChannelHistoryDlg.mMessageAdapter);
				}

				mChannelHistoryDlg.mMessageAdapter.addAll(p.getList());
				mChannelHistoryDlg.mMessageAdapter.SortData();
				mChannelHistoryDlg.mMessageFirstDate = mChannelHistoryDlg.mMessageAdapter.GetFirstDate();
				mChannelHistoryDlg.mMessageLastDate = mChannelHistoryDlg.mMessageAdapter.GetLastDate();
				mChannelHistoryDlg.mMessageAdapter.notifyDataSetChanged();

				mChannelHistoryDlg.mMessageListView.onRefreshComplete();
			}
			else
			{				
				mChannelHistoryDlg.mMessageAdapter = new AdapterChannelHistoryMessageDetail(this, R.layout.row_channel_history_message_detail, p.getList());
				mChannelHistoryDlg.mMessageAdapter.SortData();
				mChannelHistoryDlg.mMessageFirstDate = mChannelHistoryDlg.mMessageAdapter.GetFirstDate();
				mChannelHistoryDlg.mMessageLastDate = mChannelHistoryDlg.mMessageAdapter.GetLastDate();
				mChannelHistoryDlg.mMessageListView.setAdapter(mChannelHistoryDlg.mMessageAdapter);

			}
		}
		else
		{
			if (mChannelHistoryDlg.mMessageListView.isRefreshing())
			{
				mChannelHistoryDlg.mMessageListView.onRefreshComplete();
			}
		}
	}

	void recv_PK_BROADCAST_CHANNEL_MESSAGE(String _msg)
	{
		Gson gson = new Gson();
		PK_BROADCAST_CHANNEL_MESSAGE p = gson.fromJson(_msg, PK_BROADCAST_CHANNEL_MESSAGE.class);

		// If the history dialog is open, the message is added to its list. The list then scrolls
		// to the last row, whose index is size - 1. When the dialog is closed, the history button
		// shows its "new" image instead. That image is reset once a channel is entered.
		if (mChannelHistoryDlg.isShowing())
		{
			mChannelHistoryDlg.mMessageAdapter.addAll(p.getList());
			mChannelHistoryDlg.mMessageAdapter.SortData();
			mChannelHistoryDlg.mMessageFirstDate = mChannelHistoryDlg.mMessageAdapter.GetFirstDate();
			mChannelHistoryDlg.mMessageLastDate = mChannelHistoryDlg.mMessageAdapter.GetLastDate();
			mChannelHistoryDlg.mMessageAdapter.notifyDataSetChanged();
			mChannelHistoryDlg.mMessageListView.onRefreshComplete();
			mChannelHistoryDlg.mMessageListView.getRefreshableView().setSelection(mChannelHistoryDlg.mMessageAdapter.items.size()-1);

			// The alert sound is played only when the chat page is not the one in view.
			if (!mChannelHistoryDlg.isShowChattingPage())
				mBGM.Play(6);
		}
		else
		{
			mBtnChannelHistory.setBackgroundResource(R.drawable.ptt_channelhistory_new);

			mBGM.Play(6);
		}
	}

	void recv_PK_RES_CHANNEL_MESSAGE(String _msg)
	{
		Gson gson = new Gson();
		PK_RES_CHANNEL_MESSAGE p = gson.fromJson(_msg, PK_RES_CHANNEL_MESSAGE.class);

		if (!p.getResult().equals("200"))
		{
			ShowToast(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0048));
		}
	}





	void recv_PK_RES_CHANNEL_ENTRANCE_LIST(String _msg)
	{
		// While the video activity is showing, the raw JSON is forwarded to it by broadcast and
		// not parsed here.
		if (mbShowVideoActivity)
		{
			Intent intent = new Intent();
			intent.setAction("com.ixlanix.xrosptt.recv_channel_entrance_list");
			intent.putExtra("message", _msg);

			sendBroadcast(intent);			
		}
		else
		{
			Gson gson = new Gson();
			PK_RES_CHANNEL_ENTRANCE_LIST p = gson.fromJson(_msg, PK_RES_CHANNEL_ENTRANCE_LIST.class);

			if (p.getResult().equals("200"))
			{
				if (mChannelEntranceListView.isRefreshing())
				{
					mChannelEntranceListAdapter.clear();
					mChannelEntranceListAdapter.addAll(p.getList());
					mChannelEntranceListAdapter.notifyDataSetChanged();

					String title = mNowEnterChannelName;

					// A count is added only for a non-empty list. For example, 3 users in "Team"
					// gives "Team (3)", while 0 users gives just "Team".
					if (p.getList().size() > 0)
						title = mNowEnterChannelName + " (" + Integer.toString(p.getList().size()) + ")";

					mChannelEntranceListTitle.setText(title);					

					mChannelEntranceListView.onRefreshComplete();
				}
				else
				{				
					// The first response builds a new adapter and opens the popup. Later refreshes
					// reuse the adapter and only replace its rows.
					mChannelEntranceListAdapter = new AdapterChannelEntranceList(this, R.layout.row_channel_entrance_list, p.getList(), mUserName);
					mChannelEntranceListView.setAdapter(mChannelEntranceListAdapter);
					OpenChannelEntranceListPopup(mNowEnterChannelName, p.getList().size());
				}
			}        	
		}
	}

	void OpenChannelEntranceListPopup(String _title, int _totalcount)
	{
		String title = _title;
		if (_totalcount > 0)
			title = _title + " (" + Integer.toString(_totalcount) + ")";

		mChannelEntranceListTitle.setText(title);

		mpwChannelEntranceList.setAnimationStyle(R.style.DialogAnimation);

		mpwChannelEntranceList.showAtLocation(mChannelEntrancePopupView, Gravity.CENTER, 0, 0);
	}


	void recv_PK_RES_CHANGE_CONFIG(String _msg)
	{
		Gson gson = new Gson();
		PK_RES_CHANGE_CONFIG p = gson.fromJson(_msg, PK_RES_CHANGE_CONFIG.class);

		// Only the first entry of the returned config list is printed.
		System.out.println(p.getList().get(0).getProperty());
		System.out.println(p.getList().get(0).getValue());
	}


	void recv_PK_RES_GET_FAVORITE_USER_LIST(String _msg)
	{		
		if (mFavoriteUserDlg.isShowing())
			mFavoriteUserDlg.recv_PK_RES_GET_FAVORITE_USER_LIST(_msg);
	}

	/**
	 * Handles the reply to a channel entrance request. Every exit path that finishes the request
	 * clears mbSendLastEnterChannel and hides the main progress layout.
	 */
	void recv_RES_CHANNEL_ENTRANCE(String _msg)
	{
		// Without VoIP registration no call can be made. The attempt is abandoned, and the
		// progress popup and pending state are cleared as if it had failed.
		if (!mVoipRegStatus.equals("OK"))
		{
			ShowToast(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0142));

			if (mpwProgress.isShowing())
				mpwProgress.dismiss();

			ShowNotification(MyApplication.getAppContext().getResources().getString(R.string.app_name), MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0012),
					1);

			if (mbSendLastEnterChannel)
			{
				mbSendLastEnterChannel = false;
				mMainProgressLayout.setVisibility(View.GONE);
			}

			return;
		}

		Gson gson = new Gson();
		PK_RES_CHANNEL_ENTRANCE p = gson.fromJson(_msg, PK_RES_CHANNEL_ENTRANCE.class);

		if (p.getResult().equals("200"))
		{
			// When Listen is "N", this is a full entry: the current call is dropped and the
			// channel becomes the current one. Any other value only marks the channel as listened.
			if (p.getListen().equals("N"))
			{
				DropCall();

				mBtnExitChannel.setImageResource(R.drawable.channel_exit);
				mBtnExitChannel.setEnabled(true);

				mBtnEntranceList.setVisibility(View.VISIBLE);
				mBtnChannelHistory.setVisibility(View.VISIBLE);

				mNowEnterChannel = p.getCode();

				mNowEnterChannelName = mChannelsListAdapter.GetChannelName(p.getCode());
				mNowEnterChannelImage = mChannelsListAdapter.GetChannelImage(p.getCode());
				mNowEnterChannelisAdmin = mChannelsListAdapter.GetChannelIsAdmin(p.getCode());

				mChannelsListAdapter.SetInchannelListen(p.getCode(), "Y", "N");
				SetChannelNameGui(mNowEnterChannelName, mNowEnterChannelImage);

				Item_Channel item = mChannelsListAdapter.GetChannelInfo(p.getCode());
				if (item != null)
				{
					if (item.getType().equals("twoway"))
					{
						mBtnPTT.setVisibility(View.GONE);
						mBtnTwowayMic.setVisibility(View.VISIBLE);
						mBtnTwowayMic.setTag("unmute");
						mBtnTwowayMic.setImageResource(R.drawable.ptt_mictwowayenable);

						mbMuteCall = false;
						SetMicGain(7.0f);

						// A two-way channel passes true as the third MakeCall argument only when
						// the channel has video.
						if (item.getVideo().equals("Y"))
							MakeCall(p.getCode(), mStorage.getSpeakerOn(), true, false);
						else
							MakeCall(p.getCode(), mStorage.getSpeakerOn(), false, false);
					}
					else if (item.getType().equals("oneway"))
					{
						mBtnPTT.setVisibility(View.VISIBLE);
						mBtnChannelHistory.setVisibility(View.VISIBLE);
						mBtnTwowayMic.setVisibility(View.GONE);

						// someone already holds the floor: join muted as a listener
						if (p.getSpeakerList().size() > 0)
						{
							SetChannelSpeakerGui(p.getSpeakerList());

							mbMuteCall = true;
							// The listener joins muted, with a gain of -10.0, while another user
							// speaks. The mic state differs for an admin, who can still take the
							// floor.
							SetMicGain(-10.0f);

							MakeCall(p.getCode(), mStorage.getSpeakerOn(),false, false);

							if (mNowEnterChannelisAdmin)
								SetMicGUI(Enum.MIC_STATUS.using_other_possible);
							else
								SetMicGUI(Enum.MIC_STATUS.using_other);
						}
						else
						{
							// With no speaker, no call is made yet and the mic is shown as ready.
							SetChannelSpeakerGui(null);
							SetMicGUI(Enum.MIC_STATUS.ready_possible);
						}
					}
				}

				mChannelsListAdapter.notifyDataSetChanged();


				// The notification uses mode 2 for a video channel and mode 1 otherwise, matching
				// the announced-entry path, which always uses 2.
				if (item != null && item.getVideo().equals("Y"))
					ShowNotification(MyApplication.getAppContext().getResources().getString(R.string.app_name), mNowEnterChannelName + MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0045),2);
				else
					ShowNotification(MyApplication.getAppContext().getResources().getString(R.string.app_name), mNowEnterChannelName + MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0045),1);


				mBtnChannelHistory.setBackgroundResource(R.drawable.ptt_channelhistory);

			}
			else
			{
				mChannelsListAdapter.SetListen(p.getCode(), "Y");
				mChannelsListAdapter.notifyDataSetChanged();
			}
		}
		else
		{
			// The server's result code is added to the failure toast in parentheses.
			Toast.makeText(this, MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0014) + " (" + p.getResult() + ")", Toast.LENGTH_SHORT).show();

			if (mpwProgress.isShowing())
				mpwProgress.dismiss();

			ShowNotification(MyApplication.getAppContext().getResources().getString(R.string.app_name), MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0012),
					1);
		}

		// This runs after both success and failure, so the progress layout shown for an automatic
		// re-entry is always hidden.
		if (mbSendLastEnterChannel)
		{
			mbSendLastEnterChannel = false;
			mMainProgressLayout.setVisibility(View.GONE);
		}
	}



}
