package com.ixlanix.ispy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.LocationListener;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import com.melrario.ptt.packet.PK_BROADCAST_CHANNEL_ENTRANCE_COUNT;
import com.melrario.ptt.packet.PK_BROADCAST_YIELD_THE_FLOOR;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * - 메인 엑티비티.
 */
public class CFmcActivity extends Activity implements LocationListener, BTManager.BTM_EventListener, Animation.AnimationListener
{

    /** 그룹 아이템 (그룹코드, 그룹이름, Join여부) */
    public class GroupItem
    {
        /** 그룹코드 */
        String mCode;
        public String getCode() { return mCode;}
        /** 그룹이름 */
        String mTitle;
        public String getTitle() { return mTitle;}
        /** Join여부 */
        boolean mbJoin;
        public boolean getJoin() { return mbJoin;}

        /** constructor */
        GroupItem( String _code, String _title, String _join )
        {
            mCode = _code;
            mTitle = _title;
            // Only the exact string "Y" marks the group as joined. Null, empty, "y" or any other
            // value leaves mbJoin false.
            if( _join != null && _join.length() > 0 ){
                if( _join.equals( "Y" ) == true ){
                    mbJoin = true;	// Join여부
                }else{
                    mbJoin = false; // Join여부
                }
            }else{
                mbJoin = false; // Join여부
            }
        }
    }


    /** 전역변수. Activity간 전송목적. */
    public static GlobalStorage mStorage = new GlobalStorage();
    /** 프로비젼닝 url. */
    public static String mProvisionUrl = "https://provision.example";
    /** 배경 음악. */
    static xrosbgm mBGM = null;
    /** 종료음 재생 여부. */
    static boolean mbPlayEndBgm = false;
    /** 현재 입장한 채널 이름. */
    public static String mNowEnterChannelName = "";
    /** 클라이언트 소켓. */
    public static ClientSocket mClientSocket = null;

    /** 그룹 아이템. */
    List<GroupItem> mGroupItem = new ArrayList<GroupItem>();
    /** 스크린 가로 해상도. */
    public static int mWidthPixels;
    /** 스크린 세로 해상도. */
    public static int mHeightPixels;

    /** 서비스 바운드 여부. */
    boolean mbAOTBound = false;
    /** Always On Top 서비스. */
    AlwaysOnTopService mAOTService;

    /** 현재 진행중인 콜번호. */
    String mCurrentCallNumber = "";
    /** 로그인 팝업. */
    PopupWindow mpwLogin = null;
    /** 로그인 팝업 정상 종료 여부. */
    boolean mpwLogin_normal_exit = false;




