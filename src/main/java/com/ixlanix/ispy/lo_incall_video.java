/*
 * Runs the full-screen video call screen: it shows the remote video and the local camera preview,
 * and offers an options menu to hang up, switch, hide or disable the camera, mute the mic, toggle
 * the speaker and change the channel layout. onCreate wires the surfaces to the LinphoneCore
 * obtained from CFmcManager and registers a call-state listener, which onDestroy removes. onResume
 * and onPause attach and detach the video window and register and unregister the broadcast
 * receiver as a pair. Touch events on the remote view feed the gesture and scale detectors, which
 * drive the zoom state sent to the current call. A phone-orientation listener passes device
 * rotation to the core through the shared CFmcActivity.mLastRotationValue.
 */
package com.ixlanix.ispy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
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
 * Acts as the gesture, double-tap and scale listener for its own detectors, so the touch handlers
 * below all share the zoom fields.
 */
public class lo_incall_video extends Activity implements GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener, CompatibilityScaleGestureListener {
	
	/**
	 * Call-state listener added to the core in onCreate and removed in onDestroy; without the
	 * removal the core would keep calling back into a finished activity.
	 */
	private LinphoneCoreListenerBase mListener;
	private GestureDetector mGestureDetector;
	private CompatibilityScaleGestureDetector mScaleDetector;

	/**
	 * Zoom state passed to zoomVideo: a factor of 1 means no zoom, and the centre is a fraction of
	 * the frame in 0..1, so 0.5/0.5 is the middle.
	 */
	private float mZoomFactor = 1f, mZoomCenterX = 0.5f, mZoomCenterY = 0.5f;
	private OrientationEventListener mOrientationHelper;
	
	/**
	 * mCaptureView is the visible preview surface; mCaptureView_hide receives the camera preview
	 * while the user has hidden their own image.
	 */
	private SurfaceView mCaptureView, mCaptureView_hide;
	private SurfaceView mVideoView;
	
	private AndroidVideoWindowImpl androidVideoWindowImpl;
	
	Dlg_SearchUser3 mSearchUserDlg = null;
	
	/**
	 * Last bucketed phone angle (0, 90, 180 or 270) handled by the orientation listener; -1 until
	 * onCreate seeds it from the display rotation.
	 */
	private int mAlwaysChangingPhoneAngle = -1;
	
	/**
	 * Time of the back press that opened the double-press window, in milliseconds; 0 means no
	 * press yet.
	 */
	long mBackKeyCheck = 0;
	
	Chronometer mCallTimer;
	
	/**
	 * True while the preview is routed to mCaptureView; false while it is routed to
	 * mCaptureView_hide. SetPreviewWindow reads it.
	 */
	boolean _bViewPreview = true;
	
	public void onConfigurationChanged (Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		CFmcActivity.mBGM.Play(3);
		
		Resources res = MyApplication.getAppContext().getResources();
		switch (item.getItemId()) {
		
		// Hanging up also broadcasts the end-of-video-call action and stops the orientation
		// listener before finishing; the leave-channel broadcast in mSaveZoneBR repeats this same
		// sequence.
		case R.id.videocall_menu_terminate_call:
			CFmcManager.getInstance().terminateCall();
			
			Intent intent_broadcast = new Intent();
			intent_broadcast.setAction("com.ixlanix.end.incall.video");
			sendBroadcast(intent_broadcast);
			
			if (mOrientationHelper != null) {
				mOrientationHelper.disable();
				mOrientationHelper = null;
			}
			finish();
			break;

		case R.id.videocall_menu_switch_camera:
			switchCamera();
			break;
		case R.id.videocall_menu_self_switch:
			if( mCaptureView != null )
			{
				// Showing again only changes visibility; this branch sets no preview window
				// itself.
				if( !_bViewPreview )
				{
					mCaptureView.setVisibility(View.VISIBLE);
					_bViewPreview = true;
				}
				else
				{
					// Clearing the preview window first detaches the visible surface before the
					// camera is pointed at the hidden one, so capture continues while mCaptureView
					// is invisible.
					CFmcManager.getLc().setPreviewWindow(null);
					CFmcManager.getLc().setPreviewWindow(mCaptureView_hide);
					mCaptureView.setVisibility(View.INVISIBLE);
					_bViewPreview = false;
				}
				// The call is updated after either branch so the change of preview surface takes
				// effect.
				CallManager.getInstance().updateCall();
			}
			break;
			
		case R.id.videocall_menu_select_layout:
			
			AlertDialog d = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
					.setTitle(res.getString( R.string.ptt_msg0137 ))
					.setNegativeButton(res.getString( R.string.ptt_msg0127 ), null)
					.setItems(new CharSequence[] { 
							res.getString( R.string.ptt_msg0134 ),
							res.getString( R.string.ptt_msg0135 ),
							res.getString( R.string.ptt_msg0136 ),
							},
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg, int position) 
								{
									// Items 0 and 1 request layouts "0" and "1" for the current
									// channel directly; item 2 instead opens the user search
									// dialog.
									if( position == 0 )
									{
										CFmcActivity.mClientSocket.SendMsg( new PK_REQ_CHANNEL_CHANGE_LAYOUT( CFmcActivity.mNowEnterChannel, "0", "0" ) );
									}
									else if( position == 1 )
									{
										CFmcActivity.mClientSocket.SendMsg( new PK_REQ_CHANNEL_CHANGE_LAYOUT( CFmcActivity.mNowEnterChannel, "1", "0" ) );
									}
									else if( position == 2 )
									{
										OpenSearchUserDlg();
									}
								}
					}).create();

