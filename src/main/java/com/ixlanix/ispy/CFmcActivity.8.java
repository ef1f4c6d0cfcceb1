package com.ixlanix.ispy;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.melrario.ptt.packet.PK_CLASS_SPEAKER;
import com.melrario.ptt.packet.PK_REQ_KEEP_ALIVE;
import com.melrario.ptt.packet.PK_RES_LOGIN;
import com.google.android.gcm.GCMRegistrar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LpConfig;
import org.linphone.core.PayloadType;

public class CFmcActivity extends Activity implements LocationListener, BTManager.BTM_EventListener, Animation.AnimationListener {

	/* socket 클라이언트 */
	public static ClientSocket mClientSocket = null;
	
	/* Video 설정 */
	static String mVoipVideoSize = "SD";
	String mVoipVideoFps = "10";
	static String mVoipVideoViewType = "V";
	
	/* Update URL 저장 */
	static String mUpdateUrl = "";
	
	public static GlobalStorage mStorage = new GlobalStorage();
	
	/* 재접속 및 로그인 성공중에 하트비트 전송 방지용 */
	static boolean mbReconnect = false;
	
	/* 1분마다 서버로 KEEP_ALIVE 보내는 타이머 */
	TimerTask mKeepAliveTask;
	Timer mKeepAliveTimer;
	
	SpeakerImageManager mSpeakerIM;
	Enum.MIC_STATUS mMicStatus = Enum.MIC_STATUS.ready_impossible;
	
	ImageView mBtnPTT = null;	//PTT 버튼
	TextView mtvChannelName = null;  //채널 이름
	ImageButton mBtnSpeaker = null;
	ImageView mivChannelProfile; //채널 이미지 뷰
	
