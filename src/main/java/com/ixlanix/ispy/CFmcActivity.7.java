package com.ixlanix.ispy;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrario.ptt.packet.Item_Channel;
import com.melrario.ptt.packet.PK_BROADCAST_GET_THE_FLOOR;
import com.melrario.ptt.packet.PK_REQ_CHANNEL_ENTRANCE;
import com.melrario.ptt.packet.PK_REQ_CHANNEL_LIST;
import com.melrario.ptt.packet.PK_REQ_SAVE_USER_INFO;
import com.melrario.ptt.packet.PK_RES_CHANNEL_LIST;
import com.melrario.ptt.packet.PK_RES_LOGIN;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.util.Timer;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.PayloadType;

@SuppressWarnings("deprecation")
public class CFmcActivity extends Activity implements LocationListener, BTManager.BTM_EventListener, Animation.AnimationListener {

	/**
	 * Expected values are "HD", "SD" or "LD", which SetVideoConfig reads.
	 */
	static String   mVoipVideoSize			= "SD";
	static boolean  mbCanUpdate 			= false;
	static String   mUpdateVersion			= "";
	static String   mUpdateUrl				= ""; 
	
	static String	mUserName				= "";
	static String	mMySImage				= "";
	static String	mMyOImage				= "";
	static boolean	mCurrentCallSuperAdmin	= false;
	
	
	public static GlobalStorage mStorage	= new GlobalStorage();
	
	static	   String	mNowEnterChannel	= "";
	public static ClientSocket mClientSocket= null;
	
	private    ViewPager mPager;
	
	boolean mbShowCreateAccount	= false;
	
	
	String	mVoipVideoFps				= "10";
	boolean mbInCallVideo				= false;
	boolean mbSendLastEnterChannel		= false;

	String	mCurrentCallNumber			= "";
	
	boolean mbLogin						= false;

	RelativeLayout	mMainProgressLayout	= null;
	PopupWindow		mpwLogin			= null;	boolean	mpwLogin_normal_exit = false;
	
	TextView	mtvTitle				= null;	
	
	Timer mKeepAliveTimer;
	TextView	mEllapse;
	
	// Channel
	View						 mMainPagerView				= null;
	ListView					 mChannelHistoryListView	= null;
	AdapterChannelHistory		 mChannelHistoryAdapter		= null;
	PullToRefreshListView		 mChannelsListView			= null;
	AdapterChannelList			 mChannelsListAdapter		= null;
	
	
	/**
	 * Maps the "HD"/"SD"/"LD" size setting to a named video size, then applies a bandwidth cap
	 * that matches it. Any other value falls back to "vga". For example, "SD" gives "vga", which
	 * gives 660 for both upload and download.
	 */
	void SetVideoConfig() {
		int	nResolution = 512;

		String   setsize = "vga";
		if(mVoipVideoSize.equals("HD")) {
			setsize = "720p";
		} else if(mVoipVideoSize.equals("SD")) {
			setsize = "vga";
		} else if(mVoipVideoSize.equals("LD")) {
			setsize = "qvga";
		} else setsize = "vga";
		// The preset is set to "custom" first. setVideoPreset resets the framerate to 0 for every
		// other preset, which would undo the fps applied at the end of this method.
		setVideoPreset("custom");
		CFmcManager.getLcIfManagerNotDestroyedOrNull().setPreferredVideoSizeByName(setsize);
		
		// bandwidth limit by video size
			 if(setsize.equals("720p")) nResolution = 1152;
		else if(setsize.equals("vga"))  nResolution =	660;
		else if(setsize.equals("qvga")) nResolution =	380;
		else if(setsize.equals("qcif")) nResolution =	256;
		
		setBandwidthLimit(nResolution);

		// Throws NumberFormatException if mVoipVideoFps is not a plain integer string.
		setPreferredVideoFps(Integer.parseInt(mVoipVideoFps));
	}
	
