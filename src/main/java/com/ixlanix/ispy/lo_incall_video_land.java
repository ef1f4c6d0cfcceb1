/*
 * Runs a video call screen that renders the remote stream and the local camera preview through
 * Linphone surfaces and keeps the core informed of the device rotation. An options menu, opened by
 * a single tap on the remote view, toggles the speaker, mic, camera and preview visibility, picks
 * a channel layout and hangs up. onCreate wires the surfaces, core listener and call timer;
 * onResume and onPause attach and detach the video window and a receiver for channel-list and
 * leave broadcasts; onDestroy releases what onCreate built. Gesture and scale callbacks share
 * mZoomFactor and the zoom centre to zoom and pan the remote video.
 */
package com.ixlanix.ispy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
 * Acts as its own gesture, double-tap and scale listener, so the detectors built in onResume call
 * back into this instance.
 */
public class lo_incall_video_land extends Activity
	implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, CompatibilityScaleGestureListener 
{	
	/**
	 * Registered with the core in onCreate and removed in onDestroy; the same instance must be
	 * passed to both calls.
	 */
	private LinphoneCoreListenerBase mListener;
	private SurfaceView mVideoView;
	private SurfaceView mCaptureView;
	/**
	 * Second preview target handed to the core while the visible preview is hidden, so the core
	 * still has a preview window.
	 */
	private SurfaceView mCaptureView_hide;
	private AndroidVideoWindowImpl androidVideoWindowImpl;
	private GestureDetector mGestureDetector;
	private CompatibilityScaleGestureDetector mScaleDetector;
	/**
	 * 1 means no zoom; onScale, onDoubleTap and onScroll all read and write this factor.
	 */
	private float mZoomFactor = 1.f;
	/**
	 * Zoom centre in normalized view coordinates, each kept in 0..1, with 0.5 meaning the middle.
	 */
	private float mZoomCenterX = 0.5f, mZoomCenterY = 0.5f;
	private OrientationEventListener mOrientationHelper;
	/**
	 * Last quantized orientation in degrees; -1 until onCreate seeds it from the display rotation,
	 * then used to drop repeated sensor readings.
	 */
	private int mAlwaysChangingPhoneAngle = -1;
	Chronometer mCallTimer;
	
	Dlg_SearchUser3 mSearchUserDlg = null;

	/**
	 * Time in milliseconds of the back press that opened the double-press window; 0 means no press
	 * has been recorded yet.
	 */
	long mBackKeyCheck = 0;

	/**
	 * True while the preview goes to mCaptureView, false while it goes to mCaptureView_hide;
	 * SetPreviewWindow branches on it.
	 */
	boolean _bViewPreview = true;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	CFmcActivity.mBGM.Play(3);
 		
