/*
 * Shows a channel's history items as chat-style rows and plays their media one after another with
 * a single MediaPlayer. Each row is drawn with the "ll_ptt_me" views when the item's speaker ID
 * equals CFmcActivity.mUserName, and with the "ll_ptt_other" views otherwise. NowPlayCDate is the
 * shared state: it holds the CDate of the item being played. getView uses it to show the stop icon
 * and to bind mProgressBar and mTvCurrentPosition to that row. The buffering callback then updates
 * those views. When a clip completes, PlayNextMedia starts the item that follows it in list order,
 * so SortData sets the playback order.
 */
package com.ixlanix.ispy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrario.ptt.packet.PK_RES_CHANNEL_HISTORY;

import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AdapterChannelHistoryDetail extends ArrayAdapter<PK_RES_CHANNEL_HISTORY.Item> {
	List<PK_RES_CHANNEL_HISTORY.Item> items;
	private int resource;
	private Activity activity;
	View view;
	/**
	 * Empty means nothing is playing. CDate acts as the item key, so two items with the same CDate
	 * would both render as playing.
	 */
	public String NowPlayCDate = "";
	
	/**
	 * Created once and reused for every clip, so it must be reset before each new data source is
	 * set.
	 */
	MediaPlayer mMediaPlayer = null;
	/**
	 * These point at the views of the row that getView last drew as playing, and stay null until
	 * such a row is drawn.
	 */
	ProgressBar mProgressBar = null;
	TextView mTvCurrentPosition = null;
	
	public AdapterChannelHistoryDetail( Activity act, int resource, List<PK_RES_CHANNEL_HISTORY.Item> arrayList) {
		
		super( act, resource, arrayList );
		this.activity = act;
		this.resource = resource;
		this.items = arrayList;
		
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				PlayNextMedia();
			}
		});
		mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				// Progress and remaining time change only on buffering events, not on a timer.
				if ( mProgressBar == null ) return;
				mProgressBar.setProgress(mMediaPlayer.getCurrentPosition());
				mTvCurrentPosition.setText(getTime(mMediaPlayer.getDuration() -mMediaPlayer.getCurrentPosition()));
			}
		});
		
	}
	
	// Formats a time in milliseconds as "mm:ss"
	private String getTime(int seconds)	{
		// The parameter is in milliseconds and any hours are dropped, e.g. 125000 ms gives 125 s,
		// so min 2 and sec 5 give "02:05"; 3725000 ms also gives "02:05".
		int sec = seconds / 1000 % 3600;
		int min = sec / 60;
		sec = sec % 60;
		return String.format("%2s:%2s", addZero(min),addZero(sec));
	}
	
	private String addZero(int time) {
		return time <10 ? "0" + time : String.valueOf(time);
	}
	
	/**
	 * Callers must first put the player in its idle state, as PlayNextMedia and
	 * StopChannelHistoryDetailMedia do with reset(). prepare() is synchronous, so the calling
	 * thread waits until the URL is ready.
	 */
	void PlayChannelHistoryDetailMedia( String _cdate, String _url ) {
		try {
			mMediaPlayer.setDataSource(_url);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs even when preparation fails; only an item that started is marked as playing.
			NowPlayCDate = mMediaPlayer.isPlaying() ? _cdate : "";
			// Redraws the list so that getView moves the stop icon and the progress views to the
			// new row.
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Finds the item right after the one whose CDate equals NowPlayCDate, e.g. with items A,B,C
	 * and B playing, C starts; with C playing, or with no match, playback stops.
	 */
	void PlayNextMedia() {
		String nextcdate = "";
		String nexturl = "";
		boolean getnext = false;
		
		for ( PK_RES_CHANNEL_HISTORY.Item i : items ) {
			if ( getnext == true ) {
				nextcdate = i.getCDate();
				nexturl = i.getUrl();
				break;
			}
			if ( i.getCDate().equals(NowPlayCDate) )
				getnext = true;
		}
		
		// An empty nextcdate means there is no following item.
		if ( nextcdate.length() > 0 ) {
			if( mMediaPlayer.isPlaying() ) 
				mMediaPlayer.stop();
			mMediaPlayer.reset();
			
			// PlayChannelHistoryDetailMedia overwrites this value again in its finally block,
			// keeping it only if playback started.
			NowPlayCDate = nextcdate;
			PlayChannelHistoryDetailMedia(NowPlayCDate, nexturl);
		}
		else {
			StopChannelHistoryDetailMedia();
		}
	}

	void StopChannelHistoryDetailMedia() {
		NowPlayCDate = "";
		if( mMediaPlayer.isPlaying() ) 
			mMediaPlayer.stop();
		mMediaPlayer.reset();
		
		this.notifyDataSetChanged();
	}
	
	/**
	 * Depends on the current list order; after SortData this is the smallest CDate by text
	 * comparison. Returns "" for an empty list.
	 */
	public String GetFirstDate() {
		
		if ( items.size() <= 0 )
			return "";
		else
			return items.get(0).getCDate();
	}
	
	public String GetLastDate() {
		
		if ( items.size() <= 0 )
			return "";
		else
			return items.get(items.size() - 1).getCDate();
	}
	
	/**
	 * Sorts the list in place by CDate text, ignoring case. This also fixes the order
	 * PlayNextMedia follows. It does not notify the adapter.
	 */
	public void SortData() {
		Collections.sort(items, new Comparator<PK_RES_CHANNEL_HISTORY.Item>() {
			@Override
			public int compare(PK_RES_CHANNEL_HISTORY.Item lhs, PK_RES_CHANNEL_HISTORY.Item rhs) {
				return lhs.getCDate().compareToIgnoreCase(rhs.getCDate());
			}
		});
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		
		// Reuses the recycled row when there is one. Each branch sets the visibility of both
		// layouts because a recycled view keeps its earlier state.
		view = convertView;
		LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if( view == null )
			view = vi.inflate( resource, null );
		
		// A position past the end returns the view unbound.
		if( items != null  &&  position+1 <= items.size() ) {
			final PK_RES_CHANNEL_HISTORY.Item objItem = items.get( position );
			
			if ( objItem.getSpeakerID().equals(CFmcActivity.mUserName) ) {
				view.findViewWithTag("ll_ptt_other").setVisibility(View.GONE);
				view.findViewWithTag("ll_ptt_me").setVisibility(View.VISIBLE);
				
				((TextView)view.findViewWithTag("ll_ptt_me_speaker")).setText(objItem.getSpeakerName());
				Calendar cal = Calendar.getInstance();
				// CDate is read as epoch milliseconds, so a non-numeric CDate throws
				// NumberFormatException here.
				cal.setTimeInMillis(Long.parseLong(objItem.getCDate()));
				((TextView)view.findViewWithTag("ll_ptt_me_date")).setText(cal.getTime().toLocaleString());
				
				if ( NowPlayCDate.equals(objItem.getCDate()) ) {
					((ImageView)view.findViewWithTag("ll_ptt_me_media")).setImageResource(R.drawable.ptt_stop);
					
					mProgressBar = (ProgressBar)view.findViewWithTag("ll_ptt_me_progress");
					// The max is the clip duration in ms, so the buffering callback's
					// setProgress(currentPosition) shows the played fraction.
					mProgressBar.setMax(mMediaPlayer.getDuration());
					mTvCurrentPosition = (TextView)view.findViewWithTag("ll_ptt_me_current_position"); 
					mTvCurrentPosition.setText(getTime(mMediaPlayer.getDuration() -mMediaPlayer.getCurrentPosition()));
					view.findViewWithTag("ll_ptt_me_player_layout").setVisibility(View.VISIBLE);
				}
				else {
				
					// For type "3" items, the thumbnail URL is the media URL with ".mp4" replaced
					// by ".jpg", e.g. "x/a.mp4" becomes "x/a.jpg". It is loaded with the app's
					// files directory as a second argument.
					if ( objItem.getType().equals("3") ) { 
						new DownloadImageTask((ImageView)view.findViewWithTag("ll_ptt_me_media")).execute(objItem.getUrl().replace(".mp4", ".jpg"),activity.getFilesDir().getPath());
					}
					else {
						((ImageView)view.findViewWithTag("ll_ptt_me_media")).setImageResource(R.drawable.ptt_play);
					}
					view.findViewWithTag("ll_ptt_me_player_layout").setVisibility(View.GONE);
				}
				
				// Duration is in seconds and the hours are dropped, e.g. 125 shows "02:05". An
				// empty value shows "00:00".
				if ( objItem.getDuration().length() > 0 ) {
					int seconds = Integer.parseInt(objItem.getDuration());
					((TextView)view.findViewWithTag("ll_ptt_me_media_duration")).setText(String.format("%02d:%02d", seconds%3600/60, seconds%60));
				}
				else
					((TextView)view.findViewWithTag("ll_ptt_me_media_duration")).setText("00:00");
				
				// The map button shows only when both lat and lng are non-empty. Its listener
				// captures this row's item and is replaced on each rebind.
				if(objItem.getLat().length() > 0 && objItem.getLng().length() > 0){
					view.findViewWithTag("ll_ptt_me_gps").setVisibility(View.VISIBLE);
					
					view.findViewWithTag("ll_ptt_me_gps").setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity, lo_map.class);
							intent.putExtra("lat", objItem.getLat());
							intent.putExtra("lng", objItem.getLng());
							intent.putExtra("speaker", objItem.getSpeakerName());
							activity.startActivity(intent);
						}
					});
				}  
				else
					view.findViewWithTag("ll_ptt_me_gps").setVisibility(View.GONE);
				
			}
			else {
				view.findViewWithTag("ll_ptt_me").setVisibility(View.GONE);
				view.findViewWithTag("ll_ptt_other").setVisibility(View.VISIBLE);
				
				((TextView)view.findViewWithTag("ll_ptt_other_speaker")).setText(objItem.getSpeakerName());
				
				// The profile image is shown and loaded only when SImage is non-null and
				// non-empty.
				if (objItem.getSImage() != null && objItem.getSImage().length() > 0) {
		    		
		    		view.findViewWithTag("ll_ptt_other_profile_img").setVisibility(View.VISIBLE);
					new DownloadImageTask((ImageView)view.findViewWithTag("ll_ptt_other_profile_img")).execute(objItem.getSImage(),activity.getFilesDir().getPath());
		    	}
		    	else {
		    		view.findViewWithTag("ll_ptt_other_profile_img").setVisibility(View.GONE);
		    	}

				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(Long.parseLong(objItem.getCDate()));
				((TextView)view.findViewWithTag("ll_ptt_other_date")).setText(cal.getTime().toLocaleString());
				
				if ( NowPlayCDate.equals(objItem.getCDate()) ) {
					((ImageView)view.findViewWithTag("ll_ptt_other_media")).setImageResource(R.drawable.ptt_stop);
					
					mProgressBar = (ProgressBar)view.findViewWithTag("ll_ptt_other_progress");
					mProgressBar.setMax(mMediaPlayer.getDuration());
					mTvCurrentPosition = (TextView)view.findViewWithTag("ll_ptt_other_current_position"); 
					mTvCurrentPosition.setText(getTime(mMediaPlayer.getDuration() -mMediaPlayer.getCurrentPosition()));
					view.findViewWithTag("ll_ptt_other_player_layout").setVisibility(View.VISIBLE);
				}
				else {
					// Video items from other speakers hide the speech bubble and show a thumbnail
					// with an h:m:s duration, e.g. 3725 gives "01:02:05". An empty duration counts
					// as 0.
					if ( objItem.getType().equals("3") ) { 
						view.findViewWithTag("ll_ptt_other_video_layout").setVisibility(View.VISIBLE);
						view.findViewWithTag("other_back_layout").setVisibility(View.GONE);
						new DownloadImageTask((ImageView)view.findViewWithTag("ll_ptt_other_video")).execute(objItem.getUrl().replace(".mp4", ".jpg"),activity.getFilesDir().getPath());
					
						int seconds = objItem.getDuration().length() > 0 ? Integer.parseInt(objItem.getDuration()) : 0;
						((TextView)view.findViewWithTag("ll_ptt_other_video_duration")).setText(String.format("%02d:%02d:%02d", seconds/3600,seconds%3600/60, seconds%60));
						
						view.findViewWithTag("other_back_layout").setBackgroundColor(Color.TRANSPARENT);
					} else {
						view.findViewWithTag("other_back_layout").setVisibility(View.VISIBLE);
						view.findViewWithTag("ll_ptt_other_video_layout").setVisibility(View.GONE);
						((ImageView)view.findViewWithTag("ll_ptt_other_media")).setImageResource(R.drawable.ptt_play);
						// Audio items restore the bubble background and show the play icon with an
						// mm:ss duration.
						view.findViewWithTag("other_back_layout").setBackgroundResource(R.drawable.chat_left_memo);
						
						if ( objItem.getDuration().length() > 0 ) {
							int seconds = Integer.parseInt(objItem.getDuration());
							((TextView)view.findViewWithTag("ll_ptt_other_media_duration")).setText(String.format("%02d:%02d", seconds%3600/60, seconds%60));

						} else
							((TextView)view.findViewWithTag("ll_ptt_other_media_duration")).setText("00:00");
					}
					
					view.findViewWithTag("ll_ptt_other_player_layout").setVisibility(View.GONE);
				}
				
				if(objItem.getLat().length() > 0 && objItem.getLng().length() > 0){
					view.findViewWithTag("ll_ptt_other_gps").setVisibility(View.VISIBLE);
					
					view.findViewWithTag("ll_ptt_other_gps").setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity, lo_map.class);
							intent.putExtra("lat", objItem.getLat());
							intent.putExtra("lng", objItem.getLng());
							intent.putExtra("speaker", objItem.getSpeakerName());
							activity.startActivity(intent);
						}
					});
				}  
				else 
					view.findViewWithTag("ll_ptt_other_gps").setVisibility(View.GONE);
			}
			
			return view;
		}
		else {
			return view;
		}
	}
}
