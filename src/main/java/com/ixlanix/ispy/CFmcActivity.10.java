package com.ixlanix.ispy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.LocationListener;
import android.os.Build;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melrario.ptt.packet.Item_Channel;
import com.melrario.ptt.packet.PK_REQ_CHANNEL_HISTORY;
import com.melrario.ptt.packet.PK_REQ_CHANNEL_MESSAGE_HISTORY;
import com.melrario.ptt.packet.PK_REQ_LOGIN;
import com.google.gson.Gson;
import com.ixlanix.ispy.ui.IconPagerAdapter;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CFmcActivity extends Activity implements LocationListener, BTManager.BTM_EventListener, Animation.AnimationListener {
	//-----------------------------------------------------------------------------
	static xrosbgm						mBGM;
	public static String				mProvisionUrl = "https://provision.service.example";
	static String						mHash = "";
	public static Object 				MUTEX_SEND_MESSAGE = new Object();
	///////////////////////////////////
	public static	GlobalStorage		mStorage = new GlobalStorage();
	static boolean						mbReconnect = false;
	static PopupWindow					mpwProgress = null;
	static String						mNowEnterChannel = "";
	public static	ClientSocket		mClientSocket = null;

	//------------------------------------------------------------------------------------------------------
	// client socket
	KeyStore mKeyStore;
	SSLContext mSSLContext;
	TrustManagerFactory mTrustManagerFactory;
	TrustManager[]	mTrustManagers;
	SSLSocketFactory mSSLSocketFactory;

	Dlg_ChannelHistory mChannelHistoryDlg = null;
	ImageButton mBtnChannelHistory = null;
	ListView mChannelHistoryListView = null;
	AdapterChannelList mChannelsListAdapter = null;

	//------------------------------------------------------------------------------------------------------
	
	public class GroupItem {
		String mCode;
		String mTitle;
		boolean	mbJoin;
		
		public String getCode() { return mCode; }
		public String getTitle() { return mTitle; }
		public boolean getJoin() { return mbJoin; }
		
		/**
		 * Only the exact string "Y" gives true; null, empty or any other value gives false.
		 */
		GroupItem(String _code, String _title, String _join) {
			this.mCode = _code;
			this.mTitle = _title;
			if (_join != null && _join.length() > 0) {
				if (_join.equals("Y")) this.mbJoin = true;
				else this.mbJoin = false;
			} else this.mbJoin = false;
		}
	}
	
	//------------------------------------------------------------------------------------------------------
	public class ClientSocket implements Runnable {
		private Socket				mSocket = null;
		private InputStream			mInputStream = null;
		private BufferedReader		mBufferedReader = null;
		
		private String				mIP = null;
		private String				mPort = null;
		
		boolean						mbRunnable;
		
		String						mCompany = "";
		String						mUserName;
		String						mPassword;
				
		public ClientSocket () {
			
		}
		public ClientSocket (String _username, String _password, String _company) {
			this.mUserName = _username;
			this.mPassword = _password;
			this.mCompany = _company;
		}
			

		public void SendMsg(final Object _msg) {
			
			// Each message gets its own thread, and the shared lock lets only one write at a time.
			// Between threads the start order is not guaranteed, so two calls made close together
			// may be sent in either order.
			new Thread(new Runnable() {
				@Override
				public void run() {
					synchronized(MUTEX_SEND_MESSAGE) {
						Gson gson = new Gson();
						try {
							OutputStream op = mSocket.getOutputStream();
							PrintStream ps = new PrintStream(op);
							if (ps != null) {
								// One JSON object per line, since the reader side splits messages
								// with readLine.
								ps.println(gson.toJson(_msg));
								ps.flush();
							}
						} catch (Exception e) {
							// Any write failure, including a socket not yet created, starts a
							// reconnect, and the message is not sent again.
							reConnect();
						}
					}
				}
			}).start();
		}				
		@Override
		public void run() {
			try {
				mbRunnable = true;
				char[] passphrase = "<keystore-passphrase>".toCharArray(); 
				
				mKeyStore = KeyStore.getInstance("PKCS12");
				mKeyStore.load(getResources().openRawResource(R.raw.xrospttclient), passphrase); 
				
				// The client PKCS12 file is loaded as a trust store only; the key manager argument
				// to init is null, so no client certificate is presented.
				mTrustManagerFactory = TrustManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				mTrustManagerFactory.init(mKeyStore);
				
				mSSLContext = SSLContext.getInstance("TLS");
				mTrustManagers = mTrustManagerFactory.getTrustManagers();
				mSSLContext.init(null, mTrustManagers, null);
				
				
				mSSLSocketFactory = mSSLContext.getSocketFactory();
				
				// A server address stored in GlobalStorage takes priority; provisioning runs only
				// when the IP or port is empty.
				if (mStorage.getActivityServerIP().length() > 0 && mStorage.getActivityServerPort().length() > 0) {
					mIP = mStorage.getActivityServerIP();
					mPort = mStorage.getActivityServerPort();
					mSocket = mSSLSocketFactory.createSocket(mIP , Integer.parseInt(mPort));
				} else {
					// When provisioning fails, the handler gets what = 6 and the thread ends with
					// no socket.
					if (!GetProvision(mCompany, "en_US")) {
						Message cmessage = Message.obtain();
						cmessage.what = 6;
						mMainHandler.sendMessage(cmessage);
						return;
					}
					mSocket = mSSLSocketFactory.createSocket(mIP , Integer.parseInt(mPort));
				}
				mInputStream = mSocket.getInputStream();
				mBufferedReader = new BufferedReader(new InputStreamReader(mInputStream));
				
				TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);                    
                PackageInfo i = getPackageManager().getPackageInfo(getPackageName(),0);
                
                // A stored login token is preferred; with no token, the username, password and
                // company code are sent.
                if (mStorage.getLoginToken().length() > 0) {
                	SendMsg(new PK_REQ_LOGIN(
                			mStorage.getLoginToken(), 
                			"", 
                			"", 
                			"", 
                			mStorage.getGCMRegID(), 
                			"android", 
                			getResources().getConfiguration().locale.toString(),
            		       	Build.VERSION.RELEASE,    
            		       	Build.MANUFACTURER,    
            		    	Build.MODEL,  
            		    	tm.getNetworkOperatorName(),
            		    	Integer.toString(i.versionCode),
            		    	mHash,
            		    	"iSpy"		
            		    	));
                } else {
                	SendMsg(new PK_REQ_LOGIN(
                			"", 
                			mUserName, 
                			mPassword, 
                			mCompany, 
                			mStorage.getGCMRegID(), 
                			"android", 
                			getResources().getConfiguration().locale.toString(),
            		       	Build.VERSION.RELEASE,    
            		       	Build.MANUFACTURER,    
            		    	Build.MODEL,  
            		    	tm.getNetworkOperatorName(),
            		    	Integer.toString(i.versionCode),
            		    	mHash,
            		    	"iSpy"		
            		    	));
                }
				
				ParsingMessage();
				
			} catch (Exception e) {
				e.printStackTrace();
				Message cmessage = Message.obtain();
				// Any setup failure (keystore, TLS, connect, package lookup) is reported to the
				// handler as what = 7.
				cmessage.what = 7;
				mMainHandler.sendMessage(cmessage);
			}
		}
		// private Method
		
		private void ParsingMessage() {
			// Loops until mbRunnable is cleared. A null line means the server closed the stream,
			// and it starts a reconnect; while that runs, readLine keeps failing and each failure
			// calls reConnect again, which is dropped.
			while(mbRunnable) {
				try {
					String msg = mBufferedReader.readLine();
					if(msg != null) {
						Message message = Message.obtain();
						// Every received line goes to the main handler as what = 1 with the raw
						// text as obj, and parsing happens there.
						message.what = 1;
						message.obj = msg;
						mMainHandler.sendMessage(message);
					} else {
						reConnect();
					}
				}
				catch (SocketTimeoutException ste) {
					reConnect();
				} catch (Exception e) {
					reConnect();
				}
			}
		}
		
		void reConnect() {
			// Only one reconnect loop runs at a time; reader errors, EOF and failed sends all land
			// here, and every call made while a loop is active is dropped.
			if (!mbReconnect) {
				mbReconnect = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
                        mBGM.Play(4);
						boolean bRun = true;
						// Retries once per second with no limit until a new socket is made and the
						// token login is queued. The old streams are closed first, and a close
						// that throws also counts as a failed try.
						while(bRun) {
							try {
								mInputStream.close();
								mSocket.close();
								mBufferedReader.close();
								mSocket = mSSLSocketFactory.createSocket(mIP , Integer.parseInt(mPort));
								mInputStream = mSocket.getInputStream();
								mBufferedReader = new BufferedReader(new InputStreamReader(mInputStream));
								
								TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);                    
				                PackageInfo i = getPackageManager().getPackageInfo(getPackageName(),0);
								// A reconnect always logs in with the stored token and blank user
								// fields, even when the first login used a username and password.
								SendMsg(new PK_REQ_LOGIN(
										mStorage.getLoginToken(), 
			                			"", 
			                			"", 
			                			"", 
			                			mStorage.getGCMRegID(), 
			                			"android", 
			                			getResources().getConfiguration().locale.toString(),
			            		       	Build.VERSION.RELEASE,    
			            		       	Build.MANUFACTURER,    
			            		    	Build.MODEL,   
			            		    	tm.getNetworkOperatorName(),
			            		    	Integer.toString(i.versionCode),
			            		    	mHash,
			            		    	"iSpy"
			            		    	));
								bRun = false;
							} catch (Exception e) {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
							}
						}
                        mBGM.Stop(4);
						if (mpwProgress.isShowing()) mpwProgress.dismiss();
						// The flag is cleared only after the progress popup is dismissed, so
						// clicks that check it stay blocked for the whole reconnect.
						mbReconnect = false;
					}
				}).start();
			}
		}
		
		boolean GetProvision(String _companycode, String _langurage) {
			HttpsURLConnection httpsURLCon = null;
			HttpURLConnection httpURLCon = null;
			StringBuilder		buff = new StringBuilder();
			 
			try {
				URL url =  new URL(mProvisionUrl + "/PTTServerLink/");

				// Both branches send the same XML body; the scheme prefix of mProvisionUrl decides
				// which connection class is cast to.
				if (mProvisionUrl.startsWith("https://")) {
					
					httpsURLCon = (HttpsURLConnection)url.openConnection();
					
					httpsURLCon.setDefaultUseCaches(false);
					httpsURLCon.setDoInput(true);
					httpsURLCon.setDoOutput(true);
					httpsURLCon.setRequestMethod("POST");
	
					httpsURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");
	
					StringBuffer sb = new StringBuffer();
					sb.append("<?xml version=\"1.0\"?>\r\n");
					sb.append("<service>\r\n");
					sb.append("<servicename>ServerLink</servicename>\r\n");
					sb.append("<authority>\r\n");
					sb.append("<CompanyCode>").append(_companycode).append("</CompanyCode>\r\n");
					sb.append("<Lang>").append(_langurage).append("</Lang>\r\n");
					sb.append("</authority>\r\n");
					sb.append("</service>");
	
					PrintWriter pw = new  PrintWriter (new OutputStreamWriter(httpsURLCon.getOutputStream(), "UTF-8"));
					pw.write(sb.toString());
					pw.flush();
	
					BufferedReader bf = new BufferedReader(new InputStreamReader(httpsURLCon.getInputStream(), "UTF-8"));
					String line;
					while ((line = bf.readLine()) != null) {
						buff.append(line);
					} 
				} else {
					httpURLCon = (HttpURLConnection)url.openConnection();
					httpURLCon.setDefaultUseCaches(false);
					httpURLCon.setDoInput(true);
					httpURLCon.setDoOutput(true);
					httpURLCon.setRequestMethod("POST");
	
					httpURLCon.setRequestProperty("content-type", "application/x-www-form-urlencoded");
	
					StringBuffer sb = new StringBuffer();
					sb.append("<?xml version=\"1.0\"?>\r\n");
					sb.append("<service>\r\n");
					sb.append("<servicename>ServerLink</servicename>\r\n");
					sb.append("<authority>\r\n");
					sb.append("<CompanyCode>").append(_companycode).append("</CompanyCode>\r\n");
					sb.append("<Lang>").append(_langurage).append("</Lang>\r\n");
					sb.append("</authority>\r\n");
					sb.append("</service>");
	
					PrintWriter pw = new  PrintWriter (new OutputStreamWriter(httpURLCon.getOutputStream(), "UTF-8"));
					pw.write(sb.toString());
					pw.flush();
	
					BufferedReader bf = new BufferedReader(new InputStreamReader(httpURLCon.getInputStream(), "UTF-8"));
					String line;
					while ((line = bf.readLine()) != null) {
						buff.append(line);
					} 

				}
								
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				
				// The body is cut from the first "<?xml" on, so any bytes the server sends before
				// the declaration are dropped; if no declaration exists, indexOf returns -1 and
				// substring throws, which makes this method return false.
				xpp.setInput(new ByteArrayInputStream(buff.toString().substring(buff.toString().indexOf("<?xml")).getBytes()), "UTF-8");
				
				int eventType = xpp.getEventType();
				
				while(eventType != XmlPullParser.END_DOCUMENT) {
					if(eventType == XmlPullParser.START_TAG) {
						String tag = xpp.getName();
						
						if (tag.equals("serverinfo")) { 
							// Reads the serverinfo tag's attributes by index, not by name: index 1
							// is taken as the host and index 2 as the port, so the attribute order
							// sent by the provisioning server must not change.
							mIP = xpp.getAttributeValue(1);
							mPort = xpp.getAttributeValue(2);
						} 
					} 
					eventType = xpp.next();
					
				}
				// The connections are closed only on success; on an exception they are left for
				// the runtime to reclaim.
				if (httpURLCon != null) httpURLCon.disconnect();
				if (httpsURLCon != null) httpsURLCon.disconnect();
				return true;
			} catch (Exception e) {
				return false;
			}
		}
	}
	
	//------------------------------------------------------------------------------------------------------
	
	private class MainPagerAdapter extends PagerAdapter implements IconPagerAdapter {
        private LayoutInflater mInflater;
        
		public MainPagerAdapter(Context c) { mInflater = LayoutInflater.from(c); }
		
		@Override
		public Object instantiateItem(View _collection, int _position) {
			View layout = null;
		
			// Page 0 is channel history, page 1 the main view and page 2 channels; getCount must
			// stay at 3 to match.
			if (_position == 0) layout = CreateChannelHistoryView();
			else if (_position == 1) layout = CreateMainView();
			else if (_position == 2) layout = CreateChannelsView();
						
			((ViewPager)_collection).addView(layout, 0);
			
			return layout;
		}
				
		@Override
		public int getCount() { return 3; }
		
		@Override
		public boolean isViewFromObject(View _view, Object _object) { return _view == _object; }
		
		@SuppressLint("InflateParams")
		View CreateChannelHistoryView() {
			View layout = mInflater.inflate(R.layout.pager_channel_history, null);
			mChannelHistoryListView = (ListView)layout.findViewById(R.id.pager_channel_history_list);
			if (mChannelHistoryListView != null) {
				mChannelHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mBGM.Play(3);
						// The position is looked up in the channels list adapter, so this list
						// must show the same items in the same order as that adapter.
						Item_Channel objItem = mChannelsListAdapter.getItem(position);
						
						// Requests are refused with a toast while a reconnect is running.
						if (mbReconnect)  ShowToast(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0031));
						else {

							mChannelHistoryDlg.mbOpenByMainButton = false;
							
							// Clicking the channel currently entered resets the history button to
							// its normal background.
							if (objItem.getCode().equals(mNowEnterChannel)) mBtnChannelHistory.setBackgroundResource(R.drawable.ptt_channelhistory);
							
							// Channel history is requested before message history; the 100 ms
							// sleep on the UI thread spaces the two send threads so they usually
							// go out in this order.
							mClientSocket.SendMsg(new PK_REQ_CHANNEL_HISTORY(objItem.getCode(), mChannelHistoryDlg.mPTTFirstDate, "0"));
							
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
							mClientSocket.SendMsg(new PK_REQ_CHANNEL_MESSAGE_HISTORY(objItem.getCode(), mChannelHistoryDlg.mMessageFirstDate, "0"));
						}
					}
				});
			} else layout = null;
			return layout;
		}
	}
}
