/*
 * Runs the main screen of a push-to-talk client: it logs in to a server over a TLS socket, keeps
 * the channel list, and turns server packets into channel, floor and call state. ClientSocket
 * reads one JSON packet per line on a worker thread and posts each one to mMainHandler, which
 * hands it by packet name to a recv_ method on the UI thread. Entering a channel or being granted
 * the floor places a Linphone call to the channel code through MakeCall, and Linphone call-state
 * callbacks return to mMainHandler as messages 3 to 5. Floor requests follow a handshake held in
 * mbCanGetTheFloor, mbCanYieldTheFloor, mbPressDown and mMicStatus, driven by the on-screen
 * button, the volume-up key, earphone keys and a Bluetooth button. Login has to finish first:
 * recv_RES_LOGIN sets codecs, encryption and the SIP account, then asks for the channel list,
 * whose reply re-enters the last active channel.
 */
package com.ixlanix.ispy;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.melrario.ptt.packet.Item_Channel;
import com.melrario.ptt.packet.PK_BASE;
import com.melrario.ptt.packet.PK_BROADCAST_CHANGE_SPEAKER;
import com.melrario.ptt.packet.PK_BROADCAST_CHANNEL_ENTRANCE_COUNT;
import com.melrario.ptt.packet.PK_BROADCAST_CHANNEL_ENTRANCE_WITH_NOTICE;
import com.melrario.ptt.packet.PK_BROADCAST_CHANNEL_MESSAGE;
import com.melrario.ptt.packet.PK_BROADCAST_CREATE_CHANNEL;
import com.melrario.ptt.packet.PK_BROADCAST_DELETE_CHANNEL;
import com.melrario.ptt.packet.PK_BROADCAST_GET_THE_FLOOR;
import com.melrario.ptt.packet.PK_BROADCAST_MODIFY_CHANNEL;
import com.melrario.ptt.packet.PK_BROADCAST_YIELD_THE_FLOOR;
import com.melrario.ptt.packet.PK_CLASS_SPEAKER;
import com.melrario.ptt.packet.PK_REQ_CHANNEL_ENTRANCE;
import com.melrario.ptt.packet.PK_REQ_CHANNEL_ENTRANCE_LIST;
import com.melrario.ptt.packet.PK_REQ_CHANNEL_GET_THE_FLOOR;
import com.melrario.ptt.packet.PK_REQ_CHANNEL_HISTORY;
import com.melrario.ptt.packet.PK_REQ_CHANNEL_LEAVING;
import com.melrario.ptt.packet.PK_REQ_CHANNEL_LEAVING_WITH_NOTICE;
import com.melrario.ptt.packet.PK_REQ_CHANNEL_LIST;
import com.melrario.ptt.packet.PK_REQ_CHANNEL_MESSAGE_HISTORY;
import com.melrario.ptt.packet.PK_REQ_CHANNEL_YIELD_THE_FLOOR;
import com.melrario.ptt.packet.PK_REQ_DELETE_PRIVATE_CHANNEL;
import com.melrario.ptt.packet.PK_REQ_KEEP_ALIVE;
import com.melrario.ptt.packet.PK_REQ_LOGIN;
import com.melrario.ptt.packet.PK_REQ_SAVE_USER_INFO;
import com.melrario.ptt.packet.PK_RES_CHANGE_CONFIG;
import com.melrario.ptt.packet.PK_RES_CHANNEL_ENTRANCE;
import com.melrario.ptt.packet.PK_RES_CHANNEL_ENTRANCE_LIST;
import com.melrario.ptt.packet.PK_RES_CHANNEL_GET_THE_FLOOR;
import com.melrario.ptt.packet.PK_RES_CHANNEL_HISTORY;
import com.melrario.ptt.packet.PK_RES_CHANNEL_LEAVING;
import com.melrario.ptt.packet.PK_RES_CHANNEL_LIST;
import com.melrario.ptt.packet.PK_RES_CHANNEL_MESSAGE;
import com.melrario.ptt.packet.PK_RES_CHANNEL_MESSAGE_HISTORY;
import com.melrario.ptt.packet.PK_RES_CHANNEL_YIELD_THE_FLOOR;
import com.melrario.ptt.packet.PK_RES_CREATE_PRIVATE_CHANNEL;
import com.melrario.ptt.packet.PK_RES_DELETE_PRIVATE_CHANNEL;
import com.melrario.ptt.packet.PK_RES_LOGIN;
import com.melrario.ptt.packet.PK_RES_MODIFY_PRIVATE_CHANNEL;
import com.melrario.ptt.packet.PK_RES_SAVE_USER_INFO;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixlanix.ispy.Enum.MIC_STATUS;
import com.ixlanix.ispy.ui.IconPageIndicator;
import com.ixlanix.ispy.ui.IconPagerAdapter;
import com.ixlanix.ispy.ui.PageIndicator;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.LpConfig;
import org.linphone.core.PayloadType;
import org.linphone.core.Reason;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * - 메인 엑티비티.
 *
 * Activity that reacts to channel packets from the server. Each recv_ method takes the raw JSON
 * text of one packet, parses it with Gson and updates the shared channel state and the views. The
 * channel fields are static, so they are shared by every instance of this activity.
 */
@SuppressWarnings("deprecation")
public class CFmcActivity extends Activity implements LocationListener, BTManager.BTM_EventListener, Animation.AnimationListener{
	/**
	 * Set to this activity in onCreate, and only on the normal start path, just before the
	 * Linphone listener is built; instance() throws until then, and isInstanciated lets other
	 * classes test for it first.
	 */
	private static CFmcActivity instance;
	/* 1분마다 서버로 KEEP_ALIVE 보내는 타이머 */
	Timer mKeepAliveTimer = null;
	/**
	 * Built by InitKeepAliveTimer. Its run sends PK_REQ_KEEP_ALIVE through mClientSocket, but
	 * skips the send while mbReconnect is set, so no heartbeat goes out on a socket that is being
	 * replaced.
	 */
	TimerTask mKeepAliveTask = null;

	// message types handled by mDecibelHaneler
	static final int ERROR_MSG		= -1;
	static final int MY_MSG			= 1;
	static final int MAXOVER_MSG	= 2;

	//global values
	public static final String LICENSE_CODE		= "iSpy";

    // variable initial
	public static final String PREF_FIRST_LAUNCH = "pref_first_launch";
	/**
	 * Action of the intent the activity's receiver listens for. Its "type" extra carries 0, 1 or 2
	 * for the three earphone keys, and all three lead to PressEarphoneButton.
	 */
	public static String ACTION_EARPHONE_KEY_EVENT = "com.melrario.earphone.event";
	
	//Global code	
	/** 프로비젼닝 url. */
	public static String mProvisionUrl = "https://a1.provision.example";
	
	// variable for SSL
	// client socket
	SSLContext 				mSSLContext;
	/**
	 * These SSL objects are filled by ClientSocket.run on its worker thread: the PKCS12 store
	 * feeds mTrustManagerFactory, whose trust managers initialise mSSLContext, and reConnect later
	 * reuses mSSLSocketFactory to open each replacement socket.
	 */
	KeyStore   				mKeyStore;
	SSLSocketFactory   		mSSLSocketFactory;
	TrustManagerFactory 	mTrustManagerFactory;
	TrustManager[] 			mTrustManagers;
	
	// Video setting value
	static String mVoipVideoSize 		= "SD";
	/**
	 * SetVideoConfig reads this with Integer.parseInt, so it must stay a decimal string;
	 * InitCodecs replaces it with the frame value from the login reply.
	 */
	String mVoipVideoFps				= "10";
	/**
	 * startVideoActivity picks the video screen from this value: "A" and "H" each select their own
	 * activity, and any other value selects the portrait one. InitCodecs overwrites it from the
	 * login reply.
	 */
	static String mVoipVideoViewType	= "V"; // H=Horizontal, V=Vertical
	
	// isPy update value
	static boolean mbCanUpdate = false;
	/**
	 * Set together with mUpdateUrl and mbCanUpdate by CheckUpdate when the login reply has an
	 * update value of "Y" or "M".
	 */
	static String mUpdateVersion= "";
	/* Update URL 저장 */
	static String mUpdateUrl 	= "";
	/**
	 * Base64 text of the SHA digest of the app's signing signature, filled by getAppKeyHash in
	 * onCreate and sent in every PK_REQ_LOGIN. It stays empty if the package lookup throws.
	 */
	static String mHash 		= "";

	/**
	 * The user's own name from PK_RES_LOGIN. Speaker IDs, super-admin fields and channel maker IDs
	 * are compared with it to decide whether a packet is about this user, so it must be set before
	 * any channel packet is handled.
	 */
	static String mUserName		= "";
	
	// manage BGM
	/** 종료음 재생 여부. */
	static boolean mbPlayEndBgm 	= false;
	/** 배경 음악. */
	static xrosbgm mBGM 			= null;
	
	
	// variable for rotation image (call, receive)
	static String mMySImage 	= "";
	static String mMyOImage 	= "";	
	static int mLastRotationValue 	= -1;
	
	// mutex
	public static Object MUTEX_SEND_MESSAGE = new Object();

	/**
	 * MakeCall(String...) stores its super-admin argument here. The end-of-video-call receiver
	 * sends PK_REQ_CHANNEL_LEAVING_WITH_NOTICE while it is true, then resets it before the plain
	 * leave request.
	 */
	static boolean mCurrentCallSuperAdmin = false;	// 콜버튼 눌렀을 때 Entranced Channel의 Super Admin여부 체크 
	static boolean mbVideoAdmin	= false;
	
	//= global storage =
	/** 전역변수. Activity간 전송목적. */
	public static GlobalStorage mStorage = new GlobalStorage();		// 현재 App 상태 정보
	
	//= just one socket =
	/** 클라이언트 소켓. */
	public static ClientSocket mClientSocket = null;
	
	/** 스크린 가로 해상도. */
	public static int mWidthPixels;	// actual resolution
	/** 스크린 세로 해상도. */
	public static int mHeightPixels;	
	
	/* 재접속 및 로그인 성공중에 하트비트 전송 방지용 */
	static boolean mbReconnect = false;		// 재접속중임을 나타낸다.
	
	/**
	 * Shared progress popup, built once by InitProgressPopup during onCreate. ShowProgressPopup
	 * and the many isShowing checks in the packet handlers need it to exist, so InitProgressPopup
	 * must run before any packet is handled.
	 */
	static PopupWindow mpwProgress 			= null;
	static View mViewPopupProgress			= null;
	
	/**
	 * Latest fix delivered to onLocationChanged; getLocation returns it in preference to asking
	 * the LocationManager for a last-known position.
	 */
	static Location mLocation = null;
	
	/**
	 * Code of the channel the user is in; the empty string means none. It is the call target that
	 * MakeCall and message 3 compare against, and the channel named in floor, leave, entrance-list
	 * and history requests.
	 */
	static String mNowEnterChannel = ""; // 현재 들어가 있는 채널명
	/** 현재 입장한 채널 이름. */
	public static String mNowEnterChannelName = "";
	/**
	 * Image path of the entered channel; SetChannelNameGui shows it and the profile image click
	 * passes it to the image viewer.
	 */
	public static String mNowEnterChannelImage = "";
	
	/**
	 * When true, another user's speech maps to MIC_STATUS.using_other_possible instead of
	 * using_other, so this user can still request the floor, and SendGetTheFloor keeps the current
	 * call instead of dropping it.
	 */
	static boolean  mNowEnterChannelisAdmin = false;
	
	//*** Out Service Data ***
	public static BTManager mBTManager = null;
	
	//======================================================================
	/** 그룹 아이템 (그룹코드, 그룹이름, Join여부) */
	public class GroupItem
	{
		/** 그룹코드 */
		String mCode;
		public String getCode() { return mCode;}
		/** 그룹이름 */
		String mTitle;
		public String getTitle() { return mTitle;}
		/** Join여부 */
		boolean mbJoin;
		public boolean getJoin() { return mbJoin;}

		/** constructor */
		GroupItem( String _code, String _title, String _join )
		{
			mCode = _code;
			mTitle = _title;
			// Only the exact string "Y" marks a group as open to joining; null, empty or any other
			// text gives false. The flag later decides whether the create-account button is shown.
			if( _join != null && _join.length() > 0 ){
				if( _join.equals( "Y" ) == true ){
					mbJoin = true;	// Join여부
				}else{
					mbJoin = false; // Join여부
				}
			}else{
				mbJoin = false; // Join여부
			}
		}
	}
	//======================================================================

	String mVoipRegStatus			= "Failed";
	
	/**
	 * Raised by isNewProxyConfig right after saveCreatedAccount stores a new SIP account. The
	 * registration listener clears it on the first RegistrationFailed that follows, so only that
	 * first failure reaches the error checks.
	 */
	private boolean newProxyConfig;

	/** 그룹 아이템. */
	List<GroupItem> mGroupItem = new ArrayList<GroupItem>();
	/**
	 * Built by message 9 when more than one group is listed. Its rows follow mGroupItem order, so
	 * a spinner position indexes mGroupItem directly when the login and create-account clicks look
	 * up the group code.
	 */
	CustomSpinnerAdapter mGroupItemAdapter;
	
	/**
	 * Remembers whether the create-account button should be visible, so that recv_RES_LOGIN can
	 * restore the button after a failed login.
	 */
	boolean mbShowCreateAccount = false;
	
	/**
	 * Set by MakeCall(String...) to its video argument and cleared by DropCall.
	 */
	boolean mbInCallVideo = false;

	private boolean isAnimationDisabled = true;
	/**
	 * Guards for the floor handshake. SendGetTheFloor runs only while mbCanGetTheFloor is true and
	 * SendYieldFloor only while mbCanYieldTheFloor is true; each send flips both, and the floor
	 * replies, call errors and leave replies set them back.
	 */
	boolean mbCanGetTheFloor = true;
	boolean mbCanYieldTheFloor = false;
	/**
	 * True while the user is in a call only to listen. Message 3 checks it, so a connected
	 * listening call does not send a yield request when the button is not held.
	 */
	boolean mbMuteCall = false;