	/**
	 * "default" is passed to the core as null. getVideoPreset turns null back into "default", so
	 * callers only ever deal with strings.
	 */
	public void setVideoPreset(String preset) {
		if (preset.equals("default")) preset = null;
		CFmcManager.getLcIfManagerNotDestroyedOrNull().setVideoPreset(preset);
		if (!getVideoPreset().equals("custom")) CFmcManager.getLcIfManagerNotDestroyedOrNull().setPreferredFramerate(0);
	}
	
	/**
	 * The same limit is used for both directions.
	 */
	public void setBandwidthLimit(int bw) {
		CFmcManager.getLcIfManagerNotDestroyedOrNull().setUploadBandwidth(bw);
		CFmcManager.getLcIfManagerNotDestroyedOrNull().setDownloadBandwidth(bw);
	}
	
	public int getPreferredVideoFps() {
		return (int) CFmcManager.getLcIfManagerNotDestroyedOrNull().getPreferredFramerate();
	}
	
	public void setPreferredVideoFps(int fps) {
		CFmcManager.getLcIfManagerNotDestroyedOrNull().setPreferredFramerate(fps);
	}
	
	public String getVideoPreset() {
		String preset = CFmcManager.getLcIfManagerNotDestroyedOrNull().getVideoPreset();
		return preset==null ? "default" : preset;
		
	}
	
	/**
	 * Places an outgoing call for the floor holder's code. Nothing is placed while the phone is in
	 * a cellular call, because the state must be CALL_STATE_IDLE. Emergency codes go to the system
	 * dialer and return before any SIP setup is done.
	 */
	void MakeCall(PK_BROADCAST_GET_THE_FLOOR _p, boolean bSpeak, boolean bVideo, boolean bsuperadmin) {
		final TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		if(tm.getCallState() != TelephonyManager.CALL_STATE_IDLE){
        	Toast.makeText(getApplicationContext(), (String) getResources().getString(R.string.cdma_calling), Toast.LENGTH_SHORT).show();
        }
		else {
			String number = _p.getCode();
        	if (number != null && number.length() > 0) {
				String[] numberemergency = {"111", "112", "113", "117", "118", "119", "122", "125"};
				// An exact match on the number sends ACTION_CALL to the system and skips the
				// speaker, echo and codec setup below.
				for (int i = 0; i < numberemergency.length; i++) {
					if(number.equals(numberemergency[i])) {
						Intent intent_call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
						startActivity(intent_call);
						return;
					}
				}
            }
			if(bSpeak)
				SpeakOn(false);
			else
				SpeakOff(false);
			
			// Start Echo
			CFmcManager.getInstance();
			CFmcManager.getLc().isEchoCancellationEnabled();
			CFmcManager.getInstance().SetEchoCahnel(true);
			
			// Video Call
			if(bVideo) {
				// H264 is switched on or off before newOutgoingCall so that the codec offer for
				// this call follows bVideo.
				PayloadType _ptype = CFmcManager.getLcIfManagerNotDestroyedOrNull().findPayloadType("H264");
				try {
					CFmcManager.getLcIfManagerNotDestroyedOrNull().enablePayloadType(_ptype, true);
				} catch (LinphoneCoreException e) {
					e.printStackTrace();
				}
				// mCurrentCallNumber is assigned before the call is started, so the call-state
				// handling can already read it.
				mCurrentCallNumber = number;
				CFmcManager.getInstance().newOutgoingCall(_p.getCode(), _p.getCode()); // use code
			} else {
				PayloadType _ptype = CFmcManager.getLcIfManagerNotDestroyedOrNull().findPayloadType("H264");
				try {
					CFmcManager.getLcIfManagerNotDestroyedOrNull().enablePayloadType(_ptype, false);
					SetVideoConfig();
				} catch (LinphoneCoreException e) {
					e.printStackTrace();
				}

				mCurrentCallNumber = number;
				// disable video mode
				CFmcManager.getInstance().newOutgoingCall(_p.getCode(), _p.getCode());
			}
			
			// The elapsed-time view is shown (0 is View.VISIBLE) only when the call targets the
			// channel currently entered.
			if(number.equals(mNowEnterChannel))
				mEllapse.setVisibility(0);
		}
	}
	
