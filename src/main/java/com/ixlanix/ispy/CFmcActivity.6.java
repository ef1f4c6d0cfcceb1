package com.ixlanix.ispy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.LocationListener;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.melrario.ptt.packet.Item_Channel;
import com.melrario.ptt.packet.PK_BROADCAST_CHANGE_SPEAKER;
import com.melrario.ptt.packet.PK_BROADCAST_CREATE_CHANNEL;
import com.melrario.ptt.packet.PK_BROADCAST_DELETE_CHANNEL;
import com.melrario.ptt.packet.PK_BROADCAST_GET_THE_FLOOR;
import com.melrario.ptt.packet.PK_BROADCAST_MODIFY_CHANNEL;
import com.melrario.ptt.packet.PK_CLASS_SPEAKER;
import com.melrario.ptt.packet.PK_RES_CHANNEL_GET_THE_FLOOR;
import com.melrario.ptt.packet.PK_RES_CHANNEL_LEAVING;
import com.melrario.ptt.packet.PK_RES_CHANNEL_YIELD_THE_FLOOR;
import com.melrario.ptt.packet.PK_RES_CREATE_PRIVATE_CHANNEL;
import com.melrario.ptt.packet.PK_RES_DELETE_PRIVATE_CHANNEL;
import com.melrario.ptt.packet.PK_RES_MODIFY_PRIVATE_CHANNEL;
import com.melrario.ptt.packet.PK_RES_SAVE_USER_INFO;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class CFmcActivity extends Activity implements LocationListener, BTManager.BTM_EventListener, Animation.AnimationListener
{
	static String mUserName = "";

	public static GlobalStorage mStorage = new GlobalStorage();
	static PopupWindow mpwProgress = null;

	static String mNowEnterChannel = "";	
	public static String mNowEnterChannelName = "";	 
	public static String mNowEnterChannelImage = "";
	static boolean mNowEnterChannelisAdmin = false; 
	AlwaysOnTopService mAOTService;
	

	String mVoipRegStatus = "Failed";

	boolean mbCanGetTheFloor = true;
	boolean mbCanYieldTheFloor = false;
	boolean mbMuteCall = false;

	Dlg_ChannelInfo mChannelInfoDlg = null;
	String mCurrentCallNumber = "";

	static xrosbgm mBGM;
	
	boolean mbPressDown = false;

	Dlg_CreatePrivateChannel mCreatePrivateChannelDlg = null;
	Dlg_ModifyPrivateChannel mModifyPrivateChannelDlg = null;
	Dlg_FavoriteUser mFavoriteUserDlg = null;

	
	boolean mbAOTBound = false;
		
	
	ImageView mBtnPTT = null;

	ImageView mBtnTwowayMic = null;	// Two-way

	ImageButton mBtnExitChannel = null;
	ImageButton mBtnEntranceList = null;
	ImageButton mBtnChannelHistory = null;
	
	
	AdapterChannelHistory mChannelHistoryAdapter = null;
	

	PullToRefreshListView mChannelsListView = null;
	AdapterChannelList mChannelsListAdapter = null;
	

	//	<비동기 패킷 전송/답변 처리>
	
	void recv_PK_RES_SEARCH_USER_BY_NAME(String _msg)
	{
		// Search results go to the first dialog that is showing, in the order create, modify,
		// favorite; if none is showing they are dropped. All three dialogs must already exist, or
		// this throws.
		if(mCreatePrivateChannelDlg.isShowing())
			mCreatePrivateChannelDlg.SearchResult(_msg);
		else if(mModifyPrivateChannelDlg.isShowing())
			mModifyPrivateChannelDlg.SearchResult(_msg);
		else if(mFavoriteUserDlg.isShowing())
			mFavoriteUserDlg.SearchResult(_msg);
	}
	
	void recv_PK_RES_GET_CHANNEL_MEMBERS(String _msg)
	{		
		// Member lists go to the channel-info dialog first, then to the modify dialog.
		if(mChannelInfoDlg.isShowing())
			mChannelInfoDlg.ChannelMembersResult(_msg);
		else if(mModifyPrivateChannelDlg.isShowing())
			mModifyPrivateChannelDlg.ChannelMembersResult(_msg);
	}
	
	
	void recv_PK_RES_CREATE_PRIVATE_CHANNEL(String _msg)
	{
		Gson gson = new Gson();
		PK_RES_CREATE_PRIVATE_CHANNEL p = gson.fromJson(_msg, PK_RES_CREATE_PRIVATE_CHANNEL.class);
		// Result "200" means success; any other code counts as failure and re-enables the send
		// button so the user can retry.
		if(p.getResult().equals("200"))// 성공
		{
			mCreatePrivateChannelDlg.dismiss();
			ShowToast(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0015));
		}
		else
		{			
			mCreatePrivateChannelDlg.EnableSendButton();
			ShowToast(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0016));
		}
	}
	
	void recv_PK_RES_MODIFY_PRIVATE_CHANNEL(String _msg)
	{
		Gson gson = new Gson();
		PK_RES_MODIFY_PRIVATE_CHANNEL p = gson.fromJson(_msg, PK_RES_MODIFY_PRIVATE_CHANNEL.class);
		if(p.getResult().equals("200"))// 성공
		{			
			// The dialog is dismissed only if it is still open, so a late reply does not touch a
			// closed dialog.
			if(mModifyPrivateChannelDlg.isShowing())
			{
				mModifyPrivateChannelDlg.dismiss();
				ShowToast(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0092));
			}
		}
		else
		{			
			ShowToast(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0093));
		}
	}
	
	void recv_PK_RES_DELETE_PRIVATE_CHANNEL(String _msg)
	{
		Gson gson = new Gson();
		PK_RES_DELETE_PRIVATE_CHANNEL p = gson.fromJson(_msg, PK_RES_DELETE_PRIVATE_CHANNEL.class);
		if(p.getResult().equals("200"))// 성공
		{						
			ShowToast(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0017));
		}
		else
		{			
			ShowToast(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0018));
		}
	}
	
	void recv_PK_BROADCAST_CREATE_CHANNEL(String _msg)
	{
		Gson gson = new Gson();
		PK_BROADCAST_CREATE_CHANNEL p = gson.fromJson(_msg, PK_BROADCAST_CREATE_CHANNEL.class);
		
		if(mChannelsListAdapter != null)
		{
			mChannelsListAdapter.addAll(p.getList());			
			mChannelsListAdapter.notifyDataSetChanged();
			
			// Scrolls to the last row, where addAll put the new channels.
			mChannelsListView.getRefreshableView().setSelection(mChannelsListAdapter.items.size() - 1);
		}
	}
	
	
	void recv_PK_BROADCAST_MODIFY_CHANNEL(String _msg)
	{
		Gson gson = new Gson();
		PK_BROADCAST_MODIFY_CHANNEL p = gson.fromJson(_msg, PK_BROADCAST_MODIFY_CHANNEL.class);
		if(mChannelsListAdapter != null)
		{			
			for(Item_Channel i : p.getList())
			{
				mChannelsListAdapter.ModifyChannel(i);
				
				if(i.getCode().equals(mNowEnterChannel))// 현재 들어가 있는 통화방의 piid 같을 경우					
				{
					mNowEnterChannelName = i.getName();
					mNowEnterChannelImage = i.getImage();
					
					// "M" leaves the stored admin flag as it was; only "Y" and other values change
					// it.
					if(!i.getisAdmin().equals("M"))// admin, superadmin (allow 제외)하고 일반 유저는 일반 유저다.
					{
						if(i.getisAdmin().equals("Y"))// 방장일 경우
							mNowEnterChannelisAdmin = true;
						else
							mNowEnterChannelisAdmin = false;
					}
					
					
					
					SetChannelNameGui(mNowEnterChannelName, mNowEnterChannelImage);
					
					// A switch from two-way to one-way drops the current call and returns the UI
					// to PTT mode, ready to request the floor.
					if(mBtnTwowayMic.getVisibility() == View.VISIBLE && i.getType().equals("oneway"))// 현재 상태가 양방향 인데, Type이 단방향으로 바뀌었을 경우, 단방향으로 변경
					{
						DropCall();
							
						mBtnExitChannel.setImageResource(R.drawable.channel_exit);
						mBtnExitChannel.setEnabled(true);
						mBtnEntranceList.setVisibility(View.VISIBLE);
						mBtnChannelHistory.setVisibility(View.VISIBLE);
						
						mBtnPTT.setVisibility(View.VISIBLE);
						mBtnChannelHistory.setVisibility(View.VISIBLE);
						mBtnTwowayMic.setVisibility(View.GONE);
							
						SetChannelSpeakerGui(null);						
						
						SetMicGUI(Enum.MIC_STATUS.ready_possible);			
					}
						
					// A switch from one-way to two-way drops the current call and reconnects at
					// once, unmuted with gain 7.0, with video if the channel's video flag is "Y".
					if(mBtnTwowayMic.getVisibility() != View.VISIBLE && i.getType().equals("twoway"))// 현재 상태가 단방향 인데, Type이 양방향으로 바뀌었을 경우, 양방향으로 변경
					{
						DropCall();
							
						mBtnExitChannel.setImageResource(R.drawable.channel_exit);
						mBtnExitChannel.setEnabled(true);
						mBtnEntranceList.setVisibility(View.VISIBLE);
						mBtnChannelHistory.setVisibility(View.VISIBLE);
							
						mBtnPTT.setVisibility(View.GONE);
						mBtnTwowayMic.setVisibility(View.VISIBLE);
						
						mBtnTwowayMic.setTag("unmute");
						mBtnTwowayMic.setImageResource(R.drawable.ptt_mictwowayenable);	
						mbMuteCall = false;
						
						SetMicGain(7.0f);
						
						if(i.getVideo().equals("Y"))
							MakeCall(i.getCode(), mStorage.getSpeakerOn(), true, false);
						else
							MakeCall(i.getCode(), mStorage.getSpeakerOn(), false, false);
					}
				}
			}					
			
			mChannelsListAdapter.notifyDataSetChanged();
		}
		
		if(mChannelHistoryAdapter != null)
		{			
			for(Item_Channel i : p.getList())
				mChannelHistoryAdapter.ModifyChannel(i);				
			
			mChannelHistoryAdapter.notifyDataSetChanged();
		}
	}
	

	
	void recv_PK_BROADCAST_DELETE_CHANNEL(String _msg)
	{
		Gson gson = new Gson();
		PK_BROADCAST_DELETE_CHANNEL p = gson.fromJson(_msg, PK_BROADCAST_DELETE_CHANNEL.class);
		if(mChannelsListAdapter != null)
		{			
			mChannelsListAdapter.RemoveChannel(p.getCode());
			mChannelsListAdapter.notifyDataSetChanged();			
		}
		
		if(mChannelHistoryAdapter != null)
		{			
			mChannelHistoryAdapter.RemoveChannel(p.getCode());
			mChannelHistoryAdapter.notifyDataSetChanged();			
		}
		
		// This runs after the adapters are updated. If the deleted channel is the one entered, the
		// local channel state is cleared as if the user had left. This uses mChannelsListAdapter
		// without the null check made above.
		if(p.getCode().equals(mNowEnterChannel))// 현재 들어가 있는 통화방의 piid 같을 경우, 곧 통화방에서 나오는 액션
		{			
			mBtnExitChannel.setImageResource(R.drawable.channel_exit_disable);
			mBtnExitChannel.setEnabled(false);
			mBtnEntranceList.setVisibility(View.GONE);
			mBtnChannelHistory.setVisibility(View.GONE);
			
			mChannelsListAdapter.SetInchannelListen(p.getCode(), "N", "N");				
			
			ShowToast(mNowEnterChannelName +" " + MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0046));

			mNowEnterChannel = "";
			mNowEnterChannelName = "";
			mNowEnterChannelisAdmin = false;

			SetChannelNameGui("", "");
			SetChannelSpeakerGui(null);

			SetMicGUI(Enum.MIC_STATUS.ready_impossible);
			DropCall();
			
			mChannelsListAdapter.notifyDataSetChanged();							
		}
	}
	
	void recv_RES_CHANNEL_LEAVING(String _msg)
	{
		Gson gson = new Gson();
		PK_RES_CHANNEL_LEAVING p = gson.fromJson(_msg, PK_RES_CHANNEL_LEAVING.class);

		if(p.getResult().equals("200"))
		{
			if(p.getCode().equals(mNowEnterChannel))// 현재 들어가 있는 통화방의 piid 같을 경우, 곧 통화방에서 나오는 액션
			{				
				mBtnExitChannel.setImageResource(R.drawable.channel_exit_disable);
				mBtnExitChannel.setEnabled(false);
				mBtnEntranceList.setVisibility(View.GONE);
				mBtnChannelHistory.setVisibility(View.GONE);

				mNowEnterChannel = "";
				mNowEnterChannelName = "";
				mNowEnterChannelisAdmin = false;
				SetChannelNameGui("", "");
				SetChannelSpeakerGui(null);
				
				SetMicGUI(Enum.MIC_STATUS.ready_impossible);
				DropCall();

				mChannelsListAdapter.notifyDataSetChanged();				
				mChannelsListAdapter.SetInchannelListen(p.getCode(), "N", "N");
				
				ShowNotification(MyApplication.getAppContext().getResources().getString(R.string.app_name), MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0012), 1);
			}
			else// 현재 들어가 있지 않은 통화방인 경우
			{
				mChannelsListAdapter.SetInchannelListen(p.getCode(), "N", "N");
				mChannelsListAdapter.notifyDataSetChanged();	
			}
		}
		else// 실패
		{				
			Toast.makeText(this, MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0020) +" (" + p.getResult() + ")", Toast.LENGTH_SHORT).show();				
			// The same dismiss runs again after the branch, so on failure this check finds the
			// popup already closed.
			if(mpwProgress.isShowing())// 일단 progress bar는 닫자.. 어차피 상태는 mbPressDown에 따라...
				mpwProgress.dismiss();
		}
		
		// Whatever the result, the progress popup closes and the floor flags reset so the user can
		// request the floor again.
		if(mpwProgress.isShowing())// 일단 progress bar는 닫자.. 어차피 상태는 mbPressDown에 따라...
			mpwProgress.dismiss();
		Log.i("mbCanGetTheFloor","1224 true");
		mbCanGetTheFloor = true;
		mbCanYieldTheFloor = false;
	}
	
	void recv_RES_CHANNEL_GET_THE_FLOOR(String _msg)
	{
		Gson gson = new Gson();
		PK_RES_CHANNEL_GET_THE_FLOOR p = gson.fromJson(_msg, PK_RES_CHANNEL_GET_THE_FLOOR.class);

		// On failure the user may request the floor again. On success only yielding is allowed.
		// The two flags always hold opposite values after either branch.
		if(!p.getResult().equals("200"))// 실패
		{						
			{       			
				Log.i("mbCanGetTheFloor","1235 true");
				mbCanGetTheFloor = true;
				mbCanYieldTheFloor = false;
				Toast.makeText(this, MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0037) + " ("+ p.getResult()+")", Toast.LENGTH_SHORT).show();
				
				SetMicGUI(Enum.MIC_STATUS.ready_possible);				
			}			
		}
		else// 성공
		{				
			Log.i("mbCanGetTheFloor","1241 false");			
			mbCanYieldTheFloor = true;
			mbCanGetTheFloor = false;
		}
	}
	
	void recv_RES_CHANNEL_YIELD_THE_FLOOR(String _msg)
	{
		Gson gson = new Gson();
		PK_RES_CHANNEL_YIELD_THE_FLOOR p = gson.fromJson(_msg, PK_RES_CHANNEL_YIELD_THE_FLOOR.class);

		// A failed yield leaves this user holding the floor, so yielding stays enabled and
		// requesting stays disabled.
		if(!p.getResult().equals("200"))// 실패
		{										
			Toast.makeText(this, MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0038) + " ("+ p.getResult()+")", Toast.LENGTH_SHORT).show();
									
			SetMicGUI(Enum.MIC_STATUS.ready_possible);
			
			mbCanYieldTheFloor = true;
			Log.i("mbCanGetTheFloor", "1255 false");
			mbCanGetTheFloor = false;			
		}
		else// 성공
		{							
			mbCanYieldTheFloor = false;
			Log.i("mbCanGetTheFloor", "1259 true");
			mbCanGetTheFloor = true;
		}

		Log.i("bGetTheFloor","if false");
	}
	
	
	void recv_PK_BROADCAST_CHANGE_SPEAKER(String _msg)
	{
		Gson gson = new Gson();
		PK_BROADCAST_CHANGE_SPEAKER p = gson.fromJson(_msg, PK_BROADCAST_CHANGE_SPEAKER.class);
		
		boolean bSpeakerMe = false;
		// 자신이 포함되었을 경우, 자신이 Speaker가 되었다는 것이다.
		for(PK_CLASS_SPEAKER s : p.getSpeakers())
		{
			if(s.getID().equals(mUserName))
			{
				// Being listed as speaker counts only while the button is held; otherwise the
				// floor is yielded so it is not kept by a released button.
				if(mbPressDown)
				{
					bSpeakerMe = true;
					SetMicGUI(Enum.MIC_STATUS.using_me);
				}
				else
					SendYieldFloor();
				
				// More than one speaker means a two-way channel: speaker output stays on and the
				// mic gain is 7.0. A lone speaker turns output off and uses gain 0.0.
				if(p.getSpeakers().size() > 1)		// Two-way 일 경우
				{
					SpeakOn(false);
					SetMicGain(7.0f);
				}
				else
				{
					SpeakOff(false);
					SetMicGain(0.0f);
				}				
				break;
			}
		}
		// Listeners, or a user who yielded above, keep output on with the mic lowered to -10.0.
		// Admins get a status that lets them take over.
		if(!bSpeakerMe)
		{
			SpeakOn(false);
			SetMicGain(-10.0f);
			
			if(mNowEnterChannelisAdmin)
				SetMicGUI(Enum.MIC_STATUS.using_other_possible);
			else
				SetMicGUI(Enum.MIC_STATUS.using_other);						
		}
		
		SetChannelSpeakerGui(p.getSpeakers());		
	}
	
	@SuppressLint("NewApi")
	void recv_PK_BROADCAST_GET_THE_FLOOR(String _msg)
	{
		
		// Floor grants are ignored until VoIP registration reports exactly "OK"; any other status,
		// including the initial "Failed", shows a toast and drops the event.
		if(!mVoipRegStatus.equals("OK"))
		{
			ShowToast(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0142));
			return;
		}

		// An ongoing cellular call takes priority, so no PTT call is set up while one is active.
		if(NowCDMACall())
		{
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.cdma_calling), Toast.LENGTH_SHORT).show();
			return;
		}
		{
			Gson gson = new Gson();
			PK_BROADCAST_GET_THE_FLOOR p = gson.fromJson(_msg, PK_BROADCAST_GET_THE_FLOOR.class);

			// The floor was granted to this user. The call is connected only if the PTT button is
			// still held; if it was released before the grant arrived, the floor is handed back at
			// once.
			if(p.getSpeakerID().equals(mUserName))// 자기가 Speaker가 되었을 때,
			{																			
				if(mbPressDown)// 버튼을 누르고 있는 중이면 통화를 연결하고,
				{
					SetChannelSpeakerGui(p.getSpeakerID(), p.getSpeakerName(), p.getSImage(), p.getOImage());

					// This repeats the outer check, so inside this branch it is always true and
					// the else part is not reached.
					if(p.getSpeakerID().equals(mUserName))
					{
						mbMuteCall = false;
						SetMicGain(0.0f);
					}
					else
					{
						if(mNowEnterChannelisAdmin)
							SetMicGUI(Enum.MIC_STATUS.using_other_possible);
						else
							SetMicGUI(Enum.MIC_STATUS.using_other);
						
						mbMuteCall = true;
						SetMicGain(-10.0f);
					}

					mBGM.Play(0);

					MakeCall(p, false, false, false);

				}
				else
					SendYieldFloor();
			}
			else if(mCurrentCallNumber.length() <= 0)// 다른 한명이 자신이 아닌 누군가가 신청한 경우,				
			{
				if(mChannelsListAdapter != null)// channel list adapter가 있는 경우
				{
					// A grant in an inactive channel is a wake-up call: audio starts muted, and a
					// pop-up is shown only if overlay permission holds on API 23+ and the
					// always-on-top service is bound.
					if(!mChannelsListAdapter.getChannelIsActive(p.getCode()))// active되지 않은 통화방에서 wakeup call이 온 경우
					{						
						mbMuteCall = true;
						SetMicGain(-10.0f);
						mBGM.Play(2);

						MakeCall(p, mStorage.getSpeakerOn(), false, false);
						
						boolean drawover = true;
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
						{
							 // Check if Android M or higher
							    if (!Settings.canDrawOverlays(this)) 
							    { 
							    	drawover = false;
							     }
						}
						
						if(drawover && mbAOTBound)
						{
							mAOTService.ShowMessagBox(p.getChannelName(), p.getSpeakerName());
						}						
					}
					else// active된 통화방일 경우,
					{
						SetChannelSpeakerGui(p.getSpeakerID(), p.getSpeakerName(), p.getSImage(), p.getOImage());

						if(p.getSpeakerID().equals(mUserName))
						{
							SetMicGUI(Enum.MIC_STATUS.using_me);
							mbMuteCall = false;
							SetMicGain(0.0f);
						}
						else
						{
							if(mNowEnterChannelisAdmin)
								SetMicGUI(Enum.MIC_STATUS.using_other_possible);
							else
								SetMicGUI(Enum.MIC_STATUS.using_other);
							
							mbMuteCall = true;
							SetMicGain(-10.0f);
						}

						mBGM.Play(2);

						MakeCall(p, mStorage.getSpeakerOn(), false, false);
					}
				}
				else// channel list adapter가 없는 경우
				{					
					SetChannelSpeakerGui(p.getSpeakerID(), p.getSpeakerName(), p.getSImage(), p.getOImage());

					if(p.getSpeakerID().equals(mUserName))
					{
						SetMicGUI(Enum.MIC_STATUS.using_me);
						mbMuteCall = false;
						SetMicGain(0.0f);
					}
					else
					{
						if(mNowEnterChannelisAdmin)
							SetMicGUI(Enum.MIC_STATUS.using_other_possible);
						else
							SetMicGUI(Enum.MIC_STATUS.using_other);
						
						mbMuteCall = true;
						SetMicGain(-10.0f);
					}

					mBGM.Play(2);

					MakeCall(p, mStorage.getSpeakerOn(), false, false);
				}
			}
		}				
	}
	
	
	
	void recv_PK_RES_SAVE_USER_INFO(String _msg)
	{
		Gson gson = new Gson();
		PK_RES_SAVE_USER_INFO p = gson.fromJson(_msg, PK_RES_SAVE_USER_INFO.class);
		if(p.getResult().equals("200"))
		{			
			String _osversion = android.os.Build.VERSION.RELEASE;
	        String _mobilecarrier = "";
	        // Failure to read the carrier name is ignored and leaves the carrier as an empty
	        // string; the OS version is stored either way.
	        try
	        {
	        	  TelephonyManager mgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
	        	  _mobilecarrier = mgr.getNetworkOperatorName(); 
	        }catch(Exception e){}
	          
	        
			mStorage.setOSVersion(_osversion);
			mStorage.setMobileCarrier(_mobilecarrier);			
		}
	}
	
	
}