    // -------------------------------------------------------------------------
    void InitLoginPopup()
    {
        try
        {
            LayoutInflater layoutInflater = (LayoutInflater)getSystemService( LAYOUT_INFLATER_SERVICE );

            final View layout = layoutInflater.inflate( R.layout.popup_login, (ViewGroup)findViewById( R.id.popup_login_main ) );
            // 팝업뷰를 사용하여 PopupWindow개체 생성
            mpwLogin = new PopupWindow( layout, mWidthPixels, mHeightPixels, true );

            // 팝업창 외부 터치 비활성
            mpwLogin.setOutsideTouchable( false );
            mpwLogin.setTouchable( true );
            mpwLogin.setFocusable( true );

            mpwLogin.getContentView().setFocusableInTouchMode( true );
            mpwLogin.getContentView().setOnKeyListener(
                    new View.OnKeyListener()
                    {
                        public boolean onKey(View v, int keyCode, KeyEvent event)
                        {
                            if( keyCode == KeyEvent.KEYCODE_BACK ){

                                // 종료 함
                                finish();
                                // finish() alone ends the activity. From API 23 (M) onward the
                                // process is also killed with System.exit(1).
                                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
                                    System.exit( 1 );
                                }
                                return true;

                            }else
                            {
                                return false;
                            }
                        }
                    }
            );

            mpwLogin.setOnDismissListener(
                    new PopupWindow.OnDismissListener()
                    {
                        @Override
                        public void onDismiss()
                        {
                            // Any dismissal not flagged as normal through mpwLogin_normal_exit
                            // kills the whole process. That flag must be set to true before the
                            // popup is dismissed after a successful login.
                            if( mpwLogin_normal_exit == false ){
                                System.exit( 1 );
                            }
                        }
                    }
            );



            // id
            ((EditText)layout.findViewById( R.id.popup_login_et_id )).setText( mStorage.getID() );
            // password
            ((EditText)layout.findViewById( R.id.popup_login_et_password )).setText( mStorage.getPassword() );
            // company
            ((EditText)layout.findViewById( R.id.popup_login_et_company )).setText( mStorage.getCompany() );
            ((EditText)layout.findViewById( R.id.popup_login_et_company )).setOnKeyListener(
                    new View.OnKeyListener()
                    {
                        public boolean onKey(View v, int keyCode, KeyEvent event)
                        {
                            if( keyCode == KeyEvent.KEYCODE_ENTER ){

                                // Enter in the company field only submits while the login button
                                // is enabled. It reads the company from the edit text even when
                                // the spinner is shown, and it returns true for Enter in every
                                // case, so the key is always consumed.
                                if( layout.findViewById( R.id.popup_login_bt_login ).isEnabled() == true )
                                {
                                    // 아이디를 빈칸비교
                                    String ID = ((EditText)layout.findViewById( R.id.popup_login_et_id )).getText().toString();
                                    // 패스워드를 빈칸비교
                                    String Pwd = ((EditText)layout.findViewById( R.id.popup_login_et_password )).getText().toString();
                                    // 회사를 빈칸비교
                                    String Company = ((EditText)layout.findViewById( R.id.popup_login_et_company )).getText().toString();

                                    // An empty ID, password or company makes the key handler stop
                                    // without starting a socket. The fields stay editable in that
                                    // case.
                                    if( ID.length() <= 0 ){
                                        return true;
                                    }
                                    if( Pwd.length() <= 0 ){
                                        return true;
                                    }
                                    if( Company.length() <= 0 ){
                                        return true;
                                    }


                                    ((EditText)layout.findViewById( R.id.popup_login_et_id )).setEnabled( false );
                                    ((EditText)layout.findViewById( R.id.popup_login_et_password )).setEnabled( false );
                                    ((EditText)layout.findViewById( R.id.popup_login_et_company )).setEnabled( false );
                                    mpwLogin.getContentView().findViewById( R.id.popup_login_bt_login ).setVisibility( View.GONE );
                                    // progress보여줌.
                                    mpwLogin.getContentView().findViewById( R.id.popup_login_progress ).setVisibility( View.VISIBLE );

                                    // The user name sent to the server is ID and company joined by
                                    // a dot. For example, ID "kim" and company "abc" give
                                    // "kim.abc".
                                    StartSocket( ID+"."+Company, Pwd, Company );
                                }

                                return true;
                            }else{
                                return false;
                            }
                        }
                    }
            );

            String version = "1.0.1";
            // getPackageInfo for the app's own package is expected to succeed. If it fails, the
            // exception leaves the rest of the popup unset, including the version text, the login
            // handlers and the show call.
            PackageInfo i = getPackageManager().getPackageInfo( getPackageName(), 0 );
            if( i != null )
            {
                version = i.versionName;
            }
            ((TextView)layout.findViewById( R.id.popup_version )).setText( "V "+ version );

            // login 클릭
            layout.findViewById( R.id.popup_login_bt_login ).setOnClickListener(
                    new View.OnClickListener()
                    {
                        public void onClick( View v )
                        {
                            // The sound plays before the enabled check, so it is heard even when
                            // the click is ignored.
                            mBGM.Play( 3 );
                            if( v.isEnabled() == false ){ return;}

                            // 아이디를 빈칸비교
                            String ID = ((EditText)layout.findViewById( R.id.popup_login_et_id )).getText().toString();
                            // 패스워드를 빈칸비교
                            String Pwd = ((EditText)layout.findViewById( R.id.popup_login_et_password )).getText().toString();
                            // 회사를 빈칸비교
                            String Company;
                            // The company comes from the edit text while it is visible. Otherwise
                            // it comes from the spinner, whose position must index a valid entry
                            // in mGroupItem.
                            if( layout.findViewById( R.id.popup_login_et_company ).getVisibility() == View.VISIBLE ){
                                Company = ((EditText)layout.findViewById( R.id.popup_login_et_company )).getText().toString();
                            }else{
                                // If mGroupItem is empty or the spinner has no selection, get()
                                // throws on a negative or out-of-range index.
                                Company = mGroupItem.get( ((Spinner)layout.findViewById( R.id.popup_login_sp_company )).getSelectedItemPosition() ).getCode();
                            }

                            if( ID.length() <= 0 ){
                                return;
                            }
                            if( Pwd.length() <= 0 ){
                                return;
                            }
                            if( Company.length() <= 0 ){
                                return;
                            }

                            ((EditText)layout.findViewById( R.id.popup_login_et_id )).setEnabled( false );
                            ((EditText)layout.findViewById( R.id.popup_login_et_password )).setEnabled( false );
                            ((EditText)layout.findViewById( R.id.popup_login_et_company )).setEnabled( false );
                            ((Spinner)layout.findViewById( R.id.popup_login_sp_company )).setEnabled( false );
                            mpwLogin.getContentView().findViewById( R.id.popup_login_bt_login ).setVisibility( View.GONE );
                            mpwLogin.getContentView().findViewById( R.id.popup_login_bt_create_account ).setVisibility( View.GONE );
                            // progress보여줌.
                            mpwLogin.getContentView().findViewById( R.id.popup_login_progress ).setVisibility( View.VISIBLE );

                            // Starting a second socket replaces the static mClientSocket. The
                            // previous socket thread keeps running on its own.
                            StartSocket( ID+"."+Company, Pwd, Company );

                        }// onclick()

                    } // View.OnClickListener()
            );// .setOnClickListener()

            // create account 클릭
            layout.findViewById( R.id.popup_login_bt_create_account ).setOnClickListener(
                    new View.OnClickListener()
                    {
                        public void onClick( View v )
                        {
                            // 회사를 빈칸비교
                            String Company;

                            if( layout.findViewById( R.id.popup_login_et_company ).getVisibility() == View.VISIBLE ){
                                EditText et_company = (EditText)layout.findViewById( R.id.popup_login_et_company );
                                Company = et_company.getText().toString();
                            }else{
                                Spinner sp_company = (Spinner)layout.findViewById( R.id.popup_login_sp_company );
                                Company = mGroupItem.get( sp_company.getSelectedItemPosition() ).getCode();
                            }

                            Locale systemLocale = getResources().getConfiguration().locale;

                            // lo_create_account로 전달
                            Intent intent = new Intent( CFmcActivity.this, lo_create_account.class );
                            // The language tag is built as language_country. For example, Korean
                            // in Korea gives "ko_KR", and an empty country gives "ko_".
                            intent.putExtra( "url", mProvisionUrl+"/service/memberjoin/?grp="+"iSpy"+"&lang="+systemLocale.getLanguage()+"_"+systemLocale.getCountry()+"&com="+Company );
                            startActivity( intent );
                        }
                    }
            );

            // 화면에 표시
            layout.post(
                    new Runnable()
                    {
                        @Override
                        public void run()
                        {


                            ((EditText)layout.findViewById( R.id.popup_login_et_id )).setEnabled( false );
                            ((EditText)layout.findViewById( R.id.popup_login_et_password )).setEnabled( false );
                            ((EditText)layout.findViewById( R.id.popup_login_et_company )).setEnabled( false );
                            mpwLogin.getContentView().findViewById( R.id.popup_login_bt_login ).setVisibility( View.GONE );
                            mpwLogin.getContentView().findViewById( R.id.popup_login_bt_create_account ).setVisibility( View.GONE );
                            // progress보여줌.
                            mpwLogin.getContentView().findViewById( R.id.popup_login_progress ).setVisibility( View.VISIBLE );

                            // After an earlier completed login, a stored token selects the
                            // token-based socket. If there is no token, the stored user name,
                            // password and company are reused.
                            if( mStorage.getLoginComplite() == true ){
                                // 소켓을 시작함.
                                ((TextView)mpwLogin.getContentView().findViewById( R.id.popup_login_title ))
                                        .setText( MyApplication.getAppContext().getResources().getString( R.string.ptt_msg0044 ) );

                                if( mStorage.getLoginToken().length() > 0 )
                                {
                                    StartSocket();
                                }else{
                                    StartSocket( mStorage.getUserName(), mStorage.getPassword(), mStorage.getCompany() );
                                }
                            }else
                            {
                                // 라이선스 정보 요구
                                GetLicenseInfo();
                            }

                            // The popup is shown from a posted runnable so that layout has a
                            // window token to anchor to. Calling this directly during onCreate
                            // would fail.
                            mpwLogin.showAtLocation( layout, Gravity.CENTER, 0, 0 );

                        }
                    }
            );// .post(new Runnable())

        }catch( Exception e )
        {
            // Any exception during setup only prints its message. The popup may then never appear.
            System.out.println( e.getMessage() );
        }

    }// InitLoginPopup()

    // -------------------------------------------------------------------------
    /** 프로비젼닝 서버로 부터 라이선스 정보를 가져온다. */
    void GetLicenseInfo()
    {
        new Thread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // mGroupItem is cleared and filled on this worker thread. The UI thread
                        // reads it in the login and create-account click handlers through the
                        // spinner position.
                        mGroupItem.clear();

                        String StartTag = "";
                        boolean bJoin = false;

                        HttpsURLConnection httpsURLCon = null;
                        HttpURLConnection httpURLCon = null;
                        StringBuilder buff = new StringBuilder();
                        try
                        {
                            URL url;
                            // 그룹조회요청
                            url = new URL( mProvisionUrl+"/PTTServerLink/group.html"+"?grp="+"iSpy" );

                            //
                            if( mProvisionUrl.startsWith( "https://" ) == true )
                            {
                                httpsURLCon = (HttpsURLConnection)url.openConnection();

                                httpsURLCon.setDefaultUseCaches( false );
                                httpsURLCon.setDoInput( true );                         // 서버에서 읽기 모드 지정
                                httpsURLCon.setDoOutput( true );                        // 서버로 쓰기 모드 지정
                                httpsURLCon.setRequestMethod("POST");                   // 전송 방식은 POST

                                httpsURLCon.setRequestProperty( "content-type", "application/x-www-form-urlencoded");

                                StringBuffer sb = new StringBuffer();
                                // 서버로 값 전송
                                PrintWriter pw = new PrintWriter( new OutputStreamWriter( httpsURLCon.getOutputStream(),"UTF-8" ));
                                // The POST body is always empty, because sb is never filled. The
                                // only parameter is grp, which travels in the query string.
                                pw.write( sb.toString() );
                                pw.flush();

                                // 결과값 가져오기
                                BufferedReader bf = new BufferedReader( new InputStreamReader( httpsURLCon.getInputStream(),"UTF-8" ));
                                String line = null;

                                while( ( line = bf.readLine() ) != null ){
                                    buff.append( line );
                                }
                            }else
                            {
                                httpURLCon = (HttpURLConnection)url.openConnection();

                                httpURLCon.setDefaultUseCaches( false );
                                httpURLCon.setDoInput( true );                         // 서버에서 읽기 모드 지정
                                httpURLCon.setDoOutput( true );                        // 서버로 쓰기 모드 지정
                                httpURLCon.setRequestMethod("POST");                   // 전송 방식은 POST

                                httpURLCon.setRequestProperty( "content-type", "application/x-www-form-urlencoded");

                                StringBuffer sb = new StringBuffer();
                                // 서버로 값 전송
                                PrintWriter pw = new PrintWriter( new OutputStreamWriter( httpURLCon.getOutputStream(),"UTF-8" ));
                                pw.write( sb.toString() );
                                pw.flush();

                                // 결과값 가져오기
                                BufferedReader bf = new BufferedReader( new InputStreamReader( httpURLCon.getInputStream(),"UTF-8" ));
                                String line = null;

                                while( ( line = bf.readLine() ) != null ){
                                    buff.append( line );
                                }
                            }

                            // xml파싱
                            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                            factory.setNamespaceAware( true );
                            XmlPullParser xpp = factory.newPullParser();
                            // xml set
                            xpp.setInput( new ByteArrayInputStream( buff.toString().substring( buff.toString().indexOf( "<?xml" ) ).getBytes() ), "UTF-8" );

                            // 최초 시작 시작
                            int eventType = xpp.getEventType();
                            // 끝까지 루핑.
                            while( eventType != XmlPullParser.END_DOCUMENT )
                            {
                                // 시작 태그이면
                                if( eventType == XmlPullParser.START_TAG )
                                {
                                    StartTag = xpp.getName();

                                    if( StartTag.equals( "item" ) == true )
                                    {
                                        // Attributes are read by position, not name: index 0 is
                                        // the code, 1 the title, 2 the join flag. An item with
                                        // fewer than three attributes makes getAttributeValue
                                        // fail, and the whole fetch ends in the catch.
                                        mGroupItem.add(
                                                new GroupItem( xpp.getAttributeValue( 0 ), xpp.getAttributeValue( 1 ), xpp.getAttributeValue( 2 ) )
                                        );
                                    }
                                }// 시작 태그이면
                                else
                                if( eventType == XmlPullParser.TEXT )
                                {
                                    if( StartTag.equals( "resultcode" ) == true )
                                    {
                                        // Any resultcode text other than "1" reports error 8 and
                                        // returns at once. The group-list message 9 is then never
                                        // sent, and the connections are not disconnected.
                                        if( xpp.getText().equals( "1" ) == false ){
                                            // error
                                            Message cmessage = Message.obtain();
                                            cmessage.what = 8;
                                            mMainHandler.sendMessage( cmessage );
                                            return;
                                        }

                                    }else if( StartTag.equals( "join" ) == true )
                                    {
                                        if(xpp.getText().equals( "Y" ) == true )
                                        {
                                            bJoin = true;
                                        }else{
                                            bJoin = false;
                                        }

                                    }else
                                        StartTag = "";

                                }// 태그 내용이면

                                eventType = xpp.next();
                            }// 끝까지 루핑.

                            if( httpURLCon != null ){ httpURLCon.disconnect();}
                            if( httpsURLCon != null ){ httpsURLCon.disconnect();}
                        }catch( Exception e )
                        {
                            // On failure, message 8 is sent, but execution still falls through to
                            // message 9 below. The handler therefore receives both the error and a
                            // group list, which may be partial or empty.
                            Message cmessage = Message.obtain();
                            cmessage.what = 8;
                            mMainHandler.sendMessage( cmessage );
                        }

                        // group list
                        Message cmessage = Message.obtain();
                        cmessage.what = 9;
                        // arg1 carries only the last "join" text seen in the document, as 1 or 0.
                        // It is separate from the per-item join flags in mGroupItem.
                        cmessage.arg1 = ((bJoin == true)?1:0);
                        mMainHandler.sendMessage( cmessage );

                    }
                }
        ).start();
    }



    // -------------------------------------------------------------------------
    /** 소켓 생성. */
    void StartSocket( String _username, String _password, String _company )
    {
        try
        {
            // The saved token is cleared before a credential login. A later restart will then use
            // the user name and password unless a new token is stored.
            mStorage.setLoginToken("");
            mClientSocket = new ClientSocket( _username, _password, _company );
            (new Thread( mClientSocket )).start();

        }catch( Exception e )
        {
            System.out.println( e.getMessage() );
        }
    }

    // -------------------------------------------------------------------------
    /** 소켓 생성. */
    void StartSocket()
    {
        // This constructor takes no credentials. It is used only when a login token is stored.
        mClientSocket = new ClientSocket();
        (new Thread( mClientSocket )).start();
    }






    // -------------------------------------------------------------------------
    /** 경과시간 기준 시각. */
    long mBaseTime;
    /** 경과시간 텍스트 (분:초:1/10초). */
    String getEllapse()
    {
        long now = SystemClock.elapsedRealtime();
        // The base time comes from elapsedRealtime, so it must be set from the same clock. It is
        // unaffected by wall-clock changes.
        long ell = now - mBaseTime;
        // The format is minutes, seconds, then tenths of a second. For example, 125,340 ms gives
        // "02:05:3". Minutes are not wrapped at 60.
        String sEll = String.format( "%02d:%02d:%d"
                ,ell/1000/60
                ,(ell/1000)%60
                ,(ell%1000)/100);
        return sEll;
    }




    // -------------------------------------------------------------------------
    /** 서비스 준비 끝. */
    protected void onServiceReady()
    {
    }



    /** 발언권 양보 브로드캐스트 수신 처리. */
    void recv_PK_BROADCAST_YIELD_THE_FLOOR( String _msg )
    {
        // 진행중인 콜번호가 있어야 유효.
        if( mCurrentCallNumber.length() <= 0 )
        {
            // 유효하지 않은 수신이므로 리턴함.
            return;
        }

        //*****************************************
        Gson gson = new Gson();
        PK_BROADCAST_YIELD_THE_FLOOR p = gson.fromJson( _msg, PK_BROADCAST_YIELD_THE_FLOOR.class );
        //*****************************************

        if( mCurrentCallNumber.length() <= 0 )
        {
            SetChannelSpeakerGui( null );

            DropCall();

            // 무전요청 화이트 상태 설정
            mbPlayEndBgm = true;
            SetMicGUI(Enum.MIC_STATUS.ready_possible);
        }
        else
        {
            // 수신된 콜번호가 클라이언트의 콜이면
            if( mCurrentCallNumber.equals( p.getCode() ) == true )
            {
                SetChannelSpeakerGui( null );

                DropCall();

                // 무전요청 화이트 상태 설정
                mbPlayEndBgm = true;
                SetMicGUI(Enum.MIC_STATUS.ready_possible);
            }else{
                if( mbAOTBound == true )
                {
                    if( mAOTService != null ){
                        mAOTService.HideMessageBox();	// 메시지 박스 숨김.
                    }
                }
            }
        }

    }






    /** 채널 인원수 수신 처리. 채널 이름 옆에 인원수를 표시한다. */
    void recv_PK_BROADCAST_CHANNEL_ENTRANCE_COUNT( String _msg )
    {
        //*****************************************
        Gson gson = new Gson();
        PK_BROADCAST_CHANNEL_ENTRANCE_COUNT p = gson.fromJson( _msg, PK_BROADCAST_CHANNEL_ENTRANCE_COUNT.class );
        //*****************************************

        // 채널 이름 redraw
        SetChannelNameGui( mNowEnterChannelName+" ("+p.getCount()+")" );
    }

}
