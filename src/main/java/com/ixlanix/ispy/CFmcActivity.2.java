package com.ixlanix.ispy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.location.LocationListener;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import com.melrario.ptt.packet.PK_BASE;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.List;
import org.linphone.core.LinphoneCall;

public class CFmcActivity extends Activity implements LocationListener, BTManager.BTM_EventListener, Animation.AnimationListener
{
	private final int RP_ACCESS_FINE_LOCATION = 100;
	private final int RP_MUST = 101;
	private final int RP_CAMERA = 102;
	private final int RP_STORAGE_GROUP = 103;

	static PopupWindow mpwProgress = null;
	static String mNowEnterChannel = "";

	TextView mEllapse;
	long mBaseTime;

	List<GroupItem> mGroupItem = new ArrayList<GroupItem>();
	CustomSpinnerAdapter mGroupItemAdapter;

	public class GroupItem
	{
		String mCode;
		String mTitle;
		boolean mbJoin;

		public String getCode()
		{
			return mCode;
		}

		public String getTitle()
		{
			return mTitle;
		}

		public boolean getJoin()
		{
			return mbJoin;
		}

		GroupItem(String _code, String _title, String _join)
		{
			mCode = _code;
			mTitle = _title;
			if (_join != null && _join.length() > 0)
			{
				if (_join.equals("Y"))
					mbJoin = true;
				else
					mbJoin = false;
			}
			else
				mbJoin = false;
		}
	}

	boolean mbShowCreateAccount = false;

	boolean mbCanGetTheFloor = true;
	boolean mbCanYieldTheFloor = false;
	boolean mbMuteCall = false;

	String mCurrentCallNumber = "";

	public static String mProvisionUrl = "https://a1.provision.example";

	boolean mbPressDown = false;

	// Variable
	TextView mMainProgressStatus = null;

	// Popup - Login Popup
	PopupWindow mpwLogin = null;

	static private CFmcActivity instance;

	static final boolean isInstanciated()
	{
		return instance != null;
	}

	public static final CFmcActivity instance()
	{
		if (instance != null)
			return instance;
		throw new RuntimeException("LinphoneActivity not instantiated yet");
	}

