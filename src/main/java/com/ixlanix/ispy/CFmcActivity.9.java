package com.ixlanix.ispy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.melrario.ptt.packet.PK_REQ_CHANNEL_GET_THE_FLOOR;
import com.melrario.ptt.packet.PK_REQ_CHANNEL_YIELD_THE_FLOOR;
import com.melrario.ptt.packet.PK_RES_LOGIN;
import com.ixlanix.ispy.Enum.MIC_STATUS;
import java.io.File;
import java.security.MessageDigest;
import java.util.Timer;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;

public class CFmcActivity extends Activity implements LocationListener,
													  BTManager.BTM_EventListener,
													  Animation.AnimationListener
{
	private boolean isAnimationDisabled = true;
	static String mHash="";

	boolean mbCanGetTheFloor = true;
	boolean mbCanYieldTheFloor = false;
	Dlg_ChannelInfo mChannelInfoDlg = null;
	String mCurrentCallNumber="";
	boolean mbPressDown =false;


	Dlg_ChannelHistory mChannelHistoryDlg = null;

	Dlg_CreatePrivateChannel mCreatePrivateChannelDlg = null;
	Dlg_ModifyPrivateChannel mModifyPrivateChannelDlg = null;
	Dlg_FavoriteUser mFavoriteUserDlg = null;


	public static GlobalStorage mStorage = new GlobalStorage();
	static boolean mbReconnect = false;

	static PopupWindow mpwProgress = null;
	static View mViewPopupProgress = null;

	static Location mLocation = null;
	static String mNowEnterChannel = "";
	static boolean mNowEnterChannelisAdmin = false;

	//*** Out Service Data ***
	public static BTManager mBTManager = null;

	public static ClientSocket mClientSocket = null;

	AlwaysOnTopService mAOTService;
	TextView mEllapse;
	boolean mbInCallVideo = false;
	MIC_STATUS mMicStatus = MIC_STATUS.ready_impossible;
	boolean mbAOTBound = false;

	private boolean newProxyConfig;

	public void isNewProxyConfig() {
		newProxyConfig = true;
	}
	Timer mKeepAliveTimer;



    public void saveCreatedAccount(PK_RES_LOGIN _p)
    {
		// Only one account is kept: slot 0 is removed before the new one is saved.
		if (CFmcPreferences.instance().getAccountCount() > 0) {
			CFmcPreferences.instance().deleteAccount(0);
		}

		CFmcPreferences.AccountBuilder builder = new CFmcPreferences.AccountBuilder(CFmcManager.getLc())
		.setUsername(_p.getFmcPrefix()+_p.getFmcID())
		.setDomain(_p.getFmcDomain())
		.setPassword(_p.getFmcPwd());
		builder.setDisplayName(_p.getFmcID());
		// Any value other than "srtp" leaves media encryption off, "rtp" included.
		LinphoneCore.MediaEncryption menc  = LinphoneCore.MediaEncryption.None;
    	if(_p.getFmcEncryption().equals("rtp"))
    	{
    		menc  = LinphoneCore.MediaEncryption.None;
    	}
    	else if(_p.getFmcEncryption().equals("srtp"))
    	{
    		menc  = LinphoneCore.MediaEncryption.SRTP;
    	}

		CFmcPreferences.instance().setMediaEncryption(menc);

    	// Unknown transport strings fall back to UDP, as "udp" does.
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


		// The proxy is built as domain:port, for example "sip.example.org:5060".
		builder.setProxy(_p.getFmcDomain()+":"+_p.getFmcPort()).setTransport(Transport);

		CFmcPreferences.instance().useRandomPort(true);
		CFmcPreferences.instance().setInitiateVideoCall(false);

		try {
			builder.saveNewAccount();
		} catch (LinphoneCoreException e) {
			e.printStackTrace();
		}

		// Registration is refreshed only when the core manager already exists.
		if (CFmcManager.isInstanciated()) {
			CFmcManager.getLc().setNetworkReachable(true);
			CFmcManager.getLc().refreshRegisters();
		}
    }

    private void updateAnimationsState() {
    	// Animations are off if the resource flag disables them or the user has turned them off in
    	// preferences.
    	isAnimationDisabled = getResources().getBoolean(R.bool.disable_animations) || !CFmcPreferences.instance().areAnimationsEnabled();
    }

    public boolean isAnimationDisabled() {
    	return isAnimationDisabled;
    }

	public void displayCustomToast(String message, int duration) {
		LayoutInflater inflater = getLayoutInflater();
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

    public void quit(){
    	finish();
    	// The activity finishes first, then the background service is stopped.
    	stopService(new Intent(Intent.ACTION_MAIN).setClass(this, CFmcService.class));
	}

	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results go to whichever private-channel dialog is showing. The history dialog gets them
		// only when the request code is not 100 or 101.
		if(mCreatePrivateChannelDlg!=null && mCreatePrivateChannelDlg.isShowing())
		{
			mCreatePrivateChannelDlg.onActivityResult(requestCode, resultCode, data);
		}
		else if(mModifyPrivateChannelDlg!=null && mModifyPrivateChannelDlg.isShowing())
		{
			mModifyPrivateChannelDlg.onActivityResult(requestCode, resultCode, data);
		}
		else if (requestCode != 100 && requestCode != 101 && mChannelHistoryDlg.isShowing())
		{
			mChannelHistoryDlg.onActivityResult(requestCode, resultCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}


	protected void onDestroy()
	{
		// The keep-alive timer is cancelled before the service and Bluetooth teardown so it cannot
		// fire during shutdown.
		if(mKeepAliveTimer!=null)
			mKeepAliveTimer.cancel();

		// Any teardown exception is swallowed so super.onDestroy still runs.
		try
		{
			if(mbAOTBound)
			{
				unbindService(mConnection);
				mbAOTBound = false;
			}
			mBTManager.disconnect();
			mBTManager = null;
		}
		catch(Exception ex)
		{

		}

		super.onDestroy();
	}

	boolean NowCDMACall()
	{
        // Any non-idle telephony call state counts, ringing included, not only an active call.
        TelephonyManager tm = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        int state = tm.getCallState();
        return state != TelephonyManager.CALL_STATE_IDLE;
	}

	void OnClickPTTButton(boolean _bDown)
	{
		// While reconnecting, every press is refused with a notice before the mic state is
		// checked.
		if(mbReconnect)
		{
			ShowToast(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0031));
		}
		else if(mMicStatus == MIC_STATUS.ready_possible)
		{
			if(_bDown)
			{
		    	// A phone call in any non-idle state blocks the floor request and only shows a
		    	// notice.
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
			// Only the release of a press that this client started yields the floor; a release
			// without a matching press does nothing.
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
			if(_bDown)
			{
				Toast.makeText(this, MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0035), Toast.LENGTH_SHORT).show();
			}
			else
			{
				// A release while the request is pending only clears the press flag; the request
				// itself is not withdrawn.
				mbPressDown = false;
			}
		}

		else if(mMicStatus == MIC_STATUS.using_other_possible)
		{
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
		LinphoneCore lc = CFmcManager.getLc();

		lc.terminateAllCalls();
		mCurrentCallNumber = "";
		mbInCallVideo = false;

    	if(mbAOTBound && mAOTService != null)
    		mAOTService.HideMessageBox();

    	// After a call ends, audio output goes back to the speaker setting kept in storage.
    	if(mStorage.getSpeakerOn())
    		SpeakOn(true);
    	else
    		SpeakOff(true);

    	mEllapse.setVisibility(View.INVISIBLE);
    }

    void SendGetTheFloor()
    {
		if(mbReconnect)
		{
			ShowToast(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0031));
		}
		else
		{
			if(mbCanGetTheFloor)
			{
				Log.i("mbCanGetTheFloor","1100 false");
				// Clearing this before the send blocks a second floor request until SendYieldFloor
				// sets it back, so repeated presses or key bounce send only one
				// PK_REQ_CHANNEL_GET_THE_FLOOR.
				mbCanGetTheFloor = false;
				// The two flags always flip together, so at most one of a get or a yield request
				// is allowed at a time.
				mbCanYieldTheFloor = true;

	    		// Unless the user is admin of the entered channel, any running call is ended
	    		// before asking for the floor.
	    		if(!mNowEnterChannelisAdmin)
	    			DropCall();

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
		// Prefers the fix stored by onLocationChanged; otherwise asks the location service,
		// network provider first, then GPS. Returns null when neither provider is on, neither has
		// a last fix, or the lookup throws.
		Location rlo = null;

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
			if(mbCanYieldTheFloor)
			{
				Log.i("mbCanGetTheFloor","1113 true");
				// Mirrors SendGetTheFloor: a yield is sent only after a get, and it re-enables the
				// next get.
				mbCanYieldTheFloor = false;
				mbCanGetTheFloor = true;

	    		mClientSocket.SendMsg(new PK_REQ_CHANNEL_YIELD_THE_FLOOR(mNowEnterChannel));
	    	}
		}
    }

    void OpenChannelInfoDlg(String _code, String _name, String _type, String _video, String _img)
    {
    	// The dialog window is made full screen and given the dialog animation before it is shown.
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
    	ViewGroup.LayoutParams params = mModifyPrivateChannelDlg.getWindow().getAttributes();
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
	    mpwProgress.setAnimationStyle(R.style.DialogAnimation);
	    mpwProgress.showAtLocation(mViewPopupProgress, Gravity.CENTER, 0, 0);
    }

	void UpdateListView(final String _msg)
	{
		// Posted to the UI thread because BTManager callbacks may come from another thread.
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
			case 1:
				UpdateListView(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0090));
				break;
			case 2:
				UpdateListView(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0087));
				break;
			case 3:
				UpdateListView(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0088));
				break;
			case 4:
				UpdateListView(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0089));
				break;
		}
	}

	public void BTM_Event_onPTTButton(boolean _press)
	{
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
		// This cached fix is what getLocation returns before any provider lookup.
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
    	// Bluetooth events can arrive off the UI thread, so the state checks and UI updates are
    	// posted to it.
    	this.runOnUiThread(new Runnable()
    	{
    		public void run()
    		{
        		// In press-to-talk mode the headset button follows the on-screen button's press
        		// and release. Otherwise each press toggles: it asks for the floor when free and
        		// yields it when held.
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
				// Releases matter only in press-to-talk mode; in toggle mode the press alone does
				// the work.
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
		// Each su location is checked with the external storage path put in front of it.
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
			// If starting "su" does not throw, the device counts as rooted and the file checks are
			// skipped.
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
			// Returns true as soon as one path is an existing regular file; returns false for an
			// empty array or when none match.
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

	/**
	 * Stores the Base64 SHA digest of the signing certificate in mHash. With several signatures,
	 * the last one wins. On any error mHash keeps its earlier value.
	 */
	private void getAppKeyHash()
	{
	    try {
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
}
