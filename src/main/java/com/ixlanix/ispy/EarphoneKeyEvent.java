/*
 * Listens for media-button broadcasts and translates released earphone keys into the app's own
 * broadcast. On key release, next becomes type 1, previous becomes type 2 and the headset hook
 * becomes type 0, each sent with the action CFmcActivity.ACTION_EARPHONE_KEY_EVENT. Key presses
 * and other keys send nothing.
 */
package com.ixlanix.ispy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

public class EarphoneKeyEvent extends BroadcastReceiver {
	
	public interface OnPressKeyListener{
		void OnPress(int key);
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String intentAction = intent.getAction();
	    if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
	            return;
	    }
	    KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
	    if (event == null) 
	    { 
	    	return; 
	    }
	    int action = event.getAction();
	    int keycode = event.getKeyCode();
	    Log.i("EarphoneKeyEvent", Integer.toString(keycode));
	 
	    // 0=down, 1=up
	    if(action == KeyEvent.ACTION_UP)
	    {
	    	Intent keyIntent = new Intent();
	    	keyIntent.setAction(CFmcActivity.ACTION_EARPHONE_KEY_EVENT);
	        switch(keycode){
	        
	        case KeyEvent.KEYCODE_MEDIA_NEXT:	//	forward
	        	keyIntent.putExtra("type", 1);
	        	context.sendBroadcast(keyIntent);
	        	break;
	        	
	        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:	//	previous
	        	keyIntent.putExtra("type", 2);
	        	context.sendBroadcast(keyIntent);
	        	break;
	    
	        case KeyEvent.KEYCODE_HEADSETHOOK:	// headset hook
	        	keyIntent.putExtra("type", 0);
	        	context.sendBroadcast(keyIntent);
	        	break;
	        }
	    }
	    // Runs for every media-button event, including presses and unmapped keys, so
	    // lower-priority receivers of an ordered broadcast never see them.
	    abortBroadcast();
	}
}
