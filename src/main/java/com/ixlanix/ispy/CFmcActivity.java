package com.ixlanix.ispy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.melrario.ptt.packet.PK_REQ_CHANNEL_LEAVING;
import com.melrario.ptt.packet.PK_REQ_CHANNEL_LEAVING_WITH_NOTICE;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixlanix.ispy.ui.PageIndicator;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import org.linphone.core.LinphoneCoreListenerBase;

public class CFmcActivity extends Activity implements LocationListener, BTManager.BTM_EventListener, Animation.AnimationListener{
	private static CFmcActivity instance;
	Timer mKeepAliveTimer = null;
	TimerTask mKeepAliveTask = null;

	// message types handled by mDecibelHaneler
	static final int ERROR_MSG		= -1;
	/**
	 * what values for mDecibelHaneler; anything else falls through to the default Handler
	 * behaviour.
	 */
	static final int MY_MSG			= 1;
	static final int MAXOVER_MSG	= 2;

	//global values
	public static final String LICENSE_CODE		= "iSpy";

    // variable initial
	public static final String PREF_FIRST_LAUNCH = "pref_first_launch";
	public static String ACTION_EARPHONE_KEY_EVENT = "com.melrario.earphone.event";
	
	//Global code	
 	public static String mProvisionUrl		= "https://provision.example";
	
	// variable for SSL
	SSLContext 				mSSLContext;
	KeyStore   				mKeyStore;
	SSLSocketFactory   		mSSLSocketFactory;
	TrustManagerFactory 	mTrustManagerFactory;
	TrustManager[] 			mTrustManagers;
	
	// Video setting value
	static String mVoipVideoSize 		= "SD";
	String mVoipVideoFps				= "10";
	/**
	 * H=Horizontal, V=Vertical.
	 */
	static String mVoipVideoViewType	= "V"; // H=Horizontal, V=Vertical
	
	// isPy update value
	static boolean mbCanUpdate = false;
	static String mUpdateVersion= "";
	static String mUpdateUrl 	= "";
	static String mHash 		= "";

	static String mUserName		= "";
	
	// manage BGM
	static boolean mbPlayEndBgm 	= false;
	static xrosbgm mBGM 			= null;
	
	
	// variable for rotation image (call, receive)
	static String mMySImage 	= "";
	static String mMyOImage 	= "";	
	static int mLastRotationValue 	= -1;
	
	// mutex
	public static Object MUTEX_SEND_MESSAGE = new Object();

	/**
	 * Set when the call button is pressed; sends the leave-with-notice packet when the video call
	 * ends.
	 */
	static boolean mCurrentCallSuperAdmin = false;	// 콜버튼 눌렀을 때 Entranced Channel의 Super Admin여부 체크 
	static boolean mbVideoAdmin	= false;
	
	//= global storage =
	public static GlobalStorage mStorage = new GlobalStorage();
	
	//= just one socket =
	public static ClientSocket mClientSocket = null;
	
	public static int mWidthPixels;
	public static int mHeightPixels;	
	
	static boolean mbReconnect = false;
	
	/**
	 * Shared by every instance because it is static.
	 */
	static PopupWindow mpwProgress 			= null;
	static View mViewPopupProgress			= null;
	
	static Location mLocation = null;
	
	static String   mNowEnterChannel 		= "";
	public static String mNowEnterChannelName = "";
	public static String mNowEnterChannelImage = "";
	
	static boolean  mNowEnterChannelisAdmin = false;
	
	public static BTManager mBTManager = null;
	
	//======================================================================
	public class GroupItem{
		String mCode;
		String mTitle;
		boolean mbJoin;
		public String getCode(){return mCode;}
		public String getTitle(){return mTitle;}
		public boolean getJoin(){return mbJoin;}
		
		GroupItem(String _code, String _title, String _join){
			mCode 	= _code;
			mTitle	= _title;
			// A null or empty join value is treated the same as any value other than "Y": not
			// joined.
			if(_join != null && _join.length()>0)
			{
				if(_join.equals("Y"))
					mbJoin = true;
				else
					mbJoin = false;
			}
			else mbJoin = false;
		}
	};
	//======================================================================

	String mVoipRegStatus			= "Failed";
	
	private boolean newProxyConfig;

	List<GroupItem> mGroupItem = new ArrayList<GroupItem>();
	CustomSpinnerAdapter mGroupItemAdapter;
	
	boolean mbShowCreateAccount = false;
	
	boolean mbInCallVideo = false;

	private boolean isAnimationDisabled = true;
	boolean mbCanGetTheFloor = true;
	boolean mbCanYieldTheFloor = false;
	boolean mbMuteCall = false;