	/**
	 * Same flow as the packet overload, but the number is given directly. This one also records
	 * the super-admin flag and the video flag for the call in progress.
	 */
	void MakeCall(String _number, boolean bSpeak, boolean bVideo, boolean bsuperadmin) {
		final TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		if(tm.getCallState() != TelephonyManager.CALL_STATE_IDLE){
			Toast.makeText(getApplicationContext(), (String) getResources().getString(R.string.cdma_calling), Toast.LENGTH_SHORT).show();
		}
		else {
			String number = _number;
        	if (number != null && number.length() > 0) {
				String[] numberemergency = {"111", "112", "113", "117", "118", "119", "122", "125"};
				for (int i = 0; i < numberemergency.length; i++) {
					if(number.equals(numberemergency[i])) {
						Intent intent_call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
						startActivity(intent_call);
						return;
					}
				}
            }
			if(bSpeak)
				SpeakOn(false);
			else
				SpeakOff(false);
			
			// Start Echo
			CFmcManager.getInstance();
			CFmcManager.getLc().isEchoCancellationEnabled();
			CFmcManager.getInstance().SetEchoCahnel(true);
			
			// Video Call
			if(bVideo) {
				PayloadType _ptype = CFmcManager.getLcIfManagerNotDestroyedOrNull().findPayloadType("H264");
				try {
					CFmcManager.getLcIfManagerNotDestroyedOrNull().enablePayloadType(_ptype, true);
					SetVideoConfig();
				} catch (LinphoneCoreException e) {
					e.printStackTrace();
				}
				mCurrentCallNumber = _number;
				mCurrentCallSuperAdmin = bsuperadmin;
				mbInCallVideo = true;
				CFmcManager.getInstance().newOutgoingCall(_number, _number); // use _number
			} else {
				PayloadType _ptype = CFmcManager.getLcIfManagerNotDestroyedOrNull().findPayloadType("H264");
				try {
					CFmcManager.getLcIfManagerNotDestroyedOrNull().enablePayloadType(_ptype, false);
				} catch (LinphoneCoreException e) {
					e.printStackTrace();
				}
				mCurrentCallNumber = _number;
				mCurrentCallSuperAdmin = bsuperadmin;
				mbInCallVideo = false;
				CFmcManager.getInstance().newOutgoingCall(_number, _number);
			}
			
			if(number.equals(mNowEnterChannel))
				mEllapse.setVisibility(0);
		}
	}
	
	void recv_PK_RES_KEEP_ALIVE() {

	}
	
