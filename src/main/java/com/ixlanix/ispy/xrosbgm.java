/*
 * Plays the app's effect sounds through one SoundPool; each sound is picked by a type number from
 * 0 to 6 and played on its own new thread. On every call, Play reads the effect-sound, vibration,
 * silent-reconnect and volume settings from CFmcActivity.mStorage. It records the stream it starts
 * for each type in mPlayID, which Stop uses to end that stream. Type 4 loops until it is stopped.
 */
package com.ixlanix.ispy;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class xrosbgm 
{	
	SoundPool mSoundPool;
	@SuppressLint("UseSparseArrays")
	Map<Integer, Integer> mPlayID = Collections.synchronizedMap(new HashMap<Integer, Integer>());
	int mNetworkErrorPlayID = 0;
	int mSend;
	int mEnd;
	int mRecv;
	int mPress;
	int mNetworkError;
	int mLowBattery;
	int mInComeChat;
	Context mContext;
	
	public xrosbgm(Context context)
	{
		Log.i("xrosbgm", "xrosbgm ini");
		// Allows up to 7 streams at once on the music stream; all sounds are loaded here so Play
		// only uses their ids.
		mSoundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
		mSend = mSoundPool.load(context, R.raw.pttkey_send, 1);
		mEnd = mSoundPool.load(context, R.raw.pttkey_end, 1);
		mRecv = mSoundPool.load(context, R.raw.ptt_receive, 1);
		mPress = mSoundPool.load(context, R.raw.ptt_press, 1);
		mNetworkError = mSoundPool.load(context, R.raw.ptt_network_error, 1);
		mLowBattery = mSoundPool.load(context, R.raw.lowbattery, 1);
		mInComeChat = mSoundPool.load(context, R.raw.recvmsg, 1);
		mContext = context;
	}
	
	public void Play(final int type)
	{
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				try
				{
					int _playid = 0;
					Log.i("xrosbgm", "play " + Integer.toString(type));
					// With effect sounds off, every type except 4 only vibrates (for types 2 and
					// below) and returns; type 4 ignores that switch and is skipped only when
					// silent reconnect is on.
					if (type != 4 && !CFmcActivity.mStorage.getEffectSoundOn())
					{
						if(CFmcActivity.mStorage.getVibratorOn())
						{
							if (type <= 0 || type <= 2)
							{
								Vibrator vibrator = (Vibrator)mContext.getSystemService(Service.VIBRATOR_SERVICE);
								vibrator.vibrate(200);
							}							
						}
						return;
					}
					else if (type != 4 || !CFmcActivity.mStorage.getSilenceReconnectOn())
					{
						//do nothing
					}
					else
					{
						return;
					}
						
					// The stored volume is scaled by ten: a setting of 7 plays at 0.7 on both
					// channels.
					float _vol = CFmcActivity.mStorage.getEffectVolume()/10.0f;
					
					switch (type)
					{
						case 0:						
							_playid = mSoundPool.play(mSend, _vol, _vol, 0, 0, 1.0f);
							break;
						case 1:						
							_playid = mSoundPool.play(mEnd, _vol, _vol, 0, 0, 1.0f);
							break;
						case 2:						
							_playid = mSoundPool.play(mRecv, _vol, _vol, 0, 0, 1.0f);
							break;
						case 3:						
							_playid = mSoundPool.play(mPress, _vol, _vol, 0, 0, 1.0f);
							break;
						case 4:											
							// A loop count of -1 repeats the sound until it is stopped.
							_playid = mSoundPool.play(mNetworkError, _vol, _vol, 0, -1, 1.0f);							
							break;
						case 5:						
							_playid = mSoundPool.play(mLowBattery, _vol, _vol, 0, 0, 1.0f);
							break;
						case 6:						
							_playid = mSoundPool.play(mInComeChat, _vol, _vol, 0, 0, 1.0f);
							break;									
					}
					
					// Remembers the last stream per type so Stop can end it; a later play of the
					// same type overwrites it, and a looping one it replaces is stopped here.
					Integer _lastid = mPlayID.put(type, _playid);
					if (type == 4 && _lastid != null) mSoundPool.stop(_lastid);
					
					if(CFmcActivity.mStorage.getVibratorOn())
					{
						if (type <= 0 || type <= 2)
						{
							Vibrator vibrator = (Vibrator)mContext.getSystemService(Service.VIBRATOR_SERVICE);
							vibrator.vibrate(200);
						}							
					}
				}
				catch (Exception e)
				{
					Log.i("xrosbgm", "play error : " + e.getMessage());
				}
			}
		}).start();		
	}
	
	public void Stop(final int type)
	{		
		try
		{
			Log.i("xrosbgm", "stop " + Integer.toString(type));
			// If no stream was recorded for the type, the null cannot be unboxed, and the
			// exception is caught and logged.
			mSoundPool.stop(mPlayID.get(type));
		}
		catch (Exception e)
		{
			Log.i("xrosbgm", "stop error : " + e.getMessage());
		}
	}
}
