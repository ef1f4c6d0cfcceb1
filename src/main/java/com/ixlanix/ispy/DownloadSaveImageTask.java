/*
 * Downloads an image into a chosen folder for the image viewer, without checking for a cached copy
 * first. execute takes the URL and the target folder, and the file is named after the text
 * following the URL's last slash. doInBackground records the saved path and a success flag.
 * onPostExecute then reports them to the viewer's DownloadComplite and recycles the bitmap, so
 * only the file on disk is kept.
 */
package com.ixlanix.ispy;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class DownloadSaveImageTask extends AsyncTask<String, Void, Bitmap> {
	
	lo_imageviewer mIV = null;
	
	/**
	 * Written on the background thread and read in onPostExecute; AsyncTask runs onPostExecute
	 * after doInBackground returns, so the values are set by then.
	 */
	String mSavePath = "";
	boolean mbSuccess = false;
	
	public DownloadSaveImageTask(lo_imageviewer _iv) {
		this.mIV = _iv;
	}

	protected Bitmap doInBackground(String... urls) {
		String urldisplay = urls[0];
		String savepath = urls[1];

		Bitmap bitmap = null;
		try {
			int index = urldisplay.lastIndexOf("/");
			String filename = urldisplay.substring(index+1);
			
			InputStream in = new URL(urldisplay).openStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
			
			
			SaveBitmapToFileCache(bitmap, savepath, filename);
			// These are reached only when saving succeeded, so a failed download reports success
			// false with an empty path.
			mSavePath = savepath+"/"+filename; 
			mbSuccess = true;
			
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
			mbSuccess = false;
			e.printStackTrace();
		}
		return bitmap;
	}

	protected void onPostExecute(Bitmap result) {
		
		// mIV is called without a null check, so the constructor must be given a viewer.
		mIV.DownloadComplite(mbSuccess, mSavePath);
		
		if(result != null){
			result.recycle();
		}
	}
	
	boolean FileExist(String _file){
		File file = new File(_file);
		return file.exists();
	}
	
	// 비트맵을 파일에 저장하는 함수
	// bitmap - 파일에 저장할 이미지
	// strFilePath - 저장할 폴더
	// filename - 저장할 파일이름
	void SaveBitmapToFileCache(Bitmap bitmap, String strFilePath, String filename) {
		File file = new File(strFilePath);
		if (!file.exists()) {file.mkdirs();}
		File fileCacheItem = new File(strFilePath + "/" + filename);
		OutputStream out = null;
 
		try {
			fileCacheItem.createNewFile();
			out = new FileOutputStream(fileCacheItem);
			// A false result from compress is turned into an exception, so a write that fails
			// without throwing still marks the task as failed.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out))
				throw new IOException("cannot write " + fileCacheItem);
		} catch (Exception e) {
			e.printStackTrace();
			// the caller reports the failure
			throw new RuntimeException(e);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
