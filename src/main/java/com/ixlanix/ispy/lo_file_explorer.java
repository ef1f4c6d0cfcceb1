/*
 * Lets the user browse external storage and pick a file, returning its path to the caller as the
 * activity result. getDir does all the loading. It refills the shared mList in place, records the
 * current and parent paths, and sorts by the order kept in mStorage, so every caller follows it
 * with notifyDataSetChanged. Folder taps, the favorites dialog, the sort dialog and the Back key
 * all move around by calling getDir, and tapping a file ends the activity through CloseWithReturn.
 */
package com.ixlanix.ispy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class lo_file_explorer extends Activity {

	ListView mListView;
	/**
	 * Parent of the listed folder, set by each getDir call; Back loads it, or closes the activity
	 * when it equals the parent of root.
	 */
	String mBackPath = "/";
	// the device's external storage (what /sdcard links to on a phone)
	String root = Environment.getExternalStorageDirectory().getPath() + "/";
	ArrayList<CfxFileInfo> mList;
	AdapterFileInfo mAdapter = null;
	TextView myPath;
	/**
	 * Folder currently listed, kept so that a change of sort order can reload it.
	 */
	String mNowPath;
	GlobalStorage mStorage = new GlobalStorage();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lo_file_explorer);
        
        // Must run before getDir, whose comparator reads the sort type from mStorage.
        mStorage.init(this.getApplicationContext());
        
        mListView = (ListView)findViewById(R.id.lo_file_explorer_mainlist);
        myPath = (TextView)findViewById(R.id.lo_file_explorer_path);
        
        mList = new ArrayList<CfxFileInfo>();
        getDir(root);

        // The adapter wraps mList itself, so later getDir calls change what it shows without a new
        // adapter.
        mAdapter = new AdapterFileInfo(this, 0,0, mList);
        mListView.setAdapter(mAdapter);
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
            {  
                CfxFileInfo p = (CfxFileInfo)parent.getAdapter().getItem(position);              
                
                File file = new File(p.mPath);
                if (file.isDirectory()) 
                {
                	// Unreadable folders are ignored and the list stays as it was.
                	if (file.canRead())
                	{
                		getDir(p.mPath);
                		mAdapter.notifyDataSetChanged();
                	}                        
                }
                else 
                {
                	CloseWithReturn(file.getPath());
                }
            }
        });
        
        Button bt_fav = (Button)findViewById(R.id.lo_file_explorer_fav);
        bt_fav.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) 
			{
				OnClickFavorite();
			}
		});
        
        Button bt_sort = (Button)findViewById(R.id.lo_file_explorer_sort);
        bt_sort.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				OnClickSort();
			}
		});
    }
    
    /**
     * Shows the sort choices; the picked index becomes the sort type read by getDir's comparator
     * (0 name, 1 newest first, 2 largest first, 3 or anything else name).
     */
    void OnClickSort()
    {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() 
    	{
    		public void onClick(DialogInterface dialog, int item) 
    		{
    			// The list is rebuilt only when the order really changes, not when the current one
    			// is picked again.
    			if (mStorage.getFileExplorerSortType() != item)
    			{
    				mStorage.setFileExplorerSortType(item);
    				
    				getDir(mNowPath);
            		mAdapter.notifyDataSetChanged();
    			}
    		}
    	};
    	new AlertDialog.Builder(this).setItems(R.array.lo_fileexplorer_sort, listener).show();
    }
    
    /**
     * Returns true when the path already exists, even if it is a plain file; otherwise returns the
     * result of mkdirs, which also creates any missing parents.
     */
    public boolean CreateDirectory(String _path)
    {
    	File f = new File(_path);
    	if (f.exists())
    	{
    		return true;
    	}
    	else
    	{
    		return f.mkdirs();
    	}    	
    }
    
    /**
     * Favorite index 0 is the app's default folder under root, 1 is root itself, 2 is Download and
     * 3 is DCIM; each folder is created if missing before it is listed.
     */
    void OnClickFavorite()
    {
    	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() 
    	{
    		public void onClick(DialogInterface dialog, int item) 
    		{
    			switch(item)
    			{
    			case 0:
    				// The result of CreateDirectory is ignored; if creation fails, listFiles
    				// returns null and getDir shows an empty list.
    				CreateDirectory(root + MyApplication.getAppContext().getResources().getString(R.string.default_file_path));
    				getDir(root + MyApplication.getAppContext().getResources().getString(R.string.default_file_path));
            		mAdapter.notifyDataSetChanged();
    				break;
    			case 1:
    				getDir(root);
            		mAdapter.notifyDataSetChanged();
    				break;
    			case 2:
    				CreateDirectory(root + "Download/");
    				getDir(root + "Download/");
            		mAdapter.notifyDataSetChanged();
    				break;
    			case 3:
    				CreateDirectory(root + "DCIM/");
    				getDir(root + "DCIM/");
            		mAdapter.notifyDataSetChanged();
    				break;
    			}
    		}
    	};
    	new AlertDialog.Builder(this).setItems(R.array.lo_fileexplorer_fav, listener).show();
    }
    
    /**
     * Hands the chosen path back under the "filepath" extra with RESULT_OK.
     */
    void CloseWithReturn(String _number)
    {       
		Intent i = new Intent();
		i.putExtra("filepath", _number);
		setResult(RESULT_OK, i);
		finish();
		// Called right after finish so the closing uses the slide animation instead of the default
		// one.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void getDir(String dirPath)
    {
    	File f;
    	// mList is the adapter's backing list, so it is emptied in place rather than replaced.
    	if (mList.size()>0)
    	{
    		mList.clear();
    	}
    	myPath.setText(getResources().getString(R.string.ptt_msg0081)+": " + dirPath);
        
        mNowPath = dirPath;
    	f = new File(dirPath);
    	File[] files = f.listFiles();
    	// java.io.File drops a trailing slash, so for root + "Download/" the parent is root
    	// without its slash, the same form new File(root).getParent() yields in onKeyDown.
    	mBackPath = f.getParent();
    	// listFiles() returns null for unreadable or missing directories
    	if (files != null)
    	{
    		for(int i=0; i < files.length; i++)
    		{
    			File file = files[i];
    			if(file.isDirectory())
    			{
    				mList.add(new CfxFileInfo(file.getPath(), file.getName(), true, file.length(), file.lastModified(), false));
    			}
    			else
    			{
    				mList.add(new CfxFileInfo(file.getPath(), file.getName(), false, file.length(), file.lastModified(), false));
    			}       
    		}
    	}
    	
    	// Orders entries by the sort type read on each comparison; folders and files are mixed
    	// together, not grouped.
    	Comparator com1 = new Comparator<CfxFileInfo>()
    	{
    		Collator collator = Collator.getInstance();

    		@Override
    		public int compare(CfxFileInfo lhs, CfxFileInfo rhs) 
        	{	
    			int i = 0;
    			
    			switch(mStorage.getFileExplorerSortType())
    			{
    			case 0:
    				i = collator.compare(lhs.mName, rhs.mName);
				    break;
    			case 1:
    				if (lhs.mLastModified != rhs.mLastModified)
    				{
    					// Descending order: the larger, newer timestamp sorts first; equal times
    					// return 0 and keep their listing order, since Collections.sort is stable.
    					i = (lhs.mLastModified < rhs.mLastModified)? 1 : -1 ;	
    				}   					
    				break;
    			case 2:
    				if (lhs.mFileSize != rhs.mFileSize)
    				{
        				// Example: for sizes 10 and 20, lhs 10 yields 1, so the 20-byte entry
        				// comes first.
        				i = (lhs.mFileSize < rhs.mFileSize)? 1 : -1 ;	
    				}
    				break;
    			case 3:
    				i = collator.compare(lhs.mName, rhs.mName);
    				break;
    			default:
    				i = collator.compare(lhs.mName, rhs.mName);
    			}
    			
        		return i;
        	}
    	};
    	
    	Collections.sort(mList, com1);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean res = false;
        
        // Back walks up one directory level and closes the activity at the top (external storage).
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Example: with root "/x/sd/", listing root sets mBackPath to "/x", which equals new
            // File(root).getParent(), so Back closes the activity instead of climbing above
            // storage.
            if(mBackPath.equals(new File(root).getParent()))
            {
                finish();
        		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
            else
            {
                getDir(mBackPath);
                mAdapter.notifyDataSetChanged();
            }
            // Back is consumed in both branches, so the default handling never runs for it.
            res = true;
        }
        else 
        {
            res = super.onKeyDown(keyCode, event);
        }
        
        return res;
    }
}