	/* 업데이트 URL 열기 또는 앱 종료 선택 창 */
	void EndAppDialogByUpdate() {
		AlertDialog ad = new AlertDialog.Builder(this)
						.setTitle(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0105))
						.setMessage(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0106)).
						setPositiveButton(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0107), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent i = new Intent(Intent.ACTION_VIEW);
								// mUpdateUrl must already hold the server's update URL; if it is
								// empty, the view intent has no usable target.
								Uri u = Uri.parse(CFmcActivity.mUpdateUrl);
								i.setData(u);
								startActivity(i);
								
								// The notification with id 1234 is cancelled before the process
								// exits so it does not outlive the app. Every exit dialog repeats
								// this same sequence.
								NotificationManager notificationManager = (NotificationManager) CFmcActivity.this.getSystemService(NOTIFICATION_SERVICE);
					    	    notificationManager.cancel(1234);
				    	    	moveTaskToBack(true);											
								finish();
								// System.exit ends the whole process after finish, so nothing
								// queued later in this activity runs.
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
		// request code 101.
		if (Build.VERSION.SDK_INT >= 23) {
			if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED 
				|| checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				|| checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
				|| checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
				requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
											Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION}, 101);
		}		
	}
	
	/**
	 * Returns true only below API 23, where permissions are granted at install. On 23 and above it
	 * always returns false, even when the permission is already held, so the caller must wait for
	 * the permission result callback.
	 */
	@SuppressLint("NewApi") public boolean RequestPermission(String _permission, int _code) {
		boolean _result = false;
		
		if (Build.VERSION.SDK_INT >= 23) {
			if (checkSelfPermission(_permission)!= PackageManager.PERMISSION_GRANTED)
				requestPermissions(new String[]{_permission}, _code);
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
								// Choosing retry asks for the whole permission set again instead
								// of closing the app.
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
		
		// When the manager is already destroyed the core is null and the encryption setting is
		// silently skipped.
		LinphoneCore lc = CFmcManager.getLcIfManagerNotDestroyedOrNull();
		
		if (lc != null) {
			LinphoneCore.MediaEncryption menc = LinphoneCore.MediaEncryption.None;
			
			// Any value other than "srtp", "zrtp" or "dtls", including differently cased text,
			// leaves encryption at None. A null argument throws here.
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
			// Every audio and video payload is switched off first, so only the codecs the login
			// response lists stay on; a null core here throws NullPointerException, which this
			// catch does not handle.
			for (final PayloadType pt : lc.getAudioCodecs())
				CFmcManager.getLcIfManagerNotDestroyedOrNull().enablePayloadType(pt, false);
			
			for (final PayloadType pt : lc.getVideoCodecs())
				CFmcManager.getLcIfManagerNotDestroyedOrNull().enablePayloadType(pt, false);
		} catch (LinphoneCoreException e) {
			e.printStackTrace();
		}
		
		/* 비디오 코덱 설정 */
		try{
			
			// An empty codec list falls back to H264 alone; a non-numeric entry makes parseInt
			// throw, and the empty catch then skips every later video entry.
			if(loginResponse.getVideoCodecs().length() <= 0){
				
				_ptype = CFmcManager.getLcIfManagerNotDestroyedOrNull().findPayloadType("H264");
				CFmcManager.getLcIfManagerNotDestroyedOrNull().enablePayloadType(_ptype, true);
				
			}else{
				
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
			
			// An empty audio list falls back to 8 kHz speex alone. Codes 0 to 10 map to one
			// payload each, and an unknown code is ignored.
			if(loginResponse.getAudioCodecs().length() <= 0){
				
				_ptype = CFmcManager.getLcIfManagerNotDestroyedOrNull().findPayloadType("speex", 8000);
				CFmcManager.getLcIfManagerNotDestroyedOrNull().enablePayloadType(_ptype, true);				
				
			}else{
				
				String[] _audio = loginResponse.getAudioCodecs().split(",");

				for (String _acodec : _audio){
	
					// A non-numeric entry throws, and the empty catch below then drops the rest of
					// the list, so codecs listed after it stay disabled.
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
							_ptype = CFmcManager.getLcIfManagerNotDestroyedOrNull().findPayloadType("AMRWB", 8000);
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
		
		// Video size, frame rate and view type are copied only after both codec blocks, so they
		// are set even when codec parsing failed part way.
		mVoipVideoSize = loginResponse.getVSize();
		mVoipVideoFps = loginResponse.getVFrame();
		mVoipVideoViewType = loginResponse.getVVType();
	}
	
	/* 1분마다 Keep alive */
	void InitKeepAliveTimer() {
		mKeepAliveTask = new TimerTask() {
			@Override
			public void run() {
				// While a reconnect or login is in progress, mbReconnect is true and no heartbeat
				// is sent; the tick is skipped rather than queued.
				if (mbReconnect == false)
					mClientSocket.SendMsg(new PK_REQ_KEEP_ALIVE());
			}
		};
		
		mKeepAliveTimer = new Timer();
		// The first keep-alive goes out 60000 ms after scheduling and then every 60000 ms. Each
		// call makes a new Timer without cancelling the previous one.
		mKeepAliveTimer.schedule(mKeepAliveTask, 60000, 60000);
	}

	
	void GetGCMRegID() {
		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(this);

	    // Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(this);
				
		final String regId = GCMRegistrar.getRegistrationId(this);

		
		// An empty id means this device is not registered yet. Registration then runs
		// asynchronously, so mStorage gets no id on this call.
		if ("".equals(regId)) { 
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID"); //구글 프로젝트 넘버
		} else { 
			mStorage.setGCMRegID(regId); 
			Log.i("PTTGCM", "regId = " + regId);
		} 		
	}
	
	/* MIC 설정 */
	void SetMicGain(float _v) {
		Log.i("ptt_speak_mic", "set mic gain " + _v);
		CFmcManager.getLc().setMicrophoneGain(_v);
	}
	
	/* MIC Status에 따른 GUI 변경 */
	void SetMicGUI(Enum.MIC_STATUS _status) {
		mMicStatus = _status;
		
		// The PTT icon follows the mic status; a status outside these six keeps the previous
		// image.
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
		// An empty name clears every speaker instead of inserting a blank entry.
		if (_name.length() > 0)
			mSpeakerIM.InsertItem(_id, _name, _simage, _oimage);
		else
			mSpeakerIM.RemoveAll();
	}
	
	void SetChannelSpeakerGui(List<PK_CLASS_SPEAKER> _list) {

		// A null list and an empty list both clear the speaker view.
		if (_list != null) {
			if (_list.size() > 0) {
				// The joined name string is built but never read; only UpdateItem changes the
				// display.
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
		if (mtvChannelName != null) {
			if (_msg.length() > 0) {
				mtvChannelName.setText(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0005) + ": " + _msg);
			} 
			else {
				mtvChannelName.setText(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0130));
				// With no channel the profile image is hidden; mivChannelProfile must be set
				// whenever mtvChannelName is.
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
				// A ".mp4" in the URL is swapped for ".jpg", so a video URL loads its thumbnail,
				// e.g. "a/ch.mp4" becomes "a/ch.jpg".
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
		// bSave false changes the speaker only for now and leaves the stored preference as it was.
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
        // The system speakerphone flag is set first, then the manager routes the audio to match
        // it.
        audioManager.setSpeakerphoneOn(flag);
		if (flag)
			CFmcManager.getInstance().routeAudioToSpeaker();
		else
			CFmcManager.getInstance().routeAudioToReceiver();
    }  

	public LpConfig getConfig() {
		
		LinphoneCore lc = CFmcManager.getLcIfManagerNotDestroyedOrNull();
		
		// A live core returns its own config. Without a manager instance the config is read from
		// .linphonerc in the files directory, otherwise from the manager's config file.
		if (lc != null) {
			return lc.getConfig();
		}
		else if (!CFmcManager.isInstanciated()) {
			return LinphoneCoreFactory.instance().createLpConfig(getFilesDir().getAbsolutePath()+"/.linphonerc");		
		}
		
		return LinphoneCoreFactory.instance().createLpConfig(CFmcManager.getInstance().mLinphoneConfigFile);		
	}		
}
