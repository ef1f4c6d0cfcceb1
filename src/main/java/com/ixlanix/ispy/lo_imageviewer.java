/*
 * Shows a full-size image downloaded with the app's internal files folder as its location, and
 * lets the user save a copy under iSpy on external storage, reporting the outcome with a toast.
 */
package com.ixlanix.ispy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

public class lo_imageviewer extends Activity
{
	String mURL = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.lo_image_viewer);

		Intent intent = getIntent();
		mURL = intent.getStringExtra("url");
		// Removes every "_thum" from the URL before loading; the save button reuses this same URL.
		mURL = mURL.replace("_thum", "");

		new DownloadImageTask((ViewTouchImage)findViewById(R.id.lo_imageviewer_image))
		.execute(mURL, getFilesDir().getPath());
		
		View btn_save = findViewById(R.id.lo_imageviewer_btn_save);
		btn_save.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				OnClickDownload();
			}
		});
	}
	
    void OnClickDownload()
    {
    	// Saves into an iSpy folder at the top of external storage.
    	new DownloadSaveImageTask(this).execute(mURL, Environment.getExternalStorageDirectory().getPath() + "/iSpy");
    }
    
    /**
     * Runs the media scan on the path whether or not the save succeeded, then shows the success or
     * failure message.
     */
    void DownloadComplite(boolean _bsuccess, String _path)
    {
    	//Help SD card update
    	DMediaScanner msc = new DMediaScanner(this);
    	msc.startScan(_path);
    	
    	if (_bsuccess)
		{
			Toast.makeText(this, MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0139), Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(this, MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0140), Toast.LENGTH_SHORT).show();
		}
    } 
}