	// -----------------------------------------------------------------------------------//
	// [ 네트워크 환경 변화 감지를 위한 변수 시작 ]
	// -----------------------------------------------------------------------------------//
	CfxNetworkMonitor mNetworkMonitor = null;
	/**
	 * Receiver for media-button intents, registered in onCreate with priority 1001 and
	 * unregistered in onDestroy.
	 */
	EarphoneKeyEvent mMediaButtonReceiver = null;
	/**
	 * Last network type seen by mNetworkMonitorListener; -1 until the first report arrives, and
	 * that first report is only recorded.
	 */
	int NetworkType = -1;
	/**
	 * Reconnects the socket when the network type changes. Example: a first wifi report only
	 * stores its type; a later mobile report differs, so it is stored and reConnect runs.
	 * NETWORK_LOST reconnects without storing its type, so a following report of the type stored
	 * before triggers nothing.
	 */
	CfxNetworkMonitor.OnChangeNetworkStatusListener mNetworkMonitorListener = new CfxNetworkMonitor.OnChangeNetworkStatusListener() {
		
		@Override
		public void OnChanged(int type, NetworkInfo.State status) {
			Log.i("cfx_network", "change network status : " + type);
			if(NetworkType != type){
				
				// NETWORK_LOST is reported when the network is lost
				if(type == CfxNetworkMonitor.NETWORK_LOST)
				{
					// reConnect returns at once while another reconnect is running, because it
					// tests and sets mbReconnect, so repeated reports start at most one retry
					// thread.
					mClientSocket.reConnect();
				}
				else
				{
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
	/**
	 * Full-screen popup listing the channel's members. InitChannelEntranceListPopup builds it and
	 * OpenChannelEntranceListPopup shows it when the first entrance-list reply arrives.
	 */
	PopupWindow mpwChannelEntranceList = null;
	View mChannelEntrancePopupView = null;
	
	TextView mChannelEntranceListTitle = null;
	/**
	 * Created on the first entrance-list reply; replies that arrive during a pull-to-refresh clear
	 * and refill it instead of replacing it.
	 */
	AdapterChannelEntranceList mChannelEntranceListAdapter = null;
	
	/**
	 * Set by SendLastEnterChannel when it re-enters the server's active channel after login. The
	 * entrance reply, whatever its outcome, clears it and hides mMainProgressLayout.
	 */
	boolean mbSendLastEnterChannel = false;
	Dlg_ChannelInfo mChannelInfoDlg = null;
	
	// -----------------------------------------------------------------------------------//
	// [ 우측 상단 채널리스트 뷰피저끝 ]
	// -----------------------------------------------------------------------------------//
	
	/** 현재 진행중인 콜번호. */
	String mCurrentCallNumber = "";		// 전화 걸기전에 전화번호 보관하는 변수
	/**
	 * Set when startVideoActivity opens a video screen and cleared by the end-of-video broadcast.
	 * While true, entrance-list replies are forwarded as broadcasts and forced channel switches
	 * are ignored.
	 */
	boolean mbShowVideoActivity = false; // Call Video Activity
	
	// -----------------------------------------------------------------------------------//
	// [ 알비알 관련 시작 ]
	// -----------------------------------------------------------------------------------//
	
	// -----------------------------------------------------------------------------------//
	// [ 알비알 관련 끝 ]
	// -----------------------------------------------------------------------------------//
	boolean mbPressDown = false; // 키패드 Mute/UnMute 혼선을 방지하기 위한 변수, 키를 누른 경우만 반응하기 위해 사용
	
	/**
	 * Becomes true after the first successful login. Later PK_RES_LOGIN replies, such as those
	 * after reConnect sends the token again, only refresh the token and profile images and skip
	 * the one-time setup.
	 */
	boolean mbLogin = false;

	/**
	 * Used in onCreate to unmute the microphone and raise the call and music streams to their
	 * maximum.
	 */
	AudioManager mAudioManager = null;

	// ------------------------------------------------------------------//
	// [ 프로그레스 UI 시작]
	// ------------------------------------------------------------------//
	RelativeLayout mMainProgressLayout 		= null;

	/**
	 * Status text under the main progress layout, written only by message 2, which
	 * LoginProgressWrite posts so that code on any thread can update it.
	 */
	TextView mMainProgressStatus = null;

	// ------------------------------------------------------------------//
	// [ 프로그레스 UI 끝]
	// ------------------------------------------------------------------//

	int mLastBettery = -1;

	/**
	 * The dialogs are created in onCreate and kept for the activity's life; recv_ methods and
	 * onActivityResult route results to whichever of them is showing.
	 */
	Dlg_ChannelHistory mChannelHistoryDlg = null;
	Dlg_CreatePrivateChannel mCreatePrivateChannelDlg = null;
	Dlg_ModifyPrivateChannel mModifyPrivateChannelDlg = null;
	Dlg_FavoriteUser mFavoriteUserDlg = null;

	/** 로그인 팝업. */
	PopupWindow mpwLogin = null;
	/** 로그인 팝업 정상 종료 여부. */
	boolean mpwLogin_normal_exit = false;
	TextView mpwLoginTitle;

	/**
	 * Starts as ready_impossible because no channel is entered. SetMicGUI is its only writer, so
	 * the PTT image and this field change together; every press handler branches on it.
	 */
	Enum.MIC_STATUS mMicStatus = Enum.MIC_STATUS.ready_impossible;

	/**
	 * Company name label on the main page; null until that page is built, which is why
	 * recv_RES_LOGIN checks it before setting the name.
	 */
	TextView mtvTitle = null;
	
	TextView mtvVolumeLevel = null;

	/**
	 * Set by InitGPS, which registers this activity for network-provider updates.
	 */
	LocationManager mLocationManager;
	/**
	 * Holds three pages: history at position 0, the main controls at 1 and the channel list at 2.
	 */
	private ViewPager mPager;
	// Channel
	View mMainPagerView = null;
	/**
	 * PTT button on the main page; its image is set only by SetMicGUI. In hold-to-talk mode its
	 * touch listener drives OnClickPTTButton, otherwise its click listener toggles the floor.
	 */
	ImageView mBtnPTT = null;	//PTT 버튼
	/**
	 * Shown instead of mBtnPTT in two-way channels. Its tag "mute" or "unmute" records the current
	 * microphone gain state for its click handler.
	 */
	ImageView mBtnTwowayMic = null;	// Two-way
	TextView mtvChannelName = null;  //채널 이름
	ImageButton mBtnExitChannel = null;
	ImageButton mBtnSpeaker = null;
	ImageButton mBtnEntranceList = null;
	ImageButton mBtnChannelHistory = null;
	ListView mChannelHistoryListView = null;
	AdapterChannelHistory mChannelHistoryAdapter = null;
	PullToRefreshListView mChannelsListView = null;
	/**
	 * Both channel adapters are created from the first channel-list reply and are null before it,
	 * which is why the create, modify and delete broadcast handlers test them first.
	 */
	AdapterChannelList mChannelsListAdapter = null;
	ImageView mivChannelProfile; //채널 이미지 뷰
	/**
	 * Draws the current speakers inside mSpeakerLL; SetChannelSpeakerGui is the only code here
	 * that feeds it.
	 */
	SpeakerImageManager mSpeakerIM;
	LinearLayout mSpeakerLL;
	
	/* Foreground Service */
	/** 서비스 바운드 여부. */
	boolean mbAOTBound = false;
	/** Always On Top 서비스. */
	AlwaysOnTopService mAOTService;
	/**
	 * Binding to AlwaysOnTopService is requested in onCreate. mAOTService is used only while
	 * mbAOTBound is true, which the overlay message-box calls check.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			AlwaysOnTopService.LocalBinder binder = (AlwaysOnTopService.LocalBinder) service;
			mAOTService = binder.getService();
			mbAOTBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mbAOTBound = false;
		}
		
	};
	
	/**
	 * Handles three registered broadcasts: battery changes, earphone key events and the end of a
	 * video call.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				int plug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

				// Converts the raw level to a percentage. Example: level 38 on a scale of 200
				// gives 38 * 100 / 200 = 19, which is under 20.
				int now = (level * 100 / scale);
				// The first reading is always checked; later ones only when the percentage has
				// changed, so a low battery warns once per percent step, not on every broadcast.
				if (mLastBettery == -1) {
					mLastBettery = now;
					if (mLastBettery < 20) {
						// NOT Charging
						if (plug == 0) {
							// Sound 5 plays only when the level is under 20 percent and the
							// plugged extra is 0, meaning the device runs on battery.
							mBGM.Play(5);
						}
					}
				} else {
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
				// The key code arrives in the "type" extra; 0, 1 and 2 lead to the same
				// PressEarphoneButton toggle, and other values are ignored.
				Bundle bundle = intent.getExtras();
				int keycode = bundle.getInt("type");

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
				// Clearing the flag lets startVideoActivity open a video screen again and lets
				// forced channel switches proceed.
				mbShowVideoActivity = false;
				ShowProgressPopup(new StringBuilder(String.valueOf(MyApplication.getAppContext().getResources()
						.getString(R.string.ptt_msg0009))).append(" ")
						.append(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0010))
						.toString());

				mBGM.Play(1);

				// During a reconnect no request can be sent, so only a toast is shown and the
				// progress popup is closed.
				if (mbReconnect) {
					ShowToast(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0031));
                    
					if (mpwProgress.isShowing()) {
						mpwProgress.dismiss();
					}
				} else {
					if (mCurrentCallSuperAdmin) {
						// The notice variant goes first and the flag is reset, then the plain
						// leave request follows for every user.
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
			// The handler only writes to the log: ERROR_MSG, MY_MSG and MAXOVER_MSG are the three
			// codes recognised, and any other code goes to the base Handler.
			switch(msg.what){
			case ERROR_MSG	: Log.i("mDecibelHaneler", "ERROR_MSG : " + msg.obj );break;
			case MY_MSG		: Log.i("mDecibelHaneler", "decibel : " + msg.obj );break;
			case MAXOVER_MSG: Log.i("mDecibelHaneler", "maxover" );break;
			default : super.handleMessage(msg);break;
			}
		}
	};
	
	/**
	 * Call timer label on the main page, formatted by getEllapse. It is shown only for calls whose
	 * number is the entered channel.
	 */
	TextView mEllapse;
	/** 경과시간 기준 시각. */
	long mBaseTime;
	
	/**
	 * Started by message 3 and stopped by messages 4 and 5 with removeMessages(0); mBaseTime must
	 * be set before the first message, since getEllapse subtracts it from the current time.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mCallTimer = new Handler(){
		@Override
		public void handleMessage(Message msg){
			
			mEllapse.setText(getEllapse());			
			// The label shows tenths of a second, so each message queues the next 100 ms later,
			// until the queue is cleared.
			mCallTimer.sendEmptyMessageDelayed(0, 100);
		}
	};
	//====================================================
	private LinphoneCoreListenerBase mListener;
	PageIndicator mIndicator;


	/**
	 * Request codes for requestPermissions and startActivityForResult; onRequestPermissionsResult
	 * and onActivityResult branch on them.
	 */
	private final int RP_ACCESS_FINE_LOCATION = 100;
	private final int RP_MUST = 101;
	private final int RP_CAMERA = 102;
	private final int RP_STORAGE_GROUP = 103;

	static final boolean isInstanciated()
	{
		return instance != null;
	}

	/**
	 * Gives other classes the running activity; it throws until onCreate reaches its normal path
	 * and sets the field.
	 */
	public static final CFmcActivity instance()
	{
		if (instance != null)
			return instance;
		throw new RuntimeException("LinphoneActivity not instantiated yet");
	}

	/**
	 * Main-thread hub: what 1 carries a server packet, 2 progress text, 3 to 5 Linphone call
	 * states, 6 and 7 login failures, 8 a failed provisioning lookup and 9 the group list for the
	 * login popup. Worker threads post here so that views are touched only on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mMainHandler = new Handler()
	{
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg)
		{

			// Each line read by ClientSocket.ParsingMessage arrives here as one JSON string.
			if (msg.what == 1)
			{
				if (msg.obj == null)
					return;

				Gson gson = new Gson();
				// Parsing as PK_BASE only reads the packet name; each recv_ method parses the same
				// text again into its own packet class. Packets with a name not listed below are
				// dropped.
				PK_BASE c = gson.fromJson((String) msg.obj, PK_BASE.class);
				if (c.getPKName().equals("PK_RES_LOGIN"))
				{
					recv_RES_LOGIN((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_RES_KEEP_ALIVE"))
				{
					recv_PK_RES_KEEP_ALIVE();
				}
				else if (c.getPKName().equals("PK_RES_CHANNEL_LIST"))
				{
					recv_RES_CHANNEL_LIST((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_RES_CHANNEL_ENTRANCE"))
				{
					recv_RES_CHANNEL_ENTRANCE((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_RES_CHANNEL_LEAVING"))
				{
					recv_RES_CHANNEL_LEAVING((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_RES_CHANNEL_GET_THE_FLOOR"))
				{
					recv_RES_CHANNEL_GET_THE_FLOOR((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_RES_CHANNEL_YIELD_THE_FLOOR"))
				{
					recv_RES_CHANNEL_YIELD_THE_FLOOR((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_BROADCAST_GET_THE_FLOOR"))
				{
					recv_PK_BROADCAST_GET_THE_FLOOR((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_BROADCAST_CHANGE_SPEAKER"))
				{
					recv_PK_BROADCAST_CHANGE_SPEAKER((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_BROADCAST_YIELD_THE_FLOOR"))
				{
					recv_PK_BROADCAST_YIELD_THE_FLOOR((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_BROADCAST_CHANNEL_ENTRANCE_COUNT"))
				{
					recv_PK_BROADCAST_CHANNEL_ENTRANCE_COUNT((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_BROADCAST_CHANNEL_ENTRANCE_WITH_NOTICE"))
				{
					recv_PK_BROADCAST_CHANNEL_ENTRANCE_WITH_NOTICE((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_BROADCAST_CHANNEL_LEAVING_WITH_NOTICE"))
				{
					recv_PK_BROADCAST_CHANNEL_LEAVING_WITH_NOTICE((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_BROADCAST_CHANNEL_MESSAGE"))
				{
					recv_PK_BROADCAST_CHANNEL_MESSAGE((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_RES_CREATE_PRIVATE_CHANNEL"))
				{
					recv_PK_RES_CREATE_PRIVATE_CHANNEL((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_RES_MODIFY_PRIVATE_CHANNEL"))
				{
					recv_PK_RES_MODIFY_PRIVATE_CHANNEL((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_RES_DELETE_PRIVATE_CHANNEL"))
				{
					recv_PK_RES_DELETE_PRIVATE_CHANNEL((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_BROADCAST_CREATE_CHANNEL"))
				{
					recv_PK_BROADCAST_CREATE_CHANNEL((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_BROADCAST_MODIFY_CHANNEL"))
				{
					recv_PK_BROADCAST_MODIFY_CHANNEL((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_BROADCAST_DELETE_CHANNEL"))
				{
					recv_PK_BROADCAST_DELETE_CHANNEL((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_RES_SEARCH_USER_BY_NAME"))
				{
					recv_PK_RES_SEARCH_USER_BY_NAME((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_RES_GET_CHANNEL_MEMBERS"))
				{
					recv_PK_RES_GET_CHANNEL_MEMBERS((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_RES_SAVE_USER_INFO"))
				{
					recv_PK_RES_SAVE_USER_INFO((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_RES_CHANNEL_HISTORY"))
				{
					recv_PK_RES_CHANNEL_HISTORY((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_RES_CHANNEL_MESSAGE_HISTORY"))
				{
					recv_PK_RES_CHANNEL_MESSAGE_HISTORY((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_RES_CHANNEL_MESSAGE"))
				{
					recv_PK_RES_CHANNEL_MESSAGE((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_RES_CHANNEL_ENTRANCE_LIST"))
				{
					recv_PK_RES_CHANNEL_ENTRANCE_LIST((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_RES_CHANGE_CONFIG"))
				{
					recv_PK_RES_CHANGE_CONFIG((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_RES_GET_FAVORITE_USER_LIST"))
				{
					recv_PK_RES_GET_FAVORITE_USER_LIST((String) msg.obj);
				}
			}
			else if (msg.what == 2)
			{
				// Posted by LoginProgressWrite; shows the status text under the main progress
				// layout.
				mMainProgressStatus.setText((String) msg.obj);
			}
			else if (msg.what == 3)
			{
				// Posted when a Linphone call reaches Connected. The timer starts only if a call
				// exists and its number is the entered channel.
				LinphoneCall curCall = CFmcManager.getLc().getCurrentCall();
				// 핵심이 되는 콜이 맞는 지 확인 (콜된 번호)
				if (curCall != null)
				{
					if (mCurrentCallNumber.equals(mNowEnterChannel))
					{
						mEllapse.setVisibility(View.VISIBLE);
						// The base time is moved back by the call's own duration, so the label
						// continues from it. Example: a duration of 5 seconds puts mBaseTime 5000
						// ms before now, and the label starts at "00:05:0".
						mBaseTime = SystemClock.elapsedRealtime() - curCall.getDuration() *  1000;
						mCallTimer.sendEmptyMessage(0);
					}
				}

				// If the user still holds the button, the granted call shows as using_me. If the
				// button was released before the call connected and this is not a listening call,
				// the floor is handed back.
				if (mbPressDown)
				{
					if (mCurrentCallNumber.equals(mNowEnterChannel))
					{
						SetMicGUI(Enum.MIC_STATUS.using_me);
					}
				}
				else
				{
					if (!mbMuteCall)
					{
						SendYieldFloor();
					}
				}
			}
			else if (msg.what == 4)
			{
				// Posted on a Linphone call error: the timer stops and resets, the floor flags
				// return to allow a new request, and the mic goes back to ready_possible.
				mEllapse.setVisibility(View.INVISIBLE);
				mEllapse.setText("00:00:0");
				mCallTimer.removeMessages(0);

				Log.i("mbCanGetTheFloor", "1235 true");
				mbCanGetTheFloor = true;
				mbCanYieldTheFloor = false;
				SetMicGUI(Enum.MIC_STATUS.ready_possible);
				SendYieldFloor();
				ShowToast(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0036));

				if (mpwProgress.isShowing())
					mpwProgress.dismiss();
			}
			else if (msg.what == 5)
			{
				// Posted when a call ends or is released. Only the timer and the progress popup
				// are handled; floor state is left to the packet handlers.
				mEllapse.setVisibility(View.INVISIBLE);
				mEllapse.setText("00:00:0");
				mCallTimer.removeMessages(0);

				if (mpwProgress.isShowing())
					mpwProgress.dismiss();

			}
			// mpwLogin - 로그인 못 함
			else if (msg.what == 6)
			{
				// Posted by ClientSocket.run when provisioning fails: the login inputs become
				// editable, the login button comes back and the title is reset.
				mpwLogin.getContentView().findViewById(R.id.popup_login_et_id).setEnabled(true);
				mpwLogin.getContentView().findViewById(R.id.popup_login_et_password).setEnabled(true);
				mpwLogin.getContentView().findViewById(R.id.popup_login_et_company).setEnabled(true);
				mpwLogin.getContentView().findViewById(R.id.popup_login_bt_login).setVisibility(View.VISIBLE);
				mpwLogin.getContentView().findViewById(R.id.popup_login_progress).setVisibility(View.GONE);
				((TextView) mpwLogin.getContentView().findViewById(R.id.popup_login_title)).setText(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0104));
			}
			// mpwLogin - 로그인 입력 다시 활성화
			else if (msg.what == 7)
			{
				// Posted when ClientSocket.run throws, for example on the keystore, the connection
				// or the login send; the form is reset as for message 6.
				mpwLogin.getContentView().findViewById(R.id.popup_login_et_id).setEnabled(true);
				mpwLogin.getContentView().findViewById(R.id.popup_login_et_password).setEnabled(true);
				mpwLogin.getContentView().findViewById(R.id.popup_login_et_company).setEnabled(true);
				mpwLogin.getContentView().findViewById(R.id.popup_login_bt_login).setVisibility(View.VISIBLE);
				mpwLogin.getContentView().findViewById(R.id.popup_login_progress).setVisibility(View.GONE);
				((TextView) mpwLogin.getContentView().findViewById(R.id.popup_login_title)).setText(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0104));
			}
			// mProvisionUrl 정보 가져오기 실패 => 계속 다른 서버로 계속 try
			else if (msg.what == 8)
			{
				// Posted when the group lookup fails. mProvisionUrl moves to the next of six fixed
				// provisioning addresses, three https ones and then three http ones, and
				// GetLicenseInfo retries; after the last one the exit dialog opens. Any other URL
				// value is left unchanged.
				if (mProvisionUrl.equals("https://a1.provision.example"))
				{
					mProvisionUrl = "https://a2.provision.example";
					GetLicenseInfo();
				}
				else if (mProvisionUrl.equals("https://a2.provision.example"))
				{
					mProvisionUrl = "https://a3.provision.example";
					GetLicenseInfo();
				}
				else if (mProvisionUrl.equals("https://a3.provision.example"))
				{
					mProvisionUrl = "http://a1.provision.example";
					GetLicenseInfo();
				}
				else if (mProvisionUrl.equals("http://a1.provision.example"))
				{
					mProvisionUrl = "http://a2.provision.example";
					GetLicenseInfo();
				}
				else if (mProvisionUrl.equals("http://a2.provision.example"))
				{
					mProvisionUrl = "http://a3.provision.example";
					GetLicenseInfo();
				}
				else if (mProvisionUrl.equals("http://a3.provision.example"))
				{
					EndAppDialogByFailProvisionUrl();
				}
			}
			// 회사 목록 수에 따라 로그인 팝업 구성
			else if (msg.what == 9)
			{
				// Posted by GetLicenseInfo after it fills mGroupItem; arg1 is 1 when the reply's
				// join value was "Y". The form is enabled and the company input is chosen by list
				// size below.
				mpwLogin.getContentView().findViewById(R.id.popup_login_et_id).setEnabled(true);
				mpwLogin.getContentView().findViewById(R.id.popup_login_et_password).setEnabled(true);
				mpwLogin.getContentView().findViewById(R.id.popup_login_et_company).setVisibility(View.GONE);
				mpwLogin.getContentView().findViewById(R.id.popup_login_sp_company).setVisibility(View.VISIBLE);
				mpwLogin.getContentView().findViewById(R.id.popup_login_bt_login).setVisibility(View.VISIBLE);
				mpwLogin.getContentView().findViewById(R.id.popup_login_bt_create_account).setVisibility(View.VISIBLE);
				mpwLogin.getContentView().findViewById(R.id.popup_login_progress).setVisibility(View.GONE);

				// No groups: the user types the company code, and arg1 decides whether the
				// create-account button is shown.
				if (mGroupItem.size() <= 0)
				{
					mpwLogin.getContentView().findViewById(R.id.popup_login_et_company).setEnabled(true);
					mpwLogin.getContentView().findViewById(R.id.popup_login_et_company).setVisibility(View.VISIBLE);
					mpwLogin.getContentView().findViewById(R.id.popup_login_sp_company).setVisibility(View.GONE);
					if (msg.arg1 == 1)
					{
						mpwLogin.getContentView().findViewById(R.id.popup_login_bt_create_account).setVisibility(View.VISIBLE);
						mbShowCreateAccount = true;
					}
					else
					{
						mpwLogin.getContentView().findViewById(R.id.popup_login_bt_create_account).setVisibility(View.GONE);
						mbShowCreateAccount = false;
					}
				}
				else if (mGroupItem.size() == 1)
				{
					// One group: the company field is shown, filled with that group's code, and
					// the group's own join flag decides the button.
					mpwLogin.getContentView().findViewById(R.id.popup_login_et_company).setVisibility(View.VISIBLE);
					mpwLogin.getContentView().findViewById(R.id.popup_login_sp_company).setVisibility(View.GONE);
					((EditText) mpwLogin.getContentView().findViewById(R.id.popup_login_et_company)).setText(mGroupItem.get(0).mCode);
					if (mGroupItem.get(0).getJoin())
					{
						mbShowCreateAccount = true;
						mpwLogin.getContentView().findViewById(R.id.popup_login_bt_create_account).setVisibility(View.VISIBLE);
					}
					else
					{
						mbShowCreateAccount = false;
						mpwLogin.getContentView().findViewById(R.id.popup_login_bt_create_account).setVisibility(View.GONE);
					}
				}
				else
				{
					// Several groups: a spinner of titles replaces the text field, and the login
					// and create-account clicks map the selected position back to mGroupItem to
					// get the code.
					mpwLogin.getContentView().findViewById(R.id.popup_login_et_company).setVisibility(View.GONE);
					mpwLogin.getContentView().findViewById(R.id.popup_login_sp_company).setVisibility(View.VISIBLE);
					Spinner sp = (Spinner) mpwLogin.getContentView().findViewById(R.id.popup_login_sp_company);
					sp.setPrompt(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0115));

					List<String> _list = new ArrayList<String>();

					for (GroupItem i : mGroupItem)
					{
						_list.add(i.getTitle());
					}

					mGroupItemAdapter = new CustomSpinnerAdapter(CFmcActivity.this, R.layout.custom_spinner_item, _list.toArray(new String[_list.size()]));
					sp.setAdapter(mGroupItemAdapter);

					// Before any selection event arrives, the first group's join flag sets the
					// button, matching the spinner's initial position 0.
					if (mGroupItem.get(0).getJoin())
					{
						mbShowCreateAccount = true;
						mpwLogin.getContentView().findViewById(R.id.popup_login_bt_create_account).setVisibility(View.VISIBLE);
					}
					else
					{
						mbShowCreateAccount = false;
						mpwLogin.getContentView().findViewById(R.id.popup_login_bt_create_account).setVisibility(View.GONE);
					}

					sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
					{
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
						{
							// Each selection re-evaluates the button from the chosen group's join
							// flag.
							if (mGroupItem.get(position).getJoin())
							{
								mpwLogin.getContentView().findViewById(R.id.popup_login_bt_create_account).setVisibility(View.VISIBLE);
								mbShowCreateAccount = true;
							}
							else
							{
								mpwLogin.getContentView().findViewById(R.id.popup_login_bt_create_account).setVisibility(View.GONE);
								mbShowCreateAccount = false;
							}
						}

						public void onNothingSelected(AdapterView<?> parent)
						{

						}
					});

					// 스피너 터치 시 아이디, 비번 입력 키보드 숨김
					sp.setOnTouchListener(new View.OnTouchListener()
					{
						// Hides the keyboard from both text fields; returning false leaves the
						// touch to the spinner so it still opens.
						@Override
						public boolean onTouch(View v, MotionEvent event)
						{
							InputMethodManager lInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							lInputMethodManager.hideSoftInputFromWindow(mpwLogin.getContentView().findViewById(R.id.popup_login_et_id).getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							lInputMethodManager.hideSoftInputFromWindow(mpwLogin.getContentView().findViewById(R.id.popup_login_et_password).getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);

							return false;
						}
					});
				}
			}
			// Every branch falls through to the base Handler after its own work.
			super.handleMessage(msg);
		}
	};

	public CFmcActivity()
	{
	}


	@Override
	@SuppressLint("NewApi") protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a rooted device nothing else is set up: the dialog cannot be cancelled, and its only
        // button stops CFmcService and ends the process.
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
	        // Permissions are requested first; the key hash must be ready before ClientSocket
	        // sends a login, since mHash is part of PK_REQ_LOGIN.
	        InitMPermission();
	        getAppKeyHash();
	        // Without a running CFmcManager there is no Linphone core to configure, so this
	        // activity finishes and the launcher activity is started with the same intent.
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
				
				getConfig().setBool("app", "random_port", true);
				LinphoneCore.Transports transports = lcc.getSignalingTransportPorts();
				// Setting each transport port to -1, Linphone's random-port value, together with
				// random_port true in the config, avoids binding a fixed SIP port.
				transports.udp = -1;
				transports.tcp = -1;
				transports.tls = -1;
				lcc.setSignalingTransportPorts(transports);

		        
		        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		        setContentView(R.layout.main);
		        // mStorage.init must run before GetGCMRegID and the popups, because they read and
		        // write stored values such as the registration ID and the saved login.
		        mStorage.init(this); 
		        mBGM  = new xrosbgm(this);
		        GetGCMRegID();

				mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
				// The microphone is unmuted and both the call and music streams are raised to
				// their maximum; the last argument 0 asks for no UI or sound.
				mAudioManager.setMicrophoneMute(false);
				int maxStreamVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
	        	int maxMediaVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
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
	        	// The screen size is kept in static fields because the login, entrance-list and
	        	// progress popups are sized from it.
	        	mWidthPixels = metrics.widthPixels;
	        	mHeightPixels = metrics.heightPixels;
	        	
	        	mNetworkMonitor = new CfxNetworkMonitor(this);
	        	
	        	
	            mPager = (ViewPager) findViewById(R.id.lo_main_viewpager); 
	            mIndicator = (IconPageIndicator) findViewById(R.id.indicator);
	            // With a limit of 3 all three pages stay built, so the views and fields each page
	            // sets up are never torn down; the adapter has no destroyItem override.
	            mPager.setOffscreenPageLimit(3);
	            mPager.setAdapter(new MainPagerAdapter(getApplicationContext()));
	            try{
	            	mIndicator.setViewPager(mPager);
	            }catch(Exception e){
	            	System.out.println(e.getMessage());
	            }
	            // Position 1 is the main control page.
	            mPager.setCurrentItem(1);

				mMainProgressLayout = (RelativeLayout) findViewById(R.id.lo_main_progress_layout);
				mMainProgressStatus = (TextView) findViewById(R.id.lo_main_progress_status);

	            // Set here, before the listener is added, so callbacks and other classes reaching
	            // for instance() find the activity.
	            instance = this;
	            mListener = new LinphoneCoreListenerBase(){

	    			@Override
	    			public void registrationState(final LinphoneCore lc, final LinphoneProxyConfig proxy, LinphoneCore.RegistrationState state, final String smessage) {
	    				// When a registration is cleared, the matching auth info is removed from
	    				// the core so it is not reused.
	    				if(state.equals(LinphoneCore.RegistrationState.RegistrationCleared)){
	    					if(lc != null){
	    						LinphoneAuthInfo authInfo = lc.findAuthInfo(proxy.getIdentity(), proxy.getRealm(), proxy.getDomain());
	    						if(authInfo != null)
	    							lc.removeAuthInfo(authInfo);
	    					}
	    				}
	    				
	    				// The recv_ methods that start calls check mVoipRegStatus for "OK" and
	    				// refuse with a toast otherwise.
	    				if ( state.equals(LinphoneCore.RegistrationState.RegistrationOk) ){
	    					mVoipRegStatus = "OK";
						}else if ( state.equals(LinphoneCore.RegistrationState.RegistrationProgress) ){
							mVoipRegStatus = "Progress";
						}else{
							mVoipRegStatus = "Failed";
						}
	    				
	    				// Only the first failure after a new account was saved clears
	    				// newProxyConfig; the reason checks that follow have empty bodies.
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
						// Call states become mMainHandler messages so the UI work runs on the main
						// thread: Connected is 3, Error is 4, and both CallEnd and CallReleased
						// are 5.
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
    	        // Surface reports rotation as a constant; Linphone takes degrees, so ROTATION_90
    	        // becomes 90, ROTATION_180 becomes 180 and so on.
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
    	        
    	        // A saved Bluetooth PTT device is reconnected at start when the option is on and a
    	        // device ID is stored; a failed connect only shows a toast.
    	        if (mStorage.getBluetoothPTTOn() && mStorage.getBluetoothDeviceID().length() > 0)
    	        {
        	        if (mBTManager.connect(mStorage.getBluetoothDeviceName(), mStorage.getBluetoothDeviceID()) == false)
        	        {
    	        		ShowToast(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0100));
        	        }
    	        }
    	        // for overlay view
				Intent intent=new Intent(this, AlwaysOnTopService.class);
				// Binds the overlay service; mConnection sets mAOTService and mbAOTBound when the
				// binding completes.
				bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
				// On API 23 and later, opens the overlay permission screen if drawing over other
				// apps is not allowed.
				RequestOverlaySetting();
    	        
    	        // animation Component Init
    	        updateAnimationsState();
    	        

				// The login popup is set up before the other dialogs but shows itself later, from
				// a runnable posted to the decor view.
				InitLoginPopup();
				mChannelHistoryDlg = new Dlg_ChannelHistory( this, R.style.full_screen_dialog );
				mCreatePrivateChannelDlg = new Dlg_CreatePrivateChannel( this, this, R.style.full_screen_dialog );
				mModifyPrivateChannelDlg = new Dlg_ModifyPrivateChannel( this, this, R.style.full_screen_dialog );
				mChannelInfoDlg = new Dlg_ChannelInfo( this,this, R.style.full_screen_dialog );
				mFavoriteUserDlg = new Dlg_FavoriteUser( this,this, R.style.full_screen_dialog );
				InitChannelEntranceListPopup();
				InitProgressPopup();
				mNetworkMonitor.setOnChangeNetworkStatusListener(mNetworkMonitorListener);
				// The same receiver handles three actions, registered with three filters.
				registerReceiver(mNetworkMonitor, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
				registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
				registerReceiver(receiver, new IntentFilter(ACTION_EARPHONE_KEY_EVENT));
				registerReceiver(receiver, new IntentFilter("com.ixlanix.end.incall.video"));
				/**
				 * WHEN an event of earphone done within CFmcActivity,
				 * share onKeyDown/onKeyUp function for action by handling event of earphone key
				 */
				mMediaButtonReceiver = new EarphoneKeyEvent();
				IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
				// Priority 1001 places this receiver ahead of lower-priority media-button
				// receivers in the ordered broadcast.
				mediaFilter.setPriority(1001);
				registerReceiver(mMediaButtonReceiver, mediaFilter);
				ComponentName componentName = new ComponentName(this, EarphoneKeyEvent.class);
				AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				mAudioManager.registerMediaButtonEventReceiver(componentName);
				
				NotificationManager nm = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
				// Removes a notification left under the shared ID 1234, which ShowNotification and
				// the exit dialogs use.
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
		Intent i = new Intent();
		i.setAction(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume up acts as the PTT key. In hold-to-talk mode the press is passed to
        // OnClickPTTButton; otherwise each press toggles the floor like the earphone and Bluetooth
        // buttons.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP){
        	if (mStorage.getPressTalkOn()) {
        		OnClickPTTButton(true);
				return true;
			}else {
				if( mbReconnect )
				{
					ShowToast(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0031));
					// During a reconnect the key keeps its normal volume behaviour after the
					// toast.
					return super.onKeyDown(keyCode, event);
				}
				
				if( mMicStatus == Enum.MIC_STATUS.ready_possible)
				{
					if( !NowCDMACall() ) {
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
				// Any other mic status still consumes the key, so volume up never changes the
				// volume outside a reconnect.
				return true;
			}
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // In hold-to-talk mode releasing the key ends the press; in toggle mode the release falls
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && mStorage.getPressTalkOn()){
        	OnClickPTTButton(false);
			return true;
        }
        return super.onKeyUp(keyCode, event);
    }
    
    public void startVideoActivity(final LinphoneCall call, final int delay) {
		// Ignored when there is no call or a video screen is already shown, so repeated
		// StreamsRunning callbacks open at most one screen.
		if (call != null && !mbShowVideoActivity) {
			mMainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {

					if (CFmcManager.getInstance() != null) {
						CFmcManager.getInstance().enableCamera(call, true);
					}

					// Set before the screen starts so receivers route entrance-list replies to it
					// at once.
					mbShowVideoActivity = true;
					// The call is updated with video enabled on a copy of its current parameters,
					// after the camera is enabled.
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

					// Closes the "connecting" popup that channel clicks and the video-end receiver
					// show.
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
		// The progress popup spans the screen width with a fixed height of 400 pixels and takes
		// focus.
		mpwProgress = new PopupWindow(mViewPopupProgress, mWidthPixels, 400,
				true);
	}
	
    /**
	 * 이어 판 버튼을 눌렀을때
	 */
	void PressEarphoneButton() {
		// runOnUiThread runs the action at once when already on the UI thread and posts it
		// otherwise, so the toggle logic below always touches views on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				if( mbReconnect )
				{
					ShowToast(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0031));
					return;
				}
				
				// Toggle rules shared with the volume key and the Bluetooth button: ready_possible
				// and using_other_possible request the floor unless a phone call is active,
				// using_me hands it back, and the other states only show a toast.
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
		try {
			LayoutInflater inflater = (LayoutInflater) CFmcActivity.this
					.getSystemService(CFmcActivity.LAYOUT_INFLATER_SERVICE);
			mChannelEntrancePopupView = inflater.inflate(
					R.layout.popup_channel_entrance_list,
					(ViewGroup) CFmcActivity.this
							.findViewById(R.id.popup_channel_entrance_main));
			// Full-screen popup, focusable so its list and close button receive input.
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
			mChannelEntranceListView.setScrollingWhileRefreshingEnabled(false);
			mChannelEntranceListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
			{
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) 
				{
					// During a reconnect nothing is sent and the refresh indicator is ended at
					// once; otherwise the reply in recv_PK_RES_CHANNEL_ENTRANCE_LIST ends it.
					if( mbReconnect )
					{
						ShowToast(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0031));
						mChannelEntranceListView.onRefreshComplete();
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
		// Updates come from the network provider, at most every 60000 ms or after 50 metres of
		// movement, and go to onLocationChanged.
		mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 50, this);
	}


    // -------------------------------------------------------------------------
    void InitLoginPopup()
    {
        try
        {
            LayoutInflater layoutInflater = (LayoutInflater)getSystemService( LAYOUT_INFLATER_SERVICE );

            // The popup is sized to the whole screen, so it covers the main view until login
            // succeeds.
            final View layout = layoutInflater.inflate( R.layout.popup_login, (ViewGroup)findViewById( R.id.popup_login_main ) );
            // 팝업뷰를 사용하여 PopupWindow개체 생성
            mpwLogin = new PopupWindow( layout, mWidthPixels, mHeightPixels, true );

            // 팝업창 외부 터치 비활성
            mpwLogin.setOutsideTouchable( false );
            mpwLogin.setTouchable( true );
            mpwLogin.setFocusable( true );

            mpwLogin.getContentView().setFocusableInTouchMode( true );
            mpwLogin.getContentView().setOnKeyListener(
                    new View.OnKeyListener()
                    {
                        public boolean onKey(View v, int keyCode, KeyEvent event)
                        {
                            // Back on the login popup finishes the activity, and on API 23 and
                            // later also ends the process.
                            if( keyCode == KeyEvent.KEYCODE_BACK ){

                                // 종료 함
                                finish();
                                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
                                    System.exit( 1 );
                                }
                                return true;

                            }else
                            {
                                return false;
                            }
                        }
                    }
            );

            mpwLogin.setOnDismissListener(
                    new PopupWindow.OnDismissListener()
                    {
                        @Override
                        public void onDismiss()
                        {
                            // Any dismissal other than the one recv_RES_LOGIN performs ends the
                            // process; recv_RES_LOGIN sets mpwLogin_normal_exit before calling
                            // dismiss.
                            if( mpwLogin_normal_exit == false ){
                                System.exit( 1 );
                            }
                        }
                    }
            );



            // id
            ((EditText)layout.findViewById( R.id.popup_login_et_id )).setText( mStorage.getID() );
            // password
            ((EditText)layout.findViewById( R.id.popup_login_et_password )).setText( mStorage.getPassword() );
            // company
            ((EditText)layout.findViewById( R.id.popup_login_et_company )).setText( mStorage.getCompany() );
            layout.findViewById( R.id.popup_login_et_company ).setOnKeyListener(
                    new View.OnKeyListener()
                    {
                        public boolean onKey(View v, int keyCode, KeyEvent event)
                        {
                            // Enter in the company field submits like the login button, using the
                            // typed company, but only while the login button is enabled.
                            if( keyCode == KeyEvent.KEYCODE_ENTER ){

                                if( layout.findViewById( R.id.popup_login_bt_login ).isEnabled() == true )
                                {
                                    // 아이디를 빈칸비교
                                    String ID = ((EditText)layout.findViewById( R.id.popup_login_et_id )).getText().toString();
                                    // 패스워드를 빈칸비교
                                    String Pwd = ((EditText)layout.findViewById( R.id.popup_login_et_password )).getText().toString();
                                    // 회사를 빈칸비교
                                    String Company = ((EditText)layout.findViewById( R.id.popup_login_et_company )).getText().toString();

                                    if( ID.length() <= 0 ){
                                        return true;
                                    }
                                    if( Pwd.length() <= 0 ){
                                        return true;
                                    }
                                    if( Company.length() <= 0 ){
                                        return true;
                                    }


                                    layout.findViewById( R.id.popup_login_et_id ).setEnabled( false );
                                    layout.findViewById( R.id.popup_login_et_password ).setEnabled( false );
                                    layout.findViewById( R.id.popup_login_et_company ).setEnabled( false );
                                    mpwLogin.getContentView().findViewById( R.id.popup_login_bt_login ).setVisibility( View.GONE );
                                    // progress보여줌.
                                    mpwLogin.getContentView().findViewById( R.id.popup_login_progress ).setVisibility( View.VISIBLE );

                                    // The login name is the ID joined to the company with a dot.
                                    // Example: ID "user" and company "corp" give "user.corp".
                                    StartSocket( ID+"."+Company, Pwd, Company );
                                }

                                return true;
                            }else{
                                return false;
                            }
                        }
                    }
            );

            // Used when the package lookup returns nothing.
            String version = "1.0.1";
            PackageInfo i = getPackageManager().getPackageInfo( getPackageName(), 0 );
            if( i != null )
            {
                version = i.versionName;
            }
            ((TextView)layout.findViewById( R.id.popup_version )).setText( "V "+ version );

            // login 클릭
            layout.findViewById( R.id.popup_login_bt_login ).setOnClickListener(
                    new View.OnClickListener()
                    {
                        public void onClick( View v )
                        {
                            // The click sound plays before the enabled check, so a disabled button
                            // still sounds.
                            mBGM.Play( 3 );
                            if( v.isEnabled() == false ){ return;}

                            // 아이디를 빈칸비교
                            String ID = ((EditText)layout.findViewById( R.id.popup_login_et_id )).getText().toString();
                            // 패스워드를 빈칸비교
                            String Pwd = ((EditText)layout.findViewById( R.id.popup_login_et_password )).getText().toString();
                            // 회사를 빈칸비교
                            String Company;
                            // The company code comes from the text field when it is shown and from
                            // the spinner's group otherwise, matching the layout chosen by message
                            // 9.
                            if( layout.findViewById( R.id.popup_login_et_company ).getVisibility() == View.VISIBLE ){
                                Company = ((EditText)layout.findViewById( R.id.popup_login_et_company )).getText().toString();
                            }else{
                                Company = mGroupItem.get( ((Spinner)layout.findViewById( R.id.popup_login_sp_company )).getSelectedItemPosition() ).getCode();
                            }

                            if( ID.length() <= 0 ){
                                return;
                            }
                            if( Pwd.length() <= 0 ){
                                return;
                            }
                            if( Company.length() <= 0 ){
                                return;
                            }

                            layout.findViewById( R.id.popup_login_et_id ).setEnabled( false );
                            layout.findViewById( R.id.popup_login_et_password ).setEnabled( false );
                            layout.findViewById( R.id.popup_login_et_company ).setEnabled( false );
                            layout.findViewById( R.id.popup_login_sp_company ).setEnabled( false );
                            mpwLogin.getContentView().findViewById( R.id.popup_login_bt_login ).setVisibility( View.GONE );
                            mpwLogin.getContentView().findViewById( R.id.popup_login_bt_create_account ).setVisibility( View.GONE );
                            // progress보여줌.
                            mpwLogin.getContentView().findViewById( R.id.popup_login_progress ).setVisibility( View.VISIBLE );

                            // The inputs stay disabled until a login reply or a failure message
                            // re-enables them.
                            StartSocket( ID+"."+Company, Pwd, Company );

                        }// onclick()

                    } // View.OnClickListener()
            );// .setOnClickListener()

            // create account 클릭
            layout.findViewById( R.id.popup_login_bt_create_account ).setOnClickListener(
                    new View.OnClickListener()
                    {
                        public void onClick( View v )
                        {
                            // 회사를 빈칸비교
                            String Company;

                            if( layout.findViewById( R.id.popup_login_et_company ).getVisibility() == View.VISIBLE ){
                                EditText et_company = (EditText)layout.findViewById( R.id.popup_login_et_company );
                                Company = et_company.getText().toString();
                            }else{
                                Spinner sp_company = (Spinner)layout.findViewById( R.id.popup_login_sp_company );
                                Company = mGroupItem.get( sp_company.getSelectedItemPosition() ).getCode();
                            }

                            Locale systemLocale = getResources().getConfiguration().locale;

                            // lo_create_account로 전달
                            Intent intent = new Intent( CFmcActivity.this, lo_create_account.class );
                            // Example: with locale ko_KR and company "A B", the query ends in
                            // "&lang=ko_KR&com=A%20B"; Uri.encode escapes the company code.
                            intent.putExtra( "url", mProvisionUrl+"/service/memberjoin/?grp="+"iSpy"+"&lang="+systemLocale.getLanguage()+"_"+systemLocale.getCountry()+"&com="+Uri.encode( Company ) );
                            startActivity( intent );
                        }
                    }
            );

            // 화면에 표시
            // The popup's own view is never attached, so the runnable is queued on the window's
            // decor view, which runs it once the window is attached.
            getWindow().getDecorView().post(
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {


                            // The form starts disabled while the automatic path runs; message 9 or
                            // a failed login reply enables it again.
                            layout.findViewById( R.id.popup_login_et_id ).setEnabled( false );
                            layout.findViewById( R.id.popup_login_et_password ).setEnabled( false );
                            layout.findViewById( R.id.popup_login_et_company ).setEnabled( false );
                            mpwLogin.getContentView().findViewById( R.id.popup_login_bt_login ).setVisibility( View.GONE );
                            mpwLogin.getContentView().findViewById( R.id.popup_login_bt_create_account ).setVisibility( View.GONE );
                            // progress보여줌.
                            mpwLogin.getContentView().findViewById( R.id.popup_login_progress ).setVisibility( View.VISIBLE );

                            // A stored completed login skips the group lookup and connects at
                            // once.
                            if( mStorage.getLoginComplite() == true ){
                                // 소켓을 시작함.
                                ((TextView)mpwLogin.getContentView().findViewById( R.id.popup_login_title ))
                                        .setText( MyApplication.getAppContext().getResources().getString( R.string.ptt_msg0044 ) );

                                // With a stored token the socket logs in by token; otherwise the
                                // stored user name, password and company are used.
                                if( mStorage.getLoginToken().length() > 0 )
                                {
                                    StartSocket();
                                }else{
                                    StartSocket( mStorage.getUserName(), mStorage.getPassword(), mStorage.getCompany() );
                                }
                            }else
                            {
                                // 라이선스 정보 요구
                                GetLicenseInfo();
                            }

                            // The popup is shown in every case, including the automatic path, and
                            // recv_RES_LOGIN dismisses it on success.
                            mpwLogin.showAtLocation( layout, Gravity.CENTER, 0, 0 );

                        }
                    }
            );// .post(new Runnable())

        }catch( Exception e )
        {
            System.out.println( e.getMessage() );
        }

    }// InitLoginPopup()

    // -------------------------------------------------------------------------
    /** 프로비젼닝 서버로 부터 라이선스 정보를 가져온다. */
    void GetLicenseInfo()
    {
        new Thread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Runs on a worker thread; message 9 reads mGroupItem later on the UI
                        // thread.
                        mGroupItem.clear();

                        String StartTag = "";
                        boolean bJoin = false;

                        HttpsURLConnection httpsURLCon = null;
                        HttpURLConnection httpURLCon = null;
                        StringBuilder buff = new StringBuilder();
                        try
                        {
                            URL url;
                            // 그룹조회요청
                            url = new URL( mProvisionUrl+"/PTTServerLink/group.html"+"?grp="+"iSpy" );

                            //
                            if( mProvisionUrl.startsWith( "https://" ) == true )
                            {
                                // Both branches send the same empty POST body and read the reply
                                // as UTF-8 lines joined without separators.
                                httpsURLCon = (HttpsURLConnection)url.openConnection();

                                httpsURLCon.setDefaultUseCaches( false );
                                httpsURLCon.setDoInput( true );                         // 서버에서 읽기 모드 지정
                                httpsURLCon.setDoOutput( true );                        // 서버로 쓰기 모드 지정
                                httpsURLCon.setRequestMethod("POST");                   // 전송 방식은 POST

                                httpsURLCon.setRequestProperty( "content-type", "application/x-www-form-urlencoded");

                                // Nothing is appended to this buffer, so the POST body is empty
                                // and the group code travels in the URL query.
                                StringBuffer sb = new StringBuffer();
                                // 서버로 값 전송
                                PrintWriter pw = new PrintWriter( new OutputStreamWriter( httpsURLCon.getOutputStream(),"UTF-8" ));
                                pw.write( sb.toString() );
                                pw.flush();

                                // 결과값 가져오기
                                BufferedReader bf = new BufferedReader( new InputStreamReader( httpsURLCon.getInputStream(),"UTF-8" ));
                                String line = null;

                                while( ( line = bf.readLine() ) != null ){
                                    buff.append( line );
                                }
                            }else
                            {
                                httpURLCon = (HttpURLConnection)url.openConnection();

                                httpURLCon.setDefaultUseCaches( false );
                                httpURLCon.setDoInput( true );                         // 서버에서 읽기 모드 지정
                                httpURLCon.setDoOutput( true );                        // 서버로 쓰기 모드 지정
                                httpURLCon.setRequestMethod("POST");                   // 전송 방식은 POST

                                httpURLCon.setRequestProperty( "content-type", "application/x-www-form-urlencoded");

                                StringBuffer sb = new StringBuffer();
                                // 서버로 값 전송
                                PrintWriter pw = new PrintWriter( new OutputStreamWriter( httpURLCon.getOutputStream(),"UTF-8" ));
                                pw.write( sb.toString() );
                                pw.flush();

                                // 결과값 가져오기
                                BufferedReader bf = new BufferedReader( new InputStreamReader( httpURLCon.getInputStream(),"UTF-8" ));
                                String line = null;

                                while( ( line = bf.readLine() ) != null ){
                                    buff.append( line );
                                }
                            }

                            // xml파싱
                            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                            factory.setNamespaceAware( true );
                            // Anything before the XML declaration in the reply is cut off; a reply
                            // without "<?xml" makes the substring call throw, which leads to the
                            // catch block.
                            XmlPullParser xpp = factory.newPullParser();
                            // xml set
                            xpp.setInput( new ByteArrayInputStream( buff.toString().substring( buff.toString().indexOf( "<?xml" ) ).getBytes() ), "UTF-8" );

                            // 최초 시작 시작
                            int eventType = xpp.getEventType();
                            // 끝까지 루핑.
                            while( eventType != XmlPullParser.END_DOCUMENT )
                            {
                                // 시작 태그이면
                                if( eventType == XmlPullParser.START_TAG )
                                {
                                    StartTag = xpp.getName();

                                    // Each item element gives a group from its first three
                                    // attributes, in the order code, title and join flag.
                                    if( StartTag.equals( "item" ) == true )
                                    {
                                        mGroupItem.add(
                                                new GroupItem( xpp.getAttributeValue( 0 ), xpp.getAttributeValue( 1 ), xpp.getAttributeValue( 2 ) )
                                        );
                                    }
                                }// 시작 태그이면
                                else
                                if( eventType == XmlPullParser.TEXT )
                                {
                                    // A resultcode other than "1" posts message 8, which tries the
                                    // next provisioning address, and returns without posting
                                    // message 9.
                                    if( StartTag.equals( "resultcode" ) == true )
                                    {
                                        if( xpp.getText().equals( "1" ) == false ){
                                            // error
                                            Message cmessage = Message.obtain();
                                            cmessage.what = 8;
                                            mMainHandler.sendMessage( cmessage );
                                            return;
                                        }

                                    }else if( StartTag.equals( "join" ) == true )
                                    {
                                        // The join value becomes arg1 of message 9 and decides the
                                        // create-account button when there are no groups.
                                        if(xpp.getText().equals( "Y" ) == true )
                                        {
                                            bJoin = true;
                                        }else{
                                            bJoin = false;
                                        }

                                    }else
                                        StartTag = "";

                                }// 태그 내용이면

                                eventType = xpp.next();
                            }// 끝까지 루핑.

                            if( httpURLCon != null ){ httpURLCon.disconnect();}
                            if( httpsURLCon != null ){ httpsURLCon.disconnect();}
                        }catch( Exception e )
                        {
                            // After an exception, message 8 is posted and the code continues, so
                            // message 9 is posted too.
                            Message cmessage = Message.obtain();
                            cmessage.what = 8;
                            mMainHandler.sendMessage( cmessage );
                        }

                        // group list
                        Message cmessage = Message.obtain();
                        cmessage.what = 9;
                        cmessage.arg1 = ((bJoin == true)?1:0);
                        mMainHandler.sendMessage( cmessage );

                    }
                }
        ).start();
    }



    // -------------------------------------------------------------------------
    /** 소켓 생성. */
    void StartSocket( String _username, String _password, String _company )
    {
        try
        {
            // Clearing the token makes ClientSocket.run send the credential login instead of the
            // token login.
            mStorage.setLoginToken("");
            mClientSocket = new ClientSocket( _username, _password, _company );
            (new Thread( mClientSocket )).start();

        }catch( Exception e )
        {
            System.out.println( e.getMessage() );
        }
    }

    // -------------------------------------------------------------------------
    /** 소켓 생성. */
    void StartSocket()
    {
        // Leaves the stored token in place, so ClientSocket.run sends the token login.
        mClientSocket = new ClientSocket();
        (new Thread( mClientSocket )).start();
    }

    // -------------------------------------------------------------------------
    /** 경과시간 텍스트 (분:초:1/10초). */
    String getEllapse()
    {
        // Example: 83450 ms elapsed gives 83450/1000/60 = 1 minute, (83450/1000) % 60 = 23 seconds
        // and (83450 % 1000)/100 = 4 tenths, shown as "01:23:4".
        long now = SystemClock.elapsedRealtime();
        long ell = now - mBaseTime;
        String sEll = String.format( "%02d:%02d:%d"
                ,ell/1000/60
                ,(ell/1000)%60
                ,(ell%1000)/100);
        return sEll;
    }




    // -------------------------------------------------------------------------
    /** 서비스 준비 끝. */
    protected void onServiceReady()
    {
    }



    /** 발언권 양보 브로드캐스트 수신 처리. */
    void recv_PK_BROADCAST_YIELD_THE_FLOOR( String _msg )
    {
        // 진행중인 콜번호가 있어야 유효.
        if( mCurrentCallNumber.length() <= 0 )
        {
            // 유효하지 않은 수신이므로 리턴함.
            return;
        }

        //*****************************************
        Gson gson = new Gson();
        PK_BROADCAST_YIELD_THE_FLOOR p = gson.fromJson( _msg, PK_BROADCAST_YIELD_THE_FLOOR.class );
        //*****************************************

        if( mCurrentCallNumber.length() <= 0 )
        {
            SetChannelSpeakerGui( null );

            DropCall();

            // 무전요청 화이트 상태 설정
            mbPlayEndBgm = true;
            SetMicGUI(Enum.MIC_STATUS.ready_possible);
        }
        else
        {
            // 수신된 콜번호가 클라이언트의 콜이면
            if( mCurrentCallNumber.equals( p.getCode() ) == true )
            {
                SetChannelSpeakerGui( null );

                DropCall();

                // 무전요청 화이트 상태 설정
                mbPlayEndBgm = true;
                SetMicGUI(Enum.MIC_STATUS.ready_possible);
            }else{
                if( mbAOTBound == true )
                {
                    if( mAOTService != null ){
                        mAOTService.HideMessageBox();	// 메시지 박스 숨김.
                    }
                }
            }
        }

    }






    /** 채널 인원수 수신 처리. 채널 이름 옆에 인원수를 표시한다. */
    void recv_PK_BROADCAST_CHANNEL_ENTRANCE_COUNT( String _msg )
    {
        //*****************************************
        Gson gson = new Gson();
        PK_BROADCAST_CHANNEL_ENTRANCE_COUNT p = gson.fromJson( _msg, PK_BROADCAST_CHANNEL_ENTRANCE_COUNT.class );
        //*****************************************

        // 채널 이름 redraw
        SetChannelNameGui( mNowEnterChannelName+" ("+p.getCount()+")" );
    }


	void recv_PK_BROADCAST_CHANNEL_ENTRANCE_WITH_NOTICE(String _msg)
	{
		// A forced entry needs a registered SIP account and an idle phone line, since it places a
		// call at once.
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

		// Not in a channel: the announced channel is entered directly as a two-way channel with
		// the mic open at gain 7.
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
			SetMicGain(7.0f);

			// The announced super admin places the call with the super-admin flag, which later
			// makes the end-of-video receiver send a leave-with-notice request.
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
			// While a video screen is shown the announcement is ignored, so the current video call
			// is not replaced.
			if (!mbShowVideoActivity)
			{
				Item_Channel item = mChannelsListAdapter.GetChannelInfo(mNowEnterChannel);
				// The extra sound plays only when the channel being left is two-way.
				if (item != null && item.getType().equals("twoway"))
					mBGM.Play(1);
				
				// leave the current channel before joining the announced one
				String oldCode = mNowEnterChannel;
				// The old code is kept in oldCode, so the leave request still names the channel being
				// left. The field stays blank until the announced code is stored.
				mNowEnterChannel = "";

				mClientSocket.SendMsg(new PK_REQ_CHANNEL_LEAVING(oldCode));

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

	void recv_PK_BROADCAST_CHANNEL_LEAVING_WITH_NOTICE(String _msg)
	{
		Intent intent = new Intent();
		// The raw JSON is rebroadcast under an app-specific action for other components to handle;
		// nothing changes here.
		intent.setAction("com.ixlanix.xrosptt.recv_broadcast_channel_leaving_with_notice");
		intent.putExtra("message", _msg);

		sendBroadcast(intent);
	}














	void recv_PK_RES_CHANNEL_HISTORY(String _msg)
	{
		Gson gson = new Gson();
		PK_RES_CHANNEL_HISTORY p = gson.fromJson(_msg, PK_RES_CHANNEL_HISTORY.class);

		// A reply other than "200" only ends a running refresh.
		if (p.getResult().equals("200"))
		{
			mChannelHistoryDlg.mCode = p.getCode();

			// During a pull-to-refresh the new entries are added to the existing adapter and
			// sorted, and both date bounds are recomputed for the next page request.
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

				// A fresh reply replaces the adapter and opens the history dialog, named and typed
				// from the history adapter's entry for the code.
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
		// The dialog window is stretched to fill the screen before it is shown.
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

			// The refresh path builds the adapter if no message history was loaded before, so
			// added entries have a list to go into.
			if (mChannelHistoryDlg.mMessageListView.isRefreshing())
			{
				if (mChannelHistoryDlg.mMessageAdapter == null)
				{
					mChannelHistoryDlg.mMessageAdapter = new AdapterChannelHistoryMessageDetail(this, R.layout.row_channel_history_message_detail, new ArrayList<PK_RES_CHANNEL_MESSAGE_HISTORY.Item>());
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
				// A fresh reply replaces the adapter; the dialog is opened by the PTT history
				// reply, not here.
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

		// With the history dialog open, new messages are added, sorted and the list scrolls to the
		// last one; the sound plays only when the chat page is not the one showing.
		if (mChannelHistoryDlg.isShowing())
		{
			mChannelHistoryDlg.mMessageAdapter.addAll(p.getList());
			mChannelHistoryDlg.mMessageAdapter.SortData();
			mChannelHistoryDlg.mMessageFirstDate = mChannelHistoryDlg.mMessageAdapter.GetFirstDate();
			mChannelHistoryDlg.mMessageLastDate = mChannelHistoryDlg.mMessageAdapter.GetLastDate();
			mChannelHistoryDlg.mMessageAdapter.notifyDataSetChanged();
			mChannelHistoryDlg.mMessageListView.onRefreshComplete();
			mChannelHistoryDlg.mMessageListView.getRefreshableView().setSelection(mChannelHistoryDlg.mMessageAdapter.items.size()-1);

			if (!mChannelHistoryDlg.isShowChattingPage())
				mBGM.Play(6);
		}
		else
		{
			// With the dialog closed, the history button switches to its "new" image; opening
			// history switches it back.
			mBtnChannelHistory.setBackgroundResource(R.drawable.ptt_channelhistory_new);

			mBGM.Play(6);
		}
	}

	void recv_PK_RES_CHANNEL_MESSAGE(String _msg)
	{
		Gson gson = new Gson();
		PK_RES_CHANNEL_MESSAGE p = gson.fromJson(_msg, PK_RES_CHANNEL_MESSAGE.class);

		// Only failures are reported; a "200" reply needs no action.
		if (!p.getResult().equals("200"))
		{
			ShowToast(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0048));
		}
	}





	void recv_PK_RES_CHANNEL_ENTRANCE_LIST(String _msg)
	{
		// While a video screen is shown the reply is passed on as a broadcast and not parsed here.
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

					// The count is added only for a non-empty list. Example: three members give
					// "Name (3)", none gives "Name".
					if (p.getList().size() > 0)
						title = mNowEnterChannelName + " (" + Integer.toString(p.getList().size()) + ")";

					mChannelEntranceListTitle.setText(title);					

					mChannelEntranceListView.onRefreshComplete();
				}
				else
				{				
					// The first reply builds the adapter and opens the popup; later replies come
					// through the refresh path above.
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

		// Only the first entry of the list is read, and only printed.
		System.out.println(p.getList().get(0).getProperty());
		System.out.println(p.getList().get(0).getValue());
	}


	void recv_PK_RES_GET_FAVORITE_USER_LIST(String _msg)
	{		
		// Ignored unless the favourites dialog is showing.
		if (mFavoriteUserDlg.isShowing())
			mFavoriteUserDlg.recv_PK_RES_GET_FAVORITE_USER_LIST(_msg);
	}

	void recv_RES_CHANNEL_ENTRANCE(String _msg)
	{
		// Entering a channel needs a registered SIP account; without one the progress UI is
		// cleared and the notification shows the idle text.
		if (!mVoipRegStatus.equals("OK"))
		{
			ShowToast(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0142));

			if (mpwProgress.isShowing())
				mpwProgress.dismiss();

			ShowNotification(MyApplication.getAppContext().getResources().getString(R.string.app_name), MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0012),
					1);

			// The post-login progress layout is hidden here too, as the re-entry attempt has
			// ended.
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
			// A listen value of "N" is a full entry into the channel; any other value only marks
			// the channel as listened in the list.
			if (p.getListen().equals("N"))
			{
				// Any call from a previous channel ends before the new channel's state is set.
				DropCall();

				mBtnExitChannel.setImageResource(R.drawable.channel_exit);
				mBtnExitChannel.setEnabled(true);

				mBtnEntranceList.setVisibility(View.VISIBLE);
				mBtnChannelHistory.setVisibility(View.VISIBLE);

				mNowEnterChannel = p.getCode();

				mNowEnterChannelName = mChannelsListAdapter.GetChannelName(p.getCode());
				mNowEnterChannelImage = mChannelsListAdapter.GetChannelImage(p.getCode());
				mNowEnterChannelisAdmin = mChannelsListAdapter.GetChannelIsAdmin(p.getCode());

				// Marks the channel as entered in the list so its row shows the in-channel state.
				mChannelsListAdapter.SetInchannelListen(p.getCode(), "Y", "N");
				SetChannelNameGui(mNowEnterChannelName, mNowEnterChannelImage);

				Item_Channel item = mChannelsListAdapter.GetChannelInfo(p.getCode());
				if (item != null)
				{
					// Two-way channels call at once with the mic open at gain 7; the video flag of
					// the channel decides whether H264 is enabled for the call.
					if (item.getType().equals("twoway"))
					{
						mBtnPTT.setVisibility(View.GONE);
						mBtnTwowayMic.setVisibility(View.VISIBLE);
						mBtnTwowayMic.setTag("unmute");
						mBtnTwowayMic.setImageResource(R.drawable.ptt_mictwowayenable);

						mbMuteCall = false;
						SetMicGain(7.0f);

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
							// Someone already holds the floor, so the client joins with gain -10
							// and mbMuteCall set, and the mic shows using_other, or
							// using_other_possible for an admin.
							SetChannelSpeakerGui(p.getSpeakerList());

							mbMuteCall = true;
							SetMicGain(-10.0f);

							MakeCall(p.getCode(), mStorage.getSpeakerOn(),false, false);

							if (mNowEnterChannelisAdmin)
								SetMicGUI(Enum.MIC_STATUS.using_other_possible);
							else
								SetMicGUI(Enum.MIC_STATUS.using_other);
						}
						else
						{
							// With nobody speaking no call is placed; the call starts when the
							// floor is granted to someone.
							SetChannelSpeakerGui(null);
							SetMicGUI(Enum.MIC_STATUS.ready_possible);
						}
					}
				}

				mChannelsListAdapter.notifyDataSetChanged();


				// Notification type 2 opens the video screen when tapped, type 1 this activity.
				if (item != null && item.getVideo().equals("Y"))
					ShowNotification(MyApplication.getAppContext().getResources().getString(R.string.app_name), mNowEnterChannelName + MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0045),2);
				else
					ShowNotification(MyApplication.getAppContext().getResources().getString(R.string.app_name), mNowEnterChannelName + MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0045),1);


				mBtnChannelHistory.setBackgroundResource(R.drawable.ptt_channelhistory);

			}
			else
			{
				// Marks the channel as listened without entering it or changing the call.
				mChannelsListAdapter.SetListen(p.getCode(), "Y");
				mChannelsListAdapter.notifyDataSetChanged();
			}
		}
		else
		{
			// The failure code from the server is shown in brackets after the message.
			Toast.makeText(this, MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0014) + " (" + p.getResult() + ")", Toast.LENGTH_SHORT).show();

			if (mpwProgress.isShowing())
				mpwProgress.dismiss();

			ShowNotification(MyApplication.getAppContext().getResources().getString(R.string.app_name), MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0012),
					1);
		}

		// Whatever the result, a pending post-login re-entry is over, so the progress layout is
		// hidden.
		if (mbSendLastEnterChannel)
		{
			mbSendLastEnterChannel = false;
			mMainProgressLayout.setVisibility(View.GONE);
		}
	}


	//	<비동기 패킷 전송/답변 처리>
	
	void recv_PK_RES_SEARCH_USER_BY_NAME(String _msg)
	{
		// The reply goes to the first showing dialog among create, modify and favourites; with
		// none showing it is dropped.
		if(mCreatePrivateChannelDlg.isShowing())
			mCreatePrivateChannelDlg.SearchResult(_msg);
		else if(mModifyPrivateChannelDlg.isShowing())
			mModifyPrivateChannelDlg.SearchResult(_msg);
		else if(mFavoriteUserDlg.isShowing())
			mFavoriteUserDlg.SearchResult(_msg);
	}
	
	void recv_PK_RES_GET_CHANNEL_MEMBERS(String _msg)
	{		
		// The info dialog takes precedence over the modify dialog when both could take the
		// members.
		if(mChannelInfoDlg.isShowing())
			mChannelInfoDlg.ChannelMembersResult(_msg);
		else if(mModifyPrivateChannelDlg.isShowing())
			mModifyPrivateChannelDlg.ChannelMembersResult(_msg);
	}
	
	
	void recv_PK_RES_CREATE_PRIVATE_CHANNEL(String _msg)
	{
		Gson gson = new Gson();
		PK_RES_CREATE_PRIVATE_CHANNEL p = gson.fromJson(_msg, PK_RES_CREATE_PRIVATE_CHANNEL.class);
		// On success the create dialog closes; on failure its send button is enabled again so the
		// user can retry.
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
			// A success closes the modify dialog only if it is still open.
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
			// New channels are appended and the list scrolls to the last row so they are visible.
			mChannelsListAdapter.addAll(p.getList());			
			mChannelsListAdapter.notifyDataSetChanged();
			
			mChannelsListView.getRefreshableView().setSelection(mChannelsListAdapter.items.size() - 1);
		}
		
		if(mChannelHistoryAdapter != null)
		{			
			// Only refreshed; nothing is added to the history list here.
			mChannelHistoryAdapter.notifyDataSetChanged();
		}
	}
	
	
	void recv_PK_BROADCAST_MODIFY_CHANNEL(String _msg)
	{
		Gson gson = new Gson();
		PK_BROADCAST_MODIFY_CHANNEL p = gson.fromJson(_msg, PK_BROADCAST_MODIFY_CHANNEL.class);
		if(mChannelsListAdapter != null)
		{			
			// Every changed channel is updated in the list; the block below applies only to the
			// channel the user is in.
			for(Item_Channel i : p.getList())
			{
				mChannelsListAdapter.ModifyChannel(i);
				
				if(i.getCode().equals(mNowEnterChannel))// 현재 들어가 있는 통화방의 piid 같을 경우					
				{
					mNowEnterChannelName = i.getName();
					mNowEnterChannelImage = i.getImage();
					
					// "M" leaves the admin flag unchanged; "Y" sets it and any other value clears
					// it.
					if(!i.getisAdmin().equals("M"))// admin, superadmin (allow 제외)하고 일반 유저는 일반 유저다.
					{
						if(i.getisAdmin().equals("Y"))// 방장일 경우
							mNowEnterChannelisAdmin = true;
						else
							mNowEnterChannelisAdmin = false;
					}
					
					
					
					SetChannelNameGui(mNowEnterChannelName, mNowEnterChannelImage);
					
					// The entered channel turned from two-way to one-way: the call ends, the PTT
					// button replaces the two-way mic and the floor starts free.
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
						
					// The entered channel turned from one-way to two-way: the call ends and a new
					// two-way call starts with the mic open at gain 7, with video as the channel
					// now says.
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
		
		// The history list gets the same changes.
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
			// The channel is removed from both lists, whichever are built.
			mChannelsListAdapter.RemoveChannel(p.getCode());
			mChannelsListAdapter.notifyDataSetChanged();			
		}
		
		if(mChannelHistoryAdapter != null)
		{			
			mChannelHistoryAdapter.RemoveChannel(p.getCode());
			mChannelHistoryAdapter.notifyDataSetChanged();			
		}
		
		// Deleting the entered channel leaves it on the client: the buttons are disabled, all
		// channel fields are cleared, the mic becomes ready_impossible and the call ends.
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
			// Leaving the entered channel clears its fields, the speakers and the call, and sets
			// the notification to the idle text.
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
				// Leaving a channel that was only listened to just clears its marks in the list.
				mChannelsListAdapter.SetInchannelListen(p.getCode(), "N", "N");
				mChannelsListAdapter.notifyDataSetChanged();	
			}
		}
		else// 실패
		{				
			Toast.makeText(this, MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0020) +" (" + p.getResult() + ")", Toast.LENGTH_SHORT).show();				
			if(mpwProgress.isShowing())// 일단 progress bar는 닫자.. 어차피 상태는 mbPressDown에 따라...
				mpwProgress.dismiss();
		}
		
		// Whatever the reply, the popup closes and the floor handshake is reset so a new request
		// can be sent.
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

		// A refused request reopens the handshake and returns the mic to ready_possible, with the
		// server code in the toast.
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
			// The grant itself arrives as PK_BROADCAST_GET_THE_FLOOR; this reply only confirms the
			// request and keeps the yield path open.
			mbCanYieldTheFloor = true;
			mbCanGetTheFloor = false;
		}
	}
	
	void recv_RES_CHANNEL_YIELD_THE_FLOOR(String _msg)
	{
		Gson gson = new Gson();
		PK_RES_CHANNEL_YIELD_THE_FLOOR p = gson.fromJson(_msg, PK_RES_CHANNEL_YIELD_THE_FLOOR.class);

		// A refused yield keeps mbCanYieldTheFloor true so the yield can be sent again, while the
		// mic image returns to ready_possible.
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
			// A successful yield reopens the request path.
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
			// If this user is among the speakers, holding the button turns the mic to using_me,
			// and a released button hands the floor back.
			if(s.getID().equals(mUserName))
			{
				if(mbPressDown)
				{
					bSpeakerMe = true;
					SetMicGUI(Enum.MIC_STATUS.using_me);
				}
				else
					SendYieldFloor();
				
				// More than one speaker means a two-way exchange: the loudspeaker is turned on and
				// the mic gain set to 7. A single speaker who is this user gets the loudspeaker
				// off and gain 0.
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
		// When the user is not a speaker, or is listed without holding the button, the loudspeaker
		// is on, gain is -10 and the mic shows another user speaking.
		if(!bSpeakerMe)
		{
			SpeakOn(false);
			SetMicGain(-10.0f);
			
			if(mNowEnterChannelisAdmin)
				SetMicGUI(Enum.MIC_STATUS.using_other_possible);
			else
				SetMicGUI(Enum.MIC_STATUS.using_other);						
		}
		
		// The speaker view follows the full list in every case.
		SetChannelSpeakerGui(p.getSpeakers());		
	}
	
	@SuppressLint("NewApi")
	void recv_PK_BROADCAST_GET_THE_FLOOR(String _msg)
	{
		
		// Receiving the floor starts a call, so it needs a registered SIP account and no active
		// phone call.
		if(!mVoipRegStatus.equals("OK"))
		{
			ShowToast(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0142));
			return;
		}

		if(NowCDMACall())
		{
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.cdma_calling), Toast.LENGTH_SHORT).show();
			return;
		}
		{
			Gson gson = new Gson();
			PK_BROADCAST_GET_THE_FLOOR p = gson.fromJson(_msg, PK_BROADCAST_GET_THE_FLOOR.class);

			// The floor went to this user: holding the button connects the call; if the button was
			// already released the floor is handed back at once.
			if(p.getSpeakerID().equals(mUserName))// 자기가 Speaker가 되었을 때,
			{																			
				if(mbPressDown)// 버튼을 누르고 있는 중이면 통화를 연결하고,
				{
					SetChannelSpeakerGui(p.getSpeakerID(), p.getSpeakerName(), p.getSImage(), p.getOImage());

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

					// The granting user's own call starts with the loudspeaker off.
					MakeCall(p, false, false, false);

				}
				else
					SendYieldFloor();
			}
			else if(mCurrentCallNumber.length() <= 0)// 다른 한명이 자신이 아닌 누군가가 신청한 경우,				
			{
				// Someone else got the floor and this client has no call yet, so it joins to
				// listen.
				if(mChannelsListAdapter != null)// channel list adapter가 있는 경우
				{
					// A floor taken in a channel that is not active starts a listening call and,
					// when overlays are allowed and the service is bound, shows the channel and
					// speaker names above other apps.
					if(!mChannelsListAdapter.getChannelIsActive(p.getCode()))// active되지 않은 통화방에서 wakeup call이 온 경우
					{						
						mbMuteCall = true;
						SetMicGain(-10.0f);
						mBGM.Play(2);

						MakeCall(p, mStorage.getSpeakerOn(), false, false);
						
						boolean drawover = true;
						// On API 23 and later the overlay is skipped unless drawing over other
						// apps is allowed.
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
						// In the active channel the speaker view and mic state are updated before
						// the listening call is placed.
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
					// Without a channel list, the same update and call are done without the
					// active-channel check.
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
			// The values are stored only after the server accepts them, so SendUserInformation
			// sends again only when one of them changes.
			String _osversion = android.os.Build.VERSION.RELEASE;
	        String _mobilecarrier = "";
	        try
	        {
	        	  TelephonyManager mgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
	        	  _mobilecarrier = mgr.getNetworkOperatorName(); 
	        }catch(Exception e){}
	          
	        
			mStorage.setOSVersion(_osversion);
			mStorage.setMobileCarrier(_mobilecarrier);			
		}
	}


	void SetVideoConfig() {
		int	nResolution = 512;

		// Example: "HD" selects 720p with a limit of 1152, "SD" vga with 660, "LD" qvga with 380,
		// and any other size falls back to vga.
		String   setsize = "vga";
		if(mVoipVideoSize.equals("HD")) {
			setsize = "720p";
		} else if(mVoipVideoSize.equals("SD")) {
			setsize = "vga";
		} else if(mVoipVideoSize.equals("LD")) {
			setsize = "qvga";
		} else setsize = "vga";
		setVideoPreset("custom");
		CFmcManager.getLcIfManagerNotDestroyedOrNull().setPreferredVideoSizeByName(setsize);
		
		// bandwidth limit by video size
			 if(setsize.equals("720p")) nResolution = 1152;
		else if(setsize.equals("vga"))  nResolution =	660;
		else if(setsize.equals("qvga")) nResolution =	380;
		else if(setsize.equals("qcif")) nResolution =	256;
		
		// The same limit is applied to upload and download.
		setBandwidthLimit(nResolution);

		setPreferredVideoFps(Integer.parseInt(mVoipVideoFps));
	}
	
	public void setVideoPreset(String preset) {
		// "default" is stored as a null preset, and getVideoPreset maps null back to "default".
		if (preset.equals("default")) preset = null;
		CFmcManager.getLcIfManagerNotDestroyedOrNull().setVideoPreset(preset);
		// Any preset other than "custom" resets the preferred frame rate to 0.
		if (!getVideoPreset().equals("custom")) CFmcManager.getLcIfManagerNotDestroyedOrNull().setPreferredFramerate(0);
	}
	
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
	
	void MakeCall(PK_BROADCAST_GET_THE_FLOOR _p, boolean bSpeak, boolean bVideo, boolean bsuperadmin) {
		final TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		// While the phone line is not idle no call is placed and only a toast is shown.
		if(tm.getCallState() != TelephonyManager.CALL_STATE_IDLE){
        	Toast.makeText(getApplicationContext(), getResources().getString(R.string.cdma_calling), Toast.LENGTH_SHORT).show();
        }
		else {
			String number = _p.getCode();
        	if (number != null && number.length() > 0) {
				// A code equal to one of the numberemergency entries is dialled through the system
				// phone app instead of Linphone, and the method returns.
				String[] numberemergency = {"111", "112", "113", "117", "118", "119", "122", "125"};
				for (int i = 0; i < numberemergency.length; i++) {
					if(number.equals(numberemergency[i])) {
						Intent intent_call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
						startActivity(intent_call);
						return;
					}
				}
            }
			// bSpeak routes audio to the loudspeaker or the earpiece before the call starts,
			// without saving the choice.
			if(bSpeak)
				SpeakOn(false);
			else
				SpeakOff(false);
			
			// Start Echo
			CFmcManager.getInstance();
			CFmcManager.getLc().isEchoCancellationEnabled();
			// Echo handling is switched on in CFmcManager before each call.
			CFmcManager.getInstance().SetEchoCahnel(true);
			
			// Video Call
			if(bVideo) {
				// H264 is enabled only for video calls and disabled otherwise; the StreamsRunning
				// callback depends on this to tell video calls apart.
				PayloadType _ptype = CFmcManager.getLcIfManagerNotDestroyedOrNull().findPayloadType("H264");
				try {
					CFmcManager.getLcIfManagerNotDestroyedOrNull().enablePayloadType(_ptype, true);
					SetVideoConfig();
				} catch (LinphoneCoreException e) {
					e.printStackTrace();
				}
				// Unlike the String overload, this one leaves mCurrentCallSuperAdmin and
				// mbInCallVideo unchanged. The channel code is used as both the number and the
				// display name of the call.
				mCurrentCallNumber = number;
				CFmcManager.getInstance().newOutgoingCall(_p.getCode(), _p.getCode()); // use code
			} else {
				PayloadType _ptype = CFmcManager.getLcIfManagerNotDestroyedOrNull().findPayloadType("H264");
				try {
					CFmcManager.getLcIfManagerNotDestroyedOrNull().enablePayloadType(_ptype, false);
				} catch (LinphoneCoreException e) {
					e.printStackTrace();
				}

				mCurrentCallNumber = number;
				// disable video mode
				CFmcManager.getInstance().newOutgoingCall(_p.getCode(), _p.getCode());
			}
			
			// The elapsed-time view is shown only when the call targets the
			// channel currently entered.
			if(number.equals(mNowEnterChannel))
				mEllapse.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Same call placement as the packet overload, but it also records the super-admin and video
	 * flags of the call.
	 */
	void MakeCall(String _number, boolean bSpeak, boolean bVideo, boolean bsuperadmin) {
		final TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		if(tm.getCallState() != TelephonyManager.CALL_STATE_IDLE){
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.cdma_calling), Toast.LENGTH_SHORT).show();
		}
		else {
        	if (_number != null && _number.length() > 0) {
				String[] numberemergency = {"111", "112", "113", "117", "118", "119", "122", "125"};
				for (int i = 0; i < numberemergency.length; i++) {
					if(_number.equals(numberemergency[i])) {
						Intent intent_call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + _number));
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
				// Recorded so that the end-of-video receiver knows whether to send a
				// leave-with-notice request.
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
			
			// The timer label is shown only for calls to the entered channel; message 3 starts its
			// updates once connected.
			if(_number.equals(mNowEnterChannel))
				mEllapse.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Keep-alive replies need no action.
	 */
	void recv_PK_RES_KEEP_ALIVE() {

	}
	
	public void recv_RES_CHANNEL_LIST(String _msg) {
		Gson gson = new Gson();
		PK_RES_CHANNEL_LIST p = gson.fromJson(_msg, PK_RES_CHANNEL_LIST.class);
		if(p.getResult().equals("200")) {
			// A pull-to-refresh reply refills both lists in place, restores the in-channel mark
			// lost with the old items and ends the refresh indicator.
			if(mChannelsListView.isRefreshing()) {
				mChannelsListAdapter.clear();
				mChannelsListAdapter.addAll(p.getList());
				
				mChannelHistoryAdapter.clear();
				mChannelHistoryAdapter.addAll(p.getList());
				mChannelHistoryAdapter.notifyDataSetChanged();
				if(mNowEnterChannel.length() > 0) {
					mChannelsListAdapter.SetInchannelListen(mNowEnterChannel, "Y", "N");
				}
				mChannelsListAdapter.notifyDataSetChanged();
				
				mChannelsListView.onRefreshComplete();
			} else {
				// The first reply builds both adapters from the same list and then re-enters the
				// server's active channel.
				mChannelsListAdapter = new AdapterChannelList(this, R.layout.row_channel_list, p.getList());
				mChannelsListView.setAdapter(mChannelsListAdapter);
				
				mChannelHistoryAdapter = new AdapterChannelHistory(this, R.layout.row_channel_history, p.getList());
				mChannelHistoryListView.setAdapter(mChannelHistoryAdapter);
			
				SendLastEnterChannel(p);
			}
		} else {
			ShowNotification(MyApplication.getAppContext().getResources().getString(R.string.app_name), MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0012), 1);
		}
	}
	
	/**
	 * When the server reports an active channel, entry to it is requested again. With no active
	 * channel, the progress layout is hidden.
	 */
	void SendLastEnterChannel(PK_RES_CHANNEL_LIST p) {
		// The server names the channel the user was last in; a non-null item means it should be
		// entered again.
		Item_Channel item = p.getActiveChannel();
		if(item != null) {
			LoginProgressWrite(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0013));
			mbSendLastEnterChannel = true;
			// Sent as a full entry; recv_RES_CHANNEL_ENTRANCE clears mbSendLastEnterChannel and
			// hides the progress layout when the reply comes.
			mClientSocket.SendMsg(new PK_REQ_CHANNEL_ENTRANCE(item.getCode(), "N"));
			// For a video channel the "connecting" popup is shown until the video screen closes
			// it.
			if(item.getVideo().equals("Y"))
				ShowProgressPopup(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0011) + " " + MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0010));
		} else {
			// With no channel to re-enter, the login progress is finished here.
			ShowNotification(MyApplication.getAppContext().getResources().getString(R.string.app_name), MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0012), 1);
			mMainProgressLayout.setVisibility(View.GONE);
		}
	}

	void SendUserInformation() {
		LoginProgressWrite(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0116));

		String _osversion = Build.VERSION.RELEASE;	
		String _modelname = Build.MODEL;		

		String _mobilecarrier = "";
		try {
			TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			_mobilecarrier = mgr.getNetworkOperatorName();
		} catch (Exception e) {
		}
		// Sent only when the OS version or the carrier differs from the stored values;
		// recv_PK_RES_SAVE_USER_INFO stores them after a "200" reply.
		if(!_osversion.equals(mStorage.getOSVersion()) || !_mobilecarrier.equals(mStorage.getMobileCarrier()))
			mClientSocket.SendMsg(new PK_REQ_SAVE_USER_INFO("android", _osversion, _mobilecarrier, _modelname));
	}
	
	@SuppressLint("NewApi")
	void ShowNotification(String _title, String _msg, int activitytype) {
		 NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);      
		 Intent mainintent = null;
		 PendingIntent pendingIntent = null;
		 Notification notification = null;
		 int	  resource_key			= 0;

		 // Type 1 opens this activity on top and type 2 the video screen in a new task; any other
		 // type leaves the pending intent null.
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
			// The platform's "right_icon" view is looked up by name; 0 means the ID does not exist
			// and the hiding is skipped.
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

		// The notification cannot be removed with clear all, and every call reuses ID 1234, so
		// each one replaces the last.
		notification.flags = Notification.FLAG_NO_CLEAR;
		nm.notify(1234, notification);
	}

	void LoginProgressWrite(String _msg) {
		 // Posts message 2 so that the text is set on the UI thread whichever thread calls this.
		 Message message = Message.obtain();
		 message.what = 2;
		 message.obj = _msg;
		 mMainHandler.sendMessage(message);
	}

	void CreateFmcAccount(PK_RES_LOGIN _p) {
		// The SIP account is built from the FMC fields of the login reply.
		saveCreatedAccount(_p);
	}
	
	@SuppressLint("NewApi")
	public void recv_RES_LOGIN(String _msg) {
		Gson gson = new Gson();
		PK_RES_LOGIN p = gson.fromJson(_msg, PK_RES_LOGIN.class);
		// A "200" reply always refreshes the token and profile images, including the re-login that
		// reConnect sends.
		if(p.getResult().equals("200")) {
			///////////////////////////////////////////////////////////////////
			mStorage.setLoginToken(p.getLoginToken());
			mStorage.setUploadProfilePath(p.getImageUploadUrl());
			mUserName = p.getMyName();
			mMySImage = p.getSImage();
			mMyOImage = p.getOImage();
			
			// The rest runs once per activity; mbLogin is set after the channel list is requested.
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
					// The flag is set before dismiss so the dismiss listener does not end the
					// process.
					mpwLogin_normal_exit = true;
					mpwLogin.dismiss();
					mMainProgressLayout.setVisibility(View.VISIBLE);
					mPager.setVisibility(View.VISIBLE);
				}
				LoginProgressWrite(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0032));
				// An "M" update value opens a dialog that ends the app; the steps below still run
				// behind it.
				CheckUpdate(p);
				//////////////////////////////////////////////////////////////////////
				InitCodecs(p);
				// No encryption value in the reply falls back to "rtp", which InitMediaEncryption
				// maps to none.
				if(p.getFmcEncryption() != null)
					InitMediaEncryption(p.getFmcEncryption());
				else
					InitMediaEncryption("rtp");
				// saveCreatedAccount replaces the SIP account and refreshes the registration,
				// whose state then feeds mVoipRegStatus.
				CreateFmcAccount(p);
				SendUserInformation();

				if(CFmcService.isReady()) onServiceReady();
				
				LoginProgressWrite(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0021));
				// The reply to this request goes to recv_RES_CHANNEL_LIST, which then re-enters
				// the active channel.
				mClientSocket.SendMsg(new PK_REQ_CHANNEL_LIST());
				mbLogin = true;
				
				///////////////////////////////////////////////////////
				if(mKeepAliveTimer == null)
					InitKeepAliveTimer();
				
				///////////////////////////////////////////////////////
				if(p.getUseLocation().equals("Y")) {
					// Location is collected only when the login reply asks for it; SendGetTheFloor
					// adds the position to floor requests while GPS is on.
					mStorage.setGPSOn(true);
					// Below API 23 the location grants come with the install. Request code RP_ACCESS_FINE_LOCATION
					// leads to InitGPS in onRequestPermissionsResult once both location grants
					// are given.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
							InitGPS();
						} else {
							requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, RP_ACCESS_FINE_LOCATION);
						}
					} else {
						InitGPS();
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
				// The working server address is stored so the next ClientSocket.run connects
				// directly and skips provisioning.
				if(mClientSocket.mPort != null) mStorage.setActivityServerPort(mClientSocket.mPort);
			}
		} else if(p.getResult().equals("501")) {
			// A "501" reply opens the exit dialog but keeps the stored token.
			EndAppDialogByHack();
		} else if(p.getResult().equals("502")) {
			// A "502" reply also clears the token and the completed-login flag, so the next start
			// goes through the login popup again.
			mStorage.setLoginToken("");
			mStorage.setLoginComplite(false);
			EndAppDialogByHack();
		} else {
			// Any other result re-enables the form and restores the create-account button as it
			// was before the attempt.
			mpwLogin.getContentView().findViewById(R.id.popup_login_et_id).setEnabled(true);
			mpwLogin.getContentView().findViewById(R.id.popup_login_et_password).setEnabled(true);
			mpwLogin.getContentView().findViewById(R.id.popup_login_et_company).setEnabled(true);
			mpwLogin.getContentView().findViewById(R.id.popup_login_sp_company).setEnabled(true);
			mpwLogin.getContentView().findViewById(R.id.popup_login_bt_login).setVisibility(View.VISIBLE);
			mpwLogin.getContentView().findViewById(R.id.popup_login_progress).setVisibility(View.GONE);
			if(mbShowCreateAccount)
				mpwLogin.getContentView().findViewById(R.id.popup_login_bt_create_account).setVisibility(View.VISIBLE);
			else
				mpwLogin.getContentView().findViewById(R.id.popup_login_bt_create_account).setVisibility(View.GONE);
			
			((TextView)mpwLogin.getContentView().findViewById(R.id.popup_login_title)).setText(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0104));
		}
	}

	@SuppressLint("NewApi")
	void RequestOverlaySetting() {
		// Below API 23 the overlay permission comes with the install; from API 23 it is granted on
		// a settings screen, whose result returns with RP_MUST.
		boolean canDrawOverlays = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
			canDrawOverlays = false;
		}
		if (!canDrawOverlays) {
			Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:com.ixlanix.ispy"));
	        startActivityForResult(intent, RP_MUST);
	    }
	}

	/**
	 * Each request code assumes a fixed number of results: RP_MUST reads seven, RP_ACCESS_FINE_LOCATION reads two and RP_STORAGE_GROUP
	 * reads two. The permission arrays behind those codes must keep those sizes.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    // A request that is interrupted returns empty arrays, and then nothing is checked.
	    if(permissions.length > 0) {
		    switch (requestCode) {
			    case RP_MUST: {
		    	    // Any of the seven permissions refused opens the dialog, which can ask again
		    	    // or end the app.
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
			    case RP_ACCESS_FINE_LOCATION: {
		    	    // Location updates start only when both fine and coarse location are granted.
		    	    if (grantResults[0] == PackageManager.PERMISSION_GRANTED
		    	    		&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
		    	    	InitGPS();
		    	    }
		    	    break;
			    }
			    case RP_STORAGE_GROUP:{
		    	    // Either of the two results refused opens the permission dialog.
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
	
	void CheckUpdate(PK_RES_LOGIN p) {
		// "N" needs nothing, "M" stores the update data and forces the update dialog, and "Y" only
		// stores it so the settings icon shows that an update exists.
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


	/* 업데이트 URL 열기 또는 앱 종료 선택 창 */
	void EndAppDialogByUpdate() {
		// Both buttons end the process; the positive one opens the update URL in a viewer first.
		AlertDialog ad = new AlertDialog.Builder(this)
						.setTitle(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0105))
						.setMessage(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0106)).
						setPositiveButton(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0107), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent i = new Intent(Intent.ACTION_VIEW);
								Uri u = Uri.parse(CFmcActivity.mUpdateUrl);
								i.setData(u);
								startActivity(i);
								
								NotificationManager notificationManager = (NotificationManager) CFmcActivity.this.getSystemService(NOTIFICATION_SERVICE);
					    	    notificationManager.cancel(1234);
				    	    	moveTaskToBack(true);											
								finish();
								System.exit(1);
							}
						}).
						setNegativeButton(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0108), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								NotificationManager notificationManager = (NotificationManager) CFmcActivity.this.getSystemService(NOTIFICATION_SERVICE);
					    	    notificationManager.cancel(1234);
				    	    	moveTaskToBack(true);											
								finish();
								System.exit(1);
							}
						}).
						setCancelable(true).
						create(); 
		ad.show();
	}

	//MarshMello 이상 권한 요청
	@SuppressLint("NewApi") void InitMPermission() {
		// If any one of the seven permissions is missing, all seven are requested together under
		// request code RP_MUST.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// The request array lists the seven permissions in a different order from the checks;
			// onRequestPermissionsResult needs all seven granted, so the order does not matter
			// there.
			if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED 
				|| checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				|| checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
				|| checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
				requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
											Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION}, RP_MUST);
		}		
	}
	
	/**
	 * Returns true when the permission is held: below API 23, where permissions are granted at
	 * install, or when it is already granted. Otherwise it is requested and the caller waits for
	 * the permission result callback.
	 */
	@SuppressLint("NewApi") public boolean RequestPermission(String _permission, int _code) {
		// Below API 23 the result is true at once; from API 23 a missing permission is requested
		// and false is returned.
		boolean _result = false;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(_permission)!= PackageManager.PERMISSION_GRANTED)
				requestPermissions(new String[]{_permission}, _code);
			else
				_result = true;
		}else{ //마스멜로 미만버젼에서는 런타임 권한 요청 없음			
			_result = true;
		}
		
		return _result;
	}
	

	
	/* 권한을 부여 받지 못했을 때 다시 권한 요청 창 */
	void EndAppDialogByPermission() {
		AlertDialog ad = new AlertDialog.Builder(this)
						.setTitle(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0117))
						.setMessage(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0118)).
						setPositiveButton(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0119), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Asks for all seven permissions again; a further refusal returns
								// to this dialog through onRequestPermissionsResult.
								InitMPermission();
							}
						}).
						setNegativeButton(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0108), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								NotificationManager notificationManager = (NotificationManager) CFmcActivity.this.getSystemService(NOTIFICATION_SERVICE);
					    	    notificationManager.cancel(1234);
				    	    	moveTaskToBack(true);											
								finish();
								System.exit(1);
							}
						}).
						setCancelable(true).
						create(); 
		ad.show();		
	}	
	

	/* 비정상 경로로 접속하였을 경우 경고메세지 */
	void EndAppDialogByHack() {
		// Shown for the "501" and "502" login results; its only button clears the notification and
		// ends the process.
		AlertDialog ad = new AlertDialog.Builder(this)
						.setTitle("information")
						.setMessage("Have access to the non-normal path.").
						setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								NotificationManager notificationManager = (NotificationManager) CFmcActivity.this.getSystemService(NOTIFICATION_SERVICE);
					    	    notificationManager.cancel(1234);
				    	    	moveTaskToBack(true);											
								finish();
								System.exit(1);
							}
						}).
						setCancelable(true).
						create(); 
		ad.show();				
	}
	
	/* provision url 접속 오류 시 종료 창 */
	void EndAppDialogByFailProvisionUrl() {
		// Shown after every provisioning address has failed; the button ends the process.
		AlertDialog ad = new AlertDialog.Builder(this)
						.setTitle(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0117))
						.setMessage(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0120)).
						setPositiveButton(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0108), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								NotificationManager notificationManager = (NotificationManager) CFmcActivity.this.getSystemService(NOTIFICATION_SERVICE);
					    	    notificationManager.cancel(1234);
				    	    	moveTaskToBack(true);											
								finish();
								System.exit(1);
							}
						}).
						setCancelable(true).
						create(); 
		ad.show();				
	}	

	
	/* 미디어 암호화 설정 (string->enum 변환) */
	void InitMediaEncryption(String _r) {
		
		LinphoneCore lc = CFmcManager.getLcIfManagerNotDestroyedOrNull();
		
		if (lc != null) {
			// "srtp", "zrtp" and "dtls" select their mode; "rtp" and any other value leave
			// encryption off.
			LinphoneCore.MediaEncryption menc = LinphoneCore.MediaEncryption.None;
			
			if (_r.equals("srtp"))
				menc = LinphoneCore.MediaEncryption.SRTP;
			else if (_r.equals("zrtp"))
				menc = LinphoneCore.MediaEncryption.ZRTP;
			else if (_r.equals("dtls"))
				menc = LinphoneCore.MediaEncryption.DTLS;
			
			lc.setMediaEncryption(menc);
		}
	}

	/* 클라이언트에서 필요한 코덱만 사용하도록 설정 */
	void InitCodecs(PK_RES_LOGIN loginResponse) {
		LinphoneCore lc = null;
		lc = CFmcManager.getLcIfManagerNotDestroyedOrNull();
		PayloadType _ptype;
		
		/* 모든 코덱 비활성화 */
		try {
			// Every audio and video codec is disabled first, so only the ones listed in the login
			// reply end up enabled.
			for (final PayloadType pt : lc.getAudioCodecs())
				CFmcManager.getLcIfManagerNotDestroyedOrNull().enablePayloadType(pt, false);
			
			for (final PayloadType pt : lc.getVideoCodecs())
				CFmcManager.getLcIfManagerNotDestroyedOrNull().enablePayloadType(pt, false);
		} catch (LinphoneCoreException e) {
			e.printStackTrace();
		}
		
		/* 비디오 코덱 설정 */
		try{
			
			// An empty video list enables H264 alone.
			if(loginResponse.getVideoCodecs().length() <= 0){
				
				_ptype = CFmcManager.getLcIfManagerNotDestroyedOrNull().findPayloadType("H264");
				CFmcManager.getLcIfManagerNotDestroyedOrNull().enablePayloadType(_ptype, true);
				
			}else{
				
				// The list is comma-separated numeric codes. Example: "1,2" enables H264 and VP8;
				// an entry that is not a number throws and ends the loop, leaving earlier entries
				// enabled.
				String[] _video = loginResponse.getVideoCodecs().split(",");
				for (String _vcodec : _video){
					switch (Integer.parseInt(_vcodec)) {
						case 1:{ //H.264
							_ptype = CFmcManager.getLcIfManagerNotDestroyedOrNull().findPayloadType("H264");
							CFmcManager.getLcIfManagerNotDestroyedOrNull().enablePayloadType(_ptype, true);
							break;
						}
						case 2:{ //VP8
							_ptype = CFmcManager.getLcIfManagerNotDestroyedOrNull().findPayloadType("VP8");
							CFmcManager.getLcIfManagerNotDestroyedOrNull().enablePayloadType(_ptype, true);
							break;
						}
						default: break;
					}		
				}
			}

			
		}catch (Exception e) {}
		
		/* 오디오 코덱 설정 */
		try {
			
			// An empty audio list enables 8 kHz speex alone.
			if(loginResponse.getAudioCodecs().length() <= 0){
				
				_ptype = CFmcManager.getLcIfManagerNotDestroyedOrNull().findPayloadType("speex", 8000);
				CFmcManager.getLcIfManagerNotDestroyedOrNull().enablePayloadType(_ptype, true);				
				
			}else{
				
				String[] _audio = loginResponse.getAudioCodecs().split(",");

				for (String _acodec : _audio){
	
					// Each number selects a codec by name and clock rate, as the case comments
					// show; unknown numbers are skipped. Example: "0,6" enables 8 kHz speex and
					// PCMU.
					switch (Integer.parseInt(_acodec)) {
						case 0:	{ //SPEEX NB
							_ptype = CFmcManager.getLcIfManagerNotDestroyedOrNull().findPayloadType("speex", 8000);
							CFmcManager.getLcIfManagerNotDestroyedOrNull().enablePayloadType(_ptype, true);				
							break;
						}
						case 1:	{ //SPEEX WB
							_ptype = CFmcManager.getLcIfManagerNotDestroyedOrNull().findPayloadType("speex", 16000);
							CFmcManager.getLcIfManagerNotDestroyedOrNull().enablePayloadType(_ptype, true);													
							break;
						}
						
						case 2:	{ //SILK
							_ptype = CFmcManager.getLcIfManagerNotDestroyedOrNull().findPayloadType("SILK", 16000);
							CFmcManager.getLcIfManagerNotDestroyedOrNull().enablePayloadType(_ptype, true);

	
							break;
						}
						
						case 3:	{ //AMR NB
							_ptype = CFmcManager.getLcIfManagerNotDestroyedOrNull().findPayloadType("AMR", 8000);
							CFmcManager.getLcIfManagerNotDestroyedOrNull().enablePayloadType(_ptype, true);
	
							break;
						}
						
						case 4:	{ //GSM
							_ptype = CFmcManager.getLcIfManagerNotDestroyedOrNull().findPayloadType("GSM", 8000);
							CFmcManager.getLcIfManagerNotDestroyedOrNull().enablePayloadType(_ptype, true);
	
							break;
						}
						
						case 5:	{ //ILBC
							_ptype = CFmcManager.getLcIfManagerNotDestroyedOrNull().findPayloadType("iLBC", 8000);
							CFmcManager.getLcIfManagerNotDestroyedOrNull().enablePayloadType(_ptype, true);
	
							break;
						}
						
						case 6:	{ //PCMU
							_ptype = CFmcManager.getLcIfManagerNotDestroyedOrNull().findPayloadType("PCMU", 8000);
							CFmcManager.getLcIfManagerNotDestroyedOrNull().enablePayloadType(_ptype, true);
	
							break;
						}
						
						case 7:	{ //PCMA
							_ptype = CFmcManager.getLcIfManagerNotDestroyedOrNull().findPayloadType("PCMA", 8000);
							CFmcManager.getLcIfManagerNotDestroyedOrNull().enablePayloadType(_ptype, true);
	
							break;
						}
						
						case 8:	{ //G722
							_ptype = CFmcManager.getLcIfManagerNotDestroyedOrNull().findPayloadType("G722", 8000);
							CFmcManager.getLcIfManagerNotDestroyedOrNull().enablePayloadType(_ptype, true);
	
							break;
						}
						
						case 9:	{ //G729
							_ptype = CFmcManager.getLcIfManagerNotDestroyedOrNull().findPayloadType("G729", 8000);
							CFmcManager.getLcIfManagerNotDestroyedOrNull().enablePayloadType(_ptype, true);
	
							break;
						}
						
						case 10:{ //AMRWB
							_ptype = CFmcManager.getLcIfManagerNotDestroyedOrNull().findPayloadType("AMR-WB", 16000);
							CFmcManager.getLcIfManagerNotDestroyedOrNull().enablePayloadType(_ptype, true);
	
							break;
						}
						
						default:
							break;
					}								
				}				
			}
		}catch(Exception e) {
		}
		
		// The video size, frame rate and view type from the login reply are kept for
		// SetVideoConfig and startVideoActivity.
		mVoipVideoSize = loginResponse.getVSize();
		mVoipVideoFps = loginResponse.getVFrame();
		mVoipVideoViewType = loginResponse.getVVType();
	}
	
	/* 1분마다 Keep alive */
	void InitKeepAliveTimer() {
		mKeepAliveTask = new TimerTask() {
			@Override
			public void run() {
				if (mbReconnect == false)
					mClientSocket.SendMsg(new PK_REQ_KEEP_ALIVE());
			}
		};
		
		mKeepAliveTimer = new Timer();
		// The first keep-alive is sent 60000 ms after login and then every 60000 ms until
		// onDestroy cancels the timer.
		mKeepAliveTimer.schedule(mKeepAliveTask, 60000, 60000);
	}

	
	void GetGCMRegID() {
		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(this);

	    // Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(this);
				
		// An empty registration ID means this device is not yet registered, so registration
		// starts; an existing one is stored for the login packet.
		final String regId = GCMRegistrar.getRegistrationId(this);

		
		if ("".equals(regId)) { 
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID"); //구글 프로젝트 넘버
		} else { 
			mStorage.setGCMRegID(regId); 
			Log.i("PTTGCM", "regId = " + regId);
		} 		
	}
	
	/* MIC 설정 */
	void SetMicGain(float _v) {
		// The gain value reaches the Linphone core as is; -10 goes with listening (mbMuteCall
		// true), and 0 or 7 are the talking values.
		Log.i("ptt_speak_mic", "set mic gain " + _v);
		CFmcManager.getLc().setMicrophoneGain(_v);
	}
	
	/* MIC Status에 따른 GUI 변경 */
	void SetMicGUI(Enum.MIC_STATUS _status) {
		// The image is updated together with the field, so the two stay in step.
		mMicStatus = _status;
		
		if(mMicStatus == Enum.MIC_STATUS.ready_impossible){
			mBtnPTT.setImageResource(R.drawable.mic_ready_impossible);
		}else if(mMicStatus == Enum.MIC_STATUS.ready_possible){
			mBtnPTT.setImageResource(R.drawable.mic_ready_possible);			
		}else if(mMicStatus == Enum.MIC_STATUS.request){
			mBtnPTT.setImageResource(R.drawable.mic_request);
		}else if(mMicStatus == Enum.MIC_STATUS.using_me){
			mBtnPTT.setImageResource(R.drawable.mic_using_me);
		}else if(mMicStatus == Enum.MIC_STATUS.using_other){
			mBtnPTT.setImageResource(R.drawable.mic_using_others);
		}else if(mMicStatus == Enum.MIC_STATUS.using_other_possible){
			mBtnPTT.setImageResource(R.drawable.mic_using_other_admin);
		}		
	}


	
	void SetChannelSpeakerGui(String _id, String _name, String _simage, String _oimage) {
		// An empty name clears every speaker; otherwise the speaker is added to the existing ones.
		if (_name.length() > 0)
			mSpeakerIM.InsertItem(_id, _name, _simage, _oimage);
		else
			mSpeakerIM.RemoveAll();
	}
	
	void SetChannelSpeakerGui(List<PK_CLASS_SPEAKER> _list) {

		// A null or empty list clears the view; otherwise the whole list replaces it.
		if (_list != null) {
			if (_list.size() > 0) {
				String speakers = "";
				int count = 0;
				
				for (PK_CLASS_SPEAKER sp : _list) {
					if (count != 0)
						speakers = speakers + ",";
	
					speakers = speakers + sp.getName();						
					count++;
				}
				
				mSpeakerIM.UpdateItem(_list);
			}else {
				mSpeakerIM.RemoveAll();
			}
		}else{
			mSpeakerIM.RemoveAll();
		}
	}	

	/* 현재 채널 이름 표시 */
	void SetChannelNameGui(String _msg) {
		// An empty name shows the no-channel text and hides the channel image.
		if (mtvChannelName != null) {
			if (_msg.length() > 0) {
				mtvChannelName.setText(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0005) + ": " + _msg);
			} 
			else {
				mtvChannelName.setText(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0130));
				mivChannelProfile.setVisibility(View.GONE);
			}
		}
	}
	
	/* 선택한 채널의 이름과 이미지 파일 경로 표시 */
	void SetChannelNameGui(String _msg, String _url) {
		if (mtvChannelName != null) {
			if (_msg.length() > 0) {
				mtvChannelName.setText(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0005) + ": " + _msg);
				mivChannelProfile.setVisibility(View.VISIBLE);
				// A channel image ending in ".mp4" is fetched as the matching ".jpg"; with no
				// image path the default channel picture is shown.
				if(_url.length() > 0)
					new DownloadImageTask(mivChannelProfile).execute((_url.replace(".mp4", ".jpg")), getFilesDir().getPath());
				else
					mivChannelProfile.setImageResource(R.drawable.no_image_channel);
			} else {
				mtvChannelName.setText(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0130));
				mivChannelProfile.setVisibility(View.GONE);
			}
		}
	}

	
	
	/* 스피커 Activate */
	void SpeakOn(boolean bSave) {
		Log.i("ptt_speak_mic", "speak on");
		// bSave stores the choice; the call paths pass false so a temporary routing does not
		// change the saved setting.
		if (bSave)
			mStorage.setSpeakreOn(true);
		mBtnSpeaker.setImageResource(R.drawable.ptt_speaker_on);
		turnOnSpeaker(CFmcActivity.this, true);
	}

	/* 스피커 Deactivate */
	void SpeakOff(boolean bSave) {
		Log.i("ptt_speak_mic", "speak off");
		if (bSave)
			mStorage.setSpeakreOn(false);
		mBtnSpeaker.setImageResource(R.drawable.ptt_speaker_off);
		turnOnSpeaker(CFmcActivity.this, false);
	}
	
	void turnOnSpeaker(Context context,boolean flag) {
        AudioManager audioManager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // The speakerphone flag is set on the AudioManager and the Linphone audio route is changed
        // to match.
        audioManager.setSpeakerphoneOn(flag);
		if (flag)
			CFmcManager.getInstance().routeAudioToSpeaker();
		else
			CFmcManager.getInstance().routeAudioToReceiver();
    }  

	public LpConfig getConfig() {
		
		// With a live core its config is used; without a CFmcManager the config file in the app's
		// files directory is opened, and otherwise the manager's config file.
		LinphoneCore lc = CFmcManager.getLcIfManagerNotDestroyedOrNull();
		
		if (lc != null) {
			return lc.getConfig();
		}
		else if (!CFmcManager.isInstanciated()) {
			return LinphoneCoreFactory.instance().createLpConfig(getFilesDir().getAbsolutePath()+"/.linphonerc");		
		}
		
		return LinphoneCoreFactory.instance().createLpConfig(CFmcManager.getInstance().mLinphoneConfigFile);		
	}		


	public void isNewProxyConfig() {
		// Read by the registration listener to handle the first failure of the new account.
		newProxyConfig = true;
	}



    public void saveCreatedAccount(PK_RES_LOGIN _p)
    {
		// Only one account is kept: the first stored account is deleted before the new one is
		// built.
		if (CFmcPreferences.instance().getAccountCount() > 0) {
			CFmcPreferences.instance().deleteAccount(0);
		}

		// The SIP user name is the FMC prefix joined to the FMC ID, and the display name is the ID
		// alone.
		CFmcPreferences.AccountBuilder builder = new CFmcPreferences.AccountBuilder(CFmcManager.getLc())
		.setUsername(_p.getFmcPrefix()+_p.getFmcID())
		.setDomain(_p.getFmcDomain())
		.setPassword(_p.getFmcPwd());
		builder.setDisplayName(_p.getFmcID());
		LinphoneCore.MediaEncryption menc  = LinphoneCore.MediaEncryption.None;
    	// "rtp" and any unlisted value give no encryption, "srtp" gives SRTP.
    	if(_p.getFmcEncryption().equals("rtp"))
    	{
    		menc  = LinphoneCore.MediaEncryption.None;
    	}
    	else if(_p.getFmcEncryption().equals("srtp"))
    	{
    		menc  = LinphoneCore.MediaEncryption.SRTP;
    	}

		CFmcPreferences.instance().setMediaEncryption(menc);

    	// The transport defaults to UDP; "tcp" and "tls" select those transports.
    	LinphoneAddress.TransportType Transport = LinphoneAddress.TransportType.LinphoneTransportUdp;
    	if(_p.getFmcTransport().equals("udp"))
    	{
    		Transport = LinphoneAddress.TransportType.LinphoneTransportUdp;
    	}
    	else if(_p.getFmcTransport().equals("tcp"))
    	{
    		Transport = LinphoneAddress.TransportType.LinphoneTransportTcp;
    	}
    	else if(_p.getFmcTransport().equals("tls"))
    	{
    		Transport = LinphoneAddress.TransportType.LinphoneTransportTls;
    	}


		// Example: domain "sip.example" and port "5060" give the proxy "sip.example:5060".
		builder.setProxy(_p.getFmcDomain()+":"+_p.getFmcPort()).setTransport(Transport);

		CFmcPreferences.instance().useRandomPort(true);
		CFmcPreferences.instance().setInitiateVideoCall(false);

		try {
			// newProxyConfig is raised only after the account is saved, so the registration
			// listener watches its first failure.
			builder.saveNewAccount();
			isNewProxyConfig();
		} catch (LinphoneCoreException e) {
			e.printStackTrace();
		}

		if (CFmcManager.isInstanciated()) {
			// Marks the network reachable and re-registers so the new account is used at once.
			CFmcManager.getLc().setNetworkReachable(true);
			CFmcManager.getLc().refreshRegisters();
		}
    }

    private void updateAnimationsState() {
    	// Animations are off when the resource says so or when they are turned off in preferences.
    	isAnimationDisabled = getResources().getBoolean(R.bool.disable_animations) || !CFmcPreferences.instance().areAnimationsEnabled();
    }

    public boolean isAnimationDisabled() {
    	return isAnimationDisabled;
    }

	public void displayCustomToast(String message, int duration) {
		LayoutInflater inflater = getLayoutInflater();
		// The toast uses a custom layout centred on screen.
		View layout = inflater.inflate(R.layout.toast, (ViewGroup) findViewById(R.id.toastRoot));

		TextView toastText = (TextView) layout.findViewById(R.id.toastMessage);
		toastText.setText(message);

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();
	}


	public void resetClassicMenuLayoutAndGoBackToCallIfStillRunning() {}

    /**
     * Finishes the activity and stops CFmcService.
     */
    public void quit(){
    	finish();
    	stopService(new Intent(Intent.ACTION_MAIN).setClass(this, CFmcService.class));
	}

	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results go to whichever private-channel dialog is showing. The history dialog gets them
		// only when the request code is not RP_ACCESS_FINE_LOCATION or RP_MUST.
		if(mCreatePrivateChannelDlg!=null && mCreatePrivateChannelDlg.isShowing())
		{
			mCreatePrivateChannelDlg.onActivityResult(requestCode, resultCode, data);
		}
		else if(mModifyPrivateChannelDlg!=null && mModifyPrivateChannelDlg.isShowing())
		{
			mModifyPrivateChannelDlg.onActivityResult(requestCode, resultCode, data);
		}
		else if (requestCode != RP_ACCESS_FINE_LOCATION && requestCode != RP_MUST && mChannelHistoryDlg!=null && mChannelHistoryDlg.isShowing())
		{
			mChannelHistoryDlg.onActivityResult(requestCode, resultCode, data);
		}

		// The base class gets every result after any dialog that took it.
		super.onActivityResult(requestCode, resultCode, data);
	}


	protected void onDestroy()
	{
		// The keep-alive timer is cancelled first, so no heartbeat fires during teardown.
		if(mKeepAliveTimer!=null)
			mKeepAliveTimer.cancel();

		try
		{
			// Each cleanup step is inside one try, so a failure skips the later ones but
			// super.onDestroy still runs.
			if(mbAOTBound)
			{
				unbindService(mConnection);
				mbAOTBound = false;
			}
			mBTManager.disconnect();
			mBTManager = null;
			unregisterReceiver(mMediaButtonReceiver);
		}
		catch(Exception ex)
		{

		}

		super.onDestroy();
	}

	boolean NowCDMACall()
	{
        TelephonyManager tm = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Any non-idle phone state counts as a call in progress, which blocks floor requests and
        // incoming PTT calls.
        int state = tm.getCallState();
        return state != TelephonyManager.CALL_STATE_IDLE;
	}

	void OnClickPTTButton(boolean _bDown)
	{
		// Hold-to-talk handling: _bDown is true on press and false on release.
		if(mbReconnect)
		{
			ShowToast(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0031));
		}
		else if(mMicStatus == MIC_STATUS.ready_possible)
		{
			// A press in ready_possible marks the button as held and requests the floor; the
			// release is handled when the state becomes using_me.
			if(_bDown)
			{
		    	if(!NowCDMACall()){
		    		mbPressDown = true;
		    		SetMicGUI(MIC_STATUS.request);
		    		SendGetTheFloor();
		    	}
		    	else{
		    		Toast.makeText(getApplicationContext(), getResources().getString(R.string.cdma_calling), Toast.LENGTH_SHORT).show();
				}
			}
		}
		else if(mMicStatus == MIC_STATUS.using_me)
		{
			// Releasing while talking hands the floor back; the mic shows request until the reply.
			if(mbPressDown&&(!_bDown))
			{
				mbPressDown = false;
				SetMicGUI(MIC_STATUS.request);
				SendYieldFloor();
			}
		}
		else if(mMicStatus == MIC_STATUS.using_other)
		{
			if(_bDown)
			{
				// Pressing while another user talks only clears the held flag and explains why.
				mbPressDown = false;
				Toast.makeText(this, MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0033), Toast.LENGTH_SHORT).show();
			}
		}
		else if (mMicStatus == MIC_STATUS.ready_impossible) {
			if(_bDown)
			{
				mbPressDown = false;
				Toast.makeText(this, MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0034), Toast.LENGTH_SHORT).show();
			}
		}
		else if(mMicStatus == MIC_STATUS.request)
		{
			// A release while the request is pending clears mbPressDown, so when the grant arrives
			// the floor is handed back instead of opened.
			if(_bDown)
			{
				Toast.makeText(this, MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0035), Toast.LENGTH_SHORT).show();
			}
			else
			{
				mbPressDown = false;
			}
		}

		else if(mMicStatus == MIC_STATUS.using_other_possible)
		{
			// Admins can press while another user talks; the request proceeds as from
			// ready_possible.
			if(_bDown)
			{
				if(!NowCDMACall()){
		    		mbPressDown = true;
		    		SetMicGUI(MIC_STATUS.request);
		    		SendGetTheFloor();
		    	}
		    	else{
		    		Toast.makeText(getApplicationContext(), getResources().getString(R.string.cdma_calling), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

    void DropCall()
    {
		// Every call on the core ends, not only the channel call.
		LinphoneCore lc = CFmcManager.getLc();

		lc.terminateAllCalls();
		mCurrentCallNumber = "";
		mbInCallVideo = false;

    	if(mbAOTBound && mAOTService != null)
    		mAOTService.HideMessageBox();

    	// The saved speaker setting is applied again and saved, undoing any temporary routing a
    	// call set.
    	if(mStorage.getSpeakerOn())
    		SpeakOn(true);
    	else
    		SpeakOff(true);

    	mEllapse.setVisibility(View.INVISIBLE);
    }

    void SendGetTheFloor()
    {
		// During a reconnect no request is sent.
		if(mbReconnect)
		{
			ShowToast(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0031));
		}
		else
		{
			// The flags flip before sending, so a second press before the reply does not send a
			// second request.
			if(mbCanGetTheFloor)
			{
				Log.i("mbCanGetTheFloor","1100 false");
				mbCanGetTheFloor = false;
				mbCanYieldTheFloor = true;

	    		// A non-admin's listening call ends before the request; an admin keeps hearing the
	    		// current speaker.
	    		if(!mNowEnterChannelisAdmin)
	    			DropCall();

	    		// With GPS on, the latitude and longitude go with the request; without a position,
	    		// or with GPS off, both fields are empty strings.
	    		if(mStorage.getGPSOn())
	    		{
	    			Location lc = getLocation();

	    			if(lc != null)
	    				mClientSocket.SendMsg(new PK_REQ_CHANNEL_GET_THE_FLOOR(mNowEnterChannel, Double.toString(lc.getLatitude()), Double.toString(lc.getLongitude())));
	    			else
	    				mClientSocket.SendMsg(new PK_REQ_CHANNEL_GET_THE_FLOOR(mNowEnterChannel, "", ""));
	    		}
	    		else
	    			mClientSocket.SendMsg(new PK_REQ_CHANNEL_GET_THE_FLOOR(mNowEnterChannel, "", ""));

	    	}
		}
    }

	public Location getLocation()
	{
		Location rlo = null;

		// A fix from onLocationChanged is used first; otherwise the last-known network position,
		// then the last-known GPS position, and null when neither provider is on.
		if(mLocation != null)
		{
			rlo = mLocation;
		}
		else
		{
			try
			{
				LocationManager locationManager = (LocationManager)this.getSystemService(LOCATION_SERVICE);
				boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

				if(!isGPSEnabled && !isNetworkEnabled)
				{
					rlo = null;
				}
				else
				{
					if(isNetworkEnabled)
					{
						if(locationManager != null)
							rlo = locationManager.getLastKnownLocation( LocationManager.NETWORK_PROVIDER );
					}

					if(rlo == null && isGPSEnabled)
					{
						if(locationManager != null)
							rlo = locationManager.getLastKnownLocation( LocationManager.GPS_PROVIDER );
					}

				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}

		return rlo;
	}

    void SendYieldFloor()
    {
		if(mbReconnect)
		{
			ShowToast(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0031));
		}
		else
		{
			// Sends only when a yield is expected, and flips both flags before sending so repeated
			// yields are not sent.
			if(mbCanYieldTheFloor)
			{
				Log.i("mbCanGetTheFloor","1113 true");
				mbCanYieldTheFloor = false;
				mbCanGetTheFloor = true;

	    		mClientSocket.SendMsg(new PK_REQ_CHANNEL_YIELD_THE_FLOOR(mNowEnterChannel));
	    	}
		}
    }

    void OpenChannelInfoDlg(String _code, String _name, String _type, String _video, String _img)
    {
    	// The dialog window is stretched to fill the screen and given the dialog animation before
    	// it opens with the channel's details.
    	ViewGroup.LayoutParams params = mChannelInfoDlg.getWindow().getAttributes();
    	params.width = LayoutParams.FILL_PARENT;
    	params.height = LayoutParams.FILL_PARENT;
    	mChannelInfoDlg.getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
    	mChannelInfoDlg.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    	mChannelInfoDlg.ShowDlg(_code, _name, _type, _video, _img);
    }

    void OpenModifyPrivateChannelDlg(String _code, String _name, String _type, String _video, String _img)
    {
    	ViewGroup.LayoutParams params = mModifyPrivateChannelDlg.getWindow().getAttributes();
    	params.width = LayoutParams.FILL_PARENT;
    	params.height = LayoutParams.FILL_PARENT;
    	mModifyPrivateChannelDlg.getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
    	mModifyPrivateChannelDlg.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    	mModifyPrivateChannelDlg.ShowDlg(_code, _name, _type, _video, _img);
    }

    void OpenFavoriteUserDlg()
    {
    	ViewGroup.LayoutParams params = mFavoriteUserDlg.getWindow().getAttributes();
    	params.width = LayoutParams.FILL_PARENT;
    	params.height = LayoutParams.FILL_PARENT;
    	mFavoriteUserDlg.getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
    	mFavoriteUserDlg.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    	mFavoriteUserDlg.ShowDlg();
    }

    void OpenCreatePrivateChannelDlg()
    {
    	ViewGroup.LayoutParams params = mCreatePrivateChannelDlg.getWindow().getAttributes();
    	params.width = LayoutParams.FILL_PARENT;
    	params.height = LayoutParams.FILL_PARENT;
    	mCreatePrivateChannelDlg.getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
    	mCreatePrivateChannelDlg.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    	// The send button is enabled on every open, since a failed create leaves it enabled only
    	// after the reply.
    	mCreatePrivateChannelDlg.EnableSendButton();
    	mCreatePrivateChannelDlg.show();
    }

    void ShowToast(String _msg)
    {
		Toast.makeText(this, _msg, Toast.LENGTH_SHORT).show();
    }

    static void ShowProgressPopup(String _msg)
    {
		((TextView) mViewPopupProgress.findViewWithTag("message")).setText(_msg);
	    // Needs InitProgressPopup to have built the popup and its view.
	    mpwProgress.setAnimationStyle(R.style.DialogAnimation);
	    mpwProgress.showAtLocation(mViewPopupProgress, Gravity.CENTER, 0, 0);
    }

	void UpdateListView(final String _msg)
	{
		// Bluetooth status callbacks may not arrive on the UI thread, so the toast is posted
		// through runOnUiThread.
		this.runOnUiThread(new Runnable()
		{
			public void run()
			{
				ShowToast(_msg);
			}
		});
	}


	public void BTM_Event_onConnectionStatusChanged(int _status)
	{
		// status codes as reported by BTManager
		switch(_status)
		{
			// Each connection status shows its own toast; other status values are ignored.
			case BTManager.STATUS_CONNECTING:
				UpdateListView(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0090));
				break;
			case BTManager.STATUS_CONNECTED:
				UpdateListView(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0087));
				break;
			case BTManager.STATUS_DISCONNECTED:
				UpdateListView(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0088));
				break;
			case BTManager.STATUS_FAILED:
				UpdateListView(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0089));
				break;
		}
	}

	public void BTM_Event_onPTTButton(boolean _press)
	{
		// Press and release are forwarded separately so hold-to-talk works with the Bluetooth
		// button.
		if(_press)
		{
			PressBTMButton();
		}
		else
		{
			ReleaseBTMButton();
		}
	}

	@Override
	public void onLocationChanged(Location location)
	{
		// Kept for getLocation; the provider callbacks below need no action.
		mLocation = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}

	void PressBTMButton()
	{
    	// In hold-to-talk mode the press goes to OnClickPTTButton; otherwise it toggles the floor
    	// like the earphone key.
    	this.runOnUiThread(new Runnable()
    	{
    		public void run()
    		{
        		if(mStorage.getPressTalkOn())
        		{
        			OnClickPTTButton(true);
        		}
        		else
        		{
        			if(mbReconnect)
        			{
        				ShowToast(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0031));
        			}
        			else if(mMicStatus == MIC_STATUS.ready_possible)
        			{
        		    	if(!NowCDMACall()){
	        				mbPressDown = true;
	        	    		SetMicGUI(MIC_STATUS.request);
	        	    		SendGetTheFloor();
        		    	}
        		    	else{
        		    		Toast.makeText(getApplicationContext(), getResources().getString(R.string.cdma_calling), Toast.LENGTH_SHORT).show();
						}
        			}
        			else if(mMicStatus == MIC_STATUS.using_me)
        			{
        				mbPressDown = false;
        				SetMicGUI(MIC_STATUS.request);
        				SendYieldFloor();
        			}
        			else if(mMicStatus == MIC_STATUS.using_other)
        			{
        				ShowToast(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0033));
        			}
        			else if(mMicStatus == MIC_STATUS.ready_impossible)
        			{
        				ShowToast(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0034));
        			}
        			else if(mMicStatus == MIC_STATUS.request)
        			{
        				ShowToast(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0035));
        			}
					else if (mMicStatus == MIC_STATUS.using_other_possible) 
					{
						
							if(!NowCDMACall()){
			        				mbPressDown = true;
			        	    		SetMicGUI(MIC_STATUS.request);
			        	    		SendGetTheFloor();
		        		    	}
		        		    	else{
		        		    		Toast.makeText(getApplicationContext(), getResources().getString(R.string.cdma_calling), Toast.LENGTH_SHORT).show();
								}
						}


        			}
				}
    		});
	}

	void ReleaseBTMButton()
	{
		this.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// In toggle mode a release does nothing, since the press already toggled.
				if(mStorage.getPressTalkOn())
					OnClickPTTButton(false);
			}
		});
	}

	//********************************************
	//** For ROOTING Detector
	@SuppressLint("SdCardPath")
	public static boolean isRooting()
	{
		// Each of the four paths is joined onto ROOT_PATH before the file checks.
		String ROOT_PATH = ""+Environment.getExternalStorageDirectory();
		// su binary and Superuser app locations
		String ROOTING_PATH_1 = "/system/bin/su";
		String ROOTING_PATH_2 = "/system/xbin/su";
		String ROOTING_PATH_3 = "/system/app/SuperUser.apk";
		String ROOTING_PATH_4 = "/data/data/com.noshufou.android.su";
		String[] RootFilesPath = {ROOT_PATH+ROOTING_PATH_1, ROOT_PATH+ROOTING_PATH_2, ROOT_PATH+ROOTING_PATH_3, ROOT_PATH+ROOTING_PATH_4};

		boolean isRootingFlag = false;

		try
		{
			// If starting "su" throws, the files are checked next; a successful start is enough to
			// report rooting.
			Runtime.getRuntime().exec("su");
			isRootingFlag = true;
		} catch ( Exception e )
		{
		}

		if(!isRootingFlag)
			isRootingFlag = checkRootingFiles(createFiles(RootFilesPath));

		return isRootingFlag;
	}

	private static File[] createFiles(String[] sfiles)
	{
		// One File object per path, in the same order.
		File[] rootingFiles = new File[sfiles.length];

		for(int i=0; i<sfiles.length; i++)
			rootingFiles[i] = new File(sfiles[i]);

		return rootingFiles;
	}

	private static boolean checkRootingFiles(File ... file)
	{
		boolean result = false;

		for(File f : file)
		{
			// The first existing regular file returns true; otherwise false after all have been
			// checked.
			if(f == null || !f.exists() || !f.isFile())
			{
				result = false;
			}
			else
			{
				result = true;
				break;
			}
		}
		return result;
	}

	private void getAppKeyHash()
	{
	    try {
	        // For each signing signature the SHA digest is Base64 encoded with flags 0, the
	        // default mode, which ends the text with a line break; with several signatures the
	        // last one is kept.
	        PackageInfo info = getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES);

	        for (Signature signature : info.signatures) {
	            MessageDigest md = MessageDigest.getInstance("SHA");
	           
	    		md.update(signature.toByteArray());
	    		String something = new String(Base64.encode(md.digest(), 0));
	    		mHash = something;
	        }
	    }
	    catch (Exception e)
	    {

	    }
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}


	//------------------------------------------------------------------------------------------------------
	public class ClientSocket implements Runnable {
		/**
		 * Owned by the ClientSocket thread and replaced by reConnect's thread; SendMsg writes to
		 * whichever socket is current.
		 */
		private Socket				mSocket = null;
		private InputStream			mInputStream = null;
		private BufferedReader		mBufferedReader = null;
		
		/**
		 * Filled from storage or by GetProvision; recv_RES_LOGIN stores them so later starts skip
		 * provisioning.
		 */
		private String				mIP = null;
		private String				mPort = null;
		
		boolean						mbRunnable;
		
		String						mCompany = "";
		String						mUserName;
		String						mPassword;
				
		public ClientSocket () {
			
		}
		public ClientSocket (String _username, String _password, String _company) {
			this.mUserName = _username;
			this.mPassword = _password;
			this.mCompany = _company;
		}
			

		/**
		 * Each message is sent on its own thread so the UI thread never blocks on the socket. The
		 * shared lock keeps two messages from interleaving on the stream, but their order is not
		 * fixed.
		 */
		public void SendMsg(final Object _msg) {
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					synchronized(MUTEX_SEND_MESSAGE) {
						Gson gson = new Gson();
						try {
							OutputStream op = mSocket.getOutputStream();
							PrintStream ps = new PrintStream(op);
							if (ps != null) {
								// One JSON object per line; the server's replies are read back the
								// same way, one line each.
								ps.println(gson.toJson(_msg));
								ps.flush();
							}
						} catch (Exception e) {
							// Any write failure starts a reconnect, which sends a token login once
							// the new socket is open.
							reConnect();
						}
					}
				}
			}).start();
		}				
		@Override
		public void run() {
			try {
				mbRunnable = true;
				char[] passphrase = "<keystore-passphrase>".toCharArray(); 
				
				// The PKCS12 store from the raw resource supplies the trust anchors for the TLS
				// context; no key managers are given, so no client certificate is sent.
				mKeyStore = KeyStore.getInstance("PKCS12");
				mKeyStore.load(getResources().openRawResource(R.raw.xrospttclient), passphrase); 
				
				mTrustManagerFactory = TrustManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				mTrustManagerFactory.init(mKeyStore);
				
				mSSLContext = SSLContext.getInstance("TLS");
				mTrustManagers = mTrustManagerFactory.getTrustManagers();
				mSSLContext.init(null, mTrustManagers, null);
				
				
				mSSLSocketFactory = mSSLContext.getSocketFactory();
				
				// A stored server address is used only when both the IP and the port are
				// non-empty; otherwise provisioning supplies them.
				if (mStorage.getActivityServerIP().length() > 0 && mStorage.getActivityServerPort().length() > 0) {
					mIP = mStorage.getActivityServerIP();
					mPort = mStorage.getActivityServerPort();
					mSocket = mSSLSocketFactory.createSocket(mIP , Integer.parseInt(mPort));
				} else {
					// Provisioning runs with the company code and a fixed "en_US" language; a
					// failure posts message 6 and ends the thread.
					if (!GetProvision(mCompany, "en_US")) {
						Message cmessage = Message.obtain();
						cmessage.what = 6;
						mMainHandler.sendMessage(cmessage);
						return;
					}
					mSocket = mSSLSocketFactory.createSocket(mIP , Integer.parseInt(mPort));
				}
				// Replies are read as text lines from the same socket.
				mInputStream = mSocket.getInputStream();
				mBufferedReader = new BufferedReader(new InputStreamReader(mInputStream));
				
				TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);                    
                PackageInfo i = getPackageManager().getPackageInfo(getPackageName(),0);
                
                // A stored token logs in with the token alone; otherwise the user name, password
                // and company are sent, with the same device fields in both cases.
                if (mStorage.getLoginToken().length() > 0) {
                	SendMsg(new PK_REQ_LOGIN(
                			mStorage.getLoginToken(), 
                			"", 
                			"", 
                			"", 
                			mStorage.getGCMRegID(), 
                			"android", 
                			getResources().getConfiguration().locale.toString(),
            		       	Build.VERSION.RELEASE,    
            		       	Build.MANUFACTURER,    
            		    	Build.MODEL,  
            		    	tm.getNetworkOperatorName(),
            		    	Integer.toString(i.versionCode),
            		    	mHash,
            		    	"iSpy"		
            		    	));
                } else {
                	SendMsg(new PK_REQ_LOGIN(
                			"", 
                			mUserName, 
                			mPassword, 
                			mCompany, 
                			mStorage.getGCMRegID(), 
                			"android", 
                			getResources().getConfiguration().locale.toString(),
            		       	Build.VERSION.RELEASE,    
            		       	Build.MANUFACTURER,    
            		    	Build.MODEL,  
            		    	tm.getNetworkOperatorName(),
            		    	Integer.toString(i.versionCode),
            		    	mHash,
            		    	"iSpy"		
            		    	));
                }
				
				// Blocks this thread for the life of the connection, reading packets.
				ParsingMessage();
				
			} catch (Exception e) {
				e.printStackTrace();
				Message cmessage = Message.obtain();
				cmessage.what = 7;
				mMainHandler.sendMessage(cmessage);
			}
		}
		// private Method
		
		private void ParsingMessage() {
			while(mbRunnable) {
				try {
					// Each line is one packet handed to mMainHandler as message 1; a null line
					// means the stream ended and a reconnect starts.
					String msg = mBufferedReader.readLine();
					if(msg != null) {
						Message message = Message.obtain();
						message.what = 1;
						message.obj = msg;
						mMainHandler.sendMessage(message);
					} else {
						reConnect();
					}
				}
				catch (SocketTimeoutException ste) {
					reConnect();
				} catch (Exception e) {
					reConnect();
				}
			}
		}
		
		void reConnect() {
			// Only one reconnect runs at a time; the flag also blocks sends, floor requests and
			// list refreshes in the UI until it is cleared.
			if (!mbReconnect) {
				mbReconnect = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
                        // Sound 4 plays during the whole retry loop and is stopped when it ends.
                        mBGM.Play(4);
						boolean bRun = true;
						// Retries once a second until a new socket is open and the token login is
						// sent; there is no retry limit.
						while(bRun) {
							try {
								// The old streams and socket are closed before the new socket is
								// opened.
								mInputStream.close();
								mSocket.close();
								mBufferedReader.close();
								mSocket = mSSLSocketFactory.createSocket(mIP , Integer.parseInt(mPort));
								mInputStream = mSocket.getInputStream();
								mBufferedReader = new BufferedReader(new InputStreamReader(mInputStream));
								
								TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);                    
				                PackageInfo i = getPackageManager().getPackageInfo(getPackageName(),0);
								// The token login only refreshes the session, since mbLogin makes
								// recv_RES_LOGIN skip the one-time setup.
								SendMsg(new PK_REQ_LOGIN(
										mStorage.getLoginToken(), 
			                			"", 
			                			"", 
			                			"", 
			                			mStorage.getGCMRegID(), 
			                			"android", 
			                			getResources().getConfiguration().locale.toString(),
			            		       	Build.VERSION.RELEASE,    
			            		       	Build.MANUFACTURER,    
			            		    	Build.MODEL,   
			            		    	tm.getNetworkOperatorName(),
			            		    	Integer.toString(i.versionCode),
			            		    	mHash,
			            		    	"iSpy"
			            		    	));
								bRun = false;
							} catch (Exception e) {
								try {
									// Waits one second between attempts.
									Thread.sleep(1000);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
							}
						}
                        mBGM.Stop(4);
						// The popup belongs to the UI thread. The flag is cleared there only after
						// the popup is dismissed, so clicks that check it stay blocked for the
						// whole reconnect.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (mpwProgress.isShowing()) mpwProgress.dismiss();
								mbReconnect = false;
							}
						});
					}
				}).start();
			}
		}
		
		boolean GetProvision(String _companycode, String _langurage) {
			HttpsURLConnection httpsURLCon = null;
			HttpURLConnection httpURLCon = null;
			StringBuilder		buff = new StringBuilder();
			 
			try {
				// The request body is a small XML document carrying the company code and language;
				// the reply names the server.
				URL url =  new URL(mProvisionUrl + "/PTTServerLink/");

				if (mProvisionUrl.startsWith("https://")) {
					
					httpsURLCon = (HttpsURLConnection)url.openConnection();
					
					httpsURLCon.setDefaultUseCaches(false);
					httpsURLCon.setDoInput(true);
					httpsURLCon.setDoOutput(true);
					httpsURLCon.setRequestMethod("POST");
	
					httpsURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");
	
					StringBuffer sb = new StringBuffer();
					sb.append("<?xml version=\"1.0\"?>\r\n");
					sb.append("<service>\r\n");
					sb.append("<servicename>ServerLink</servicename>\r\n");
					sb.append("<authority>\r\n");
					sb.append("<CompanyCode>").append(_companycode).append("</CompanyCode>\r\n");
					sb.append("<Lang>").append(_langurage).append("</Lang>\r\n");
					sb.append("</authority>\r\n");
					sb.append("</service>");
	
					PrintWriter pw = new  PrintWriter (new OutputStreamWriter(httpsURLCon.getOutputStream(), "UTF-8"));
					pw.write(sb.toString());
					pw.flush();
	
					BufferedReader bf = new BufferedReader(new InputStreamReader(httpsURLCon.getInputStream(), "UTF-8"));
					String line;
					while ((line = bf.readLine()) != null) {
						buff.append(line);
					} 
				} else {
					httpURLCon = (HttpURLConnection)url.openConnection();
					httpURLCon.setDefaultUseCaches(false);
					httpURLCon.setDoInput(true);
					httpURLCon.setDoOutput(true);
					httpURLCon.setRequestMethod("POST");
	
					httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");
	
					StringBuffer sb = new StringBuffer();
					sb.append("<?xml version=\"1.0\"?>\r\n");
					sb.append("<service>\r\n");
					sb.append("<servicename>ServerLink</servicename>\r\n");
					sb.append("<authority>\r\n");
					sb.append("<CompanyCode>").append(_companycode).append("</CompanyCode>\r\n");
					sb.append("<Lang>").append(_langurage).append("</Lang>\r\n");
					sb.append("</authority>\r\n");
					sb.append("</service>");
	
					PrintWriter pw = new  PrintWriter (new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
					pw.write(sb.toString());
					pw.flush();
	
					BufferedReader bf = new BufferedReader(new InputStreamReader(httpURLCon.getInputStream(), "UTF-8"));
					String line;
					while ((line = bf.readLine()) != null) {
						buff.append(line);
					} 

				}
								
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				
				// Anything before the XML declaration is cut off before parsing, as in
				// GetLicenseInfo.
				xpp.setInput(new ByteArrayInputStream(buff.toString().substring(buff.toString().indexOf("<?xml")).getBytes()), "UTF-8");
				
				int eventType = xpp.getEventType();
				
				while(eventType != XmlPullParser.END_DOCUMENT) {
					if(eventType == XmlPullParser.START_TAG) {
						String tag = xpp.getName();
						
						// The serverinfo element's second and third attributes give the IP and
						// port; if no such element appears, the previous values stay.
						if (tag.equals("serverinfo")) { 
							mIP = xpp.getAttributeValue(1);
							mPort = xpp.getAttributeValue(2);
						} 
					} 
					eventType = xpp.next();
					
				}
				if (httpURLCon != null) httpURLCon.disconnect();
				if (httpsURLCon != null) httpsURLCon.disconnect();
				// True means the reply was read and parsed; the caller then connects to mIP and
				// mPort.
				return true;
			} catch (Exception e) {
				// Any failure, whether network, parsing or a reply without an XML declaration,
				// returns false, and the caller posts message 6.
				return false;
			}
		}
	}
	
	//------------------------------------------------------------------------------------------------------
	
    ////////////////////////////////////////////////////////////////////
    ////	Inner Class
    ////////////////////////////////////////////////////////////////////

 	/** 
 	 * MainPager
 	 */
	private class MainPagerAdapter extends PagerAdapter implements IconPagerAdapter {
        private LayoutInflater mInflater;
        
		public MainPagerAdapter(Context c) { mInflater = LayoutInflater.from(c); }
		
		@Override
		public Object instantiateItem(View _collection, int _position) {
			View layout = null;
		
			// Position 0 builds the history page, 1 the main page and 2 the channel list; each
			// builder also stores its views in activity fields.
			if (_position == 0) layout = CreateChannelHistoryView();
			else if (_position == 1) layout = CreateMainView();
			else if (_position == 2) layout = CreateChannelsView();
						
			((ViewPager)_collection).addView(layout, 0);
			
			// The page view itself is the key object, which isViewFromObject compares by identity.
			return layout;
		}
				
		@Override
		public int getCount() { return 3; }
		
		@Override
		public boolean isViewFromObject(View _view, Object _object) { return _view == _object; }
		
		@SuppressLint("InflateParams")
		View CreateChannelHistoryView() {
			// If the list view is missing from the layout, null is returned.
			View layout = mInflater.inflate(R.layout.pager_channel_history, null);
			mChannelHistoryListView = (ListView)layout.findViewById(R.id.pager_channel_history_list);
			if (mChannelHistoryListView != null) {
				mChannelHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mBGM.Play(3);
						// The item is read from the channel list adapter at the same position as
						// the row clicked in the history list.
						Item_Channel objItem = mChannelsListAdapter.getItem(position);
						
						if (mbReconnect)  ShowToast(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0031));
						else {

							mChannelHistoryDlg.mbOpenByMainButton = false;
							
							if (objItem.getCode().equals(mNowEnterChannel)) mBtnChannelHistory.setBackgroundResource(R.drawable.ptt_channelhistory);
							
							// PTT history is requested from the dialog's first date; the reply
							// opens the dialog.
							mClientSocket.SendMsg(new PK_REQ_CHANNEL_HISTORY(objItem.getCode(), mChannelHistoryDlg.mPTTFirstDate, "0"));
							
							try {
								// The pause on the UI thread gives the first send's thread a head
								// start before the message history request is queued.
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
							mClientSocket.SendMsg(new PK_REQ_CHANNEL_MESSAGE_HISTORY(objItem.getCode(), mChannelHistoryDlg.mMessageFirstDate, "0"));
						}
					}
				});
			} else layout = null;
			return layout;
		}



 	    @SuppressLint("InflateParams") View   CreateMainView()

 	    {

 	    	
 	        View v = mInflater.inflate( R.layout.pager_main, null );

 	        // Kept so recv_RES_LOGIN can switch the settings icon when an update exists.
 	        mMainPagerView = v;
 	        
 	        // Setting
	        v.findViewWithTag( "setting" ).setOnClickListener( new View.OnClickListener()

	        	{

					@Override public void onClick( View v ) 

					{

						Intent intent = new Intent( CFmcActivity.this, lo_setting.class );
						startActivity( intent );
						
					} // end of onClick()
	        		
	        });
	        
 	        // Favorites
	        v.findViewWithTag( "favorite" ).setOnClickListener( new View.OnClickListener()

	        {

				@Override public void onClick( View v ) 

				{

                    OnClickFavoriteButton();

				}
	        	
	        });
 	        
 	        // PTT Button
 	        mBtnPTT = (ImageView)v.findViewById(R.id.pager_main_btn_ptt);
 	        mBtnPTT.setOnTouchListener(new View.OnTouchListener() {
 				
 				@SuppressLint("ClickableViewAccessibility") @Override
 				public boolean onTouch(View v, MotionEvent event) {
 					
 					switch( event.getAction() )
 					{
 					
 						case MotionEvent.ACTION_DOWN:

 							if( mStorage.getPressTalkOn() ==true )
 							{
 								// While the button is held the parent pager may not take the
 								// touch, so a sideways drift does not end the press.
 								v.getParent().requestDisallowInterceptTouchEvent(true);
 								OnClickPTTButton(true);
 								return true;
 							}
 							break;
 							
 						case MotionEvent.ACTION_UP:

 							if( mStorage.getPressTalkOn() ==true )
 							{
 								v.getParent().requestDisallowInterceptTouchEvent(false);
 								OnClickPTTButton(false);
 								return true;
 							}
 							break;
 					}

 					return false;
 				}
 			});
 	        // In toggle mode a tap toggles the floor; in hold-to-talk mode the touch listener has
 	        // already consumed the events.
 	        mBtnPTT.setOnClickListener(new View.OnClickListener() {
 				
 				@Override
 				public void onClick(View v) {
 					
 					// Toggle Mode
 			         if( mStorage.getPressTalkOn() ==false )
 			         {
 			         	if( mbReconnect==true )
 			         		ShowToast( MyApplication.getAppContext().getResources().getString( R.string.ptt_msg0031)  );
 			         	else if( mMicStatus==Enum.MIC_STATUS.ready_possible )
 			         	{
 				 			if( NowCDMACall()==false )
 				 			{
 						         mbPressDown =true;
 				          		 SetMicGUI( Enum.MIC_STATUS.request );
	             	              SendGetTheFloor(); 
	              	    	}
 				 			else Toast.makeText( getApplicationContext(), getResources().getString( R.string.cdma_calling ), Toast.LENGTH_SHORT).show();
 			         	}
 	         			else if( mMicStatus==Enum.MIC_STATUS.using_me )
	         		    {
	         		    	 mbPressDown =false;
	         		    	 SetMicGUI( Enum.MIC_STATUS.request );
	         		    	 SendYieldFloor();
	         		    }
 			        	else if( mMicStatus==Enum.MIC_STATUS.using_other )
 	         		    	ShowToast( MyApplication.getAppContext().getResources().getString( R.string.ptt_msg0033)  );
 	         		    else if( mMicStatus==Enum.MIC_STATUS.ready_impossible )
 	         		    	ShowToast( MyApplication.getAppContext().getResources().getString( R.string.ptt_msg0034)  );
 	         		    else if( mMicStatus==Enum.MIC_STATUS.request )
 	         		    	ShowToast( MyApplication.getAppContext().getResources().getString( R.string.ptt_msg0035)  );
 						else if( mMicStatus==Enum.MIC_STATUS.using_other_possible )
 						{
 							if( NowCDMACall()==false )
 							{
 								mbPressDown =true;
 								SetMicGUI( Enum.MIC_STATUS.request );
 								SendGetTheFloor();
 							}
 							else Toast.makeText( getApplicationContext(), getResources().getString( R.string.cdma_calling ), Toast.LENGTH_SHORT).show();
 						}

 			         }
 			         
 				}
 			});

 	        // Mic Gain Button
 	        mBtnTwowayMic = (ImageView)v.findViewById(R.id.pager_main_btn_twowaymic);
 	        mBtnTwowayMic.setOnClickListener(new View.OnClickListener() {
 				
 				@Override
 				public void onClick(View v) {
 					
 					// The tag holds the mic state: "mute" means gain -10, and a tap restores gain
 					// 7.
 					if( mBtnTwowayMic.getTag().equals( "mute" ) ) {
 						SetMicGain( 7 );
 						mBtnTwowayMic.setTag( "unmute" );
 						mBtnTwowayMic.setImageResource( R.drawable.ptt_mictwowayenable);
 					} else {
 						SetMicGain( -10 );
 						mBtnTwowayMic.setTag( "mute" );
 						mBtnTwowayMic.setImageResource(R.drawable.ptt_mictwowaydisable);
 					}

 				}
 			});

 	        // Title - Company Name
 	        mtvTitle = (TextView)v.findViewById(R.id.pager_main_title);
 	        mtvTitle.setText( mStorage.getCompanyName() );
 	        
 	        // Channel Name
 	        mtvChannelName = (TextView)v.findViewById(R.id.pager_main_channel_name);

 	        // Exit Channel Button
 	        mBtnExitChannel = (ImageButton)v.findViewById(R.id.pager_main_btn_exit_channel);

 	        // Speaker Button
 	        mBtnSpeaker = (ImageButton)v.findViewById(R.id.pager_main_btn_speaker);
 	        
 	        // Exit Channel Button Event Handler
 	        mBtnExitChannel.setOnClickListener(new View.OnClickListener() {
 				
 				@Override
 				public void onClick(View v) {
 					
 		        	
 		            // Leaving is only possible from a channel and outside a reconnect; the list
 		            // mark is cleared before the server replies.
 		            if( mNowEnterChannel.length()> 0 )
 		            {
	 		           	if( mbReconnect==true )
	     	         		ShowToast( MyApplication.getAppContext().getResources().getString( R.string.ptt_msg0031)  );
	     	         	else
	     	         	{
	     		        	mBGM.Play(3);
	     		            
	     			        // Leave Channel
	     		            mChannelsListAdapter.SetInchannelListen( mNowEnterChannel, "N", "N" );
	     					mChannelsListAdapter.notifyDataSetChanged();
	
	     		        	Item_Channel  item = mChannelsListAdapter.GetChannelInfo(mNowEnterChannel);
	     		       		// The extra sound plays only for two-way channels.
	     		       		if( item != null && item.getType().equals( "twoway" ))
	     		    			mBGM.Play( 1 );
	 			       		
	     		    		// Server Request
	     					PK_REQ_CHANNEL_LEAVING objPK_REQ_CHANNEL_LEAVING =new PK_REQ_CHANNEL_LEAVING( mNowEnterChannel );
	     					mClientSocket.SendMsg( objPK_REQ_CHANNEL_LEAVING );
	     		    		
	 			        }
                        
 		            }
 					
 				}
 			});

 	       // Disable mBtnExitChannel as no channel is selected
 	       mBtnExitChannel.setImageResource( R.drawable.channel_exit_disable );
 	       // The exit button stays disabled until a channel is entered.
 	       mBtnExitChannel.setEnabled( false );
 	        

 	        // Speaker Button Event Handler
 	        mBtnSpeaker.setOnClickListener(new View.OnClickListener() {
 				
 				@Override
 				public void onClick(View v) {
 					
 		        	mBGM.Play(3);

	         		// A tap flips the saved speaker setting and routes audio to match.
	         		if( mStorage.getSpeakerOn() ==true ) SpeakOff( true ); else SpeakOn( true );

					
 				}
 			});

 	        // Volume Level
 	        mtvVolumeLevel = (TextView)v.findViewById(R.id.pager_main_volume_level);
 	        
 	        mtvVolumeLevel.setText( mStorage.getSpeakerGainString() );
 	        
 	        SeekBar sb = (SeekBar)v.findViewById( R.id.pager_main_seekbar_speaker );
 	        // The bar runs 0 to 15 and the gain sent is progress minus 10. Example: progress 12
 	        // gives a playback gain of +2.
 	        sb.setMax( 15 );
            sb.setProgress( mStorage.getSpeakerGainInt() );
 	        sb.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
 				
 				@Override
 				public void onStopTrackingTouch(SeekBar seekBar) {}
 				
 				@Override
 				public void onStartTrackingTouch(SeekBar seekBar) {}
 				
 				@Override
 				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
 					
 		        	// User change Sound volume
 					mStorage.setSpeakerGain( progress );
                 	mtvVolumeLevel.setText( Integer.toString( progress ));
                 	LinphoneCore lc =CFmcManager.getLc();
                 	lc.setPlaybackGain( mStorage.getSpeakerGainInt()-10 );	// -10 ~ +5

 				}
 			});

         	// Set saved speaker status
         	if( mStorage.getSpeakerOn() ==true ) 
         		mBtnSpeaker.setImageResource( R.drawable.ptt_speaker_on );
         	else 
         		mBtnSpeaker.setImageResource( R.drawable.ptt_speaker_off );
         	
 	        // Entrance List
 	        mBtnEntranceList = ( ImageButton )v.findViewById( R.id.pager_main_btn_get_entrance_list );

 	        // Entrance List Event Handler
 	       mBtnEntranceList.setOnClickListener( new View.OnClickListener()
           
	            {

					@Override
					public void onClick( View v )

					{

			        	mBGM.Play(3);

			         	if( mbReconnect==true )
	         				ShowToast( MyApplication.getAppContext().getResources().getString( R.string.ptt_msg0031)  );
	         			else
	         			{
	     					// Server Load
	     					PK_REQ_CHANNEL_ENTRANCE_LIST objPK_REQ_CHANNEL_ENTRANCE_LIST =new PK_REQ_CHANNEL_ENTRANCE_LIST( mNowEnterChannel );
	     					mClientSocket.SendMsg( objPK_REQ_CHANNEL_ENTRANCE_LIST );
	         			}

					}

	            });
 	        
 	        // Channel History
 	        mBtnChannelHistory = ( ImageButton )v.findViewById( R.id.pager_main_btn_get_channel_history );

 	        // Channel History Event Handler
 	        mBtnChannelHistory.setOnClickListener( new View.OnClickListener()
            
	            {

					@Override
					public void onClick( View v ) {

			        	mBGM.Play(3);

			         	if( mbReconnect==true )
	         				ShowToast( MyApplication.getAppContext().getResources().getString( R.string.ptt_msg0031)  );
	         			else
	         			{
	         				// The dialog is not opened here; it is opened from the packet replies
	        				mChannelHistoryDlg.mbOpenByMainButton =true;
	        				
	        				PK_REQ_CHANNEL_HISTORY objPK_REQ_CHANNEL_HISTORY =new PK_REQ_CHANNEL_HISTORY( mNowEnterChannel, "0", "0" );
	        				mClientSocket.SendMsg( objPK_REQ_CHANNEL_HISTORY );
	        				
	        				// Chatting History
	        				PK_REQ_CHANNEL_MESSAGE_HISTORY objPK_REQ_CHANNEL_MESSAGE_HISTORY =new PK_REQ_CHANNEL_MESSAGE_HISTORY( mNowEnterChannel, "0", "0" );
	        				mClientSocket.SendMsg( objPK_REQ_CHANNEL_MESSAGE_HISTORY );
	        				
	        				mBtnChannelHistory.setBackgroundResource( R.drawable.ptt_channelhistory );

	         			}

					}

	            });
 	        
 	        // The entrance list and history buttons stay hidden until a channel is entered.
 	        mBtnEntranceList.setVisibility( ImageButton.GONE );
 	        mBtnChannelHistory.setVisibility( ImageButton.GONE );

 	       // Hidden until a call to the entered channel connects.
 	       mEllapse = (TextView)v.findViewById( R.id.pager_main_tx_chrometer );        
 	       mEllapse.setVisibility( View.INVISIBLE );
 	        
 	       mSpeakerLL = ( LinearLayout )v.findViewById( R.id.pager_main_ll_speaker );
 	       
 	       // Channel Profile Image
 	       mivChannelProfile = ( ImageView )v.findViewById( R.id.pager_main_iv_channel_profile );
 	       mivChannelProfile.setOnClickListener( new View.OnClickListener()
 	       
 	       		{

					@Override
					public void onClick( View v ) {
						
	     		       Intent intent =new Intent( CFmcActivity.this, lo_imageviewer_profile.class );
	     		       intent.putExtra( "url", mNowEnterChannelImage );
	     		       intent.putExtra( "title", mNowEnterChannelName );
	     		       startActivity( intent );

					}
 	       			
 	       		});

           // The speaker manager draws into mSpeakerLL inside the horizontal scroll view.
           mSpeakerIM =new SpeakerImageManager(
        		   CFmcActivity.this, 
        		   mSpeakerLL, 
        		   ( HorizontalScrollView )v.findViewById( R.id.pager_main_hs_speaker )
        		   );

	       // Starts with no channel and no speakers shown.
	       SetChannelNameGui( "", "" );
	       SetChannelSpeakerGui( null );
 	       
 	        return v;
 	    }

 	 	@SuppressLint("InflateParams") View CreateChannelsView()

 	 	{
 	 		
 	 		View v =mInflater.inflate( R.layout.pager_channel_list, null );
			
    	
 	 		// Pull-to-refresh asks the server for the channel list; scrolling is locked while it
 	 		// runs.
 	 		mChannelsListView =(PullToRefreshListView)v.findViewById( R.id.pager_channels_list );
    	    mChannelsListView.setScrollingWhileRefreshingEnabled( false );


            v.findViewById( R.id.pager_channels_btn_plus ).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					OpenCreatePrivateChannelDlg();
				}
			});

            // During a reconnect no request is sent and the indicator is ended at once; otherwise
            // recv_RES_CHANNEL_LIST ends it.
            mChannelsListView.setOnRefreshListener( new PullToRefreshBase.OnRefreshListener<ListView>()
        	 	{

						@Override public void onRefresh( PullToRefreshBase<ListView> refreshView ) 

						{

				         	// A refresh during reconnect sends nothing and ends the indicator.
				         	if( mbReconnect==true )
				         	{
		         				ShowToast( MyApplication.getAppContext().getResources().getString( R.string.ptt_msg0031)  );
		         				mChannelsListView.onRefreshComplete();
				         	}
		         			else

		         				mClientSocket.SendMsg( new PK_REQ_CHANNEL_LIST() );

						}

        	 	}
            );

            
            // Click
            mChannelsListView.setOnItemClickListener( new AdapterView.OnItemClickListener()
            
            	{

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						
			        	mBGM.Play(3);

	         			if( mbReconnect==true )
		         			ShowToast( MyApplication.getAppContext().getResources().getString( R.string.ptt_msg0031)  );
	         			else
	         			{
	         				//-- Calculate index from PullToRefreshListView position
		         			Item_Channel objItem =mChannelsListAdapter.getItem( position-1 );

							// The adapter index is the list position minus one because the
							// pull-to-refresh list counts a header row. Example: the first channel
							// row reports position 1 and maps to item 0.
							if( objItem.getCode().equals(  mNowEnterChannel )==false )
							{
	    			            if( mNowEnterChannel.length() >0 )
	    			            {
	    			            	// Leave
	    			            	Item_Channel item =mChannelsListAdapter.GetChannelInfo( mNowEnterChannel );
	    			            	if( item != null && item.getType().equals( "twoway" ))
	    			            		mBGM.Play(1);
	    							PK_REQ_CHANNEL_LEAVING objPK_REQ_CHANNEL_LEAVING =new PK_REQ_CHANNEL_LEAVING( mNowEnterChannel );
	    							mClientSocket.SendMsg( objPK_REQ_CHANNEL_LEAVING );
	    							
	    							if( item != null && item.getType().equals( "oneway" ))
	    							{
	    								// A one-way channel being left is also sent an entrance
	    								// request with "Y", which makes the entrance reply mark it
	    								// as listened in the list.
	    								PK_REQ_CHANNEL_ENTRANCE objPK_REQ_CHANNEL_ENTRANCE_LEAVING =new PK_REQ_CHANNEL_ENTRANCE( mNowEnterChannel, "Y" );
	    								mClientSocket.SendMsg( objPK_REQ_CHANNEL_ENTRANCE_LEAVING );
	    							}
	    			            }
	    						
								// Enter
								PK_REQ_CHANNEL_ENTRANCE objPK_REQ_CHANNEL_ENTRANCE =new PK_REQ_CHANNEL_ENTRANCE( objItem.getCode(), "N" );
								mClientSocket.SendMsg( objPK_REQ_CHANNEL_ENTRANCE );
								
								// A non-video channel switches to the main page at once; a video
								// channel shows the "connecting" popup until the video screen
								// closes it.
								if( objItem.getVideo().equals( "Y" ) ==false )
									mPager.setCurrentItem( 1 );
								else ShowProgressPopup( MyApplication.getAppContext().getResources().getString( R.string.ptt_msg0011 )+" "
												+MyApplication.getAppContext().getResources().getString( R.string.ptt_msg0010 ) );
							}
							else
							{
			    	            if( mNowEnterChannel.length() >0 )
			    	            	mPager.setCurrentItem( 1 );
							}
							
	         			}
				
					}
            		
            	});

            // Long Press
            mChannelsListView.getRefreshableView().setOnItemLongClickListener( new AdapterView.OnItemLongClickListener()
            
            	{

					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

			        	mBGM.Play(3);
			        	
	         			if( mbReconnect==true )
	         			{
		         			ShowToast( MyApplication.getAppContext().getResources().getString( R.string.ptt_msg0031)  );
		         			return false;
	         			}
	         			else
	         			{
	         				//-- Calculate index from PullToRefreshListView position
		         			final Item_Channel objItem =mChannelsListAdapter.getItem( position-1 );

	 						// Show Popup View
	 						PopupMenu popup = new PopupMenu( CFmcActivity.this, view );

	 				        // The user's own channels get the menu with view, modify and delete;
	 				        // others get the view-only menu.
	 				        if( objItem.getMakerID().equals( mUserName ) )
	 				        	getMenuInflater().inflate( R.menu.menu_my_private_channel, popup.getMenu() );
	 				        else
	 				        	getMenuInflater().inflate( R.menu.menu_other_private_channel, popup.getMenu() );

	 				        popup.setOnMenuItemClickListener( new PopupMenu.OnMenuItemClickListener() 
	 				        
	 				        	{
	 				        		
									@Override
									public boolean onMenuItemClick( MenuItem item ) 
									{

									    // Each menu item opens a dialog or sends a delete request;
									    // the delete reply is handled in
									    // recv_PK_RES_DELETE_PRIVATE_CHANNEL.
									    switch (item.getItemId()) 
							        	{


									    case R.id.memu_my_private_channel_view:
		 							              
				 				        	OpenChannelInfoDlg( 
				 				        			objItem.getCode(), 
				 				        			objItem.getName(), 
				 				        			objItem.getType(), 
				 				        			objItem.getVideo(), 
				 				        			objItem.getImage() );


									    	break;
							        	  
	 				        	  case R.id.memu_my_private_channel_modify:
	 				        		  		  
	 				        		  	OpenModifyPrivateChannelDlg( 
	 				        		  			objItem.getCode(), 
	 				        		  			objItem.getName(), 
	 				        		  			objItem.getType(), 
	 				        		  			objItem.getVideo(), 
	 				        		  			objItem.getImage() );

	 				        		  		break;
						        	  
	 				        	  case R.id.memu_my_private_channel_delete:
	 				        		 
	 				        		 PK_REQ_DELETE_PRIVATE_CHANNEL objPK_REQ_DELETE_PRIVATE_CHANNEL =new PK_REQ_DELETE_PRIVATE_CHANNEL( objItem.getCode() );
	 				        		 mClientSocket.SendMsg( objPK_REQ_DELETE_PRIVATE_CHANNEL );
	 				        	    break;
									    

	 				        	  case R.id.memu_other_private_channel_view:

			 				        	OpenChannelInfoDlg( 
			     				        		objItem.getCode(), 
			 				        			objItem.getName(), 
			 				        			objItem.getType(), 
			 				        			objItem.getVideo(), 
			 				        			objItem.getImage() );
					              
 				        		  		break;
									    
	 				        	  default:

	 				        		  break;

							        }
									    
									// False leaves the menu event to the default handling after
									// the action.
									return false;
									}
	 				        	
	 				        });
	 				        popup.show();
	         			}
	                
				        // True marks the long press as handled so no item click follows it.
				        return true;
		        	
					}
            		
            	});
            return v;
    }

        

 	    ////////////////////////////////////////////////////////////////////
 	    //// Overrides 
 	    ////////////////////////////////////////////////////////////////////
 	    
 	    
    	  @Override
    	  public int getIconResId(int index)
    	  {

    	   // Each page position gets its indicator icon: 0 history, 1 home and 2 channels.
    	   switch(index)
    	   {

    		   case 0: 
 	    			return R.drawable.indicator_history;
 	    			
    		   case 1:
 	    			return R.drawable.indicator_home;
    		   
 	    	   case 2: 
 	    			return R.drawable.indicator_channel;
    		   
    	   }
    		
    	   // Any other position has no icon.
    	   return 0;
    		
    	  }

    }	// end of inner Class 'PagerAdapter'

}
