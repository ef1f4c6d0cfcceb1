package com.ixlanix.ispy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.location.LocationListener;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melrario.ptt.packet.Item_Channel;
import com.melrario.ptt.packet.PK_REQ_CHANNEL_ENTRANCE;
import com.melrario.ptt.packet.PK_REQ_CHANNEL_ENTRANCE_LIST;
import com.melrario.ptt.packet.PK_REQ_CHANNEL_HISTORY;
import com.melrario.ptt.packet.PK_REQ_CHANNEL_LEAVING;
import com.melrario.ptt.packet.PK_REQ_CHANNEL_LIST;
import com.melrario.ptt.packet.PK_REQ_CHANNEL_MESSAGE_HISTORY;
import com.melrario.ptt.packet.PK_REQ_DELETE_PRIVATE_CHANNEL;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixlanix.ispy.ui.IconPagerAdapter;
import org.linphone.core.LinphoneCore;

public class CFmcActivity extends Activity implements LocationListener , BTManager.BTM_EventListener
													, Animation.AnimationListener
{
	////////////////////////////////////////////////////////////////////
	////	Static	 
	////////////////////////////////////////////////////////////////////

	static xrosbgm 						mBGM ;
 	static String 						mUserName ="";
	public static GlobalStorage 		mStorage =new GlobalStorage();
	static boolean 						mbReconnect =false;
 	static String 						mNowEnterChannel ="";
	public static String 				mNowEnterChannelName ="";
	public static String 				mNowEnterChannelImage ="";
	public static ClientSocket 			mClientSocket =null;

	////////////////////////////////////////////////////////////////////
	////	Members
	////////////////////////////////////////////////////////////////////

	TextView 							mEllapse ;
	private ViewPager 					mPager ;
	SpeakerImageManager 				mSpeakerIM ;
	LinearLayout 						mSpeakerLL ;
	ImageView 							mivChannelProfile ;
	boolean 							mbPressDown =false;
	Dlg_ChannelHistory 					mChannelHistoryDlg =null;
	Enum.MIC_STATUS 					mMicStatus =Enum.MIC_STATUS.ready_impossible;
	TextView 							mtvTitle =null;
	TextView 							mtvVolumeLevel =null;
	View 								mMainPagerView =null;
	ImageView 							mBtnPTT =null;
	ImageView 							mBtnTwowayMic =null;
	TextView 							mtvChannelName =null;
	ImageButton 						mBtnExitChannel =null;
	ImageButton 						mBtnSpeaker =null;
	ImageButton 						mBtnEntranceList =null;
	ImageButton 						mBtnChannelHistory =null;
	PullToRefreshListView 				mChannelsListView =null;
	AdapterChannelList 					mChannelsListAdapter =null;

    ////////////////////////////////////////////////////////////////////
    ////	Inner Class
    ////////////////////////////////////////////////////////////////////

 	/** 
 	 * MainPager
 	 */
 	private class MainPagerAdapter extends PagerAdapter implements IconPagerAdapter	{

 	    private LayoutInflater mInflater;


 	    @SuppressLint("InflateParams") View   CreateMainView()

 	    {

 	    	
 	        View v = mInflater.inflate( R.layout.pager_main, null );

 	        mMainPagerView = v;
 	        
 	        // Setting
	        ( (ImageView)v.findViewWithTag( "setting" ) ).setOnClickListener( new View.OnClickListener()

	        	{

					@Override public void onClick( View v ) 

					{

						Intent intent = new Intent( CFmcActivity.this, lo_setting.class );
						startActivity( intent );
						
					} // end of onClick()
	        		
	        });
	        
 	        // Favorites
	        ( (ImageView)v.findViewWithTag( "favorite" )).setOnClickListener( new View.OnClickListener()

	        {

				@Override public void onClick( View v ) 

				{

                    OnClickFavoriteButton();

				}
	        	
	        });
 	        
 	        // PTT Button
 	        mBtnPTT = (ImageView)v.findViewById(R.id.pager_main_btn_ptt);
 	        mBtnPTT.setOnTouchListener(new View.OnTouchListener() {
 				
 				@SuppressLint("ClickableViewAccessibility") @Override
 				public boolean onTouch(View v, MotionEvent event) {
 					
 					switch( event.getAction() )
 					{
 					
 						case MotionEvent.ACTION_DOWN:

 							// PTT touch only acts in press-to-talk mode; when it is off, returning
 							// false lets the same press fall through to the click listener, which
 							// handles toggle mode.
 							if( mStorage.getPressTalkOn() ==true )
 							{
 								// Stops the ViewPager from taking the gesture as a swipe while the
 								// button is held, so the matching ACTION_UP reaches this view.
 								v.getParent().requestDisallowInterceptTouchEvent(true);
 								OnClickPTTButton(true);
 								return true;
 							}
 							break;
 							
 						case MotionEvent.ACTION_UP:

 							if( mStorage.getPressTalkOn() ==true )
 							{
 								// Gives touch interception back to the parent once the press ends,
 								// so paging works again.
 								v.getParent().requestDisallowInterceptTouchEvent(false);
 								OnClickPTTButton(false);
 								return true;
 							}
 							break;
 					}

 					// Returning false for moves, cancels and non-press-talk mode leaves the event
 					// to the default handling, including the click listener.
 					return false;
 				}
 			});
 	        mBtnPTT.setOnClickListener(new View.OnClickListener() {
 				
 				@Override
 				public void onClick(View v) {
 					
 					// Toggle Mode
 			         if( mStorage.getPressTalkOn() ==false )
 			         {
 			         	// While reconnecting, the floor is never requested or yielded; only a
 			         	// message is shown.
 			         	if( mbReconnect==true )
 			         		ShowToast( MyApplication.getAppContext().getResources().getString( R.string.ptt_msg0031)  );
 			         	else if( mMicStatus==Enum.MIC_STATUS.ready_possible )
 			         	{
 				 			// The floor is only requested when no CDMA call is in progress;
 				 			// otherwise the user sees a notice instead.
 				 			if( NowCDMACall()==false )
 				 			{
 						         // The GUI is switched to request before the packet is sent, so a
 						         // second click during the wait hits the request branch and shows
 						         // a message instead of sending again.
 						         mbPressDown =true;
 				          		 SetMicGUI( Enum.MIC_STATUS.request );
	             	              SendGetTheFloor(); 
	              	    	}
 				 			else Toast.makeText( getApplicationContext(), getResources().getString( R.string.cdma_calling ), Toast.LENGTH_SHORT).show();
 			         	}
 	         			else if( mMicStatus==Enum.MIC_STATUS.using_me )
	         		    {
	         		    	 // Clicking while holding the floor yields it; the state goes to
	         		    	 // request until the server answers.
	         		    	 mbPressDown =false;
	         		    	 SetMicGUI( Enum.MIC_STATUS.request );
	         		    	 SendYieldFloor();
	         		    }
 			        	else if( mMicStatus==Enum.MIC_STATUS.using_other )
 	         		    	ShowToast( MyApplication.getAppContext().getResources().getString( R.string.ptt_msg0033)  );
 	         		    else if( mMicStatus==Enum.MIC_STATUS.ready_impossible )
 	         		    	ShowToast( MyApplication.getAppContext().getResources().getString( R.string.ptt_msg0034)  );
 	         		    else if( mMicStatus==Enum.MIC_STATUS.request )
 	         		    	ShowToast( MyApplication.getAppContext().getResources().getString( R.string.ptt_msg0035)  );
 						else if( mMicStatus==Enum.MIC_STATUS.using_other_possible )
 						{
 							// The floor may also be requested while another user talks, but only
 							// in the using_other_possible state.
 							if( NowCDMACall()==false )
 							{
 								mbPressDown =true;
 								SetMicGUI( Enum.MIC_STATUS.request );
 								SendGetTheFloor();
 							}
 							else Toast.makeText( getApplicationContext(), getResources().getString( R.string.cdma_calling ), Toast.LENGTH_SHORT).show();
 						}

 			         }
 			         
 				}
 			});

 	        // Mic Gain Button
 	        mBtnTwowayMic = (ImageView)v.findViewById(R.id.pager_main_btn_twowaymic);
 	        mBtnTwowayMic.setOnClickListener(new View.OnClickListener() {
 				
 				@Override
 				public void onClick(View v) {
 					
 					// The tag string drives the toggle: "mute" means the next click unmutes. The
 					// layout must give the view one of these tags, or getTag() is null and this
 					// throws.
 					if( mBtnTwowayMic.getTag().equals( "mute" ) ) {
 						// Mic gain 7 while unmuted and -10 while muted; the same pair is used on
 						// every toggle.
 						SetMicGain( 7 );
 						mBtnTwowayMic.setTag( "unmute" );
 						mBtnTwowayMic.setImageResource( R.drawable.ptt_mictwowayenable);
 					} else {
 						SetMicGain( -10 );
 						mBtnTwowayMic.setTag( "mute" );
 						mBtnTwowayMic.setImageResource(R.drawable.ptt_mictwowaydisable);
 					}

 				}
 			});

 	        // Title - Company Name
 	        mtvTitle = (TextView)v.findViewById(R.id.pager_main_title);
 	        // The title is read once when the page is built; later changes to the company name do
 	        // not show here.
 	        mtvTitle.setText( mStorage.getCompanyName() );
 	        
 	        // Channel Name
 	        mtvChannelName = (TextView)v.findViewById(R.id.pager_main_channel_name);

 	        // Exit Channel Button
 	        mBtnExitChannel = (ImageButton)v.findViewById(R.id.pager_main_btn_exit_channel);

 	        // Speaker Button
 	        mBtnSpeaker = (ImageButton)v.findViewById(R.id.pager_main_btn_speaker);
 	        
 	        // Exit Channel Button Event Handler
 	        mBtnExitChannel.setOnClickListener(new View.OnClickListener() {
 				
 				@Override
 				public void onClick(View v) {
 					
 		        	
 		            // An empty channel code means no channel is entered, so the click does
 		            // nothing.
 		            if( mNowEnterChannel.length()> 0 )
 		            {
	 		           	if( mbReconnect==true )
	     	         		ShowToast( MyApplication.getAppContext().getResources().getString( R.string.ptt_msg0031)  );
	     	         	else
	     	         	{
	     		        	// The local list is marked as not in the channel before the server
	     		        	// confirms the leave.
	     		        	mBGM.Play(3);
	     		            
	     			        // Leave Channel
	     		            mChannelsListAdapter.SetInchannelListen( mNowEnterChannel, "N", "N" );
	     					mChannelsListAdapter.notifyDataSetChanged();
	
	     		        	Item_Channel  item = mChannelsListAdapter.GetChannelInfo(mNowEnterChannel);
	     		       		// GetChannelInfo must find the current channel; a null result would
	     		       		// throw here. The extra sound plays only for two-way channels.
	     		       		if( item.getType().equals( "twoway" ))
	     		    			mBGM.Play( 1 );
	 			       		
	     		    		// Server Request
	     					PK_REQ_CHANNEL_LEAVING objPK_REQ_CHANNEL_LEAVING =new PK_REQ_CHANNEL_LEAVING( mNowEnterChannel );
	     					mClientSocket.SendMsg( objPK_REQ_CHANNEL_LEAVING );
	     		    		
	 			        }
                        
 		            }
 					
 				}
 			});

 	       // Disable mBtnExitChannel as no channel is selected
 	       mBtnExitChannel.setImageResource( R.drawable.channel_exit_disable );
 	       // The exit button starts disabled because no channel is entered when the page is
 	       // created.
 	       mBtnExitChannel.setEnabled( false );
 	        

 	        // Speaker Button Event Handler
 	        mBtnSpeaker.setOnClickListener(new View.OnClickListener() {
 				
 				@Override
 				public void onClick(View v) {
 					
 		        	mBGM.Play(3);

	         		// The current storage value picks the action, so each click flips the speaker
	         		// state.
	         		if( mStorage.getSpeakerOn() ==true ) SpeakOff( true ); else SpeakOn( true );

					
 				}
 			});

 	        // Volume Level
 	        mtvVolumeLevel = (TextView)v.findViewById(R.id.pager_main_volume_level);
 	        
 	        // The label and seek bar start from the saved gain, so both match storage when the
 	        // page opens.
 	        mtvVolumeLevel.setText( mStorage.getSpeakerGainString() );
 	        
 	        SeekBar sb = (SeekBar)v.findViewById( R.id.pager_main_seekbar_speaker );
 	        // Progress runs 0 to 15; after the -10 offset below, the playback gain covers -10 to
 	        // +5.
 	        sb.setMax( 15 );
            sb.setProgress( mStorage.getSpeakerGainInt() );
 	        sb.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
 				
 				@Override
 				public void onStopTrackingTouch(SeekBar seekBar) {}
 				
 				@Override
 				public void onStartTrackingTouch(SeekBar seekBar) {}
 				
 				@Override
 				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
 					
 		        	// User change Sound volume
 					mStorage.setSpeakerGain( progress );
                 	mtvVolumeLevel.setText( Integer.toString( progress ));
                 	LinphoneCore lc =CFmcManager.getLc();
                 	// The offset is applied to the stored value: progress 10 gives gain 0, and
                 	// progress 15 gives +5.
                 	lc.setPlaybackGain( mStorage.getSpeakerGainInt()-10 );	// -10 ~ +5

 				}
 			});

         	// Set saved speaker status
         	if( mStorage.getSpeakerOn() ==true ) 
         		mBtnSpeaker.setImageResource( R.drawable.ptt_speaker_on );
         	else 
         		mBtnSpeaker.setImageResource( R.drawable.ptt_speaker_off );
         	
 	        // Entrance List
 	        mBtnEntranceList = ( ImageButton )v.findViewById( R.id.pager_main_btn_get_entrance_list );

 	        // Entrance List Event Handler
 	       mBtnEntranceList.setOnClickListener( new View.OnClickListener()
           
	            {

					@Override
					public void onClick( View v )

					{

			        	mBGM.Play(3);

			         	if( mbReconnect==true )
	         				ShowToast( MyApplication.getAppContext().getResources().getString( R.string.ptt_msg0031)  );
	         			else
	         			{
	     					// Server Load
	     					PK_REQ_CHANNEL_ENTRANCE_LIST objPK_REQ_CHANNEL_ENTRANCE_LIST =new PK_REQ_CHANNEL_ENTRANCE_LIST( mNowEnterChannel );
	     					mClientSocket.SendMsg( objPK_REQ_CHANNEL_ENTRANCE_LIST );
	         			}

					}

	            });
 	        
 	        // Channel History
 	        mBtnChannelHistory = ( ImageButton )v.findViewById( R.id.pager_main_btn_get_channel_history );

 	        // Channel History Event Handler
 	        mBtnChannelHistory.setOnClickListener( new View.OnClickListener()
            
	            {

					@Override
					public void onClick( View v ) {

			        	mBGM.Play(3);

			         	if( mbReconnect==true )
	         				ShowToast( MyApplication.getAppContext().getResources().getString( R.string.ptt_msg0031)  );
	         			else
	         			{
	         				// The dialog is not opened here; it is opened from the packet replies
	        				mChannelHistoryDlg.mbOpenByMainButton =true;
	        				
	        				// The "0", "0" arguments are sent the same way to both history
	        				// requests, so the two replies cover the same range.
	        				PK_REQ_CHANNEL_HISTORY objPK_REQ_CHANNEL_HISTORY =new PK_REQ_CHANNEL_HISTORY( mNowEnterChannel, "0", "0" );
	        				mClientSocket.SendMsg( objPK_REQ_CHANNEL_HISTORY );
	        				
	        				// Chatting History
	        				PK_REQ_CHANNEL_MESSAGE_HISTORY objPK_REQ_CHANNEL_MESSAGE_HISTORY =new PK_REQ_CHANNEL_MESSAGE_HISTORY( mNowEnterChannel, "0", "0" );
	        				mClientSocket.SendMsg( objPK_REQ_CHANNEL_MESSAGE_HISTORY );
	        				
	        				// The history button background is reset after the request, which
	        				// clears any earlier look set for it.
	        				mBtnChannelHistory.setBackgroundResource( R.drawable.ptt_channelhistory );

	         			}

					}

	            });
 	        
 	        // Both channel buttons start hidden and are shown again elsewhere once a channel is
 	        // entered.
 	        mBtnEntranceList.setVisibility( ImageButton.GONE );
 	        mBtnChannelHistory.setVisibility( ImageButton.GONE );

 	       mEllapse = (TextView)v.findViewById( R.id.pager_main_tx_chrometer );        
 	       // The elapsed-time label stays hidden until it is needed.
 	       mEllapse.setVisibility( View.INVISIBLE );
 	        
 	       mSpeakerLL = ( LinearLayout )v.findViewById( R.id.pager_main_ll_speaker );
 	       
 	       // Channel Profile Image
 	       mivChannelProfile = ( ImageView )v.findViewById( R.id.pager_main_iv_channel_profile );
 	       mivChannelProfile.setOnClickListener( new View.OnClickListener()
 	       
 	       		{

					@Override
					public void onClick( View v ) {
						
	     		       Intent intent =new Intent( CFmcActivity.this, lo_imageviewer_profile.class );
	     		       // The viewer gets the channel's image and name from static fields, so it
	     		       // shows whatever channel is entered when it is clicked.
	     		       intent.putExtra( "url", mNowEnterChannelImage );
	     		       intent.putExtra( "title", mNowEnterChannelName );
	     		       startActivity( intent );

					}
 	       			
 	       		});

           mSpeakerIM =new SpeakerImageManager(
        		   CFmcActivity.this, 
        		   mSpeakerLL, 
        		   ( HorizontalScrollView )v.findViewById( R.id.pager_main_hs_speaker )
        		   );

	       // The page starts in the no-channel state: empty name and no speaker shown.
	       SetChannelNameGui( "", "" );
	       SetChannelSpeakerGui( null );
 	       
 	        return v;
 	    }

 	 	@SuppressLint("InflateParams") View CreateChannelsView()

 	 	{
 	 		
 	 		View v =mInflater.inflate( R.layout.pager_channel_list, null );
			
    	
 	 		mChannelsListView =(PullToRefreshListView)v.findViewById( R.id.pager_channels_list );
    	    // Scrolling is locked while a refresh runs, so the list is not used while its data is
    	    // being replaced.
    	    mChannelsListView.setScrollingWhileRefreshingEnabled( false );


            ( (ImageButton)v.findViewById( R.id.pager_channels_btn_plus ) ).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					OpenCreatePrivateChannelDlg();
				}
			});

            mChannelsListView.setOnRefreshListener( new PullToRefreshBase.OnRefreshListener<ListView>()
        	 	{

						@Override public void onRefresh( PullToRefreshBase<ListView> refreshView ) 

						{

				         	// A refresh during reconnect sends nothing; the pull-to-refresh
				         	// indicator is not reset here.
				         	if( mbReconnect==true )
		         				ShowToast( MyApplication.getAppContext().getResources().getString( R.string.ptt_msg0031)  );
		         			else

		         				mClientSocket.SendMsg( new PK_REQ_CHANNEL_LIST() );

						}

        	 	}
            );

            
            // Click
            mChannelsListView.setOnItemClickListener( new AdapterView.OnItemClickListener()
            
            	{

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						
			        	mBGM.Play(3);

	         			if( mbReconnect==true )
		         			ShowToast( MyApplication.getAppContext().getResources().getString( R.string.ptt_msg0031)  );
	         			else
	         			{
	         				//-- Calculate index from PullToRefreshListView position
		         			Item_Channel objItem =mChannelsListAdapter.getItem( position-1 );

							// Choosing the channel already entered sends nothing and only goes
							// back to the main page.
							if( objItem.getCode().equals(  mNowEnterChannel )==false )
							{
	    			            // Before entering a new channel, the current one is left, so the
	    			            // user is in at most one channel at a time.
	    			            if( mNowEnterChannel.length() >0 )
	    			            {
	    			            	// Leave
	    			            	Item_Channel item =mChannelsListAdapter.GetChannelInfo( mNowEnterChannel );
	    			            	// GetChannelInfo must find the current channel; a null result
	    			            	// would throw here.
	    			            	if( item.getType().equals( "twoway" ))
	    			            		mBGM.Play(1);
	    							PK_REQ_CHANNEL_LEAVING objPK_REQ_CHANNEL_LEAVING =new PK_REQ_CHANNEL_LEAVING( mNowEnterChannel );
	    							mClientSocket.SendMsg( objPK_REQ_CHANNEL_LEAVING );
	    							
	    							// One-way channels also get an entrance packet with "Y" after
	    							// the leave request.
	    							if( item.getType().equals( "oneway" ))
	    							{
	    								PK_REQ_CHANNEL_ENTRANCE objPK_REQ_CHANNEL_ENTRANCE_LEAVING =new PK_REQ_CHANNEL_ENTRANCE( mNowEnterChannel, "Y" );
	    								mClientSocket.SendMsg( objPK_REQ_CHANNEL_ENTRANCE_LEAVING );
	    							}
	    			            }
	    						
								// Enter
								PK_REQ_CHANNEL_ENTRANCE objPK_REQ_CHANNEL_ENTRANCE =new PK_REQ_CHANNEL_ENTRANCE( objItem.getCode(), "N" );
								// The new channel is only requested here; the entered channel is
								// set when the server replies.
								mClientSocket.SendMsg( objPK_REQ_CHANNEL_ENTRANCE );
								
								// Non-video channels switch straight to the main page (index 1);
								// video channels show a progress popup instead.
								if( objItem.getVideo().equals( "Y" ) ==false )
									mPager.setCurrentItem( 1 );
								else ShowProgressPopup( MyApplication.getAppContext().getResources().getString( R.string.ptt_msg0011 )+" "
												+MyApplication.getAppContext().getResources().getString( R.string.ptt_msg0010 ) );
							}
							else
							{
			    	            // Switching to the main page only happens if a channel is entered.
			    	            if( mNowEnterChannel.length() >0 )
			    	            	mPager.setCurrentItem( 1 );
							}
							
	         			}
				
					}
            		
            	});

            // Long Press
            mChannelsListView.getRefreshableView().setOnItemLongClickListener( new AdapterView.OnItemLongClickListener()
            
            	{

					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

			        	mBGM.Play(3);
			        	
	         			if( mbReconnect==true )
	         			{
		         			ShowToast( MyApplication.getAppContext().getResources().getString( R.string.ptt_msg0031)  );
		         			// Returning false during reconnect leaves the long press unhandled, so
		         			// a normal item click may follow.
		         			return false;
	         			}
	         			else
	         			{
	         				//-- Calculate index from PullToRefreshListView position
		         			final Item_Channel objItem =mChannelsListAdapter.getItem( position-1 );

	 						// Show Popup View
	 						PopupMenu popup = new PopupMenu( CFmcActivity.this, view );

	 				        // The channel's maker gets a menu with modify and delete; other users
	 				        // only get view.
	 				        if( objItem.getMakerID().equals( mUserName ) )
	 				        	getMenuInflater().inflate( R.menu.menu_my_private_channel, popup.getMenu() );
	 				        else
	 				        	getMenuInflater().inflate( R.menu.menu_other_private_channel, popup.getMenu() );

	 				        popup.setOnMenuItemClickListener( new PopupMenu.OnMenuItemClickListener() 
	 				        
	 				        	{
	 				        		
									@Override
									public boolean onMenuItemClick( MenuItem item ) 
									{

									    // Menu ids from both menus are handled in one switch; the
									    // matching menu decides which ids can occur.
									    switch (item.getItemId()) 
							        	{


									    case R.id.memu_my_private_channel_view:
		 							              
				 				        	OpenChannelInfoDlg( 
				 				        			objItem.getCode(), 
				 				        			objItem.getName(), 
				 				        			objItem.getType(), 
				 				        			objItem.getVideo(), 
				 				        			objItem.getImage() );


									    	break;
							        	  
	 				        	  case R.id.memu_my_private_channel_modify:
	 				        		  		  
	 				        		  	OpenModifyPrivateChannelDlg( 
	 				        		  			objItem.getCode(), 
	 				        		  			objItem.getName(), 
	 				        		  			objItem.getType(), 
	 				        		  			objItem.getVideo(), 
	 				        		  			objItem.getImage() );

	 				        		  		break;
						        	  
	 				        	  case R.id.memu_my_private_channel_delete:
	 				        		 
	 				        		 // Delete is sent to the server without asking again; the list
	 				        		 // is not changed here.
	 				        		 PK_REQ_DELETE_PRIVATE_CHANNEL objPK_REQ_DELETE_PRIVATE_CHANNEL =new PK_REQ_DELETE_PRIVATE_CHANNEL( objItem.getCode() );
	 				        		 mClientSocket.SendMsg( objPK_REQ_DELETE_PRIVATE_CHANNEL );
	 				        	    break;
									    

	 				        	  case R.id.memu_other_private_channel_view:

			 				        	OpenChannelInfoDlg( 
			     				        		objItem.getCode(), 
			 				        			objItem.getName(), 
			 				        			objItem.getType(), 
			 				        			objItem.getVideo(), 
			 				        			objItem.getImage() );
					              
 				        		  		break;
									    
	 				        	  default:

	 				        		  break;

							        }
									    
									// Returning false lets the popup's default handling run after
									// each item.
									return false;
									}
	 				        	
	 				        });
	 				        popup.show();
	         			}
	                
				        // Returning true uses up the long press, so no item click follows.
				        return true;
		        	
					}
            		
            	});
            return v;
    }

        

 	    ////////////////////////////////////////////////////////////////////
 	    //// Overrides 
 	    ////////////////////////////////////////////////////////////////////
 	    
 	    
    	  @Override
    	  public int getIconResId(int index)
    	  {

    	   // The page index maps to an icon: 0 history, 1 home (the main page that channel entry
    	   // switches to), 2 channel list.
    	   switch(index)
    	   {

    		   case 0: 
 	    			return R.drawable.indicator_history;
 	    			
    		   case 1:
 	    			return R.drawable.indicator_home;
    		   
 	    	   case 2: 
 	    			return R.drawable.indicator_channel;
    		   
    	   }
    		
    	   // Any other index returns 0, meaning no icon.
    	   return 0;
    		
    	  }

    }	// end of inner Class 'PagerAdapter'

}