	/**
	 * A refresh reuses the existing adapters and keeps the in-channel marker. The first load
	 * creates both adapters from the same list and then re-enters the last active channel. Any
	 * result other than "200" only raises a notification.
	 */
	public void recv_RES_CHANNEL_LIST(String _msg) {
		Gson gson = new Gson();
		PK_RES_CHANNEL_LIST p = gson.fromJson(_msg, PK_RES_CHANNEL_LIST.class);
		if(p.getResult().equals("200")) {
			if(mChannelsListView.isRefreshing()) {
				mChannelsListAdapter.clear();
				mChannelsListAdapter.addAll(p.getList());
				
				mChannelHistoryAdapter.clear();
				mChannelHistoryAdapter.addAll(p.getList());
				mChannelHistoryAdapter.notifyDataSetChanged();
				// Refilling the adapter clears the in-channel state, so it is set again for the
				// channel currently entered.
				if(mNowEnterChannel.length() > 0) {
					mChannelsListAdapter.SetInchannelListen(mNowEnterChannel, "Y", "N");
				}
				mChannelsListAdapter.notifyDataSetChanged();
				
				mChannelsListView.onRefreshComplete();
			} else {
				mChannelsListAdapter = new AdapterChannelList(this, R.layout.row_channel_list, p.getList());
				mChannelsListView.setAdapter(mChannelsListAdapter);
				
				mChannelHistoryAdapter = new AdapterChannelHistory(this, R.layout.row_channel_history, p.getList());
				mChannelHistoryListView.setAdapter(mChannelHistoryAdapter);
			
				SendLastEnterChannel(p);
			}
		} else {
			ShowNotification((String)MyApplication.getAppContext().getResources().getString(R.string.app_name), (String)MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0012), 1);
		}
	}
	
	/**
	 * When the server reports an active channel, entry to it is requested again. With no active
	 * channel, the progress layout is hidden (8 is View.GONE).
	 */
	void SendLastEnterChannel(PK_RES_CHANNEL_LIST p) {
		Item_Channel item = p.getActiveChannel();
		if(item != null) {
			LoginProgressWrite((String)MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0013));
			// The flag is set before the request is sent, so the entrance response can be
			// recognised as this automatic re-entry.
			mbSendLastEnterChannel = true;
			mClientSocket.SendMsg(new PK_REQ_CHANNEL_ENTRANCE(item.getCode(), "N"));
			if(item.getVideo().equals("Y"))
				ShowProgressPopup((String)MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0011) + " " + (String)MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0010));
		} else {
			ShowNotification((String)MyApplication.getAppContext().getResources().getString(R.string.app_name), (String)MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0012), 1);
			mMainProgressLayout.setVisibility(8);
		}
	}

	/**
	 * Sends device info only when the OS version or the carrier name differs from what is stored.
	 * The model name is sent but is not part of that check.
	 */
	void SendUserInformation() {
		LoginProgressWrite((String)MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0116));

		String _osversion = Build.VERSION.RELEASE;	
		String _modelname = Build.MODEL;		

		String _mobilecarrier = "";
		// If the carrier lookup fails, the name stays "". That still counts as a change whenever
		// the stored carrier is not empty.
		try {
			TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			_mobilecarrier = mgr.getNetworkOperatorName();
		} catch (Exception e) {
		}
		if(!_osversion.equals(mStorage.getOSVersion()) || !_mobilecarrier.equals(mStorage.getMobileCarrier()))
			mClientSocket.SendMsg(new PK_REQ_SAVE_USER_INFO("android", _osversion, _mobilecarrier, _modelname));
	}
	
	/**
	 * activitytype 1 reopens this activity as single-top, and 2 opens the video call screen. Any
	 * other value leaves the PendingIntent null, so tapping the notification does nothing.
	 */
	@SuppressLint("NewApi")
	void ShowNotification(String _title, String _msg, int activitytype) {
		 NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);      
		 Intent mainintent = null;
		 PendingIntent pendingIntent = null;
		 Notification notification = null;
		 int	  resource_key			= 0;

		 switch(activitytype)
		 {
			 case 1:
				 mainintent = new Intent(this, CFmcActivity.class);
				 mainintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				 pendingIntent = PendingIntent.getActivity(this, 0, mainintent, PendingIntent.FLAG_UPDATE_CURRENT);
				 break;
			 case 2:
				 mainintent = new Intent(this, lo_incall_video.class);
			 	 mainintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				 pendingIntent = PendingIntent.getActivity(this, 0, mainintent, PendingIntent.FLAG_UPDATE_CURRENT);
				 break;
		 }

		notification =   new Notification.Builder(this)
				 											.setContentTitle(_title)
				 											.setContentText(_msg)
				 											.setTicker(_msg)
				 											.setSmallIcon(R.drawable.icon_vw)
				 											.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_vw))
				 											.setContentIntent(pendingIntent)
				 											.build();

		// hide the small icon shown next to the large icon
		if (android.os.Build.VERSION.SDK_INT >= (Build.VERSION_CODES.LOLLIPOP)) {
			// The id is looked up by name in the platform package. A result of 0 means it is
			// absent on this build, and the views are then left untouched.
			resource_key = getResources()
					.getIdentifier("right_icon", "id", android.R.class.getPackage().getName());

			if (resource_key != 0) {
				if (notification.contentView != null) {
					notification.contentView.setViewVisibility(resource_key, View.INVISIBLE);
					}
				if (notification.headsUpContentView != null) {
					notification.headsUpContentView.setViewVisibility(resource_key, View.INVISIBLE);
					}
				if (notification.bigContentView != null) {
					notification.bigContentView.setViewVisibility(resource_key, View.INVISIBLE);
					}
				}
			}

		// This assignment replaces every flag the builder set. The fixed id 1234 means each call
		// replaces the previous notification instead of adding one.
		notification.flags = Notification.FLAG_NO_CLEAR;
		nm.notify(1234, notification);
	}

	/**
	 * Routes progress text through mMainHandler (what = 2), so this can be called from off the UI
	 * thread.
	 */
	void LoginProgressWrite(String _msg) {
		 Message message = Message.obtain();
		 message.what = 2;
		 message.obj = _msg;
		 mMainHandler.sendMessage(message);
	}

	void CreateFmcAccount(PK_RES_LOGIN _p) {
		saveCreatedAccount(_p);
	}
	
	/**
	 * Token, names and images are refreshed on every "200". The one-time setup below is guarded by
	 * mbLogin, which is set only after the channel list has been requested.
	 */
	@SuppressLint("NewApi")
	public void recv_RES_LOGIN(String _msg) {
		Gson gson = new Gson();
		PK_RES_LOGIN p = gson.fromJson(_msg, PK_RES_LOGIN.class);
		if(p.getResult().equals("200")) {
			///////////////////////////////////////////////////////////////////
			mStorage.setLoginToken(p.getLoginToken());
			mStorage.setUploadProfilePath(p.getImageUploadUrl());
			mUserName = p.getMyName();
			mMySImage = p.getSImage();
			mMyOImage = p.getOImage();
			
			if(!mbLogin) {
				mStorage.setCompanyName(p.getCompanyName());
				mStorage.setLoginComplite(true);
				mStorage.setFileUploadUrl(p.getFileUploadUrl());
				if(mtvTitle != null)
					mtvTitle.setText(mStorage.getCompanyName());

				///////////////////////////////////////////////////////////////////
				// popup
				if(mpwLogin != null)
				{
					// Set before dismiss so the popup's dismiss handling can tell a successful
					// login from the user closing it.
					mpwLogin_normal_exit = true;
					mpwLogin.dismiss();
					mMainProgressLayout.setVisibility(0);
					mPager.setVisibility(0);
				}
				LoginProgressWrite((String)MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0032));
				CheckUpdate(p);
				//////////////////////////////////////////////////////////////////////
				InitCodecs(p);
				// Without an encryption value from the server, "rtp" is used.
				if(p.getFmcEncryption() != null)
					InitMediaEncryption(p.getFmcEncryption());
				else
					InitMediaEncryption("rtp");
				CreateFmcAccount(p);

				// If the service is not ready yet, onServiceReady is left to run later from
				// elsewhere.
				if(CFmcService.isReady()) onServiceReady();
				
				LoginProgressWrite((String)MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0021));
				mClientSocket.SendMsg(new PK_REQ_CHANNEL_LIST());
				mbLogin = true;
				
				///////////////////////////////////////////////////////
				if(mKeepAliveTimer == null)
					InitKeepAliveTimer();
				
				///////////////////////////////////////////////////////
				if(p.getUseLocation().equals("Y")) {
					mStorage.setGPSOn(true);
					// Below API 23 GPS is only flagged on here, with no permission step. Request
					// code 100 leads to InitGPS in onRequestPermissionsResult once both location
					// grants are given.
					if (Build.VERSION.SDK_INT >= 23) {
						if(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
							InitGPS();
						} else {
							requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 100);
						}
					}
				}
				else
					mStorage.setGPSOn(false);
				
				///////////////////////////////////////////////////////
				// update new
				if(mbCanUpdate)
					((ImageView)(mMainPagerView.findViewWithTag("setting"))).setImageResource(R.drawable.icon_setting_new);
				else
					((ImageView)(mMainPagerView.findViewWithTag("setting"))).setImageResource(R.drawable.icon_setting);

				///////////////////////////////////////////////////////
				if(mClientSocket.mIP != null) mStorage.setActivityServerIP(mClientSocket.mIP);
				if(mClientSocket.mPort != null) mStorage.setActivityServerPort(mClientSocket.mPort);
			}
		} else if(p.getResult().equals("501")) {
			// "501" ends the app. "502" also clears the stored token and login state first.
			EndAppDialogByHack();
		} else if(p.getResult().equals("502")) {
			mStorage.setLoginToken("");
			mStorage.setLoginComplite(false);
			EndAppDialogByHack();
		} else {
			// Any other result puts the login form back into an editable state and shows the
			// failure title.
			mpwLogin.getContentView().findViewById(R.id.popup_login_et_id).setEnabled(true);
			mpwLogin.getContentView().findViewById(R.id.popup_login_et_password).setEnabled(true);
			mpwLogin.getContentView().findViewById(R.id.popup_login_et_company).setEnabled(true);
			mpwLogin.getContentView().findViewById(R.id.popup_login_sp_company).setEnabled(true);
			mpwLogin.getContentView().findViewById(R.id.popup_login_bt_login).setVisibility(0);
			mpwLogin.getContentView().findViewById(R.id.popup_login_progress).setVisibility(8);
			if(mbShowCreateAccount)
				mpwLogin.getContentView().findViewById(R.id.popup_login_bt_create_account).setVisibility(0);
			else
				mpwLogin.getContentView().findViewById(R.id.popup_login_bt_create_account).setVisibility(8);
			
			((TextView)mpwLogin.getContentView().findViewById(R.id.popup_login_title)).setText((String)MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0104));
		}
	}

	/**
	 * Opens the overlay-permission settings screen only on API 23+ when drawing over other apps is
	 * not yet allowed.
	 */
	@SuppressLint("NewApi")
	void RequestOverlaySetting() {
		boolean canDrawOverlays = true;
		if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
			canDrawOverlays = false;
		}
		if (!canDrawOverlays) {
			Intent intentppp = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:com.ixlanix.ispy"));
	        startActivityForResult(intentppp, 101);
	    }
	}

	/**
	 * Each request code assumes a fixed number of results: 101 reads seven, 100 reads two and 103
	 * reads two. The permission arrays behind those codes must keep those sizes.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    if(permissions.length > 0) {
		    switch (requestCode) {
			    case 101: {
		    	    if (grantResults[0] != PackageManager.PERMISSION_GRANTED
		    	    		|| grantResults[1] != PackageManager.PERMISSION_GRANTED
		    	    		|| grantResults[2] != PackageManager.PERMISSION_GRANTED
		    	    		|| grantResults[3] != PackageManager.PERMISSION_GRANTED
		    	    		|| grantResults[4] != PackageManager.PERMISSION_GRANTED
		    	    		|| grantResults[5] != PackageManager.PERMISSION_GRANTED
		    	    		|| grantResults[6] != PackageManager.PERMISSION_GRANTED) {
		    	    	EndAppDialogByPermission();
		    	    }
		    	    break;
			    }
			    case 100: {
		    	    if (grantResults[0] == PackageManager.PERMISSION_GRANTED
		    	    		&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
		    	    	InitGPS();
		    	    }
		    	    break;
			    }
			    case 103:{
		    	    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
		    	    	EndAppDialogByPermission();
		    	    }
		    	    else if(grantResults[1] != PackageManager.PERMISSION_GRANTED)
		    	    	EndAppDialogByPermission();
		    	    break;
			    }

	    	}
	    }
	}
	
	/**
	 * "N" does nothing and "Y" only records that an update is available. "M" records it and then
	 * ends the app through the update dialog. Unknown values act like "N".
	 */
	void CheckUpdate(PK_RES_LOGIN p) {
		if(p.getAppUpdate().equals("N")) {
		} else if(p.getAppUpdate().equals("M")) {
			mbCanUpdate = true;
			mUpdateVersion = p.getCurrentVersion();
			mUpdateUrl = p.getUpdateUrl();
			EndAppDialogByUpdate();
		} else if(p.getAppUpdate().equals("Y")) {
			mbCanUpdate = true;
			mUpdateVersion = p.getCurrentVersion();
			mUpdateUrl = p.getUpdateUrl();
		}
	}

}
