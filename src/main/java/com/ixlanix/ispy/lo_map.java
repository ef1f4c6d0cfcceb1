package com.ixlanix.ispy;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Shows where a speaker was: hands the "lat"/"lng"/"speaker" extras to the device's map app as a
 * geo URI and closes. Without a map app the location is shown as a toast.
 */
public class lo_map extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// The extras go into the URI as given, so they must already be plain decimal coordinates.
		String lat = intent.getStringExtra("lat");
		String lng = intent.getStringExtra("lng");
		String speaker = intent.getStringExtra("speaker");
		
		// geo:lat,lng?q=lat,lng(label) puts a pin labelled with the speaker's name.
		Uri u = Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng + "(" + Uri.encode(speaker) + ")");
		try
		{
			startActivity(new Intent(Intent.ACTION_VIEW, u));
		}
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(this, getResources().getString(R.string.lo_map_location, speaker, lat, lng), Toast.LENGTH_LONG).show();
		}
		// Finishes after either outcome; no layout is set, so this screen never shows anything of
		// its own.
		finish();
	}
}
