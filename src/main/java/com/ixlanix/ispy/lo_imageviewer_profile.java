/*
 * Shows a titled image: the URL and title come from the intent, every "_thum" is stripped from the
 * URL, and the image is loaded into the touch image view, with the internal files folder passed to
 * the download task.
 */
package com.ixlanix.ispy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class lo_imageviewer_profile extends Activity
{		
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.lo_image_viewer_profile);
		
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		String title = intent.getStringExtra("title");
		url = url.replace("_thum", "");
		
		TextView titleText = (TextView) this.findViewById(R.id.lo_image_viewer_profile_title);
        titleText.setText(title);
	
		new DownloadImageTask((ViewTouchImage)findViewById(R.id.lo_imageviewer_profile_image))
		.execute(url, getFilesDir().getPath());
	}	
}
