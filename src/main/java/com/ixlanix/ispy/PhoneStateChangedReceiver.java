package com.ixlanix.ispy;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;

import java.lang.reflect.Method;

import org.linphone.mediastream.Log;

/**
 * Tracks GSM call state for the PTT manager and ends a GSM call that arrives while a manager call
 * is active.
 */
public class PhoneStateChangedReceiver extends BroadcastReceiver
{
   @Override
    public void onReceive(Context context, Intent intent)
    {

	   // EXTRA_STATE carries a string state, so it is compared with equals rather than ==.
	   String Action = intent.getStringExtra(TelephonyManager.EXTRA_STATE);


	   if( TelephonyManager.EXTRA_STATE_RINGING.equals(Action)
			   || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(Action)) 
	   {
           // Ringing and off-hook both mark GSM as busy, even when the manager is not running.
           CFmcManager.setGsmIdle(false);
           if (!CFmcManager.isInstanciated()){
               Log.i("GSM call state changed but manager not instantiated");
           }
           else {
        	   // The number may be null if the app cannot read the call log, and it is then shown
        	   // as "null" in the notification.
        	   String incoming = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        	   // The GSM call is ended only while the manager has at least one call of its own.
        	   if(CFmcManager.getLc().getCalls().length > 0)
        	   {
	        	   killCall(context, incoming);
        	   }
           }
       }
	   else if ( TelephonyManager.EXTRA_STATE_IDLE.equals(Action))
	   {
		   CFmcManager.setGsmIdle(true);
	   }
    }
    
    /**
     * Returns true only if the call was ended and the notification was posted. Any exception,
     * including reflection failures, is logged and gives false.
     */
    public boolean killCall(Context context, String _number)
    {
    	boolean lret = false;
    	try
    	{
    	TelephonyManager telephonyManager = 
    	       (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	     
    	//클래스를 뽑아냅니다. 
    	 Class clazz = Class.forName(telephonyManager.getClass().getName());
    	  
    	//리플렉션을 이용해 private 메서드를 뽑아냅니다. 
    	 Method method = clazz.getDeclaredMethod("getITelephony");
    	  
    	// Private Method 접근허용 
    	 method.setAccessible(true);
    	  
    	 // getITelephony is a hidden platform method, so a missing method surfaces as an exception
    	 // caught below.
    	 Object telephonyInterface = method.invoke(telephonyManager);
    	  
    	 Class telephonyInterfaceClass = Class.forName(telephonyInterface.getClass().getName());
    	  
    	// 통화를 끊습니다.
    	 Method endCallMethod = telephonyInterfaceClass.getDeclaredMethod("endCall");
    	 endCallMethod.invoke(telephonyInterface);

		 NotificationManager mNotificationManager;
		 mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		 // Tapping the notification opens the call log.
		 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://call_log/calls"));
	   	 intent.setType(android.provider.CallLog.Calls.CONTENT_TYPE);
		 // FLAG_UPDATE_CURRENT with the fixed request code 0 means every ended call reuses the
		 // same pending intent.
		 PendingIntent pintent = PendingIntent.getActivity(context, 0, intent, 
		 PendingIntent.FLAG_UPDATE_CURRENT);
		    
		 Notification noti;
		 noti = new Notification.Builder(context) // 전달인자로 context 넣어줍니다.
			        .setDefaults(Notification.DEFAULT_SOUND)
			        .setContentTitle(context.getResources().getString(R.string.app_name))
			        .setContentText(_number + " " + context.getResources().getString(R.string.ptt_msg0147))
			        .setTicker(_number + " " + context.getResources().getString(R.string.ptt_msg0147))
					.setSmallIcon(android.R.drawable.stat_notify_missed_call)
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_vw))
			        .setContentIntent(pintent).build();
		 
		 
		// From Lollipop the large icon also shows a small badge. Hiding the "right_icon" view
		// suppresses it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			int badgeResourceId = context.getResources().getIdentifier( "right_icon", "id", android.R.class.getPackage().getName() );
			// getIdentifier returns 0 when the platform has no such id, and then the views are
			// left untouched.
			if ( badgeResourceId != 0
			&& (noti.contentView != null
			|| noti.headsUpContentView != null
			|| noti.bigContentView!= null) ) {				
				if (noti.contentView != null)
					noti.contentView.setViewVisibility( badgeResourceId, View.INVISIBLE );
				if (noti.headsUpContentView != null)
					noti.headsUpContentView.setViewVisibility( badgeResourceId, View.INVISIBLE );
				if (noti.bigContentView!= null)
					noti.bigContentView.setViewVisibility( badgeResourceId, View.INVISIBLE );
			}
		}		
		
		 // Assignment replaces any flags set by the builder, leaving only auto-cancel.
		 noti.flags = Notification.FLAG_AUTO_CANCEL;
		 // Fixed id 99, so each new ended-call notice replaces the previous one.
		 mNotificationManager.notify(99, noti);
		
		 lret = true;
    	}
    	catch (Exception e) {
    		Log.i("GSM call not ended: " + e);
    	}
    	
    	return lret;
    }
    
}
