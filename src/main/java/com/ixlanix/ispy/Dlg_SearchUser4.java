/*
 * Lets the user search other users by name and pick some of them to add to the parent
 * favorite-user dialog. Both the search button and the keyboard's search action send a name-search
 * request over CFmcActivity.mClientSocket. The reply is handed to SearchResult as JSON, which
 * fills the list and drops anyone already in the parent's selected group, as well as the current
 * user. The select button passes the checked user names to the parent's AddMember and closes the
 * dialog. mAdapter stays null until the first successful reply, and show() clears the keyword and
 * any earlier results.
 */
package com.ixlanix.ispy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrario.ptt.packet.Item_Favorite_user_group_members;
import com.melrario.ptt.packet.Item_SearchUser;
import com.melrario.ptt.packet.PK_REQ_SEARCH_USER_BY_NAME;
import com.melrario.ptt.packet.PK_RES_SEARCH_USER_BY_NAME;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class Dlg_SearchUser4 extends Dialog {

	Activity mActivity = null;					// activity 
	Context mContext = null;					// context	
	ListView mListView = null;					// header -> listview
	AdapterSearchUserList mAdapter = null;		// listview Adapter
	
	Dlg_FavoriteUser mParentDlg;
	
	public Dlg_SearchUser4(Dlg_FavoriteUser pDlg, Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_search_user);
		
		mContext = context;
		// The activity comes from the parent dialog, so the list adapter is built on the same
		// activity the parent uses.
		mActivity = pDlg.mActivity;
		mParentDlg = pDlg;
		
		Button btn_ok = (Button) findViewById(R.id.dialog_searchuser_btn_search);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText et = (EditText)findViewById(R.id.dialog_searchuser_et_keyword);
				String _keyword = et.getText().toString();
				
				// An empty keyword sends nothing; the dialog just stays as it is.
				if(_keyword.length() > 0){
					CFmcActivity.mClientSocket.SendMsg(new PK_REQ_SEARCH_USER_BY_NAME(_keyword));
				}
			}
		});
		
		mListView = (ListView)findViewById(R.id.dialog_searchuser_listview);
		
		// search from the keyboard's search action
		EditText et = (EditText)findViewById(R.id.dialog_searchuser_et_keyword);
		et.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					EditText et = (EditText)findViewById(R.id.dialog_searchuser_et_keyword);
					String _keyword = et.getText().toString();
					
					if(_keyword.length() > 0){
						CFmcActivity.mClientSocket.SendMsg(new PK_REQ_SEARCH_USER_BY_NAME(_keyword));
					}
				}
				// Returning true for every editor action consumes the event even when it is not
				// the search action.
				return true;
			}});
		
		Button btn_Select = (Button) findViewById(R.id.dialog_searchuser_btn_select);
		btn_Select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No successful search has happened yet, so there is nothing to select.
				if(mAdapter == null){
					Toast.makeText(mContext, MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0075), Toast.LENGTH_SHORT).show();
					return;
				}
				
				// With at least one result, the checked names are collected in list order; if none
				// is checked, AddMember still receives an empty list and the dialog closes.
				if(mAdapter.items.size() > 0){
					List<String> re = new ArrayList<String>();
					for(Item_SearchUser i : mAdapter.items){
						if(i.getChecked())
							re.add(i.getUserName());
					}
					
					mParentDlg.AddMember(re);
					Dlg_SearchUser4.this.dismiss();
				}else{
					Toast.makeText(mContext, MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0075), Toast.LENGTH_SHORT).show();
				}
				
			}
		});	
	}
	
	public void show(){
		// 초기화 
		EditText et = (EditText)findViewById(R.id.dialog_searchuser_et_keyword);
		et.setText("");
		
		// Reusing one adapter means the previous search's rows would show again, so they are
		// cleared before the dialog appears; before the first result there is nothing to clear.
		if(mAdapter != null){
			mAdapter.items.clear();
			mListView.setAdapter(mAdapter);
		}
		super.show();
	}
	
	public void SearchResult(String _msg){
		Gson gson = new Gson();
		PK_RES_SEARCH_USER_BY_NAME p = gson.fromJson(_msg, PK_RES_SEARCH_USER_BY_NAME.class);
		
		// Only the result code "200" counts as success; any other code shows the failure toast and
		// leaves the current list unchanged.
		if(p.getResult().equals("200")){
			// 성공
			if(mAdapter == null){
				// The first successful reply creates the adapter with checkboxes, and later
				// replies replace its items in place.
				mAdapter = new AdapterSearchUserList(mActivity, R.layout.row_user_list, p.getList());
				mAdapter.SetShowCheckBox(true); 
			}else{
				mAdapter.items.clear();
				mAdapter.items.addAll(p.getList());  
			}
			
			// 이미 그룹에 포함된 유저와, 나는 포함시키지 않음 
			List<Item_SearchUser> temp = new ArrayList<Item_SearchUser>();
			for(Item_Favorite_user_group_members im : mParentDlg.SelectGroupitems){
				temp.add(new Item_SearchUser(im.getUserName(), im.getName(), im.getPosition(), im.getDepartment(), im.getSImage(), im.getOImage()));
			}
			temp.add(new Item_SearchUser(CFmcActivity.mUserName, "", "", "", "", ""));
			mAdapter.items.removeAll(temp);
			
			// Setting the adapter again redraws the list after its items were changed in place.
			mListView.setAdapter(mAdapter);
		}else{
			// fail	
			Toast.makeText(mContext, MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0043), Toast.LENGTH_SHORT).show();
		}
	}
}
