package com.ixlanix.ispy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.melrario.ptt.packet.PK_REQ_CHANNEL_ENTRANCE_LIST;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixlanix.ispy.ui.IconPageIndicator;
import com.ixlanix.ispy.ui.PageIndicator;
import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.PayloadType;
import org.linphone.core.Reason;

public class CFmcActivity extends Activity 
implements LocationListener, BTManager.BTM_EventListener,
 Animation.AnimationListener
{
	private static CFmcActivity instance;
	static xrosbgm mBGM;
	String mVoipRegStatus = "Failed";
	public static int mWidthPixels;	// actual resolution
	public static int mHeightPixels;
	static String mVoipVideoViewType = "V";
	public static String ACTION_EARPHONE_KEY_EVENT = "com.melrario.earphone.event";
	public static GlobalStorage mStorage = new GlobalStorage();		// 현재 App 상태 정보
	static boolean mbReconnect = false;		// 재접속중임을 나타낸다.
	static PopupWindow mpwProgress = null;
	static View mViewPopupProgress = null;
	LocationManager mLocationManager;

	static String mNowEnterChannel = ""; // 현재 들어가 있는 채널명

	public static BTManager mBTManager = null;
	public static ClientSocket mClientSocket = null;
	PopupWindow mpwChannelEntranceList = null;
	View mChannelEntrancePopupView = null;
	TextView mChannelEntranceListTitle = null;
	Dlg_ChannelInfo mChannelInfoDlg = null;
	boolean mbShowVideoActivity = false; // Call Video Activity
	boolean mbPressDown = false; // Button Down
	AudioManager mAudioManager = null;
	PullToRefreshListView mChannelEntranceListView;
	RelativeLayout mMainProgressLayout = null;
	TextView mMainProgressStatus = null;
	Dlg_FavoriteUser mFavoriteUserDlg;
	Dlg_ChannelHistory mChannelHistoryDlg;
	Dlg_CreatePrivateChannel mCreatePrivateChannelDlg;
	Dlg_ModifyPrivateChannel mModifyPrivateChannelDlg;
	
	Enum.MIC_STATUS mMicStatus = Enum.MIC_STATUS.ready_impossible;
	
	private ViewPager mPager;
	PageIndicator mIndicator;
	private LinphoneCoreListenerBase mListener;
	private boolean newProxyConfig;
	CfxNetworkMonitor mNetworkMonitor = null;
	@Override
	@SuppressLint("NewApi") protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything below runs only when isRooting() is false; on a rooted device the activity
        // shows a non-cancelable dialog whose only button stops CFmcService and ends the process
        // with System.exit(1).
        if(isRooting()){
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("information").setMessage("rooting phone is exit").setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					stopService(new Intent(Intent.ACTION_MAIN).setClass(CFmcActivity.this, CFmcService.class));

					dialog.dismiss();
					moveTaskToBack(true);
					finish();
					System.exit(1);
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
        }else{
	        InitMPermission();
	        getAppKeyHash();
	        // Without a CFmcManager the LinphoneCore calls below would have nothing to act on, so
	        // this path finishes and reopens the same intent against CFmcLauncherActivity instead.
	        if (!CFmcManager.isInstanciated()) {
				Log.e(
						"No service running: avoid crash by starting the launch",
						getClass().getName());
				// if the intent is not the launcher, we start the launcher
				// first
				finish();
				startActivity(getIntent().setClass(this,
						CFmcLauncherActivity.class));
			}else{
				LinphoneCore lcc = CFmcManager.getLcIfManagerNotDestroyedOrNull();
				
				// Setting every signaling transport port to -1 together with random_port leaves
				// port choice to LinphoneCore, so the app does not hold fixed SIP ports.
				getConfig().setBool("app", "random_port", true);
				LinphoneCore.Transports transports = lcc.getSignalingTransportPorts();
				transports.udp = -1;
				transports.tcp = -1;
				transports.tls = -1;
				lcc.setSignalingTransportPorts(transports);

		        
		        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		        setContentView(R.layout.main);
		        mStorage.init(this); 
		        mBGM  = new xrosbgm(this);
		        GetGCMRegID();

				mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
				mAudioManager.setMicrophoneMute(false);
				int maxStreamVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
	        	int maxMediaVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	        	// Both the voice-call and music streams are forced to their maximum volume on
	        	// every create, and flag 0 sets them without showing the system volume UI.
	        	mAudioManager.setStreamVolume(
	        		AudioManager.STREAM_VOICE_CALL,
	                maxStreamVolume,
	                0);
	        	mAudioManager.setStreamVolume(
		        	AudioManager.STREAM_MUSIC,
		            maxMediaVolume,
		            0);

	        	Display d = getWindowManager().getDefaultDisplay(); 
	        	DisplayMetrics metrics = new DisplayMetrics();
	        	d.getMetrics(metrics);
	        	// These static sizes are read later by InitProgressPopup and
	        	// InitChannelEntranceListPopup, so they must be set before those popups are built.
	        	mWidthPixels = metrics.widthPixels;
	        	mHeightPixels = metrics.heightPixels;
	        	
	        	mNetworkMonitor = new CfxNetworkMonitor(this);
	        	
	        	
	            mPager = (ViewPager) findViewById(R.id.lo_main_viewpager); 
	            mIndicator = (IconPageIndicator) findViewById(R.id.indicator);
	            // A limit of 3 keeps the pages on either side alive while the pager starts on page
	            // 1.
	            mPager.setOffscreenPageLimit(3);
	            mPager.setAdapter(new MainPagerAdapter(getApplicationContext()));
	            try{
	            	mIndicator.setViewPager(mPager);
	            }catch(Exception e){
	            	System.out.println(e.getMessage());
	            }
	            mPager.setCurrentItem(1);

				mMainProgressLayout = (RelativeLayout) findViewById(R.id.lo_main_progress_layout);
				mMainProgressStatus = (TextView) findViewById(R.id.lo_main_progress_status);

	            // The instance is published before the listener exists, so code reaching it
	            // through the static field can see a partly built activity.
	            instance = this;
	            mListener = new LinphoneCoreListenerBase(){

	    			@Override
	    			public void registrationState(final LinphoneCore lc, final LinphoneProxyConfig proxy, LinphoneCore.RegistrationState state, final String smessage) {
	    				// When a registration is cleared, its stored auth info is removed so the
	    				// old credentials are not reused for the next registration.
	    				if(state.equals(LinphoneCore.RegistrationState.RegistrationCleared)){
	    					if(lc != null){
	    						LinphoneAuthInfo authInfo = lc.findAuthInfo(proxy.getIdentity(), proxy.getRealm(), proxy.getDomain());
	    						if(authInfo != null)
	    							lc.removeAuthInfo(authInfo);
	    					}
	    				}
	    				
	    				// Every state other than Ok and Progress, including Cleared and None, is
	    				// reported as "Failed".
	    				if ( state.equals(LinphoneCore.RegistrationState.RegistrationOk) ){
	    					mVoipRegStatus = "OK";
						}else if ( state.equals(LinphoneCore.RegistrationState.RegistrationProgress) ){
							mVoipRegStatus = "Progress";
						}else{
							mVoipRegStatus = "Failed";
						}
	    				
	    				// newProxyConfig is reset on the first failure, so only the first failure
	    				// after a new proxy config reaches this branch.
	    				if (state.equals(LinphoneCore.RegistrationState.RegistrationFailed) && newProxyConfig) {
	    					newProxyConfig = false;
	    					Reason error = proxy.getError();
	    					if (error == Reason.BadCredentials) {
	    					}
	    					if (error == Reason.Unauthorized) {
	    					}
	    					if (error == Reason.IOError) {
	    					}
	    				}
	    			}

	    			@Override
	    			public void callState(LinphoneCore lc, final LinphoneCall call, LinphoneCall.State state, String message) {
	    				Log.i("mbCanGetTheFloor callstatechange",state.toString());
						// Call states are handed to mMainHandler as what codes: 3 for Connected, 4
						// for Error and 5 for both CallEnd and CallReleased.
						if (
							state == LinphoneCall.State.Connected
						){
//							 加入成功
							Message cmessage = Message.obtain();
							cmessage.what = 3;
							mMainHandler.sendMessage(cmessage);
						}else if ( state == LinphoneCall.State.StreamsRunning ) {
//							 video설정되었으므로 videoView Activity로 이동한다.
							PayloadType _ptype = CFmcManager.getLcIfManagerNotDestroyedOrNull().findPayloadType("H264");
							// The video screen opens only when the H264 payload type is enabled,
							// after a 100 ms delay.
							if (CFmcManager.getLc().isPayloadTypeEnabled(_ptype)) {
								startVideoActivity(call, 100);
							}
						}
						else if ( state == LinphoneCall.State.Error ){
							Message cmessage = Message.obtain();
							cmessage.what= 4;
							mMainHandler.sendMessage(cmessage);
						}
						else if ( state == LinphoneCall.State.CallEnd ){
							// 카매라가 캔슬된 경우
							Message cmessage = Message.obtain();
							cmessage.what= 5;
							mMainHandler.sendMessage(cmessage);
						}
						else if ( state == LinphoneCall.State.CallReleased ){
//							 카매라가 캔슬된 경우
							Message cmessage = Message.obtain();
							cmessage.what= 5;
							mMainHandler.sendMessage(cmessage);
						}
					}
	    		}; 
	    		
            	LinphoneCore lc = CFmcManager.getLcIfManagerNotDestroyedOrNull();

            	if (lc != null) {
					lc.addListener(mListener);
				}
    	        // Surface constants are indices 0 to 3, not angles, so each is mapped to degrees
    	        // before being passed to LinphoneCore, for example ROTATION_90 (1) becomes 90.
    	        int rotation = getWindowManager().getDefaultDisplay().getRotation();
    	        switch (rotation) {
	    	        case Surface.ROTATION_0:
	    				 rotation = 0;
	    				 break;
	    	        	case Surface.ROTATION_90:
	    	        		 rotation = 90;
	    			         break;
	    	        	case Surface.ROTATION_180:
	    	        		 rotation = 180;
	    			         break;
	    	        	case Surface.ROTATION_270:
	    	        		 rotation = 270;
	    			         break;
    	        }

    	        CFmcManager.getLc().setDeviceRotation(rotation);
    	        // init bluetooth
    	        mBTManager = new BTManager(this);
    	        
    	        // A Bluetooth connection is tried only when PTT over Bluetooth is on and a device
    	        // ID has been stored; a failed connect only shows a toast.
    	        if (mStorage.getBluetoothPTTOn() && mStorage.getBluetoothDeviceID().length() > 0)
    	        {
        	        if (mBTManager.connect(mStorage.getBluetoothDeviceName(), mStorage.getBluetoothDeviceID()) == false)
        	        {
    	        		ShowToast(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0100));
        	        }
    	        }
    	        // for overlay view
				Intent intent=new Intent(this, AlwaysOnTopService.class);
				bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    	        
    	        // animation Component Init
    	        updateAnimationsState();
    	        

				// The dialogs and popups are built after the screen size and mBGM are set, because
				// they depend on them.
				InitLoginPopup();
				mChannelHistoryDlg = new Dlg_ChannelHistory( this, R.style.full_screen_dialog );
				mCreatePrivateChannelDlg = new Dlg_CreatePrivateChannel( this, this, R.style.full_screen_dialog );
				mModifyPrivateChannelDlg = new Dlg_ModifyPrivateChannel( this, this, R.style.full_screen_dialog );
				mChannelInfoDlg = new Dlg_ChannelInfo( this,this, R.style.full_screen_dialog );
				mFavoriteUserDlg = new Dlg_FavoriteUser( this,this, R.style.full_screen_dialog );
				InitChannelEntranceListPopup();
				InitProgressPopup();
				mNetworkMonitor.setOnChangeNetworkStatusListener(mNetworkMonitorListener);
				// receiver is registered once for each of three filters, so it handles battery
				// changes, earphone key events and the end of in-call video.
				registerReceiver(mNetworkMonitor, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
				registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
				registerReceiver(receiver, new IntentFilter(ACTION_EARPHONE_KEY_EVENT));
				registerReceiver(receiver, new IntentFilter("com.ixlanix.end.incall.video"));
				/**
				 * WHEN an event of earphone done within CFmcActivity,
				 * share onKeyDown/onKeyUp function for action by handling event of earphone key
				 */
				EarphoneKeyEvent mMediaButtonReceiver = new EarphoneKeyEvent();
				IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
				// Priority 1001 is above the usual 1000 cap for ordered broadcasts, so this
				// receiver gets media button events ahead of other apps.
				mediaFilter.setPriority(1001);
				registerReceiver(mMediaButtonReceiver, mediaFilter);
				ComponentName componentName = new ComponentName(this, EarphoneKeyEvent.class);
				AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				mAudioManager.registerMediaButtonEventReceiver(componentName);
				
				NotificationManager nm = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
				// This removes the notification posted with ID 1234 when the activity opens.
				nm.cancel(1234);
				CFmcManager.startProximitySensorForActivity(this);
			}
        }
    }
	
	
	public void OnClickFavoriteButton() {
		OpenFavoriteUserDlg();
	}
	@Override
	public void onBackPressed() {
		// Back sends the user to the home screen rather than finishing this activity, so the PTT
		// session and its listeners stay alive.
		Intent i = new Intent();
		i.setAction(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With press-to-talk on, volume-up is a hold-to-talk key that onKeyUp releases; with it
        // off, each press toggles the floor based on mMicStatus.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP){
        	if (mStorage.getPressTalkOn()) {
        		OnClickPTTButton(true);
				return true;
			}else {
				// While reconnecting, the key falls through to the system so it still changes the
				// volume.
				if( mbReconnect )
				{
					ShowToast(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0031));
					return super.onKeyDown(keyCode, event);
				}
				
				if( mMicStatus == Enum.MIC_STATUS.ready_possible)
				{
					// The floor is not requested during a CDMA voice call; the user only gets a
					// toast.
					if( !NowCDMACall() ) {
						// mbPressDown records that this press asked for the floor, and the GUI
						// shows request until the server answers.
						mbPressDown = true;
						
						SetMicGUI(Enum.MIC_STATUS.request);
						SendGetTheFloor();
					}else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.cdma_calling), Toast.LENGTH_SHORT).show();
					}
					return true;
				}
				else if( mMicStatus == Enum.MIC_STATUS.using_me)
				{
					// Pressing again while holding the floor yields it, and the GUI shows request
					// until the server confirms.
					mbPressDown = false;
					SetMicGUI(Enum.MIC_STATUS.request);
					SendYieldFloor();
					return true;
				}
				else if( mMicStatus == Enum.MIC_STATUS.using_other)
				{
					ShowToast(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0033));
					return true;
				}
				else if( mMicStatus == Enum.MIC_STATUS.ready_impossible)
				{
					ShowToast(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0034));
					return true;
				}
				else if( mMicStatus == Enum.MIC_STATUS.request)
				{
					ShowToast(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0035));
					return true;
				}
				else if( mMicStatus == Enum.MIC_STATUS.using_other_possible)
				{
					if(!NowCDMACall()) {
						mbPressDown = true;

						SetMicGUI(Enum.MIC_STATUS.request);
						SendGetTheFloor();
					}else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.cdma_calling), Toast.LENGTH_SHORT).show();
					}
					return true;
				}
				return true;
			}
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the press-to-talk mode uses key-up; in toggle mode the release goes to the system.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && mStorage.getPressTalkOn()){
        	OnClickPTTButton(false);
			return true;
        }
        return super.onKeyUp(keyCode, event);
    }
    
    public void startVideoActivity(final LinphoneCall call, final int delay) {
		// mbShowVideoActivity lets only one video screen open per activity, since nothing shown
		// here sets it back to false.
		if (call != null && !mbShowVideoActivity) {
			mMainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {

					if (CFmcManager.getInstance() != null) {
						CFmcManager.getInstance().enableCamera(call, true);
					}

					mbShowVideoActivity = true;
					LinphoneCallParams params = call.getCurrentParamsCopy();
					params.setVideoEnabled(true);
					CFmcManager.getLc().updateCall(call, params);

					// CTS:Portrait, ATS:Anything
					if (mVoipVideoViewType.equals("A")) {
						Intent intent = new Intent(CFmcActivity.this,
								lo_incall_video.class);
						startActivity(intent);
					}
					// CTS:Portrait, ATS:Landscape
					else if (mVoipVideoViewType.equals("H")) {
						Intent intent = new Intent(CFmcActivity.this,
								lo_incall_video_land.class);
						startActivity(intent);
					}
					// CTS:Portrait, ATS:Portrait
					else {
						Intent intent = new Intent(CFmcActivity.this,
								lo_incall_video_port.class);
						startActivity(intent);
					}

					// mpwProgress is created in onCreate; this runs after a delay, by which time
					// the popup exists.
					if (mpwProgress.isShowing()) {
						mpwProgress.dismiss();
					}
				}
			}, delay);
		}
	}
    
	void InitProgressPopup() {
		LayoutInflater inflater = (LayoutInflater) CFmcActivity.this
				.getSystemService(CFmcActivity.LAYOUT_INFLATER_SERVICE);
		mViewPopupProgress = inflater.inflate(R.layout.popup_progress,
				(ViewGroup) findViewById(R.id.popup_progress_main));
		// The progress popup is full width and a fixed 400 pixels high, and it is focusable.
		mpwProgress = new PopupWindow(mViewPopupProgress, mWidthPixels, 400,
				true);
	}
	
    /**
	 * 이어 판 버튼을 눌렀을때
	 */
	void PressEarphoneButton() {
		// This posts to the UI thread because earphone events can arrive off it; it works like the
		// toggle branch of onKeyDown.
		runOnUiThread(new Runnable() {
			public void run() {
				if( mbReconnect )
				{
					ShowToast(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0031));
					return;
				}
				
				if( mMicStatus == Enum.MIC_STATUS.ready_possible)
				{
					if(!NowCDMACall()) {
						mbPressDown = true;

						SetMicGUI(Enum.MIC_STATUS.request);
						SendGetTheFloor();
					}else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.cdma_calling), Toast.LENGTH_SHORT).show();
					}
				}
				else if( mMicStatus == Enum.MIC_STATUS.using_me)
				{
					mbPressDown = false;
					SetMicGUI(Enum.MIC_STATUS.request);
					SendYieldFloor();
				}
				else if( mMicStatus == Enum.MIC_STATUS.using_other)
				{
					ShowToast(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0033));
				}
				else if( mMicStatus == Enum.MIC_STATUS.ready_impossible)
				{
					ShowToast(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0034));
				}
				else if( mMicStatus == Enum.MIC_STATUS.request)
				{
					ShowToast(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0035));
				}
				else if( mMicStatus == Enum.MIC_STATUS.using_other_possible)
				{
					if(!NowCDMACall() ) {
						mbPressDown = true;

						SetMicGUI(Enum.MIC_STATUS.request);
						SendGetTheFloor();
					}else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.cdma_calling), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	/**
	 * 채널 입장자 리스트 팝업창
	 */
	void InitChannelEntranceListPopup()
	{
		// Any failure while building this popup is swallowed, so its fields can stay null.
		try {
			LayoutInflater inflater = (LayoutInflater) CFmcActivity.this
					.getSystemService(CFmcActivity.LAYOUT_INFLATER_SERVICE);
			mChannelEntrancePopupView = inflater.inflate(
					R.layout.popup_channel_entrance_list,
					(ViewGroup) CFmcActivity.this
							.findViewById(R.id.popup_channel_entrance_main));
			mpwChannelEntranceList = new PopupWindow(mChannelEntrancePopupView,
													mWidthPixels,   mHeightPixels, true);
			mChannelEntranceListTitle = (TextView) mChannelEntrancePopupView.findViewWithTag("title");

			Button btnClose = (Button) mChannelEntrancePopupView
					.findViewById(R.id.popup_channel_entrance_btn_close);
			btnClose.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					mBGM.Play(3);

					mpwChannelEntranceList.dismiss();
				}
			});

			mChannelEntranceListView = (PullToRefreshListView)mChannelEntrancePopupView.findViewById(R.id.popup_channel_entrance_list);
			// Scrolling is blocked during a refresh, and each pull asks the server for the
			// entrance list of mNowEnterChannel.
			mChannelEntranceListView.setScrollingWhileRefreshingEnabled(false);
			mChannelEntranceListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
			{
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) 
				{
					if( mbReconnect )
					{
						ShowToast(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0031));
						return;
					}
					mClientSocket.SendMsg(new PK_REQ_CHANNEL_ENTRANCE_LIST(mNowEnterChannel));

				}
			});

		} catch (Exception e) {
		}
	}

	
	/**
	 * GPS 데이터 초기화
	 */
	void InitGPS()
	{
		mLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		// Network location updates come at most every 60000 ms (one minute) and only after a move
		// of 50 meters.
		mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 50, this);
	}
	
}
