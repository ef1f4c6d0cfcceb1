package com.ixlanix.ispy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.TextView;

import com.melrario.ptt.packet.PK_REQ_CHANNEL_CHANGE_LAYOUT;
import com.melrario.ptt.packet.PK_REQ_CHANNEL_ENTRANCE_LIST;
import com.ixlanix.ispy.compatibility.Compatibility;
import com.ixlanix.ispy.compatibility.CompatibilityScaleGestureDetector;
import com.ixlanix.ispy.compatibility.CompatibilityScaleGestureListener;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.mediastream.video.AndroidVideoWindowImpl;
import org.linphone.mediastream.video.capture.hwconf.AndroidCameraConfiguration;

/**
 * Acts as its own gesture, double-tap and scale listener, so the detectors created in onResume
 * call back into the zoom methods at the end of the class.
 */
public class lo_incall_video_port extends Activity implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, CompatibilityScaleGestureListener  {
	/**
	 * Closes the screen when the call fails or ends; it is added to the core in onCreate and
	 * removed in onDestroy.
	 */
	private LinphoneCoreListenerBase mListener;
	private SurfaceView mVideoView;
	private SurfaceView mCaptureView;
	/**
	 * A second preview surface that takes the camera feed while self-view is hidden, so capture
	 * can go on after the visible preview is made invisible.
	 */
	private SurfaceView mCaptureView_hide;
	/**
	 * Wraps the remote and preview surfaces; it is handed to the core as the video window on
	 * resume and taken back on pause.
	 */
	private AndroidVideoWindowImpl androidVideoWindowImpl;

	Chronometer mCallTimer;
	Dlg_SearchUser3 mSearchUserDlg = null;

	private OrientationEventListener mOrientationHelper;
	private GestureDetector mGestureDetector;
	private CompatibilityScaleGestureDetector mScaleDetector;

	/**
	 * Zoom factor of the remote video, where 1 means no zoom; onScale keeps it between 0.1 and the
	 * fill factor of the view.
	 */
	private float mZoomFactor = 1f;
	/**
	 * Zoom centre in normalised coordinates, with each axis kept within 0 to 1 by onScroll; 0.5 is
	 * the middle.
	 */
	private float mZoomCenterX = 0.5f, mZoomCenterY = 0.5f;
	/**
	 * Last sensor bucket in degrees; it stays -1 until onCreate seeds it from the display
	 * rotation, and it is used to skip repeated orientation readings.
	 */
	private int mAlwaysChangingPhoneAngle = -1;
	