	// -----------------------------------------------------------------------------------//
	// [ 네트워크 환경 변화 감지를 위한 변수 시작 ]
	// -----------------------------------------------------------------------------------//
	CfxNetworkMonitor mNetworkMonitor = null;
	int NetworkType = -1;
	CfxNetworkMonitor.OnChangeNetworkStatusListener mNetworkMonitorListener = new CfxNetworkMonitor.OnChangeNetworkStatusListener() {
		
		@Override
		public void OnChanged(int type, NetworkInfo.State status) {
			Log.i("cfx_network", "change network status : " + type);
			// Reports that repeat the last type are ignored, so one network only triggers one
			// reconnect.
			if(NetworkType != type){
				
				// -2 is reported when the network is lost
				if(type == -2)
				{
					// mClientSocket is static and starts as null, so it must be assigned before
					// any network change is reported.
					mClientSocket.reConnect();
				}
				else
				{
					// NetworkType of -1 means no type has been seen yet. The first report only
					// records the type, because there is no earlier connection to replace.
					if(NetworkType != -1)
					{
						NetworkType = type;
						Log.i("cfx_network", "start reconnect");
						mClientSocket.reConnect();
					}
					else
					{
						NetworkType = type;
					}
				}
			
			}
		}
	}; 
	
	// -----------------------------------------------------------------------------------//
	// [ 네트워크 환경 변화 감지를 위한 변수 끝 ]
	// -----------------------------------------------------------------------------------//

	
	
	// -----------------------------------------------------------------------------------//
	// [ 우측 상단 채널리스트 뷰피저시작 ]
	// -----------------------------------------------------------------------------------//
	PullToRefreshListView mChannelEntranceListView;
	PopupWindow mpwChannelEntranceList = null;
	View mChannelEntrancePopupView = null;
	
	TextView mChannelEntranceListTitle = null;
	AdapterChannelEntranceList mChannelEntranceListAdapter = null;
	
	boolean mbSendLastEnterChannel = false;
	Dlg_ChannelInfo mChannelInfoDlg = null;
	
	// -----------------------------------------------------------------------------------//
	// [ 우측 상단 채널리스트 뷰피저끝 ]
	// -----------------------------------------------------------------------------------//
	
	String mCurrentCallNumber = "";		// 전화 걸기전에 전화번호 보관하는 변수
	boolean mbShowVideoActivity = false;
	
	// -----------------------------------------------------------------------------------//
	// [ 알비알 관련 시작 ]
	// -----------------------------------------------------------------------------------//
	SplEngine mEngine = null;
	
	// -----------------------------------------------------------------------------------//
	// [ 알비알 관련 끝 ]
	// -----------------------------------------------------------------------------------//
	boolean mbPressDown = false; // 키패드 Mute/UnMute 혼선을 방지하기 위한 변수, 키를 누른 경우만 반응하기 위해 사용
	
	boolean mbLogin = false;

	AudioManager mAudioManager = null;

	// ------------------------------------------------------------------//
	// [ 프로그레스 UI 시작]
	// ------------------------------------------------------------------//
	RelativeLayout mMainProgressLayout 		= null;

	TextView mMainProgressStatus = null;

	// ------------------------------------------------------------------//
	// [ 프로그레스 UI 끝]
	// ------------------------------------------------------------------//

	int mLastBettery = -1;

	Dlg_ChannelHistory mChannelHistoryDlg = null;
	Dlg_CreatePrivateChannel mCreatePrivateChannelDlg = null;
	Dlg_ModifyPrivateChannel mModifyPrivateChannelDlg = null;
	Dlg_FavoriteUser mFavoriteUserDlg = null;

	PopupWindow mpwLogin = null;
	boolean mpwLogin_normal_exit = false;
	TextView mpwLoginTitle;

	Enum.MIC_STATUS mMicStatus = Enum.MIC_STATUS.ready_impossible;

	TextView mtvTitle = null;
	
	TextView mtvVolumeLevel = null;

	LocationManager mLocationManager;
	private ViewPager mPager;
	View mMainPagerView = null;
	ImageView mBtnPTT = null;
	ImageView mBtnTwowayMic = null;
	TextView mtvChannelName = null;
	ImageButton mBtnExitChannel = null;
	ImageButton mBtnSpeaker = null;
	ImageButton mBtnEntranceList = null;
	ImageButton mBtnChannelHistory = null;
	ListView mChannelHistoryListView = null;
	AdapterChannelHistory mChannelHistoryAdapter = null;
	PullToRefreshListView mChannelsListView = null;
	AdapterChannelList mChannelsListAdapter = null;
	ImageView mivChannelProfile;
	SpeakerImageManager mSpeakerIM;
	LinearLayout mSpeakerLL;
	
