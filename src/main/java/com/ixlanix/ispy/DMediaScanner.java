package com.ixlanix.ispy;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Has the media scanner scan one file, so a saved image shows up in the gallery. The connection
 * is closed once the scan completes.
 */
public class DMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient
{
	MediaScannerConnection mConnection;
	String mPath;

	public DMediaScanner(Context _context)
	{
		mConnection = new MediaScannerConnection(_context, this);
	}

	public void startScan(String _path)
	{
		// One path per scan; a second startScan before the connection opens replaces the path.
		mPath = _path;
		mConnection.connect();
	}

	@Override
	public void onMediaScannerConnected()
	{
		// A null MIME type lets the scanner go by the file extension.
		mConnection.scanFile(mPath, null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri)
	{
		// The connection serves this one file and is closed after it.
		mConnection.disconnect();
	}
}
