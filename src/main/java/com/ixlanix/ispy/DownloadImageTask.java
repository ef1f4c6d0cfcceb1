/*
 * Loads an image for an ImageView off the main thread, using a local file cache. execute takes the
 * image URL first and a base folder second; the cache file is base folder + "/adimages/" + the
 * text after the URL's last slash. If that file exists, it is decoded; otherwise the image is
 * downloaded, decoded and written to the cache as JPEG. The finished bitmap is shown in the view,
 * or recycled when there is no view.
 */
package com.ixlanix.ispy;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	ImageView bmImage;

	public DownloadImageTask(ImageView _bmImage) {
		this.bmImage = _bmImage;
	}

	protected Bitmap doInBackground(String... urls) {
		String urldisplay = urls[0];
		String savepath = urls[1];

		Bitmap bitmap = null;
		try {
			
			// For a URL ending in "/img/ad1.png", index points at the last slash and filename
			// becomes "ad1.png", so cache names depend only on that last segment.
			int index = urldisplay.lastIndexOf("/");
			String filename = urldisplay.substring(index+1);
			
			// 이미지 파일이 있나 확인
			if(FileExist(savepath+"/adimages/"+filename)){
				bitmap = BitmapFactory.decodeFile(savepath+"/adimages/"+filename);
			}else{
				InputStream in = new URL(urldisplay).openStream();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
				// The bytes are written as JPEG whatever extension the file name carries. A null
				// bitmap from a failed decode makes compress throw, and the catch below removes
				// the file.
				SaveBitmapToFileCache(bitmap, savepath+"/adimages", filename);
			}

		} catch (Exception e) {
			Log.e("Error", e.getMessage());
			e.printStackTrace();
		}
		// On any exception the bitmap is still null, or it holds whatever was decoded before the
		// failure.
		return bitmap;
	}

	protected void onPostExecute(Bitmap result) {
		
		if(bmImage != null){
			// A null result clears the image in the view.
			bmImage.setImageBitmap(result);
		}else if(result != null){
			// With no view to take the bitmap, it is recycled so its pixel memory is released.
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
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
			// no broken file stays in the cache, so the next load downloads again
			fileCacheItem.delete();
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