	/* Foreground Service */
	boolean mbAOTBound = false;
	AlwaysOnTopService mAOTService;
	private ServiceConnection mConnection = new ServiceConnection() {
		
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The binder is cast directly, so it only works for a service running in this process
			// that returns a LocalBinder.
			AlwaysOnTopService.LocalBinder binder = (AlwaysOnTopService.LocalBinder) service;
			mAOTService = binder.getService();
			mbAOTBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// mAOTService keeps its last value after disconnection; check mbAOTBound before using
			// it.
			mbAOTBound = false;
		}
		
	};
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				int plug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

				// Integer division keeps only whole percents: level 57 with scale 100 gives 57,
				// and level 9 with scale 15 gives 60. A scale of 0 in the extra would throw here.
				int now = (level * 100 / scale);
				// The first broadcast only seeds mLastBettery. It still plays the low-battery
				// sound if that first reading is under 20 and no charger is plugged in.
				if (mLastBettery == -1) {
					mLastBettery = now;
					if (mLastBettery < 20) {
						// NOT Charging
						if (plug == 0) {
							mBGM.Play(5);
						}
					}
				} else {
					// The sound replays only when the percentage changes. While the level stays
					// below 20 and unplugged, each one-point drop plays it again, and repeated
					// broadcasts at the same level stay silent.
					if (mLastBettery != now) {
						mLastBettery = now;
						if (mLastBettery < 20) {
							// NOT Charging
							if (plug == 0) {
								mBGM.Play(5);
							}
						}
					}
				}
			} else if(intent.getAction().equals(ACTION_EARPHONE_KEY_EVENT))
			{
				Bundle bundle = intent.getExtras();
				// A missing "type" extra reads as 0 and is handled like the hook key. A broadcast
				// with no extras at all makes bundle null.
				int keycode = bundle.getInt("type");

				// All three recognised keys do the same thing. The switch only tells them apart
				// for logging, and other codes are ignored.
				switch (keycode) {
				case 0:
	        			Log.i("EarphoneKeyEvent", "KEYCODE_HEADSETHOOK");
	        			PressEarphoneButton();
	        			break;
				case 1:
	        			Log.i("EarphoneKeyEvent", "KEYCODE_MEDIA_NEXT");
	        			PressEarphoneButton();
					break;
				case 2:
	        			Log.i("EarphoneKeyEvent", "KEYCODE_MEDIA_PREVIOUS");
	        			PressEarphoneButton();
					break;

				default:

					break;
				}

			} else if (intent.getAction().equals("com.ixlanix.end.incall.video")) {
				mbShowVideoActivity = false;
				ShowProgressPopup(new StringBuilder(String.valueOf(MyApplication.getAppContext().getResources()
						.getString(R.string.ptt_msg0009))).append(" ")
						.append(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0010))
						.toString());

				mBGM.Play(1);

				// During a reconnect no leave packets are sent. The progress popup just opened is
				// dismissed again.
				if (mbReconnect) {
					ShowToast(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0031));
                    
					// mpwProgress is static and starts as null, so ShowProgressPopup must have
					// assigned it before this check.
					if (mpwProgress.isShowing()) {
						mpwProgress.dismiss();
					}
				} else {
					// The notice packet goes out before the plain leave packet, and the flag is
					// cleared so the notice is sent only once per call.
					if (mCurrentCallSuperAdmin) {
						mClientSocket.SendMsg(new PK_REQ_CHANNEL_LEAVING_WITH_NOTICE(mNowEnterChannel));
						mCurrentCallSuperAdmin = false;
					}
                    
					mClientSocket.SendMsg(new PK_REQ_CHANNEL_LEAVING(mNowEnterChannel));
				}
			}
		}		
	};
	//====================================================
	public Handler mDecibelHaneler = new Handler(){		
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case ERROR_MSG	: Log.i("mDecibelHaneler", "ERROR_MSG : " + msg.obj );break;
			case MY_MSG		: Log.i("mDecibelHaneler", "decibel : " + msg.obj );break;
			case MAXOVER_MSG: Log.i("mDecibelHaneler", "maxover" );break;
			default : super.handleMessage(msg);break;
			}
		}
	};
	
	TextView mEllapse;
	long mBaseTime;
	
	public Handler mCallTimer = new Handler(){
		@Override
		public void handleMessage(Message msg){
			
			mEllapse.setText(getEllapse());			
			// Each message queues the next with no delay, so the elapsed label is refreshed
			// continuously on this handler's thread until the queue is cleared.
			mCallTimer.sendEmptyMessage(0);
		}
	};
	//====================================================
	private LinphoneCoreListenerBase mListener;
	PageIndicator mIndicator;

}
