/*
 * Handles the Google Cloud Messaging callbacks. A new registration ID is stored in GlobalStorage.
 * An incoming message is shown as a notification only when the action is the receive action, the
 * stored GCM setting is on and the "msg" extra is not empty. The notification wakes the CPU,
 * replaces any earlier one from this service, opens CFmcActivity when tapped and removes itself
 * afterwards.
 */
package com.ixlanix.ispy;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {
 
    private static final String TAG = "PTTGCM"; 
    
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    
    static String registration_id = null;
    static String c2dm_msg = "";
    
    GlobalStorage mStorage = new GlobalStorage();
    NotificationManager mNotifier=null;
    
    // Default constructor
    public GCMIntentService() {
        super(SENDER_ID);
    }
 
    /**
     * Method called on device registered
    **/ 
    @Override
    protected void onRegistered(Context context, String regID) {
    	
    	// A null or empty ID is ignored, so a stored ID is never overwritten by an empty one.
    	if(regID != null && !regID.equals("")){
    		// Storage is initialised with the context before each read or write here and in
    		// onMessage.
    		mStorage.init(context);
    		mStorage.setGCMRegID(regID);
    		Log.w(TAG, "onRegistered!! "+regID); 
    	}
    }
 
    /**
     * Method called on device un registred
     * */
    @Override
    protected void onUnregistered(Context context, String regID) {
    	
        Log.w(TAG, "onUnregistered!! "+regID);
    }
 
    /**
     * Method called on Receiving a new message
     * */
    @Override
    protected void onMessage(Context context, Intent intent) {
    	Log.i(TAG, ">>>>> onmessage <<<<<");
        if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
        	
        	Log.i(TAG, ">>>>>"+intent.getExtras().getString("msg")+"<<<<<");
    		mStorage.init(context);
    		
        	if(mStorage.getGCMOn()){
        		// The text is kept in the static field, so the latest message stays reachable
        		// after this call.
        		c2dm_msg = intent.getStringExtra("msg");
        		if(c2dm_msg != null && c2dm_msg.length() > 0){
	        		// Wakes the CPU so the notification is posted even while the device is asleep.
	        		PushWakeLock.acquireCpuWakeLock(context);
					NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
					// Cancelling and then posting under the same id 1234 leaves at most one
					// notification from this service on screen.
					nm.cancel(1234);
					
					Intent mainintent = new Intent(this, CFmcActivity.class);
					// With SINGLE_TOP, an instance of CFmcActivity already on top is reused
					// instead of having a second one stacked on it.
					mainintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					
					// Request code 0 with FLAG_UPDATE_CURRENT makes every message reuse the same
					// PendingIntent.
					PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mainintent, PendingIntent.FLAG_UPDATE_CURRENT);
					
					Notification notification = new Notification.Builder(this)
									.setDefaults(Notification.DEFAULT_SOUND)
									.setContentTitle(context.getResources().getString(R.string.app_name))
									.setContentText(c2dm_msg)
									.setTicker(c2dm_msg)
									.setSmallIcon(R.drawable.icon_vw)
									.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_vw) )
									.setContentIntent(pendingIntent).build() ;
					
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						// hide the small icon drawn over the large icon
						final int smallIconViewId = getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
						if (smallIconViewId != 0) {
		                    // Each notification view may be absent, so each one is checked for
		                    // null before the icon is hidden in it.
		                    if (notification.contentView != null)
		                        notification.contentView.setViewVisibility(smallIconViewId, View.INVISIBLE);
		   
		                    if (notification.headsUpContentView != null)
		                        notification.headsUpContentView.setViewVisibility(smallIconViewId, View.INVISIBLE);
		   
		                    if (notification.bigContentView != null)
		                        notification.bigContentView.setViewVisibility(smallIconViewId, View.INVISIBLE);
		                }
		            }
					
					// Auto-cancel removes the notification once the user taps it.
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					nm.notify(1234, notification);
        		} 
        	}
        } 
    }
 
    /**
     * Method called on Error
     * */ 
    @Override
    protected void onError(Context context, String msg) {
        Log.w(TAG, "onError!! "+msg);
    }

}