	@SuppressLint("HandlerLeak")
	public Handler mCallTimer = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			mEllapse.setText(getEllapse());
			sendEmptyMessage(0);
		}
	};

	@SuppressLint("HandlerLeak")
	public Handler mMainHandler = new Handler()
	{
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg)
		{

			if (msg.what == 1)
			{
				if (msg.obj == null)
					return;

				Gson gson = new Gson();
				PK_BASE c = gson.fromJson((String) msg.obj, PK_BASE.class);
				if (c.getPKName().equals("PK_RES_LOGIN"))
				{
					recv_RES_LOGIN((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_RES_KEEP_ALIVE"))
				{
					recv_PK_RES_KEEP_ALIVE();
				}
				else if (c.getPKName().equals("PK_RES_CHANNEL_LIST"))
				{
					recv_RES_CHANNEL_LIST((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_RES_CHANNEL_ENTRANCE"))
				{
					recv_RES_CHANNEL_ENTRANCE((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_RES_CHANNEL_LEAVING"))
				{
					recv_RES_CHANNEL_LEAVING((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_RES_CHANNEL_GET_THE_FLOOR"))
				{
					recv_RES_CHANNEL_GET_THE_FLOOR((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_RES_CHANNEL_YIELD_THE_FLOOR"))
				{
					recv_RES_CHANNEL_YIELD_THE_FLOOR((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_BROADCAST_GET_THE_FLOOR"))
				{
					recv_PK_BROADCAST_GET_THE_FLOOR((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_BROADCAST_CHANGE_SPEAKER"))
				{
					recv_PK_BROADCAST_CHANGE_SPEAKER((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_BROADCAST_YIELD_THE_FLOOR"))
				{
					recv_PK_BROADCAST_YIELD_THE_FLOOR((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_BROADCAST_CHANNEL_ENTRANCE_COUNT"))
				{
					recv_PK_BROADCAST_CHANNEL_ENTRANCE_COUNT((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_BROADCAST_CHANNEL_ENTRANCE_WITH_NOTICE"))
				{
					recv_PK_BROADCAST_CHANNEL_ENTRANCE_WITH_NOTICE((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_BROADCAST_CHANNEL_LEAVING_WITH_NOTICE"))
				{
					recv_PK_BROADCAST_CHANNEL_LEAVING_WITH_NOTICE((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_BROADCAST_CHANNEL_MESSAGE"))
				{
					recv_PK_BROADCAST_CHANNEL_MESSAGE((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_RES_CREATE_PRIVATE_CHANNEL"))
				{
					recv_PK_RES_CREATE_PRIVATE_CHANNEL((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_RES_MODIFY_PRIVATE_CHANNEL"))
				{
					recv_PK_RES_MODIFY_PRIVATE_CHANNEL((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_RES_DELETE_PRIVATE_CHANNEL"))
				{
					recv_PK_RES_DELETE_PRIVATE_CHANNEL((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_BROADCAST_CREATE_CHANNEL"))
				{
					recv_PK_BROADCAST_CREATE_CHANNEL((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_BROADCAST_MODIFY_CHANNEL"))
				{
					recv_PK_BROADCAST_MODIFY_CHANNEL((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_BROADCAST_DELETE_CHANNEL"))
				{
					recv_PK_BROADCAST_DELETE_CHANNEL((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_RES_SEARCH_USER_BY_NAME"))
				{
					recv_PK_RES_SEARCH_USER_BY_NAME((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_RES_GET_CHANNEL_MEMBERS"))
				{
					recv_PK_RES_GET_CHANNEL_MEMBERS((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_RES_SAVE_USER_INFO"))
				{
					recv_PK_RES_SAVE_USER_INFO((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_RES_CHANNEL_HISTORY"))
				{
					recv_PK_RES_CHANNEL_HISTORY((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_RES_CHANNEL_MESSAGE_HISTORY"))
				{
					recv_PK_RES_CHANNEL_MESSAGE_HISTORY((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_RES_CHANNEL_MESSAGE"))
				{
					recv_PK_RES_CHANNEL_MESSAGE((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_RES_CHANNEL_ENTRANCE_LIST"))
				{
					recv_PK_RES_CHANNEL_ENTRANCE_LIST((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_RES_CHANGE_CONFIG"))
				{
					recv_PK_RES_CHANGE_CONFIG((String) msg.obj);
				}
				else if (c.getPKName().equals("PK_RES_GET_FAVORITE_USER_LIST"))
				{
					recv_PK_RES_GET_FAVORITE_USER_LIST((String) msg.obj);
				}
			}
			else if (msg.what == 2)
			{
				mMainProgressStatus.setText((String) msg.obj);
			}
			else if (msg.what == 3)
			{
				LinphoneCall curCall = CFmcManager.getLc().getCurrentCall();
				// 핵심이 되는 콜이 맞는 지 확인 (콜된 번호)
				if (curCall != null)
				{
					if (mCurrentCallNumber.equals(mNowEnterChannel))
					{
						mEllapse.setVisibility(View.VISIBLE);
						mBaseTime = SystemClock.elapsedRealtime() - curCall.getDuration() *  1000;
						mCallTimer.sendEmptyMessage(0);
					}
				}

				if (mbPressDown)
				{
					if (mCurrentCallNumber.equals(mNowEnterChannel))
					{
						SetMicGUI(Enum.MIC_STATUS.using_me);
					}
				}
				else
				{
					if (!mbMuteCall)
					{
						SendYieldFloor();
					}
				}
			}
			else if (msg.what == 4)
			{
				mEllapse.setVisibility(View.INVISIBLE);
				mEllapse.setText("00:00:0");
				mCallTimer.removeMessages(0);

				Log.i("mbCanGetTheFloor", "1235 true");
				mbCanGetTheFloor = true;
				mbCanYieldTheFloor = false;
				SetMicGUI(Enum.MIC_STATUS.ready_possible);
				SendYieldFloor();
				ShowToast(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0036));

				if (mpwProgress.isShowing())
					mpwProgress.dismiss();
			}
			else if (msg.what == 5)
			{
				mEllapse.setVisibility(View.INVISIBLE);
				mEllapse.setText("00:00:0");
				mCallTimer.removeMessages(0);

				if (mpwProgress.isShowing())
					mpwProgress.dismiss();

			}
			// mpwLogin - 로그인 못 함
			else if (msg.what == 6)
			{
				mpwLogin.getContentView().findViewById(R.id.popup_login_et_id).setEnabled(true);
				mpwLogin.getContentView().findViewById(R.id.popup_login_et_password).setEnabled(true);
				mpwLogin.getContentView().findViewById(R.id.popup_login_et_company).setEnabled(true);
				mpwLogin.getContentView().findViewById(R.id.popup_login_bt_login).setVisibility(View.VISIBLE);
				mpwLogin.getContentView().findViewById(R.id.popup_login_progress).setVisibility(View.GONE);
				((TextView) mpwLogin.getContentView().findViewById(R.id.popup_login_title)).setText(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0104));
			}
			// mpwLogin - 로그인 입력 다시 활성화
			else if (msg.what == 7)
			{
				mpwLogin.getContentView().findViewById(R.id.popup_login_et_id).setEnabled(true);
				mpwLogin.getContentView().findViewById(R.id.popup_login_et_password).setEnabled(true);
				mpwLogin.getContentView().findViewById(R.id.popup_login_et_company).setEnabled(true);
				mpwLogin.getContentView().findViewById(R.id.popup_login_bt_login).setVisibility(View.VISIBLE);
				mpwLogin.getContentView().findViewById(R.id.popup_login_progress).setVisibility(View.GONE);
				((TextView) mpwLogin.getContentView().findViewById(R.id.popup_login_title)).setText(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0104));
			}
			// mProvisionUrl 정보 가져오기 실패 => 계속 다른 서버로 계속 try
			else if (msg.what == 8)
			{
				if (mProvisionUrl.equals("https://a1.provision.example"))
				{
					mProvisionUrl = "https://a2.provision.example";
					GetLicenseInfo();
				}
				else if (mProvisionUrl.equals("https://a2.provision.example"))
				{
					mProvisionUrl = "https://a3.provision.example";
					GetLicenseInfo();
				}
				else if (mProvisionUrl.equals("https://a3.provision.example"))
				{
					mProvisionUrl = "http://a1.provision.example";
					GetLicenseInfo();
				}
				else if (mProvisionUrl.equals("http://a1.provision.example"))
				{
					mProvisionUrl = "http://a2.provision.example";
					GetLicenseInfo();
				}
				else if (mProvisionUrl.equals("http://a2.provision.example"))
				{
					mProvisionUrl = "http://a3.provision.example";
					GetLicenseInfo();
				}
				else if (mProvisionUrl.equals("http://a3.provision.example"))
				{
					EndAppDialogByFailProvisionUrl();
				}
			}
			// 회사 목록 수에 따라 로그인 팝업 구성
			else if (msg.what == 9)
			{
				mpwLogin.getContentView().findViewById(R.id.popup_login_et_id).setEnabled(true);
				mpwLogin.getContentView().findViewById(R.id.popup_login_et_password).setEnabled(true);
				mpwLogin.getContentView().findViewById(R.id.popup_login_et_company).setVisibility(View.GONE);
				mpwLogin.getContentView().findViewById(R.id.popup_login_sp_company).setVisibility(View.VISIBLE);
				mpwLogin.getContentView().findViewById(R.id.popup_login_bt_login).setVisibility(View.VISIBLE);
				mpwLogin.getContentView().findViewById(R.id.popup_login_bt_create_account).setVisibility(View.VISIBLE);
				mpwLogin.getContentView().findViewById(R.id.popup_login_progress).setVisibility(View.GONE);

				if (mGroupItem.size() <= 0)
				{
					mpwLogin.getContentView().findViewById(R.id.popup_login_et_company).setEnabled(true);
					mpwLogin.getContentView().findViewById(R.id.popup_login_et_company).setVisibility(View.VISIBLE);
					mpwLogin.getContentView().findViewById(R.id.popup_login_sp_company).setVisibility(View.GONE);
					if (msg.arg1 == 1)
					{
						mpwLogin.getContentView().findViewById(R.id.popup_login_bt_create_account).setVisibility(View.VISIBLE);
						mbShowCreateAccount = true;
					}
					else
					{
						mpwLogin.getContentView().findViewById(R.id.popup_login_bt_create_account).setVisibility(View.GONE);
						mbShowCreateAccount = false;
					}
				}
				else if (mGroupItem.size() == 1)
				{
					mpwLogin.getContentView().findViewById(R.id.popup_login_et_company).setVisibility(View.VISIBLE);
					mpwLogin.getContentView().findViewById(R.id.popup_login_sp_company).setVisibility(View.GONE);
					((EditText) mpwLogin.getContentView().findViewById(R.id.popup_login_et_company)).setText(mGroupItem.get(0).mCode);
					if (mGroupItem.get(0).getJoin())
					{
						mbShowCreateAccount = true;
						mpwLogin.getContentView().findViewById(R.id.popup_login_bt_create_account).setVisibility(View.VISIBLE);
					}
					else
					{
						mbShowCreateAccount = false;
						mpwLogin.getContentView().findViewById(R.id.popup_login_bt_create_account).setVisibility(View.GONE);
					}
				}
				else
				{
					mpwLogin.getContentView().findViewById(R.id.popup_login_et_company).setVisibility(View.GONE);
					mpwLogin.getContentView().findViewById(R.id.popup_login_sp_company).setVisibility(View.VISIBLE);
					Spinner sp = (Spinner) mpwLogin.getContentView().findViewById(R.id.popup_login_sp_company);
					sp.setPrompt(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0115));

					List<String> _list = new ArrayList<String>();

					for (GroupItem i : mGroupItem)
					{
						_list.add(i.getTitle());
					}

					mGroupItemAdapter = new CustomSpinnerAdapter(CFmcActivity.this, R.layout.custom_spinner_item, _list.toArray(new String[_list.size()]));
					sp.setAdapter(mGroupItemAdapter);

					if (mGroupItem.get(0).getJoin())
					{
						mbShowCreateAccount = true;
						mpwLogin.getContentView().findViewById(R.id.popup_login_bt_create_account).setVisibility(View.VISIBLE);
					}
					else
					{
						mbShowCreateAccount = false;
						mpwLogin.getContentView().findViewById(R.id.popup_login_bt_create_account).setVisibility(View.GONE);
					}

					sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
					{
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
						{
							if (mGroupItem.get(position).getJoin())
							{
								mpwLogin.getContentView().findViewById(R.id.popup_login_bt_create_account).setVisibility(View.VISIBLE);
								mbShowCreateAccount = true;
							}
							else
							{
								mpwLogin.getContentView().findViewById(R.id.popup_login_bt_create_account).setVisibility(View.GONE);
								mbShowCreateAccount = false;
							}
						}

						public void onNothingSelected(AdapterView<?> parent)
						{

						}
					});

					// 스피너 터치 시 아이디, 비번 입력 키보드 숨김
					sp.setOnTouchListener(new View.OnTouchListener()
					{
						@Override
						public boolean onTouch(View v, MotionEvent event)
						{
							InputMethodManager lInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							lInputMethodManager.hideSoftInputFromWindow(mpwLogin.getContentView().findViewById(R.id.popup_login_et_id).getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							lInputMethodManager.hideSoftInputFromWindow(mpwLogin.getContentView().findViewById(R.id.popup_login_et_password).getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);

							return false;
						}
					});
				}
			}
			super.handleMessage(msg);
		}
	};

	public CFmcActivity()
	{
	}
}
