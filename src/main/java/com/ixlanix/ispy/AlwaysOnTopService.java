/*
 * Runs a bound service that puts a banner over other apps showing a channel name, a speaker name
 * and a running timer. onCreate inflates the banner once and prepares its window parameters.
 * ShowMessagBox then adds it to the window manager and HideMessageBox removes it, with mbShowView
 * keeping these calls paired. Clients in the same process reach the instance through LocalBinder.
 */
package com.ixlanix.ispy;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;

public class AlwaysOnTopService extends Service {

    private WindowManager mWindowManager;
    private View mPopupView;
    private WindowManager.LayoutParams mParams;
    /**
     * True while mPopupView is attached; a second show or hide call in the same state does
     * nothing.
     */
    boolean mbShowView;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    
    /**
     * One binder serves every bind and hands back this service instance.
     */
    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
    	public AlwaysOnTopService getService() {
            return AlwaysOnTopService.this;
        }
    }
    
    /**
     * The timer's base is reset to the current elapsed time, so it counts from the moment the
     * banner appears.
     */
    public void ShowMessagBox(String _channelname, String _speaker)
    {
        // Does nothing before onCreate has run or while the banner is already shown.
        if(mWindowManager != null && mPopupView != null && !mbShowView)  {
            ((MarqueeTextView)mPopupView.findViewWithTag("message")).setText(
            		MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0101) + 
            		MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0102)+_channelname
                    +"  /  "+
            		MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0103)+_speaker);
            ((Chronometer)mPopupView.findViewWithTag("timer")).setFormat(getString(R.string.caller_manage_header));
            ((Chronometer)mPopupView.findViewWithTag("timer")).setBase(SystemClock.elapsedRealtime());
            ((Chronometer)mPopupView.findViewWithTag("timer")).start();
            mWindowManager.addView(mPopupView, mParams);
            mbShowView = true;
        }
    }

    public void HideMessageBox()
    {
        if(mWindowManager != null && mPopupView != null && mbShowView)  {
            ((Chronometer)mPopupView.findViewWithTag("timer")).stop();
            mWindowManager.removeView(mPopupView);
            mbShowView = false;
        }
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        mbShowView = false;
        LayoutInflater _layoutInflater
                = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mPopupView = _layoutInflater.inflate(R.layout.dialog_always_top, null);

        // Full width, height wrapped to content, a system overlay window that does not take input
        // focus, with a translucent pixel format.
        mParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Anchors the banner to the top-left corner of the screen.
        mParams.gravity = Gravity.LEFT | Gravity.TOP;
        mPopupView.setAlpha(50.0f);

        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    @Override
    public void onDestroy() {
        // Removes the view whatever mbShowView says; the exception thrown when the view is not
        // attached is swallowed.
        try {
            if (mWindowManager != null && mPopupView != null) {
                mWindowManager.removeView(mPopupView);
            }
        }
        catch(Exception e){}
        super.onDestroy();
    }
}