	/**
	 * Time of the last back press in milliseconds; 0 means there has been none yet.
	 */
	long mBackKeyCheck = 0;
	/**
	 * True while the local preview is drawn on mCaptureView, false while it is routed to
	 * mCaptureView_hide; SetPreviewWindow reads it.
	 */
	boolean _bViewPreview = true;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Plays a sound for every menu choice before handling it; the method returns true for all
		// items.
		CFmcActivity.mBGM.Play(3);
		switch (item.getItemId()) {
            case R.id.videocall_menu_toggle_speak: {
    			AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            	// Each toggle reads the current state and flips it, then relabels the item with
            	// the opposite action and updates the status text; for example, with the speaker
            	// on it turns the speaker off and offers "enable".
            	boolean _enable = audioManager.isSpeakerphoneOn();
        		if(_enable)//스피커끔
        		{
        			audioManager.setSpeakerphoneOn(false);
        			item.setTitle(this.getString(R.string.menu_videocall_toggle_speak_enable));
        			((TextView)findViewById(R.id.lo_video_tv_speak_status)).setText("Speaker Off");
        		}//if
        		else
        		{//스피커 켬
        			audioManager.setSpeakerphoneOn(true);
        			item.setTitle(this.getString(R.string.menu_videocall_toggle_speak_disable));
        			((TextView)findViewById(R.id.lo_video_tv_speak_status)).setText("Speaker On");
        		}//else
                break;
            }
            case R.id.videocall_menu_toggle_mic: {
                // The mic state is read and set on the core, not on the AudioManager.
                if (CFmcManager.getLc().isMicMuted())
                {
                    CFmcManager.getLc().muteMic(false);
                	item.setTitle(this.getString(R.string.menu_videocall_toggle_mic_disable));
                	((TextView)findViewById(R.id.lo_video_tv_mic_status)).setText("Mic On");
                }//if
                else
                {
                    CFmcManager.getLc().muteMic(true);
                	item.setTitle(this.getString(R.string.menu_videocall_toggle_mic_enable));
                	((TextView)findViewById(R.id.lo_video_tv_mic_status)).setText("Mic Off");
                }//else
                break;
            }   
            case R.id.videocall_menu_toggle_camera: {
            	// toggleEnableCamera returns the new state. When the camera is enabled, the
            	// preview goes back to whichever surface the self-view flag selects; when it is
            	// disabled, the core gets no preview window.
            	boolean camEnabled = CFmcManager.getInstance().toggleEnableCamera();
            	rewriteToggleCameraItem(item);
            	
            	if(camEnabled)
            	{
            		SetPreviewWindow();
            	}//if
            	else
            	{
            		CFmcManager.getLc().setPreviewWindow(null);
            	}//else
            	
            	break;
            }
            case R.id.videocall_menu_select_layout: {
            	Dialog d;
            	d = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT) 
            	.setTitle(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0137)) 
            	.setNegativeButton(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0127), null) 
            	.setItems( new String[] {
            			MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0134), 
            			MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0135),
            			MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0136)},
            			new DialogInterface.OnClickListener()      
            	{ 
            		@Override
            		public void onClick(DialogInterface dlg, int position) 
            		{ 
            			// The list position picks the request: 0 and 1 send layout codes "0" and
            			// "1" for the current channel, and 2 opens the user search dialog, which
            			// also requests the channel's entrance list.
            			if(position == 0)
            			{
            				//LEFT Mode
            				CFmcActivity.mClientSocket.SendMsg(new PK_REQ_CHANNEL_CHANGE_LAYOUT(CFmcActivity.mNowEnterChannel, "0", "0"));
            			}//if
            			else if(position == 1)
            			{
            				//Orginal Mode
            				CFmcActivity.mClientSocket.SendMsg(new PK_REQ_CHANNEL_CHANGE_LAYOUT(CFmcActivity.mNowEnterChannel, "1", "0"));
            			}//else if
            			else if(position == 2)
            			{
            				//Pick a user from the channel
            				OpenSearchUserDlg();
            			}//else if
            		} 
            	} 
            	).create(); 
            	d.show(); 
                break;
            } 
            case R.id.videocall_menu_switch_camera: {
                switchCamera();
                break;
            }
            
            case R.id.videocall_menu_self_switch:
            {
            	// Showing self-view only makes the visible surface appear again. Hiding it first
            	// clears the preview window, then points the window at the hidden surface and only
            	// then makes the visible one invisible, so the camera keeps a target. The call is
            	// updated in both cases.
            	if(mCaptureView != null)
            	{
            		if(!_bViewPreview)
            		{
            			mCaptureView.setVisibility(View.VISIBLE);	//보이도록 변경
            			_bViewPreview = true;
            		}//if
            		else
            		{
            			CFmcManager.getLc().setPreviewWindow(null);
            			CFmcManager.getLc().setPreviewWindow(mCaptureView_hide);
            			mCaptureView.setVisibility(View.INVISIBLE);	//안보이도록 변경
            			_bViewPreview = false;
            		}
            		
            		CallManager.getInstance().updateCall();
            	}//if
            	
            	break;
            }
            
            
            case R.id.videocall_menu_terminate_call:{
	    		// Hangs up, announces it through the end-of-video broadcast, then closes this
	    		// screen; the same steps run when a channel-leaving notice arrives.
	    		CFmcManager.getInstance().terminateCall();
     		   	Intent intent_broadcast = new Intent();
     		   	intent_broadcast.setAction("com.ixlanix.end.incall.video");
     		   	sendBroadcast(intent_broadcast);
     		   	finish();
            	break;
            }
		} 
		return true;

	}


	/**
	 * Gives the core the preview surface chosen by _bViewPreview; if that surface is null nothing
	 * is set and the current window stays in place.
	 */
	void SetPreviewWindow()
	{
		if(_bViewPreview)
		{
			if (mCaptureView != null) CFmcManager.getLc().setPreviewWindow(mCaptureView);
		}//if
		else
		{
			if (mCaptureView_hide != null) CFmcManager.getLc().setPreviewWindow(mCaptureView_hide);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.videocall_activity_menu, menu);
		// The camera switch item is hidden on devices with only one camera.
		if(!AndroidCameraConfiguration.hasSeveralCameras()) menu.findItem(R.id.videocall_menu_switch_camera).setVisible(false);
		SharedPreferences prefs = this.getSharedPreferences("fmcservice_pref", Context.MODE_PRIVATE);
		prefs.getString("cfxvideocalltype", "A");

		AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
    	
    	// Menu titles name the action a tap would take, so they show the opposite of the current
    	// speaker and mic state.
    	boolean _enable = audioManager.isSpeakerphoneOn();

		{
		    	if(_enable)//스피커끔
		    	{
		    		menu.findItem(R.id.videocall_menu_toggle_speak).setTitle(this.getString(R.string.menu_videocall_toggle_speak_disable));
		    	}//if
		    	else
		    	{//스피커 켬
		    		menu.findItem(R.id.videocall_menu_toggle_speak).setTitle(this.getString(R.string.menu_videocall_toggle_speak_enable));
		    	}//else
		}
		    
		if (CFmcManager.getLc().isMicMuted())
        {
        	menu.findItem(R.id.videocall_menu_toggle_mic).setTitle(this.getString(R.string.menu_videocall_toggle_mic_enable));
        }//if
        else
        {
        	menu.findItem(R.id.videocall_menu_toggle_mic).setTitle(this.getString(R.string.menu_videocall_toggle_mic_disable));
        }//else
		
		// Layout selection is offered only when the user is an admin of the current channel.
		if(CFmcActivity.mNowEnterChannelisAdmin) menu.findItem(R.id.videocall_menu_select_layout).setVisible(true);
		else menu.findItem(R.id.videocall_menu_select_layout).setVisible(false);
		
		return true;
	}
	
	private void rewriteToggleCameraItem(MenuItem item) {
		// Relabels only while a call exists, because getCurrentCall is read right after; the title
		// again names the opposite of the camera state.
		if (CFmcManager.getLc().getCallsNb() > 0)
		{
			if(CFmcManager.getLc().getCurrentCall().cameraEnabled())
			{
				item.setTitle(this.getString(R.string.menu_videocall_toggle_camera_disable));
			}//if
			else
			{
				item.setTitle(this.getString(R.string.menu_videocall_toggle_camera_enable));
			}//else
		}//if
	}
	
	@Override
	public void onOptionsMenuClosed(Menu menu) {
		Log.d("OptionMenu","onOptionsMenuClosed()");
		super.onOptionsMenuClosed(menu);
	}

	@Override
	public void openOptionsMenu() {
		Log.d("OptionMenu","openOptionsMenu()");
		super.openOptionsMenu();
	}

	@Override
	public void closeOptionsMenu() {
		Log.d("OptionMenu","closeOptionsMenu()");
		super.closeOptionsMenu();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d("CfxOrg_Test","lo_incall_video : OnCreate");
		setContentView(R.layout.lo_incall_video);
		// Lets the call screen turn the display on, show above the lock screen, dismiss the
		// keyguard and keep the screen on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	  	
		mListener = new LinphoneCoreListenerBase() {
				@Override
				public void callState(LinphoneCore lc, final LinphoneCall call, LinphoneCall.State state, String message) {
					// Error and CallEnd both close the screen; the listener ignores every other
					// state.
					if (state == LinphoneCall.State.Error || state == LinphoneCall.State.CallEnd) {
						finish();
					}//if
				}//callState
			};//LinphoneCoreListenerBase
		
		// The listener is added only if the manager is not yet destroyed; onDestroy removes it
		// under the same check.
		LinphoneCore lc = CFmcManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null) lc.addListener(mListener);
			
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		
		mVideoView = (SurfaceView) findViewById(R.id.videoSurface);
		// Every touch on the remote video goes to the scale detector first and then to the gesture
		// detector. Both are null until onResume, so touches before that are consumed with no
		// effect.
		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			    if (mScaleDetector != null) mScaleDetector.onTouchEvent(event);
			    if (mGestureDetector != null) mGestureDetector.onTouchEvent(event);
			    return true;
			}
		});
		mCaptureView = (SurfaceView) findViewById(R.id.videoCaptureSurface);
		// Push-buffer surfaces are the type camera preview needed on older Android releases; later
		// releases set this type on their own.
		mCaptureView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Both preview surfaces are placed above the remote video.
		fixZOrder(mVideoView, mCaptureView);
		
		mCaptureView_hide = (SurfaceView) findViewById(R.id.videoCaptureSurface_hide);
		mCaptureView_hide.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		fixZOrder(mVideoView, mCaptureView_hide);
		
        // When the wrapper reports a surface ready, these callbacks store it and hand it to the
        // core, so rendering and preview start only once the surfaces exist.
        androidVideoWindowImpl = new AndroidVideoWindowImpl(mVideoView, mCaptureView, new AndroidVideoWindowImpl.VideoWindowListener() {
	        @Override
	        public void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface) {
	            mVideoView = surface;
	            CFmcManager.getLc().setVideoWindow(vw);
	        }//onVideoRenderingSurfaceReady
	
	        @Override
	        public void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw) {
	        }//onVideoRenderingSurfaceDestroyed
	
	        @Override
	        public void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface) {
	        	mCaptureView = surface;
	            CFmcManager.getLc().setPreviewWindow(mCaptureView);
	        }//onVideoPreviewSurfaceReady
	
	       @Override
	       public void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw) {
	       }//onVideoPreviewSurfaceDestroyed
	    });
  	   
		// Converts the display's Surface.ROTATION_* constant into degrees, so ROTATION_90 becomes
		// 90, and seeds the core and mAlwaysChangingPhoneAngle with it before the sensor takes
		// over.
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
	    switch (rotation) {
	        case Surface.ROTATION_0: rotation = 0; break;
	        case Surface.ROTATION_90: rotation = 90; break;
	        case Surface.ROTATION_180: rotation = 180; break;
	        case Surface.ROTATION_270: rotation = 270; break;
	    }//switch
	    
    	CFmcManager.getLc().setDeviceRotation(rotation);
    	mAlwaysChangingPhoneAngle = rotation;
    	startOrientationSensor();
		// If video is already flowing with the camera on, the call is updated so the rotation
		// takes effect.
		LinphoneCall currentCall = lc.getCurrentCall();
		if (currentCall != null && currentCall.cameraEnabled() && currentCall.getCurrentParamsCopy().getVideoEnabled()) {
		    lc.updateCall(currentCall, null);
		}//if
		
		((TextView)findViewById(R.id.lo_video_tv_channel_name)).setText(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0005) + " : " + CFmcActivity.mNowEnterChannelName);
		
		AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
    	
    	boolean _enable = audioManager.isSpeakerphoneOn();

	    if(_enable)//스피커끔
    	{
	    	((TextView)findViewById(R.id.lo_video_tv_speak_status)).setText("Speaker On");
    	}//if
    	else
    	{//스피커 켬
    		((TextView)findViewById(R.id.lo_video_tv_speak_status)).setText("Speaker Off");
    	}//else
		    
		    
		if (CFmcManager.getLc().isMicMuted())
        {
        	((TextView)findViewById(R.id.lo_video_tv_mic_status)).setText("Mic Off");
        }//if
        else
        {
        	((TextView)findViewById(R.id.lo_video_tv_mic_status)).setText("Mic On");
        }//else
		
		mCallTimer = (Chronometer) findViewById(R.id.lo_video_CallTimer);		
		mCallTimer.setFormat(getString(R.string.caller_manage_header));		
		// Starts the timer back-dated by the call's duration in seconds. A call of 65 s gives a
		// base 65000 ms before now, so the timer shows the time since the call began; with no call
		// it starts from zero.
		mCallTimer.setBase(SystemClock.elapsedRealtime() - (currentCall != null ? currentCall.getDuration() * 1000 : 0));
		mCallTimer.start();
	    
	    // The search dialog is built once here and reused; SearchResult, OpenSearchUserDlg and
	    // onDestroy all use it without a null check.
	    mSearchUserDlg = new Dlg_SearchUser3(this, this, R.style.full_screen_dialog);
	    // A super admin entering the call sends layout code "2" with its own user name for the
	    // current channel.
	    if(CFmcActivity.mCurrentCallSuperAdmin) 
	    {
	    	CFmcActivity.mClientSocket.SendMsg(new PK_REQ_CHANNEL_CHANGE_LAYOUT(CFmcActivity.mNowEnterChannel , "2", CFmcActivity.mUserName));
	    }//if
	}//onCreate
	public void SearchResult(String _msg)
	{
		// Results are forwarded only while the dialog is showing; otherwise the message is
		// dropped.
		if(mSearchUserDlg.isShowing())
		{
			mSearchUserDlg.SearchResult(_msg);
		}
	}
	void OpenSearchUserDlg()
	{
		// Sizes the dialog to fill the screen and sets its animation style, shows it, then sends
		// the entrance list request over the channel socket; the answer comes back through
		// mSaveZoneBR.
		ViewGroup.LayoutParams params = mSearchUserDlg.getWindow().getAttributes();
		params.width = ViewGroup.LayoutParams.FILL_PARENT;
		params.height = ViewGroup.LayoutParams.FILL_PARENT;
		
		mSearchUserDlg.getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
		mSearchUserDlg.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		mSearchUserDlg.show();
		
		CFmcActivity.mClientSocket.SendMsg(new PK_REQ_CHANNEL_ENTRANCE_LIST(CFmcActivity.mNowEnterChannel));
	}
	
	boolean isTablet()
	{
		// Divides the shorter side in pixels by the density. Both are ints, so the quotient is
		// whole inches rounded down: 1080 px at 480 dpi gives 2 and counts as not a tablet, while
		// 1600 px at 320 dpi gives 5 and counts as a tablet.
		int portraitWidth = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
		int densityDpi = getResources().getDisplayMetrics().densityDpi;
		float screenWidth = portraitWidth / densityDpi;
		if (screenWidth <= 2) {
		    return false;
		} else {
		    return true;
		}
	}
	
    /**
     * Keeps the remote video below and puts the preview on top of it.
     */
    private void fixZOrder(SurfaceView video, SurfaceView preview) {
        video.setZOrderOnTop(false);
        preview.setZOrderOnTop(true);
        preview.setZOrderMediaOverlay(true); // Needed to be able to display control layout over
    }//fixZOrder


    public void switchCamera() {
        try {
            int videoDeviceId = CFmcManager.getLc().getVideoDevice();
            // Cycles to the next camera id and wraps around, so with two cameras id 1 becomes 0;
            // the catch below covers a device with no cameras.
            videoDeviceId = (videoDeviceId + 1) % AndroidCameraConfiguration.retrieveCameras().length;
            CFmcManager.getLc().setVideoDevice(videoDeviceId);
        	// The call is updated so the new device is used, then the preview is reattached to the
        	// surface that the self-view flag selects.
        	CallManager.getInstance().updateCall();    	            
            
            SetPreviewWindow();
        } catch (ArithmeticException ae) {
            // no camera found: modulo by zero
        }//catch
    }//switchCamera
	
    @Override
    public void onResume() {
    	
        super.onResume();
        
        // Listens for entrance-list results and channel-leaving notices only while the screen is
        // in front; onPause unregisters the receiver.
        IntentFilter filter = new IntentFilter();
	    filter.addAction("com.ixlanix.xrosptt.recv_channel_entrance_list");
        filter.addAction("com.ixlanix.xrosptt.recv_broadcast_channel_leaving_with_notice");
        // On API 33 and above the receiver is registered as not exported, so other apps cannot
        // deliver these actions to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        	registerReceiver(mSaveZoneBR, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
        	registerReceiver(mSaveZoneBR, filter);
        }
        
		// Treats the remote video surface as a GLSurfaceView and resumes its rendering.
		if (mVideoView != null) { ((GLSurfaceView) mVideoView).onResume();}

		if (androidVideoWindowImpl != null) {
		    // Synchronises on the wrapper, as onPause does when it clears the window.
		    synchronized (androidVideoWindowImpl) {
		        CFmcManager.getLc().setVideoWindow(androidVideoWindowImpl);
		    }//sync
		}//if
		
		// The detectors are recreated on every resume, and touches reach them only once they
		// exist.
		mGestureDetector = new GestureDetector(this, this);

		mScaleDetector = Compatibility.getScaleGestureDetector(this, this);
    }//onResume

    
    @Override
    public void onPause() {
    	// Detaches the video window before pausing the GL view, then unregisters the receiver
    	// added in onResume; unregistering a receiver that was never registered would throw.
    	if (androidVideoWindowImpl != null) {
    	    synchronized (androidVideoWindowImpl) {
    	         CFmcManager.getLc().setVideoWindow(null);
    	    }//sync
    	}//if

        if (mVideoView != null) {
        	((GLSurfaceView) mVideoView).onPause();
        }//if
        
        unregisterReceiver(mSaveZoneBR);
        super.onPause();
    }//onPause

    @Override
    public void onDestroy() {
        // Drops the views, releases the video wrapper, detaches the detectors and the orientation
        // sensor, removes the core listener, then dismisses the search dialog.
        mCaptureView = null;
        if (mVideoView != null) {
	        mVideoView.setOnTouchListener(null);
	        mVideoView = null;
        }//if

        if (androidVideoWindowImpl != null) {
	        androidVideoWindowImpl.release();
	        androidVideoWindowImpl = null;
        }//if
        
        if (mGestureDetector != null) {
        	mGestureDetector.setOnDoubleTapListener(null);
            mGestureDetector = null;
        }
        
        if (mScaleDetector != null) {
        	mScaleDetector.destroy();
            mScaleDetector = null;
        }
        
        if (mOrientationHelper != null) {
        	mOrientationHelper.disable();
        	mOrientationHelper = null;
        }
        
        LinphoneCore lc = CFmcManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
        	lc.removeListener(mListener);
        }
        mSearchUserDlg.dismiss();
        super.onDestroy();
    }//onDestroy

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean _ret = true;
		
		switch( keyCode )
		{		
			case KeyEvent.KEYCODE_BACK:
			{
				// Back needs two presses within 2000 ms: the first only records the time, a second
				// press in time calls onKeyBackGoHome, and a late one restarts the window. Back
				// always returns true, so the default back action never runs here.
				long now = System.currentTimeMillis();
				if(mBackKeyCheck == 0)
				{
					mBackKeyCheck = now;
				}//if
				else if( (now - mBackKeyCheck) < 2000)
				{
					if(CFmcUtils.onKeyBackGoHome(this, keyCode, event))
					{
					}//if
				}//else if
				else
				{
					mBackKeyCheck = now;
				}//else
				
				break;
		}//KEYCODE_BACK
			// Menu and every other key fall through to the default handling.
			case KeyEvent.KEYCODE_MENU:{
				_ret = super.onKeyDown(keyCode, event);
				break;
			}//KEYCODE_MENU
		
			default:
				_ret = super.onKeyDown(keyCode, event);
		}//switch
		
		return _ret;
	}//onKeyDown
    
    BroadcastReceiver mSaveZoneBR = new BroadcastReceiver() {
		@Override
		public void onReceive( Context aContext, Intent aIntent) {
			
			// Entrance-list messages go to the search dialog; a leaving notice hangs up and closes
			// the screen exactly as the terminate menu item does.
			if(aIntent.getAction().equals("com.ixlanix.xrosptt.recv_channel_entrance_list")) {
				String _msg = aIntent.getStringExtra("message");
				SearchResult(_msg);
			}//if
			else if(aIntent.getAction().equals("com.ixlanix.xrosptt.recv_broadcast_channel_leaving_with_notice")) 
			{
	    		   CFmcManager.getInstance().terminateCall();
	    		   Intent intent_broadcast = new Intent();
	    		   intent_broadcast.setAction("com.ixlanix.end.incall.video");
	    		   sendBroadcast(intent_broadcast);
	    		   finish();
			}//else if
		}//onReceive()
	};//BroadcastReceiver
	/**
	 * Reads the system-wide microphone mute from the AudioManager, whereas the menu uses the
	 * core's mute flag.
	 */
	boolean isPhoneMute(Context context) {
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.isMicrophoneMute();
	}//isPhoneMute

	
    /**
     * Maps sensor angles to device rotations and tells the core when the rotation changes.
     */
    private class LocalOrientationEventListener extends OrientationEventListener {
        public LocalOrientationEventListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int o) {
            // A device lying flat reports ORIENTATION_UNKNOWN, and that reading is ignored.
            if (o == ORIENTATION_UNKNOWN) return;
			int degrees = 270;
            // Buckets the angle into quarters centred on 0, 90, 180 and 270; for example, 100
            // gives 90 and exactly 315 gives 270.
            if (o > 315 || o < 45) {
                degrees = 0;
            } else if (o < 135) {
                degrees = 90;
            } else if (o < 225) {
                degrees = 180;
            } else {
                degrees = 270;
            }
			// Further readings in the same bucket stop here.
			if (mAlwaysChangingPhoneAngle == degrees) {
                return;     
            }//if
            mAlwaysChangingPhoneAngle = degrees;

            // The rotation sent to the core counts the angle the other way, so 90 becomes 270 and
            // 0 stays 0.
            int rotation = (360 - degrees) % 360;
	            			
			LinphoneCore lc = CFmcManager.getLcIfManagerNotDestroyedOrNull();
			if(lc != null) {
				// mLastRotationValue is shared through CFmcActivity. A value of -1 means nothing
				// has been sent yet; otherwise the rotation is sent only when it differs. Both
				// branches then update a call that has video and the camera on, so the new
				// rotation applies.
				if(CFmcActivity.mLastRotationValue == -1) {
					Log.d("CfxOrg_Test","setDeviceRotation : " + Integer.toString(rotation));
					CFmcActivity.mLastRotationValue = rotation;
					lc.setDeviceRotation(rotation);
					
					LinphoneCall currentCall = lc.getCurrentCall();
					if (currentCall != null && currentCall.cameraEnabled() && currentCall.getCurrentParamsCopy().getVideoEnabled()) {
						lc.updateCall(currentCall, null);
					}//if
				}//if
				else if(CFmcActivity.mLastRotationValue != rotation) {
					CFmcActivity.mLastRotationValue = rotation;
					Log.d("CfxOrg_Test","setDeviceRotation : " + Integer.toString(rotation));
					lc.setDeviceRotation(rotation);
					
					LinphoneCall currentCall = lc.getCurrentCall();
					if (currentCall != null && currentCall.cameraEnabled() && currentCall.getCurrentParamsCopy().getVideoEnabled()) {
						lc.updateCall(currentCall, null);
					}
				}//else if
			}//if
        }//onOrientationChanged
    }//LocalOrientationEventListener

    
  //////////////////////////////////////////////
  // START OF VIDEO ZOOM MANAGEMENT FUNCTIONS //
  //////////////////////////////////////////////

   private synchronized void startOrientationSensor() {
       // Creates the listener once and re-enables it on each call; onDestroy disables it.
       if (mOrientationHelper == null) {
            mOrientationHelper = new LocalOrientationEventListener(this);
       }//if
       mOrientationHelper.enable();
   }//startOrientationSensor
    
   /**
    * Returns to no zoom, centred.
    */
   private void resetZoom() {
       mZoomFactor = 1;
       mZoomCenterY = 0.5f;
       mZoomCenterX = 0.5f;
   }//resetZoom
   
   @Override
   public boolean onScale(CompatibilityScaleGestureDetector detector) {
       // Multiplies in the pinch scale, then clamps the factor between 0.1 and the larger of two
       // fill factors, each using integer three-quarters of a view side. A 720x1280 view gives
       // 1280/540 ≈ 2.37 and 720/960 = 0.75, so the upper limit is 2.37.
       mZoomFactor *= detector.getScaleFactor();
       float maxZoomFactorPortrait = (float)mVideoView.getHeight() / ( mVideoView.getWidth()*3/4);
       float maxZoomFactorLandscape = (float)mVideoView.getWidth() / (mVideoView.getHeight()*3/4);
       mZoomFactor = Math.max(0.1f, Math.min(mZoomFactor, Math.max(maxZoomFactorPortrait,maxZoomFactorLandscape)));

       // Returns false when there is no call, but mZoomFactor keeps the new value.
       LinphoneCall currentCall = CFmcManager.getLc().getCurrentCall();
       if (currentCall != null) {
           currentCall.zoomVideo(mZoomFactor, mZoomCenterX,  mZoomCenterY);
           return true;
       }//if       
       return false;      
   }//onScale

   @Override
   public boolean onSingleTapConfirmed(MotionEvent e) {
       // A confirmed single tap opens the options menu; returning false leaves the event
       // unconsumed.
       openOptionsMenu();
       return false;
   }//onSingleTapConfirmed

   @Override
   public boolean onDoubleTap(MotionEvent e) {
       if (CFmcUtils.isCallEstablished( CFmcManager.getLc().getCurrentCall())) {
           // Double tap toggles the zoom: at exactly 1 it zooms to the fill factor that onScale
           // uses as its limit, otherwise it resets the factor to 1 and the centre to the middle.
           if (mZoomFactor == 1) { // Zoom in to fill the view
               float maxZoomFactorPortrait = (float)mVideoView.getHeight() / ( mVideoView.getWidth()*3/4);
               float maxZoomFactorLandscape = (float)mVideoView.getWidth() / (mVideoView.getHeight()*3/4);
            
               mZoomFactor = Math.max(maxZoomFactorPortrait,maxZoomFactorLandscape);
           }//if
           else { // Reset zoom
               resetZoom();
           }//else
           CFmcManager.getLc().getCurrentCall().zoomVideo(mZoomFactor, mZoomCenterX, mZoomCenterY);
           return true;
       }//if
       return false;
   }//onDoubleTap

   @Override
   public boolean onDoubleTapEvent(MotionEvent e) {
       return false;
   }//onDoubleTapEvent

   @Override
   public boolean onDown(MotionEvent e) {
       return false;
   }//onDown

   @Override
   public void onShowPress(MotionEvent e) {}//onShowPress

   @Override
   public boolean onSingleTapUp(MotionEvent e) {
       return false;
   }//onSingleTapUp

   @Override
   public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
       // Panning works only while zoomed in on an established call. Each scroll event moves the
       // centre by 0.01 whatever the distance: a positive distanceX raises X, and a negative
       // distanceY raises Y.
       if (CFmcUtils.isCallEstablished(CFmcManager.getLc().getCurrentCall())) {
           if (mZoomFactor > 1) {
               if (distanceX > 0 && mZoomCenterX < 1) {
                   mZoomCenterX += 0.01;
               }//if
               else if (distanceX < 0 && mZoomCenterX > 0){
                   mZoomCenterX -= 0.01;
               }//if

               if ( distanceY < 0 && mZoomCenterY < 1) {
                   mZoomCenterY += 0.01;
               }//if
               else if (distanceY > 0  && mZoomCenterY > 0) {
                   mZoomCenterY -= 0.01;
               }//if
               // Float steps of 0.01 can overshoot, so each axis is clamped after the step; for
               // example, 0.995 plus 0.01 gives 1.005, which becomes 1.
               if (mZoomCenterX > 1) {
                   mZoomCenterX = 1;
               }//if
               if (mZoomCenterX < 0) {
                   mZoomCenterX = 0;
               }//if

               if (mZoomCenterY > 1) {
                   mZoomCenterY = 1;
               }//if
               if (mZoomCenterY < 0) {
                   mZoomCenterY = 0;
               }//if
               
               CFmcManager.getLc().getCurrentCall().zoomVideo(mZoomFactor, mZoomCenterX, mZoomCenterY);
               
               Log.d("video_touch", "onScroll -> return true");
               return true;
               
           }//if
       }//if

       Log.d("video_touch", "onScroll -> return false");
       return false;
   }//onScroll

   @Override
   public void onLongPress(MotionEvent e) {
   }//onLongPress

   @Override
   public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
       return false;
   }//onFling

  /////////////////////////////////////
  // END OF VIDEO ZOOM MANAGEMENT    //
  /////////////////////////////////////

}//lo_incall_video_port