			d.show();			
			break;
			
		case R.id.videocall_menu_toggle_camera:
			// The returned state picks the preview action: enabled routes the preview back to
			// whichever surface _bViewPreview selects, disabled clears it.
			boolean camEnabled = CFmcManager.getInstance().toggleEnableCamera();
			rewriteToggleCameraItem(item);
			if (camEnabled) {
				SetPreviewWindow();
			} else {
				CFmcManager.getLc().setPreviewWindow(null);
			}
			break;
			
		case R.id.videocall_menu_toggle_mic:
			// The mic is toggled from the core's mute state, not from a field here, and the menu
			// title and status text are set to offer the opposite action.
			if( CFmcManager.getLc().isMicMuted() )
			{
				CFmcManager.getLc().muteMic( false );
				item.setTitle( getString( R.string.menu_videocall_toggle_mic_disable ) );
			
				((TextView)findViewById(R.id.lo_video_tv_mic_status)).setText("Mic On");
			}
			else
			{
				CFmcManager.getLc().muteMic( true );
				item.setTitle( getString( R.string.menu_videocall_toggle_mic_enable ) );
				
				((TextView)findViewById(R.id.lo_video_tv_mic_status)).setText("Mic Off");
			}
			
			break;
			
		case R.id.videocall_menu_toggle_speak:
		{
			// The speaker state is read from AudioManager each time, so it stays in step with
			// changes made outside this screen.
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			
			boolean _enable = audioManager.isSpeakerphoneOn();
			
			if( _enable )
			{
				audioManager.setSpeakerphoneOn(false);
				
				item.setTitle( getString( R.string.menu_videocall_toggle_speak_enable ) );
				((TextView)findViewById(R.id.lo_video_tv_speak_status)).setText("Speaker Off");
			}
			else
			{
				audioManager.setSpeakerphoneOn(true);
				
				item.setTitle( getString( R.string.menu_videocall_toggle_speak_disable ) );
				((TextView)findViewById(R.id.lo_video_tv_speak_status)).setText("Speaker On");
			}
			
			break;
		}
		}
		
		return true;
	}
	
	/**
	 * Sends the camera preview to the surface that matches _bViewPreview, skipping the call if
	 * that surface is null. switchCamera and the camera toggle use it to restore the preview.
	 */
	void SetPreviewWindow()
	{
		if( _bViewPreview )
		{
			if( mCaptureView != null )
				CFmcManager.getLc().setPreviewWindow(mCaptureView);
		}
		else
		{
			if( mCaptureView_hide != null )
				CFmcManager.getLc().setPreviewWindow( mCaptureView_hide);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.videocall_activity_menu, menu);

		// With only one camera, the switch item is hidden, so switchCamera is reached only when
		// there are several cameras to cycle through.
		if (!AndroidCameraConfiguration.hasSeveralCameras()) {
			menu.findItem(R.id.videocall_menu_switch_camera).setVisible(false);
		}

		String pref_handler_id = "fmcservice_pref";
        SharedPreferences settings1 = getSharedPreferences(pref_handler_id, MODE_PRIVATE);
        String _user_call_type = settings1.getString("cfxvideocalltype", "A");

		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		boolean _enable = audioManager.isSpeakerphoneOn();
		
		// Menu titles are built from live audio and mic state on each inflate, matching the titles
		// that onOptionsItemSelected sets on toggle.
		if( _enable )
		{
			menu.findItem(R.id.videocall_menu_toggle_speak).setTitle(getString(R.string.menu_videocall_toggle_speak_disable));
		}
		else
		{
			menu.findItem(R.id.videocall_menu_toggle_speak).setTitle(getString(R.string.menu_videocall_toggle_speak_enable));
		}
        
		if( CFmcManager.getLc().isMicMuted() )
		{
			menu.findItem(R.id.videocall_menu_toggle_mic).setTitle(getString(R.string.menu_videocall_toggle_mic_enable));
		}
		else
		{
			menu.findItem(R.id.videocall_menu_toggle_mic).setTitle(getString(R.string.menu_videocall_toggle_mic_disable));
		}		
		
		// The layout item is shown only to a channel admin.
		if( CFmcActivity.mNowEnterChannelisAdmin )
			menu.findItem(R.id.videocall_menu_select_layout).setVisible(true);
		else
			menu.findItem(R.id.videocall_menu_select_layout).setVisible(false);
		
		return true;
	}

	/**
	 * Sets the camera item title from the current call's camera state; with no calls the title is
	 * left as it was.
	 */
	private void rewriteToggleCameraItem(MenuItem item) {
		if (CFmcManager.getLc().getCallsNb() > 0) {
			if (CFmcManager.getLc().getCurrentCall().cameraEnabled()) {
				item.setTitle(getString(R.string.menu_videocall_toggle_camera_disable));
			} else {
				item.setTitle(getString(R.string.menu_videocall_toggle_camera_enable));
			}
		}
	}
	

	

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		Log.d("OptionMenu", "onOptionsMenuClosed()");
		super.onOptionsMenuClosed(menu);
	}

	@Override
	public void openOptionsMenu() {
		Log.d("OptionMenu", "openOptionsMenu()");
		super.openOptionsMenu();
	}
	
	@Override
	public void closeOptionsMenu() {
		Log.d("OptionMenu", "closeOptionsMenu()");
		super.closeOptionsMenu();
	}
	
	/**
	 * Turns raw sensor angles into the four right-angle buckets and tells the core only when the
	 * rotation it would send changes.
	 */
	private class LocalOrientationEventListener extends OrientationEventListener {
		public LocalOrientationEventListener(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int o) {
			// Sensor readings arrive as 0..359 degrees or ORIENTATION_UNKNOWN, for example when
			// the phone lies flat; unknown readings are ignored.
			if (o == OrientationEventListener.ORIENTATION_UNKNOWN) {
				return;
			}

			// Buckets: below 45 or above 315 maps to 0, 45..134 to 90, 135..224 to 180, and the
			// remaining 225..315 keep the default 270.
			int degrees = 270;

			if (o < 45 || o > 315)
			{
				degrees = 0;
			}
			else if (o < 135)
			{
				degrees = 90;
			}
			else if (o < 225)
			{
				degrees = 180;
			}
			
			// Returning early when the bucket is unchanged avoids a rotation update and call
			// update for every small sensor tick.
			if (mAlwaysChangingPhoneAngle == degrees) 
				return;
			
			mAlwaysChangingPhoneAngle = degrees;

			// The core gets the angle reversed: a phone angle of 90 becomes 270, 270 becomes 90,
			// and 0 stays 0 because of the modulo.
			int rotation = ( 360 - degrees ) % 360;
			
			LinphoneCore lc = CFmcManager.getLcIfManagerNotDestroyedOrNull();
			if (lc != null) {
				
				// mLastRotationValue is static on CFmcActivity, so it is shared across activity
				// instances; -1 means no rotation has been sent yet. Both branches send the
				// rotation and renegotiate the call only while it has camera and video enabled.
				if( CFmcActivity.mLastRotationValue == -1 )
				{
					Log.d("CfxOrg_Test", "setDeviceRotation : " + Integer.toString( rotation ));
					
					CFmcActivity.mLastRotationValue = rotation;
					
					lc.setDeviceRotation(rotation);
					LinphoneCall currentCall = lc.getCurrentCall();
					if (currentCall != null && currentCall.cameraEnabled()
							&& currentCall.getCurrentParamsCopy().getVideoEnabled()) {
						lc.updateCall(currentCall, null);
					}
				} 
				else if( CFmcActivity.mLastRotationValue != rotation )
				{
					CFmcActivity.mLastRotationValue = rotation;
					
					Log.d("CfxOrg_Test", "setDeviceRotation : " + Integer.toString( rotation ));
					lc.setDeviceRotation(rotation);
					LinphoneCall currentCall = lc.getCurrentCall();
					if (currentCall != null && currentCall.cameraEnabled()
							&& currentCall.getCurrentParamsCopy().getVideoEnabled()) {
						lc.updateCall(currentCall, null);
					}
				}
			}
		}
	}
	
	/**
	 * Handles two app broadcasts: an entrance-list reply is passed to the search dialog, and a
	 * leave-with-notice ends the call and closes this screen just as the terminate menu item does.
	 */
	BroadcastReceiver mSaveZoneBR = new BroadcastReceiver()
    {
          @Override
          public void onReceive(Context context, Intent intent) 
          {
        	  if( intent.getAction().equals("com.ixlanix.xrosptt.recv_channel_entrance_list"))
              {
        		  String _msg = intent.getStringExtra( "message" );
                  SearchResult( _msg );
              }
        	  else if( intent.getAction().equals("com.ixlanix.xrosptt.recv_broadcast_channel_leaving_with_notice"))
        	  {
        		  CFmcManager.getInstance().terminateCall();
        				
        				Intent intent_broadcast = new Intent();
        				intent_broadcast.setAction("com.ixlanix.end.incall.video");
        				sendBroadcast(intent_broadcast);
        				
        				if (mOrientationHelper != null) {
        					mOrientationHelper.disable();
        					mOrientationHelper = null;
        				}
        				finish();
        	  }
        	 
          }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d( "CfxOrg_Test", "lo_incall_video : OnCreate");

		setContentView(R.layout.lo_incall_video);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// On Error or CallEnd the screen stops the orientation listener and finishes, so it never
		// stays open without a live call.
		mListener = new LinphoneCoreListenerBase() {
			@Override
			public void callState(LinphoneCore lc, LinphoneCall call,
					LinphoneCall.State state, String message) {
				if (state == LinphoneCall.State.Error || state == LinphoneCall.State.CallEnd) {

					if (mOrientationHelper != null) {
						mOrientationHelper.disable();
						mOrientationHelper = null;
					}
					finish();
				}
			}
		};

		LinphoneCore lc = CFmcManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null) {
			lc.addListener(mListener);
		}

		// keep screen on
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		
		mVideoView = (SurfaceView) findViewById(R.id.videoSurface);
		// Every touch is consumed and offered to both detectors; they are created in onResume,
		// hence the null checks for touches before then.
		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mScaleDetector != null)
					mScaleDetector.onTouchEvent(event);
				if (mGestureDetector != null)
					mGestureDetector.onTouchEvent(event);
				return true;
			}
		});

		mCaptureView = (SurfaceView) findViewById(R.id.videoCaptureSurface);	
		mCaptureView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Both preview surfaces are stacked above the remote video so they stay visible on top of
		// it.
		fixZOrder(mVideoView, mCaptureView);

		
		mCaptureView_hide = (SurfaceView) findViewById(R.id.videoCaptureSurface_hide);	
		mCaptureView_hide.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		fixZOrder(mVideoView, mCaptureView_hide);
		
		
		// The rendering and preview ready callbacks store the surface and hand it to the core; the
		// destroyed callbacks do nothing.
		androidVideoWindowImpl = new AndroidVideoWindowImpl(mVideoView, mCaptureView, 
				new AndroidVideoWindowImpl.VideoWindowListener() {
					
					@Override
					public void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface) {
						mVideoView = surface;
						CFmcManager.getLc().setVideoWindow(vw);
					}

					@Override
					public void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw) {}

					@Override
					public void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface) {
						mCaptureView = surface;
						CFmcManager.getLc().setPreviewWindow(mCaptureView);
					}

					@Override
					public void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw) {}
				});

		
		// Display rotation constants are turned into degrees for setDeviceRotation; any other
		// value would pass through unchanged.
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
		// Seeding the angle here makes the orientation listener skip its first reading when it
		// matches the current display.
		mAlwaysChangingPhoneAngle = rotation;
		    
		((TextView)findViewById( R.id.lo_video_tv_channel_name )).setText( MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0005) + " : " + CFmcActivity.mNowEnterChannelName );
		
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		boolean _enable = audioManager.isSpeakerphoneOn();
		
		if( _enable )
		{
			((TextView)findViewById( R.id.lo_video_tv_speak_status )).setText("Speaker On");
		}
		else
		{
			((TextView)findViewById( R.id.lo_video_tv_speak_status )).setText("Speaker Off");
		}
		
		if( CFmcManager.getLc().isMicMuted() )
		{
			((TextView)findViewById( R.id.lo_video_tv_mic_status )).setText("Mic Off");
		}
		else
		{
			((TextView)findViewById( R.id.lo_video_tv_mic_status )).setText("Mic On");
		}
					
		//-- Call Timer --//
		LinphoneCall currentCall = CFmcManager.getLc().getCurrentCall();
		    mCallTimer = (Chronometer) findViewById( R.id.lo_video_CallTimer );
		    mCallTimer.setFormat(getString(R.string.caller_manage_header));
		    // getDuration is in seconds, so the base is backdated by duration times 1000 ms. A
		    // call already 30 s old starts the timer at 00:30. Without a current call it starts at 00:00.
		    mCallTimer.setBase( SystemClock.elapsedRealtime() - ( currentCall != null ? currentCall.getDuration() * 1000 : 0 ) );
		    mCallTimer.start();
		    
			
		// A tablet is locked to landscape and gets no orientation listener; other devices follow
		// the sensor.
		if (isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			startOrientationSensor();
		}
		
		
		// Created once here so SearchResult and onDestroy can use it without null checks.
		mSearchUserDlg = new Dlg_SearchUser3( this, this, R.style.full_screen_dialog );
		
		// A super admin's entry requests layout "2" with their own user name.
		if( CFmcActivity.mCurrentCallSuperAdmin )
			CFmcActivity.mClientSocket.SendMsg( new PK_REQ_CHANNEL_CHANGE_LAYOUT( CFmcActivity.mNowEnterChannel, "2", CFmcActivity.mUserName ) );
		
	}
	
		
	/**
	 * Replies are dropped when the dialog is closed, so only a request made by OpenSearchUserDlg
	 * gets shown.
	 */
	public void SearchResult(String _msg)
	{
		if( mSearchUserDlg.isShowing() )
			mSearchUserDlg.SearchResult( _msg );
	}
	
	/**
	 * Shows the dialog full-screen before requesting the entrance list; the reply comes back
	 * through mSaveZoneBR into SearchResult, which needs the dialog already showing.
	 */
	void OpenSearchUserDlg()
	{
		ViewGroup.LayoutParams params = mSearchUserDlg.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.FILL_PARENT;
        params.height = ViewGroup.LayoutParams.FILL_PARENT;
        mSearchUserDlg.getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);        
        mSearchUserDlg.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        mSearchUserDlg.show();
		
		
        CFmcActivity.mClientSocket.SendMsg( new PK_REQ_CHANNEL_ENTRANCE_LIST(CFmcActivity.mNowEnterChannel) );
         
	}
	
	
	

	/**
	 * Uses the shorter screen side in pixels over the density in dpi. Both are int, so the
	 * quotient is whole: 1080 px at 480 dpi gives 2, which is not above 2.0, so the device counts
	 * as a phone.
	 */
	boolean isTablet() {
		int portrait_width_pixel = Math.min(getResources()
				.getDisplayMetrics().widthPixels, getResources()
				.getDisplayMetrics().heightPixels);
		int dots_per_virtual_inch = getResources().getDisplayMetrics().densityDpi;
		float inches = portrait_width_pixel / dots_per_virtual_inch;
		if (inches <= 2.0)
			return false;
		else
			return true;
	}

	private void fixZOrder(SurfaceView video, SurfaceView preview) {
		video.setZOrderOnTop(false);
		preview.setZOrderOnTop(true);
		preview.setZOrderMediaOverlay(true); // Needed to be able to display control layout over
	}

	////////////////////////////////////////////////////////////////////////////
	// video Process
	////////////////////////////////////////////////////////////////////////////
	public void switchCamera() {
		try {
			int videoDeviceId = CFmcManager.getLc().getVideoDevice();
			// Cycles camera ids: with two cameras, id 1 wraps to 0. With no cameras the modulo by
			// zero throws ArithmeticException, which is caught below.
			videoDeviceId = (videoDeviceId + 1) % AndroidCameraConfiguration.retrieveCameras().length;
			CFmcManager.getLc().setVideoDevice(videoDeviceId);
			
			CallManager.getInstance().updateCall();
			// After the device changes, the preview is pointed again at the surface that matches
			// _bViewPreview.
			SetPreviewWindow();
		} catch (ArithmeticException ae) {
			// no video  
		}
	}


	
	public void onResume() {
		super.onResume();

		IntentFilter filter = new IntentFilter();
	    filter.addAction("com.ixlanix.xrosptt.recv_channel_entrance_list");
	    filter.addAction("com.ixlanix.xrosptt.recv_broadcast_channel_leaving_with_notice");
	    // From API 33, a receiver registered at runtime must be declared exported or not;
	    // NOT_EXPORTED limits it to broadcasts from this app.
	    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU )
	    	this.registerReceiver( mSaveZoneBR, filter, Context.RECEIVER_NOT_EXPORTED );
	    else
	    	this.registerReceiver( mSaveZoneBR, filter );
	    
		// The cast requires the videoSurface view to be a GLSurfaceView, and its render thread is
		// resumed here and paused in onPause.
		if (mVideoView != null) {
			((GLSurfaceView) mVideoView).onResume();
		}
		if (androidVideoWindowImpl != null) {
			// Resume and pause lock the same window object when attaching and detaching it from
			// the core.
			synchronized(androidVideoWindowImpl) {
				CFmcManager.getLc().setVideoWindow(androidVideoWindowImpl);
			}
		}
		
		// Detectors are rebuilt on every resume; the touch listener set in onCreate uses whichever
		// instances are current.
		mGestureDetector = new GestureDetector(this, this);
		mScaleDetector = Compatibility.getScaleGestureDetector(this, this);
	}

	public void onPause() {
		if (androidVideoWindowImpl != null) {
			synchronized(androidVideoWindowImpl) {
				CFmcManager.getLc().setVideoWindow(null);
			}
		}
		if (mVideoView != null) {
			((GLSurfaceView) mVideoView).onPause();
		} 
		// Balances the registerReceiver in onResume, so each pause and resume pair registers
		// exactly once.
		unregisterReceiver(mSaveZoneBR);      
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Release order: touch listener, then video window, detectors, orientation listener, then
		// the core listener, so no callback reaches the views once they are cleared.
		mCaptureView = null;
		
		if (mVideoView != null) {
			mVideoView.setOnTouchListener(null);
			mVideoView = null;
		}
		if (androidVideoWindowImpl != null) {
			androidVideoWindowImpl.release();
			androidVideoWindowImpl = null;
		}
		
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
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean bReturn = true;

		// Back is always consumed. A second press within 2000 ms of the stored press goes home;
		// otherwise the window restarts. For example, presses at 10000 and 11500 go home, while
		// 10000 then 13000 restarts the window at 13000.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			long now = System.currentTimeMillis();
			if( mBackKeyCheck == 0 )
			{	
				mBackKeyCheck = now;	
			}
			else 
			{
				if( now - mBackKeyCheck < 2000 )
				{
					// mBackKeyCheck is not updated here, so further presses within 2000 ms of the
					// first one also go home.
					if ( CFmcUtils.onKeyBackGoHome(this, keyCode, event) ) {
					}
				}
				else
				{
					mBackKeyCheck = now;
				}
			}
		}
		else
		{
			bReturn = super.onKeyDown(keyCode, event);
		}

		return bReturn;

	}
	
	boolean isPhoneMute( Context context ) {
		AudioManager audioManager =  (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.isMicrophoneMute();
	}

	/**
	 * Reuses one listener and only enables it; calls made again cause no second listener.
	 */
	private synchronized void startOrientationSensor() {
		if (mOrientationHelper == null) {
			mOrientationHelper = new LocalOrientationEventListener(this);
		}
		mOrientationHelper.enable();
	}

	private void resetZoom() {
		mZoomFactor = 1f;
		mZoomCenterX = 0.5f;
		mZoomCenterY = 0.5f;
	}
	
	@Override
	public boolean onScale(CompatibilityScaleGestureDetector detector) {
		// The pinch scale is multiplied into the running factor, then clamped between 0.1 and the
		// fill-the-view factor. For a 1080x1920 view: 1920/810 ≈ 2.37 and 1080/1440 = 0.75, so the
		// cap is about 2.37.
		mZoomFactor *= detector.getScaleFactor();
		// Don't let the object get too small or too large.
		float portraitZoomFactor = (float) mVideoView.getHeight() / (mVideoView.getWidth() * 3 / 4);
		float landscapeZoomFactor = (float) mVideoView.getWidth() / (mVideoView.getHeight() * 3 / 4);
		mZoomFactor = Math.max(0.1f, Math.min(mZoomFactor, Math.max(portraitZoomFactor,landscapeZoomFactor)));
		
		LinphoneCall currentCall = CFmcManager.getLc().getCurrentCall();
		// Without a current call the zoom factor is still updated, but nothing is sent and the
		// event is reported as unhandled.
		if (currentCall != null) { //Check that the call is running before sending request
			currentCall.zoomVideo(mZoomFactor, mZoomCenterX, mZoomCenterY);
			return true;
		}
		return false;
	}
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {		
		// A confirmed single tap on the video opens the options menu, so the menu can be reached
		// without a menu key.
		openOptionsMenu();
		return false;
	}
	
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// Double tap toggles between no zoom and the fill factor computed as in onScale, always
		// sending the centre too, which resetZoom brings back to the middle.
		if (CFmcUtils.isCallEstablished(CFmcManager.getLc().getCurrentCall())) {
			//Reset zoom if already zoomed
			if (mZoomFactor == 1f) {
				//Define the zoom level according to the video definition
				float portraitZoomFactor = (float)mVideoView.getHeight() / (mVideoView.getWidth() * 3 / 4);
				float landscapeZoomFactor = (float)mVideoView.getWidth() / (mVideoView.getHeight() * 3 / 4);
				mZoomFactor = Math.max(portraitZoomFactor, landscapeZoomFactor);
			} else {
				resetZoom();
			}
			CFmcManager.getLc().getCurrentCall().zoomVideo(mZoomFactor, mZoomCenterX, mZoomCenterY);
			
			return true;
		}
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Panning works only while zoomed in. Each scroll event moves the centre by a fixed 0.01,
		// whatever the distance; only its sign is used, and the Y direction is inverted relative
		// to X.
		if (CFmcUtils.isCallEstablished(CFmcManager.getLc().getCurrentCall())
				&& mZoomFactor > 1.f) { //don't allow focus/scroll movement if zoom level is 1f

			if (distanceX>0 && mZoomCenterX<1) {
				mZoomCenterX += 0.01;
			} else if (distanceX<0 && mZoomCenterX>0) {
				mZoomCenterX -= 0.01;
			}
			if (distanceY<0 && mZoomCenterY<1) {
				mZoomCenterY += 0.01;
			} else if (distanceY>0 && mZoomCenterY>0) {
				mZoomCenterY -= 0.01;
			}

			// Steps of 0.01 can pass the bounds slightly, so the centre is clamped back into 0..1
			// before being sent.
			if (mZoomCenterX > 1) {
				mZoomCenterX = 1;
			}
			if (mZoomCenterX < 0) {
				mZoomCenterX = 0;
			}
			if (mZoomCenterY > 1) {
				mZoomCenterY = 1;
			}
			if (mZoomCenterY < 0) {
				mZoomCenterY = 0;
			}
			
			CFmcManager.getLc().getCurrentCall().zoomVideo(mZoomFactor, mZoomCenterX, mZoomCenterY);
			
			Log.d("video_touch", "onScroll -> return true" );
			return true;
		}
		Log.d("video_touch", "onScroll -> return false" );
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

}