		switch (item.getItemId()) {
        case R.id.videocall_menu_toggle_speak:{
        		// The speaker state is read from AudioManager on every tap rather than stored, so
        		// the toggle follows changes made elsewhere; the title is then set to the action
        		// the next tap would perform.
        		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        		final boolean _enable = audioManager.isSpeakerphoneOn();
        		if (_enable) {
        			audioManager.setSpeakerphoneOn(false);
        			item.setTitle(getString(R.string.menu_videocall_toggle_speak_enable));
        			((TextView) findViewById(R.id.lo_video_tv_speak_status)).setText("Speaker Off");
        		} else {
        			audioManager.setSpeakerphoneOn(true);
        			item.setTitle(getString(R.string.menu_videocall_toggle_speak_disable));
        			((TextView) findViewById(R.id.lo_video_tv_speak_status)).setText("Speaker On");
        		} 
        	} 
        	break;

        case R.id.videocall_menu_toggle_mic:{
        	// Mic state is read from the core each time, and the title and status label are set to
        	// match the new state.
        	if ( CFmcManager.getLc().isMicMuted() ) {
				CFmcManager.getLc().muteMic(false);				
    			item.setTitle(getString(R.string.menu_videocall_toggle_mic_disable));
    			((TextView) findViewById(R.id.lo_video_tv_mic_status)).setText("Mic On");
			} else {
				CFmcManager.getLc().muteMic(true);
    			item.setTitle(getString(R.string.menu_videocall_toggle_mic_enable));
    			((TextView) findViewById(R.id.lo_video_tv_mic_status)).setText("Mic Off");
			}
        	} break;

        case R.id.videocall_menu_toggle_camera:{
        	// toggleEnableCamera returns the new state; when on, the preview is reattached to
        	// whichever surface _bViewPreview selects, when off the core's preview window is
        	// cleared.
        	boolean camEnabled = CFmcManager.getInstance().toggleEnableCamera();
			rewriteToggleCameraItem(item);
			if (camEnabled) {
				SetPreviewWindow();
			} else {
				CFmcManager.getLc().setPreviewWindow(null);
			}
			
			} break;

        case R.id.videocall_menu_select_layout:{
        	
        	// Positions 0 and 1 send a layout change carrying that position; position 2 opens the
        	// user search dialog instead of sending a layout change.
        	Dialog d = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
	        .setTitle(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0137))
	        .setNegativeButton(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0127), null)
	        .setItems(new String[] { 
	        		MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0134), 
	        		MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0135),
	        		MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0136),
	        }, new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dlg, int position) {
						if( position==0 ) {
							CFmcActivity.mClientSocket.SendMsg(new PK_REQ_CHANNEL_CHANGE_LAYOUT(CFmcActivity.mNowEnterChannel, "0", "0"));
						}
						else if( position==1 ) {
							CFmcActivity.mClientSocket.SendMsg(new PK_REQ_CHANNEL_CHANGE_LAYOUT(CFmcActivity.mNowEnterChannel, "1", "0"));
						} else if( position==2 ) {
							OpenSearchUserDlg();
						}
					}
	        	}
	        ).create();
	
			d.show();


			} break;

        case R.id.videocall_menu_switch_camera:
            switchCamera();
            break;
            
        case R.id.videocall_menu_self_switch:{
        		// Showing only makes the view visible again; hiding first clears the preview
        		// window, then points the core at the hidden surface before hiding the view. The
        		// call is updated in both cases.
        		if( mCaptureView!=null ) {
        			if( !_bViewPreview ) {
        				mCaptureView.setVisibility(View.VISIBLE);
        				_bViewPreview=true;
        			} else {
        				CFmcManager.getLc().setPreviewWindow(null);
        				CFmcManager.getLc().setPreviewWindow(mCaptureView_hide);
        				mCaptureView.setVisibility(View.INVISIBLE);
        				_bViewPreview=false;
        			}
					
					CallManager.getInstance().updateCall();
        		}
        	}break;
            
        // Ends the call, announces it with the end-video broadcast, then closes this screen.
        case R.id.videocall_menu_terminate_call: {
        		CFmcManager.getInstance().terminateCall();
				// send broadcast 
				Intent intent_broadcast = new Intent();
				intent_broadcast.setAction("com.ixlanix.end.incall.video");
				sendBroadcast(intent_broadcast);
				finish();
			} break;
		}
		// Returning true marks every item as handled, including ids not matched above.
		return true;
    }
    
    /**
     * Chooses the preview target from _bViewPreview; if the chosen surface is null the core's
     * preview window is left unchanged.
     */
    void SetPreviewWindow() {
    	if( _bViewPreview ) {
    		if( mCaptureView!=null ) {
	    		CFmcManager.getLc().setPreviewWindow(mCaptureView);
	    	}
    	} else {
    		if( mCaptureView_hide!=null ) {
				CFmcManager.getLc().setPreviewWindow(mCaptureView_hide);
			}
    	}
    }
    

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.videocall_activity_menu, menu);

		// With a single camera there is nothing to switch to, so the switch item is hidden.
		if (!AndroidCameraConfiguration.hasSeveralCameras()) {
			menu.findItem(R.id.videocall_menu_switch_camera).setVisible(false);
		}
		getSharedPreferences("fmcservice_pref", Context.MODE_PRIVATE).getString("cfxvideocalltype", "A");
		
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		
		final boolean _enable = audioManager.isSpeakerphoneOn();

		// Titles describe the action a tap will take, so speaker on shows the disable title and a
		// muted mic shows the enable title.
		if (_enable) {
			menu.findItem(R.id.videocall_menu_toggle_speak).setTitle(getString(R.string.menu_videocall_toggle_speak_disable));
		} else {
			menu.findItem(R.id.videocall_menu_toggle_speak).setTitle(getString(R.string.menu_videocall_toggle_speak_enable));
		} 
		
		if ( CFmcManager.getLc().isMicMuted() ) {
			menu.findItem(R.id.videocall_menu_toggle_mic).setTitle(getString(R.string.menu_videocall_toggle_mic_enable));
		} else {
			menu.findItem(R.id.videocall_menu_toggle_mic).setTitle(getString(R.string.menu_videocall_toggle_mic_disable));
		}
		

		// The layout item is visible only when the current channel flag marks this user as admin.
		if( CFmcActivity.mNowEnterChannelisAdmin ) {
			menu.findItem(R.id.videocall_menu_select_layout).setVisible(true);
		} else {
			menu.findItem(R.id.videocall_menu_select_layout).setVisible(false);
		}

		return true;
	}

	private void rewriteToggleCameraItem(MenuItem item) {
		// With no call in progress the item title is left unchanged, since there is no current
		// call to read.
		if ( CFmcManager.getLc().getCallsNb() > 0 ) {
			if ( CFmcManager.getLc().getCurrentCall().cameraEnabled() )
			   item.setTitle(getString(R.string.menu_videocall_toggle_camera_disable));
			else 
			   item.setTitle(getString(R.string.menu_videocall_toggle_camera_enable));
		}
	}
		
	@Override
	public void onOptionsMenuClosed(Menu menu) {
		Log.d("OptionMenu", "onOptionsMenuClosed()");
		super.onOptionsMenuClosed(menu);
	}
	
	
	/**
	 * Overridden only to log; single taps on the remote view reach the menu through here.
	 */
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

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d("CfxOrg_Test", "lo_incall_video : OnCreate");
		
		setContentView(R.layout.lo_incall_video);
		
		// Keeps the screen on and lets the call show over the lock screen, dismissing the keyguard
		// and waking the display.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		mListener = new LinphoneCoreListenerBase() {
			@Override
			public void callState(LinphoneCore lc, final LinphoneCall call, final LinphoneCall.State cstate, String message) {
				// Error and CallEnd both close the screen, so an ended call never leaves this
				// activity showing.
				if (cstate == LinphoneCall.State.Error || cstate == LinphoneCall.State.CallEnd) {
					lo_incall_video_land.this.finish();
				}
			}

		};

		// The core may be unavailable; then no listener is added and onDestroy's removal is
		// skipped the same way.
		LinphoneCore lc = CFmcManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null) {
			lc.addListener(mListener);
		}
		
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		
		mVideoView = (SurfaceView) findViewById(R.id.videoSurface);
		// Each event goes to both detectors, scale first; returning true keeps the view receiving
		// the rest of the gesture after the down event.
		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mScaleDetector != null) {
					mScaleDetector.onTouchEvent(event);
				}
				if (mGestureDetector != null) {
					mGestureDetector.onTouchEvent(event);
				}

				return true;
			}
		});

		mCaptureView = (SurfaceView) findViewById(R.id.videoCaptureSurface);
		// Older Android versions need push-buffer surfaces for camera preview; later versions set
		// the type automatically.
		mCaptureView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		
		fixZOrder(mVideoView, mCaptureView);

		mCaptureView_hide = (SurfaceView) findViewById(R.id.videoCaptureSurface_hide);
		mCaptureView_hide.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		fixZOrder(mVideoView, mCaptureView_hide);

		// When a surface becomes ready the field is replaced with the surface passed in and handed
		// to the core, so the core always draws on the live one.
		androidVideoWindowImpl = new AndroidVideoWindowImpl(mVideoView, mCaptureView,
				new AndroidVideoWindowImpl.VideoWindowListener() {
					@Override
					public void onVideoRenderingSurfaceReady(
							AndroidVideoWindowImpl vw,
							android.view.SurfaceView surface) {
						mVideoView = surface;
						CFmcManager.getLc().setVideoWindow(vw);
					}

					@Override
					public void onVideoRenderingSurfaceDestroyed(
							AndroidVideoWindowImpl vw) {
					}

					@Override
					public void onVideoPreviewSurfaceReady(
							AndroidVideoWindowImpl vw,
							android.view.SurfaceView surface) {
						mCaptureView = surface;
						CFmcManager.getLc().setPreviewWindow(mCaptureView);
					}

					@Override
					public void onVideoPreviewSurfaceDestroyed(
							AndroidVideoWindowImpl vw) {
					}
				});
		
		// Converts the Surface constant to degrees, for example ROTATION_90 becomes 90, before
		// passing it to the core.
		int rotation = getWindowManager().getDefaultDisplay()
				.getRotation();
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
		// Seeding the angle makes the orientation listener ignore readings that match this value.
		mAlwaysChangingPhoneAngle = rotation;
		startOrientationSensor();
		LinphoneCall currentCall = lc.getCurrentCall();
		
		// Only a call with camera and video both enabled is updated, so the new rotation is
		// applied to the outgoing stream.
		if (currentCall != null
				&& currentCall.cameraEnabled()
				&& currentCall.getCurrentParamsCopy().getVideoEnabled()) {
			lc.updateCall(currentCall, null);
		}

	    ((TextView) findViewById(R.id.lo_video_tv_channel_name)).setText(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0005) + " : "   + CFmcActivity.mNowEnterChannelName );

		
		
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		final boolean _enable = audioManager.isSpeakerphoneOn();
		if (_enable) {
			((TextView) findViewById(R.id.lo_video_tv_speak_status)).setText("Speaker On");
		} else {
			((TextView) findViewById(R.id.lo_video_tv_speak_status)).setText("Speaker Off");
		} 	
		if ( CFmcManager.getLc().isMicMuted() ) {
			((TextView) findViewById(R.id.lo_video_tv_mic_status)).setText("Mic Off");
		} else {
			((TextView) findViewById(R.id.lo_video_tv_mic_status)).setText("Mic On");
		}
		
		// time  
		mCallTimer = (Chronometer) findViewById(R.id.lo_video_CallTimer);
		// Chronometer substitutes the elapsed time into this format string.
		mCallTimer.setFormat(getString(R.string.caller_manage_header));
		// Backdates the timer base by the call duration in seconds, so a call 90 s old starts
		// showing 1:30 rather than 0:00. Without a current call it starts at 0:00.
		mCallTimer.setBase(SystemClock.elapsedRealtime() - (currentCall != null ? 1000 * currentCall.getDuration() : 0));
		mCallTimer.start();
		
		
		// Created once here, reused by each OpenSearchUserDlg call and dismissed in onDestroy.
		mSearchUserDlg = new Dlg_SearchUser3(this, this, R.style.full_screen_dialog);
		
		if( CFmcActivity.mCurrentCallSuperAdmin ) {
			// request the layout showing the own user on entering
			CFmcActivity.mClientSocket.SendMsg(new PK_REQ_CHANNEL_CHANGE_LAYOUT(CFmcActivity.mNowEnterChannel, "2", CFmcActivity.mUserName));
		}
		
	}
	
	
	
	/**
	 * Results are forwarded only while the dialog is open; a list arriving after it closes is
	 * dropped.
	 */
	public void SearchResult(String _msg) {

		if( mSearchUserDlg.isShowing() )
			mSearchUserDlg.SearchResult(_msg);
	}

	
	/**
	 * Sizes the dialog to fill the screen, shows it, then requests the entrance list; the reply
	 * comes back as a broadcast that mSaveZoneBR passes to SearchResult, which needs the dialog
	 * already showing.
	 */
	void OpenSearchUserDlg() {
  	
		ViewGroup.LayoutParams params = mSearchUserDlg.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height = WindowManager.LayoutParams.FILL_PARENT;
		mSearchUserDlg.getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
		
		mSearchUserDlg.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation; 	// set the path of view transition.
		
		mSearchUserDlg.show();
		
		CFmcActivity.mClientSocket.SendMsg(new PK_REQ_CHANNEL_ENTRANCE_LIST(CFmcActivity.mNowEnterChannel));

		
	}
	
	
	
	
	/**
	 * Divides the shorter screen side in pixels by densityDpi as integers, so the fraction is
	 * dropped: 1080 px at 480 dpi gives 2, not above 2.0, so false; 1600 px at 320 dpi gives 5, so
	 * true.
	 */
	boolean isTablet() {
		final int portrait_width_pixel = Math.min(getResources().getDisplayMetrics().widthPixels,getResources().getDisplayMetrics().heightPixels);
		final int dots_per_virtual_inch = getResources().getDisplayMetrics().densityDpi;
		final float virtual_width_inch = portrait_width_pixel / dots_per_virtual_inch;

		if (virtual_width_inch <= 2.0) {
			return false;
		}
		else {
			return true;
		}
	}
	
	/**
	 * Keeps the remote video below and the preview above it in the window's surface order.
	 */
	private void fixZOrder(SurfaceView video, SurfaceView preview) {
		video.setZOrderOnTop(false);
		preview.setZOrderOnTop(true);
		preview.setZOrderMediaOverlay(true); // Needed to be able to display control layout over
	}

	public void switchCamera() {
		try {
			int videoDeviceId = CFmcManager.getLc().getVideoDevice();
			// Cycles to the next camera id: with two cameras id 1 becomes 0. With no cameras the
			// modulo divides by zero and the catch below leaves the device unchanged.
			videoDeviceId = (videoDeviceId + 1)	% AndroidCameraConfiguration.retrieveCameras().length;
			CFmcManager.getLc().setVideoDevice(videoDeviceId);

			// The call is updated for the new device, then the preview is reattached to the
			// selected surface.
			CallManager.getInstance().updateCall();
			
			SetPreviewWindow();
		}
		catch (ArithmeticException ae) {}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Registered here and unregistered in onPause, so these broadcasts are handled only while
		// the screen is in the foreground; on Android 13 and later it is registered as not
		// exported.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixlanix.xrosptt.recv_channel_entrance_list");
		filter.addAction("com.ixlanix.xrosptt.recv_broadcast_channel_leaving_with_notice");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mSaveZoneBR, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mSaveZoneBR, filter);
		}
		

		// The video surface is treated as a GLSurfaceView, whose rendering must be resumed and
		// paused with the activity.
		if (mVideoView != null) {
			((GLSurfaceView) mVideoView).onResume();
		}
		if (androidVideoWindowImpl != null) {
			// Attaching here and detaching in onPause, both locked on the window object, means the
			// core draws only while the screen is visible.
			synchronized (androidVideoWindowImpl) {
				CFmcManager.getLc().setVideoWindow(androidVideoWindowImpl);
			}
		}
		
		// Detectors are rebuilt on each resume and released in onDestroy.
		mGestureDetector = new GestureDetector(this, this);
		mScaleDetector = Compatibility.getScaleGestureDetector(this, this);
	}

	@Override
	public void onPause() {
		// Detaches the window from the core before pausing the GL view so the core stops drawing
		// into a paused surface.
		if (androidVideoWindowImpl != null) {
			synchronized (androidVideoWindowImpl) {
				CFmcManager.getLc().setVideoWindow(null);
			}
		}

		if (mVideoView != null) {
			((GLSurfaceView) mVideoView).onPause();
		}

		unregisterReceiver(mSaveZoneBR);
		
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Drops references, releases the video window, detectors and orientation listener, removes
		// the core listener and dismisses the search dialog before the base class runs.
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
		// Back needs two presses within 2000 ms: at 10000 ms the first press is recorded, at 11500
		// ms the gap of 1500 sends the app home; a press at 13000 ms instead restarts the window.
		// Every back press is consumed.
		boolean consume = true;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			long _checktime = System.currentTimeMillis(); 
			
			if( mBackKeyCheck==0 ) {
				mBackKeyCheck=_checktime; 
				return consume;

			} else {
				if( (_checktime-mBackKeyCheck)< 2000 ) { // second back press within the interval goes home
					CFmcUtils.onKeyBackGoHome(this,keyCode, event);
				} else {
					mBackKeyCheck=_checktime;
				}
				return consume;
			}
		}
		
		
		// Keys other than back get default handling.
		consume = super.onKeyDown(keyCode, event);
		
		return consume;
	}
	
	
	
	/**
	 * Reads the system microphone mute from AudioManager, not the core's mute state used by the
	 * mic menu item.
	 */
	boolean isPhoneMute(Context context){
		AudioManager audioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);
		return audioManager.isMicrophoneMute();
	}
	
	/**
	 * Builds the listener once and enables it; synchronized so concurrent calls cannot create two
	 * listeners.
	 */
	private synchronized void startOrientationSensor() {
		if (mOrientationHelper == null) {
			mOrientationHelper = new LocalOrientationEventListener(this);
		}
		mOrientationHelper.enable();
	}
	
	private class LocalOrientationEventListener extends OrientationEventListener {
		public LocalOrientationEventListener(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int o) {

			// Unknown is reported when the device lies flat; such readings leave the rotation as
			// it was.
			if (o == OrientationEventListener.ORIENTATION_UNKNOWN)
				return;

			// Quantizes the angle: 0-44 and 316-359 give 0, 45-134 give 90, 135-224 give 180, and
			// 225-315 fall through to 270.
			int degrees = 270;
			if (o < 45 || o > 315)
				degrees = 0;
			else if (o < 135)
				degrees = 90;
			else if (o < 225)
				degrees = 180;

			if (mAlwaysChangingPhoneAngle == degrees) {
				
				return;
			}
			mAlwaysChangingPhoneAngle = degrees;

			// The core takes the opposite direction: 90 becomes 270, 270 becomes 90, 0 and 180
			// stay the same.
			int rotation = (360 - degrees) % 360;
			
			LinphoneCore lc = CFmcManager.getLcIfManagerNotDestroyedOrNull();
			if (lc != null) {
				
				// mLastRotationValue is shared through CFmcActivity, -1 meaning never set; the
				// core is updated the first time and afterwards only when the rotation differs
				// from the last one sent.
				if( CFmcActivity.mLastRotationValue ==-1 ) {
					Log.d("CfxOrg_Test", "setDeviceRotation : " + Integer.toString(rotation) );
					CFmcActivity.mLastRotationValue = rotation;
					lc.setDeviceRotation(rotation);
					LinphoneCall currentCall = lc.getCurrentCall();
					if (currentCall != null && currentCall.cameraEnabled() && currentCall.getCurrentParamsCopy().getVideoEnabled()) {
						lc.updateCall(currentCall, null);
					}
				} else if( CFmcActivity.mLastRotationValue!=rotation) {
					CFmcActivity.mLastRotationValue = rotation;
					Log.d("CfxOrg_Test", "setDeviceRotation : " + Integer.toString(rotation) );
					lc.setDeviceRotation(rotation);
					LinphoneCall currentCall = lc.getCurrentCall();
					if (currentCall != null && currentCall.cameraEnabled() && currentCall.getCurrentParamsCopy().getVideoEnabled()) {
						lc.updateCall(currentCall, null);
					}
				}
			}

		}
	}

	private void resetZoom() {
		mZoomFactor = 1.f;
		mZoomCenterX = mZoomCenterY = 0.5f;
	}
	

	@Override
	public boolean onScale(CompatibilityScaleGestureDetector detector) {
		// Clamps the accumulated factor between 0.1 and the larger of two fill ratios; for a
		// 1280x720 view these are 720/960 = 0.75 and 1280/540 ≈ 2.37, so the cap is about 2.37.
		mZoomFactor *= detector.getScaleFactor();
		// Don't let the object get too small or too large.

		float portraitZoomFactor = (float) mVideoView.getHeight() / (mVideoView.getWidth() * 3 / 4);
		float landscapeZoomFactor = (float) mVideoView.getWidth() / (mVideoView.getHeight() * 3 / 4);
		mZoomFactor = Math.max(0.1f, Math.min(mZoomFactor, Math.max(portraitZoomFactor, landscapeZoomFactor)));
		boolean isZoomSupported = false;

		LinphoneCall currentCall = CFmcManager.getLc().getCurrentCall();
		// Zoom is applied, and the scale reported as handled, only when a call exists.
		if (currentCall != null) {
			currentCall.zoomVideo(mZoomFactor, mZoomCenterX, mZoomCenterY);
			isZoomSupported = true;
		}
		
		return isZoomSupported;
	}
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// A confirmed single tap opens the options menu.
		openOptionsMenu();
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		boolean isSupported = false;
		
		LinphoneCall currentCall = CFmcManager.getLc().getCurrentCall();
		if (CFmcUtils.isCallEstablished(currentCall)) {
			// Toggles between no zoom and the fill ratio used as the cap in onScale; the exact
			// comparison with 1 means any other factor, including one left by pinching, resets
			// instead.
			if (mZoomFactor == 1) {
				float portraitZoomFactor = (float) mVideoView.getHeight() / (mVideoView.getWidth() * 3 / 4);
				float landscapeZoomFactor = (float) mVideoView.getWidth() / (mVideoView.getHeight() * 3 / 4);
				mZoomFactor = Math.max(portraitZoomFactor, landscapeZoomFactor);
			}
			else {
				resetZoom();
			}
			CFmcManager.getLc().getCurrentCall().zoomVideo(mZoomFactor, mZoomCenterX, mZoomCenterY);
			isSupported = true;
		}

		return isSupported;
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
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		
		LinphoneCall currentCall = CFmcManager.getLc().getCurrentCall();
		
		boolean isZoomSupported = false;
		
		// Panning works only while zoomed in. Each scroll event moves the centre by a fixed 0.01
		// whatever the distance, X rising when distanceX is positive and Y rising when distanceY
		// is negative.
		if (CFmcUtils.isCallEstablished(currentCall) && mZoomFactor > 1) {

			if (distanceX > 0 && mZoomCenterX < 1) {
				mZoomCenterX += 0.01;
			} else if (distanceX < 0 && mZoomCenterX > 0) {
				mZoomCenterX -= 0.01;
			}

			if (distanceY < 0 && mZoomCenterY < 1) {
				mZoomCenterY += 0.01;
			} else if (distanceY > 0 && mZoomCenterY > 0) {
				mZoomCenterY -= 0.01;
			}

			// Float steps can pass the bounds, for example 0.995 + 0.01 = 1.005, so each
			// coordinate is clamped back to 0..1.
			if (mZoomCenterX > 1)
				mZoomCenterX = 1;
			if (mZoomCenterX < 0)
				mZoomCenterX = 0;
			if (mZoomCenterY > 1)
				mZoomCenterY = 1;
			if (mZoomCenterY < 0)
				mZoomCenterY = 0;
			
			CFmcManager.getLc().getCurrentCall().zoomVideo(mZoomFactor, mZoomCenterX, mZoomCenterY);

			isZoomSupported = true;
		}

		if (isZoomSupported) {
			Log.d("video_touch" , "onScroll -> return true");
			return true;
		}else {
			Log.d("video_touch" , "onScroll -> return false");
			return false;
		}

	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	
	/**
	 * Routes the entrance list reply to the search dialog; a leave-with-notice broadcast ends the
	 * call the same way the hang-up menu item does.
	 */
	BroadcastReceiver mSaveZoneBR = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {	
			if (intent.getAction().equals("com.ixlanix.xrosptt.recv_channel_entrance_list")) {
				String _msg = intent.getStringExtra("message");
				SearchResult(_msg);
			} else if (intent.getAction().equals("com.ixlanix.xrosptt.recv_broadcast_channel_leaving_with_notice")) {
				CFmcManager.getInstance().terminateCall();
				// send broadcast 
				Intent intent_broadcast = new Intent();
				intent_broadcast.setAction("com.ixlanix.end.incall.video");
				sendBroadcast(intent_broadcast);
				finish();
			}

		}
	};
}
