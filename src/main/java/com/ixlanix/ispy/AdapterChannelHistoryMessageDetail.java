/*
 * Binds channel message history items to list rows, drawing each one as the user's own bubble or
 * another speaker's bubble, and handles file attachments from click to open. getView compares the
 * speaker ID with CFmcActivity.mUserName to pick the "me" or "other" half of the row. It then
 * shows one of the text, image, video or file sub-views based on the type code, and wires clicks
 * to the map, the image viewer, a video player or the file dialog. A file click either opens an
 * existing local copy through ProgressFile or shows a dialog whose button runs downloadFile on a
 * worker thread. That thread posts start, progress, error and completion codes to handler, and the
 * mLastFile* fields and mbDownloading carry state between the dialog, the thread and the handler,
 * so only the latest dialog is tracked.
 */
package com.ixlanix.ispy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melrario.ptt.packet.PK_RES_CHANNEL_MESSAGE_HISTORY;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AdapterChannelHistoryMessageDetail extends ArrayAdapter<PK_RES_CHANNEL_MESSAGE_HISTORY.Item>{
	private Activity activity;
    private int resource;
    /**
     * Holds the row last returned by getView; it is overwritten on every call, so it refers only
     * to the most recent row.
     */
    View view;
    /**
     * The same list that is passed to the ArrayAdapter constructor; SortData reorders it in place,
     * and GetFirstDate and GetLastDate read its ends.
     */
    List<PK_RES_CHANNEL_MESSAGE_HISTORY.Item> items;
    TextView mTvCurrentPosition = null;
    /**
     * Dialog from the latest OpenFileClickDialog call; the handler dismisses it on completion or
     * error.
     */
    AlertDialog mLastFileClickDialog = null;
    /**
     * Full local path of the file being downloaded. The button click sets it to the plain target
     * name, and downloadFile then replaces it with the possibly renamed name that is actually
     * written. The handler and the back-key listener read it to open or delete that file.
     */
    String mLastFileClickDownFile = "";
    /**
     * Progress bar in the latest dialog; its max is the expected size in bytes and its progress is
     * the running byte count.
     */
    ProgressBar mLastFileProgressBar = null;
    /**
     * True from the START message until COMPLETE or ERROR, or until the back key; the back key
     * deletes the file only while this is set.
     */
    boolean mbDownloading = false;
	/**
	 * These codes serve both as Message.what values for handler and as return codes of DeleteFile
	 * and ProgressFile.
	 */
	public static final int DIALOG_FILE_POPUP_START_DOWNLOAD = 1;
	public static final int DIALOG_FILE_POPUP_DOWNLOAD_COMPLETE = 2;
	public static final int DIALOG_FILE_POPUP_DOWNLOAD_ERROR = 3;
	public static final int DIALOG_FILE_POPUP_SDCARD_NOT_MOUNTED = 4;
	public static final int DIALOG_FILE_POPUP_CREATEFILE_FAILED = 5;
	public static final int DIALOG_FILE_POPUP_DOWNLOAD_PROGRESS = 6;
    
    public AdapterChannelHistoryMessageDetail(Activity act,  int resource, List<PK_RES_CHANNEL_MESSAGE_HISTORY.Item> arrayList) {
        super(act, resource,arrayList);
        this.activity = act;
        this.resource = resource;
        this.items=arrayList;
    }    
    
    /**
     * Returns "" for an empty list; the first item is the earliest only after SortData has run.
     */
    public String GetFirstDate(){
    	return (items.size() > 0) ? items.get(0).getCDate() : "";    	
    }
    
    public String GetLastDate(){
    	return (items.size() > 0) ? items.get(items.size() - 1).getCDate() : "";    	
    }
        
    /**
     * Sorts in place by CDate compared as text. Characters are compared one by one, so "999" sorts
     * after "1000"; timestamps with the same number of digits sort in time order.
     */
    public void SortData(){
    	Collections.sort(items, new Comparator<PK_RES_CHANNEL_MESSAGE_HISTORY.Item>() {

			@Override
			public int compare(PK_RES_CHANNEL_MESSAGE_HISTORY.Item lhs, PK_RES_CHANNEL_MESSAGE_HISTORY.Item rhs) {
				return lhs.getCDate().compareToIgnoreCase(rhs.getCDate());
			}
		});
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every branch below sets the visibility of each sub-view
        // explicitly; a reused row would otherwise keep the layout of an earlier message.
        view= convertView;
 
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(view== null){
            view= inflater.inflate(resource, null);
        }
        
        // position + 1 <= size means position < size; for an out-of-range position the row is
        // returned unchanged.
        if (items != null && position + 1 <= items.size()) {
        	final PK_RES_CHANNEL_MESSAGE_HISTORY.Item objItem = items.get(position);
        	 
        	// 자신이면...
        	if (objItem.getSpeakerID().equals(CFmcActivity.mUserName)) {
        		// Own messages use the "me" half of the row, and the "other" half is hidden.
        		view.findViewWithTag("ll_ptt_other").setVisibility(View.GONE);
        		view.findViewWithTag("ll_ptt_me").setVisibility(View.VISIBLE);
                ((TextView) view.findViewWithTag("ll_ptt_me_speaker")).setText(objItem.getSpeakerName());
                
            	// 날짜관련
				Calendar clock = Calendar.getInstance();
				// CDate is read as epoch milliseconds; a non-numeric value throws
				// NumberFormatException here. The display format comes from the default locale.
				clock.setTimeInMillis(Long.parseLong(objItem.getCDate()));                
				((TextView) view.findViewWithTag("ll_ptt_me_date")).setText(clock.getTime().toLocaleString());
 
	         // 위치관련
	         if(objItem.getLat().length() > 0 && objItem.getLng().length() > 0){
	        	 // The GPS marker appears only when both lat and lng are non-empty strings; they
	        	 // are passed on as strings, not numbers.
	        	 view.findViewWithTag("ll_ptt_me_gps").setVisibility(View.VISIBLE);
	        	 view.findViewWithTag("ll_ptt_me_gps").setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The extras "lat", "lng" and "speaker" are the keys the map activity
							// is started with.
							Intent intent = new Intent(activity, lo_map.class);
							intent.putExtra("lat", objItem.getLat());
							intent.putExtra("lng", objItem.getLng());			
							intent.putExtra("speaker", objItem.getSpeakerName());
							activity.startActivity(intent);
						}
				});
	         }
	         else
	        	 view.findViewWithTag("ll_ptt_me_gps").setVisibility(View.GONE);
	        	 
	         // 종류별 메시지
	         if(objItem.getType().equals("1")){	// text
	        	 // Type codes are strings: "1" text, "2" image, "3" video, "4" file. Any other
	        	 // value falls to the last branch, which shows the message as text.
	        	 view.findViewWithTag("ll_ptt_me_text").setVisibility(View.VISIBLE);
	        	 ((TextView) view.findViewWithTag("ll_ptt_me_text")).setText(objItem.getMessage());
	        	 view.findViewWithTag("ll_ptt_me_image").setVisibility(View.GONE);
				 view.findViewWithTag("ll_ptt_me_filelayout").setVisibility(View.GONE);
				 view.findViewWithTag("ll_ptt_me_video").setVisibility(View.GONE);
	         }
	         else if(objItem.getType().equals("2")){ // image
	        	 view.findViewWithTag("ll_ptt_me_text").setVisibility(View.GONE);
	        	 view.findViewWithTag("ll_ptt_me_video").setVisibility(View.GONE);
	        	 view.findViewWithTag("ll_ptt_me_filelayout").setVisibility(View.GONE);
	        	 view.findViewWithTag("ll_ptt_me_image").setVisibility(View.VISIBLE);
	        	 // For images the message holds the image URL. A DownloadImageTask is started with
	        	 // that URL and the internal files directory path on every getView call for this
	        	 // row.
	        	 new DownloadImageTask((ImageView) view.findViewWithTag("ll_ptt_me_image")).execute(objItem.getMessage(), activity.getFilesDir().getPath());
	        	 	        	 	
	        	 view.findViewWithTag("ll_ptt_me_image").setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The image viewer gets the same URL under the key "url".
							Intent intent = new Intent(activity, lo_imageviewer.class);
							intent.putExtra("url", objItem.getMessage());
							activity.startActivity(intent);	
						}
				});
	         }
	         else if(objItem.getType().equals("3")){ // video
	        	 view.findViewWithTag("ll_ptt_me_text").setVisibility(View.GONE); 
	        	 view.findViewWithTag("ll_ptt_me_image").setVisibility(View.GONE); 
	        	 view.findViewWithTag("ll_ptt_me_filelayout").setVisibility(View.GONE);
	        	 view.findViewWithTag("ll_ptt_me_video").setVisibility(View.VISIBLE);
	        	 view.findViewWithTag("ll_ptt_me_video").setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setDataAndType(Uri.parse(objItem.getMessage()), "video/*");
							activity.startActivity(i);
						}
				});
	         }
	         else if(objItem.getType().equals("4")){ // file
	        	 view.findViewWithTag("ll_ptt_me_text").setVisibility(View.GONE);		        	  	 
	        	 view.findViewWithTag("ll_ptt_me_image").setVisibility(View.GONE);
	        	 view.findViewWithTag("ll_ptt_me_video").setVisibility(View.GONE);
	        	 view.findViewWithTag("ll_ptt_me_filelayout").setVisibility(View.VISIBLE);
				 ((TextView) view.findViewWithTag("ll_ptt_me_file_name")).setText(objItem.getFileName());
				 // An empty size shows blank text; otherwise the size is parsed as a byte count,
				 // e.g. "1536" shows as "1.5 KB".
				 if(objItem.getFileSize().length() > 0)
					 ((TextView) view.findViewWithTag("ll_ptt_me_file_size")).setText(readableFileSize(Long.parseLong(objItem.getFileSize())));				 
				 else
					 ((TextView) view.findViewWithTag("ll_ptt_me_file_size")).setText("");

				 ((ImageView) view.findViewWithTag("ll_ptt_me_file")).setImageResource(GetFileIcon(objItem.getMessage()));
				 // The icon comes from the extension of the message URL. The click passes only the
				 // last path segment of FileName as the local name, so "docs/a.pdf" is saved as
				 // "a.pdf".
				 view.findViewWithTag("ll_ptt_me_file").setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						OpenFileClickDialog(new File(objItem.getFileName()).getName(), objItem.getFileSize(), objItem.getMessage());
					}
				});
	         }
	         else{
	        	 // Unknown type codes fall back to plain text so the row still shows the message.
	        	 view.findViewWithTag("ll_ptt_me_text").setVisibility(View.VISIBLE);		        	  	 
	        	 view.findViewWithTag("ll_ptt_me_image").setVisibility(View.GONE);
	        	 view.findViewWithTag("ll_ptt_me_video").setVisibility(View.GONE);
	        	 view.findViewWithTag("ll_ptt_me_filelayout").setVisibility(View.GONE);
	        	 ((TextView) view.findViewWithTag("ll_ptt_me_text")).setText(objItem.getMessage());
	         }

        	} else {// 상대방이면...
        		// Messages from others use the "other" half of the row, which also has a profile
        		// image.
        		view.findViewWithTag("ll_ptt_me").setVisibility(View.GONE);
        		view.findViewWithTag("ll_ptt_other").setVisibility(View.VISIBLE);
        		
        		((TextView) view.findViewWithTag("ll_ptt_other_speaker")).setText(objItem.getSpeakerName());
        		
        		// The profile image is fetched only when SImage is non-null and non-empty.
        		if (objItem.getSImage() != null && objItem.getSImage().length() > 0) {
					DownloadImageTask downImage = new DownloadImageTask((ImageView) view.findViewWithTag("ll_ptt_other_profile_img"));
					downImage.execute(objItem.getSImage(), activity.getFilesDir().getPath());
				}

            	// 날짜관련
				Calendar clock = Calendar.getInstance();
				// Same epoch-millisecond parsing as for own messages.
				clock.setTimeInMillis(Long.parseLong(objItem.getCDate()));                
				((TextView) view.findViewWithTag("ll_ptt_other_date")).setText(clock.getTime().toLocaleString());
				
	         // 위치관련
	         if(objItem.getLat().length() > 0 && objItem.getLng().length() > 0){
	        	 view.findViewWithTag("ll_ptt_other_gps").setVisibility(View.VISIBLE);
	        	 // Same map launch as for own messages, using this item's coordinates.
	        	 view.findViewWithTag("ll_ptt_other_gps").setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity, lo_map.class);
							intent.putExtra("lat", objItem.getLat());
							intent.putExtra("lng", objItem.getLng());			
							intent.putExtra("speaker", objItem.getSpeakerName());
							activity.startActivity(intent);
						}
				});
	         }
	         else
	        	 view.findViewWithTag("ll_ptt_other_gps").setVisibility(View.GONE);

	         // 종류별 메시지
	         if(objItem.getType().equals("1")){	// text
	        	 view.findViewWithTag("ll_ptt_other_text").setVisibility(View.VISIBLE);		        	  	 
	        	 ((TextView) view.findViewWithTag("ll_ptt_other_text")).setText(objItem.getMessage());
	        	 view.findViewWithTag("ll_ptt_other_image").setVisibility(View.GONE);
				 view.findViewWithTag("ll_ptt_other_filelayout").setVisibility(View.GONE);
				 view.findViewWithTag("ll_ptt_other_video").setVisibility(View.GONE);
	         }
	         else if(objItem.getType().equals("2")){ // image
	        	 view.findViewWithTag("ll_ptt_other_text").setVisibility(View.GONE);		        	  	 
	        	 view.findViewWithTag("ll_ptt_other_video").setVisibility(View.GONE);
	        	 view.findViewWithTag("ll_ptt_other_filelayout").setVisibility(View.GONE);
	        	 view.findViewWithTag("ll_ptt_other_image").setVisibility(View.VISIBLE);
	        	 // Same URL-based image loading as for own messages, into the "other" image view.
	        	 new DownloadImageTask((ImageView) view.findViewWithTag("ll_ptt_other_image")).execute(objItem.getMessage(), activity.getFilesDir().getPath());
	        	 
	        	 view.findViewWithTag("ll_ptt_other_image").setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity, lo_imageviewer.class);
							intent.putExtra("url", objItem.getMessage());
							activity.startActivity(intent);	
						}
				});
	         }
	         else if(objItem.getType().equals("3")){ // video
	        	 view.findViewWithTag("ll_ptt_other_text").setVisibility(View.GONE);
	        	 view.findViewWithTag("ll_ptt_other_image").setVisibility(View.GONE); 
	        	 view.findViewWithTag("ll_ptt_other_filelayout").setVisibility(View.GONE);
	        	 view.findViewWithTag("ll_ptt_other_video").setVisibility(View.VISIBLE);
	        	 view.findViewWithTag("ll_ptt_other_video").setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setDataAndType(Uri.parse(objItem.getMessage()), "video/*");
							activity.startActivity(i);
						}
				});
	         }
	         else if(objItem.getType().equals("4")){ // file
	        	 view.findViewWithTag("ll_ptt_other_text").setVisibility(View.GONE);		        	  	 
	        	 view.findViewWithTag("ll_ptt_other_image").setVisibility(View.GONE);
	        	 view.findViewWithTag("ll_ptt_other_video").setVisibility(View.GONE);
	        	 view.findViewWithTag("ll_ptt_other_filelayout").setVisibility(View.VISIBLE);
				 ((TextView) view.findViewWithTag("ll_ptt_other_file_name")).setText(objItem.getFileName());
				 if(objItem.getFileSize().length() > 0)
					 ((TextView) view.findViewWithTag("ll_ptt_other_file_size")).setText(readableFileSize(Long.parseLong(objItem.getFileSize())));				 
				 else
					 ((TextView) view.findViewWithTag("ll_ptt_other_file_size")).setText("");

				 ((ImageView) view.findViewWithTag("ll_ptt_other_file")).setImageResource(GetFileIcon(objItem.getMessage()));
				 view.findViewWithTag("ll_ptt_other_file").setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Same dialog flow as for own files; only the last path segment is used as
						// the local name.
						OpenFileClickDialog(new File(objItem.getFileName()).getName(), objItem.getFileSize(), objItem.getMessage());
					}
				});
	         }
	         else{
	        	 view.findViewWithTag("ll_ptt_other_text").setVisibility(View.VISIBLE);		        	  	 
	        	 view.findViewWithTag("ll_ptt_other_image").setVisibility(View.GONE);
	        	 view.findViewWithTag("ll_ptt_other_video").setVisibility(View.GONE);
	        	 view.findViewWithTag("ll_ptt_other_filelayout").setVisibility(View.GONE);
	        	 ((TextView) view.findViewWithTag("ll_ptt_other_text")).setText(objItem.getMessage());
	         }

        	}
        }
 
        return view;
    }
    
    /**
     * If the target name already exists in the default folder, it is opened at once through
     * ProgressFile and no dialog is shown. Otherwise a dialog shows the name, the readable size
     * and a download button.
     */
    void OpenFileClickDialog(final String _filename, final String _filesize, final String _fileurl){
	     // 모든 파일은 기본저장디렉토리(default_file_path)에 일단 다운로드받는다.
		// 다운로드받으려는 파일의 존재여부를 체크해서 존재하면 FileName_1.확장자, FileName_2.확장자 이런식으로 파일명을 만들어 다운로드받는다.
		// 다운로드가 성공적으로 이루어지면 해당 확장자를  분석해 적절한 AppService에 파일명을 넘기고 Execute 시킨다.
		// 만일 해당 AppService가 존재하지 않는다면 메시지를 띄운다.
		// 다운로드가 진행되는 상태에서 빽버튼을 누를경우 다운로드받던 파일을 Delete하도록 처리한다.
		
		final File f = new File(GetDefaultFilePath() + _filename);

		// Only the exact name is checked; copies renamed by MakeFileName such as "a_1.pdf" are not
		// found here.
		if(f.exists()){
			// ProgressFile returns this code when startActivity fails, so the toast appears only
			// when no app accepted the file.
			if(ProgressFile(getContext(), GetDefaultFilePath() + _filename) == DIALOG_FILE_POPUP_SDCARD_NOT_MOUNTED){
				Toast.makeText(getContext(), MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0041), Toast.LENGTH_SHORT).show();
			}			
		}else{
			
			// An empty size counts as 0, which readableFileSize shows as "0" and which gives the
			// progress bar a max of 0.
			long filesize = _filesize.length() > 0 ? Long.parseLong(_filesize) : 0;
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	View layout = inflater.inflate(R.layout.popup_file_click, (ViewGroup) activity.findViewById(R.id.popup_fileclick_root));
	    	((TextView)layout.findViewWithTag("filename")).setText(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0082) + " : " + _filename);
	    	((TextView)layout.findViewWithTag("filesize")).setText(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0083) + " : " + readableFileSize(filesize));
	    	
			Button button_download = (Button)layout.findViewWithTag("popup_fileclick_save");
	    	button_download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The path is recorded before the thread starts so the back key can delete it;
					// downloadFile replaces it with the name actually used.
					mLastFileClickDownFile = GetDefaultFilePath() + _filename;
					// mLastFileProgressBar is assigned further down before the dialog is shown, so
					// by click time it is this dialog's bar.
					mLastFileProgressBar.setVisibility(View.VISIBLE);					
					// Download 수행					
					downloadFile(_filename, _filesize, _fileurl);	
				}
			});
	    	 
	    	// 다운로드 진행바는 처음에 보이지 않도록 설정한다.
	    	mLastFileProgressBar = (ProgressBar)layout.findViewWithTag("download_progress");
	    	mLastFileProgressBar.setVisibility(View.INVISIBLE);
	    	// setMax takes an int, so sizes above Integer.MAX_VALUE are clamped to it; progress
	    	// values from downloadFile are int byte counts as well.
	    	mLastFileProgressBar.setMax((int)Math.min(filesize, Integer.MAX_VALUE));
	    	mLastFileProgressBar.setProgress(0);
	    	
	    	AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
	    	builder.setView(layout);
	    	mLastFileClickDialog = builder.create();
	    	// On back during a download, the flag is cleared and the partial file is deleted.
	    	// Returning false lets the dialog handle back as usual and close.
	    	mLastFileClickDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {											
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {												
					if(keyCode == KeyEvent.KEYCODE_BACK){
						if(mbDownloading){
							mbDownloading = false;
							DeleteFile(mLastFileClickDownFile);							
						}
					}												
					return false;
				}
			});												
	    	mLastFileClickDialog.show();
		}
    }
        
    // default_file_path is a folder under the device's external storage
    String GetDefaultFilePath(){
    	// Callers append the file name directly, so whether the file lands inside the folder
    	// depends on the resource string ending with a separator.
    	return Environment.getExternalStorageDirectory().getPath() + "/" + MyApplication.getAppContext().getResources().getString(R.string.default_file_path);
    }

    /**
     * Returns 0 if an exception is thrown, 2 if the path is missing, 3 for a directory, 1 after a
     * successful delete, -1 if delete fails and 4 if the file is not writable. Callers in this
     * class ignore the result.
     */
    public int DeleteFile(String _path){
		int ret = 0;

		try{
			
			File	f = new File(_path);
		
			if(!f.exists())
				ret = 2;
			else{
				if(f.isDirectory())
					ret = 3;
				else{
					if(f.canWrite()){
						if(f.delete())
							ret = DIALOG_FILE_POPUP_START_DOWNLOAD;
						else					
							ret = -1;
					}else
						ret = DIALOG_FILE_POPUP_SDCARD_NOT_MOUNTED;
				}
			}			
		}catch(Exception e){			
		}
		
		return ret;
	}
    

    /* 이 함수는 Android에서의 Multi File Intent의 부재로 인해 필요하다.
     * FileName의 확장자를 분석해서 그에 맞는 AppService로 실행시켜준다.
     * 이 함수 때문에 뭔가 실행시키기 위한 설정파일들은 모두 필요하다.
     * 가령, 확장자가 mp3인 파일인 경우, 음악파일의 경우 아래와 같이 설정되어 있다.
     * 	<intent-filter>
                <action android:name="android.intent.action.VIEW"/>
                <category android:name="android.intent.category.DEFAULT"/>
                <data android:type="audio/*"/>
            </intent-filter>
		* 위와 같은 코드가 있는 app이 있는 경우 해당 app을 띄위준다.
		* 만일 없다면, 아래와 같은 경로를 열도록 설정하면 된다.
		* http://developer.android.com/guide/appendix/media-formats.html
		* http://www.filext.com/file-extension/MP3
		* 문자파트의 content/text까지는 안했쓴..
     */
    
    public int ProgressFile(Context _context, String _path) {

		// Returns 1 when an activity was started, 2 for a directory, 3 for a missing path and 4
		// when no app accepted the file.
		int iRet = DIALOG_FILE_POPUP_START_DOWNLOAD;
		File f = new File(_path);

		if (f.isDirectory())
			iRet = DIALOG_FILE_POPUP_DOWNLOAD_COMPLETE;
		else if (!f.exists())
			iRet = DIALOG_FILE_POPUP_DOWNLOAD_ERROR;
		else {
			// The extension is the text after the last dot; a name with no dot yields the whole
			// name, e.g. "readme" is looked up as "readme".
			String type = f.getName().substring(f.getName().lastIndexOf(".") + 1);
			MimeTypeMap mtm = MimeTypeMap.getSingleton();
			String mimeType = mtm.getMimeTypeFromExtension(type);

			// When MimeTypeMap knows the extension its type is used; otherwise the type is built
			// as "application/" plus the extension, e.g. "application/hwp".
			if (mimeType != null) {
				android.content.Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(f), mimeType);

				try {
					_context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					iRet = DIALOG_FILE_POPUP_SDCARD_NOT_MOUNTED;
				}
			} else {
				android.content.Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(f), "application/" + type);
				try {
					_context.startActivity(intent);
				} catch (Exception e) {
					iRet = DIALOG_FILE_POPUP_SDCARD_NOT_MOUNTED;
				}
			}
		}

		return iRet;
	}
    
    /**
     * Returns true if the path already exists, even as a plain file, or if mkdirs created it.
     * downloadFile ignores the result, and a missing folder then surfaces as a stream error.
     */
    public boolean CreateDirectory(String _path){
		boolean bRet = false;
		
		File f = new File(_path);
		
		if(f.exists())
			bRet = true;
		else{
			bRet = f.mkdirs();
		}
		
		return bRet;
	}

    void downloadFile(final String _filename, final String _filesize, final String _url){
		Thread Thread_DownloadFile = new Thread(new Runnable() {			
			public void run() {
				
				// START is posted first so mbDownloading is set before any progress message
				// arrives.
				handler.sendMessage(Message.obtain(handler, DIALOG_FILE_POPUP_START_DOWNLOAD));				
				
				CreateDirectory(GetDefaultFilePath());				
				
				FileOutputStream fos = null;
				InputStream is = null;		
				boolean bError = false;
				String filepath = GetDefaultFilePath();								
				// MakeFileName picks a free name, so an existing file is never overwritten.
				String savefilename = MakeFileName(filepath + _filename);
				// the file opened when done (or deleted on back) is the one saved here
				mLastFileClickDownFile = savefilename;
				try{		        
			        fos = new FileOutputStream(savefilename);
			    	URL url = new URL(_url);
			    	
			    	URLConnection urlConnection = url.openConnection();
			    	is = urlConnection.getInputStream();
			    	// The file is copied in chunks of up to 1024 bytes; each read may return
			    	// fewer.
			    	byte[] buffer = new byte[1024];
			    	
			    	int totalsize = 0;
			    	int bytesRead = 0;
			    	while ((bytesRead = is.read(buffer)) != -1 ){
			    		fos.write(buffer, 0, bytesRead);
			    		totalsize += bytesRead;
		    			
			    		// One message is posted per chunk, with arg1 holding the running total;
			    		// reads of 1024, 1024 and 500 bytes post 1024, 2048 and 2548.
			    		handler.sendMessage(Message.obtain(handler, DIALOG_FILE_POPUP_DOWNLOAD_PROGRESS, totalsize, 0));

			    	}
				}catch(Exception e){
					// Any failure, such as a bad URL, the connection or a write, posts ERROR, and
					// the handler then deletes the file at mLastFileClickDownFile.
					bError = true;
					handler.sendMessage(Message.obtain(handler, DIALOG_FILE_POPUP_DOWNLOAD_ERROR));
				}finally{
					// Both streams are closed before COMPLETE is posted, so the file is fully
					// flushed when the handler opens it.
					try{
						if(fos != null)fos.close();
						if(is != null)is.close();
			    	}catch(IOException e){
			    		System.out.println(e.getMessage());
			    	}
					if(!bError)
						handler.sendMessage(Message.obtain(handler, DIALOG_FILE_POPUP_DOWNLOAD_COMPLETE));
				}							    
			}
		});
		Thread_DownloadFile.start();		
	}
    
    /**
     * Returns the path unchanged if it is free. Otherwise it appends _1, _2 and so on before the
     * extension until a free name is found, e.g. with "/x/a.pdf" and "/x/a_1.pdf" both present it
     * returns "/x/a_2.pdf".
     */
    public String MakeFileName(String _path){
		File f = new File(_path);
		if(f.exists()){
			int i = 1;
			String type = _path.substring(_path.lastIndexOf(".") + 1);
			String sor_filename = _path.substring(0, _path.lastIndexOf("."));
			while(true){
				File ff = new File(sor_filename + "_" + Integer.toString(i) + "." + type);
				if(!ff.exists()){
					_path = sor_filename + "_" + Integer.toString(i) + "." + type;
					break;
				}
				i++;
			}
		}
		return _path;
	}
	    
    /**
     * A Handler built with no looper argument binds to the constructing thread's looper, so these
     * cases run on that thread instead of the download thread.
     */
    Handler handler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {        
	        switch (msg.what) {
	        case DIALOG_FILE_POPUP_START_DOWNLOAD:	        	
	        	mbDownloading = true;
	            break;	                
	        case DIALOG_FILE_POPUP_DOWNLOAD_COMPLETE:
	        	// On completion the downloaded file is opened, a toast appears if no app accepts
	        	// it, and the dialog is closed.
	        	if(ProgressFile(getContext(), mLastFileClickDownFile) == DIALOG_FILE_POPUP_SDCARD_NOT_MOUNTED){
					Toast.makeText(getContext(), MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0041), Toast.LENGTH_SHORT).show();
				}
	        	mbDownloading  = false;
	        	mLastFileClickDialog.dismiss();
	            break;	                
	        case DIALOG_FILE_POPUP_DOWNLOAD_PROGRESS:
	        	// arg1 is the cumulative byte count posted by downloadFile.
	        	mLastFileProgressBar.setProgress(msg.arg1);
	            break;
	        case DIALOG_FILE_POPUP_DOWNLOAD_ERROR:
	        	// On error the partial file is deleted and the dialog is closed.
	        	mbDownloading  = false;
	        	DeleteFile(mLastFileClickDownFile);
	        	mLastFileClickDialog.dismiss();
	        	break;
	        }
    	}	                	                
    };
    
    /**
     * digitGroups is the floor of log base 1024. For 1536 the ratio is about 1.06, giving group 1
     * and "1.5 KB"; for 500 it is group 0 and "500 B". The format keeps one decimal and adds
     * grouping separators.
     */
    String readableFileSize(long size) {
	    if(size <= 0) return "0";
	    final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
	    int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
	    return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}
    
    /**
     * Matches the text after the last dot against lowercase extensions only, so "report.PDF" gets
     * ic_mime_etc. "jpg" and "jpeg" share an icon, and a name with no dot or an unlisted extension
     * gets ic_mime_etc.
     */
    public int GetFileIcon(String _v){
		int res_id = R.drawable.ic_mime_etc;
		
		int pos = _v.lastIndexOf(".");
    	if(pos != -1){
    		String ext = _v.substring(pos + 1);
    		if(ext.equals("bmp"))
    			res_id = R.drawable.ic_mime_bmp;
    		else if(ext.equals("cellx"))
    			res_id = R.drawable.ic_mime_cellx;
    		else if(ext.equals("doc"))
    			res_id = R.drawable.ic_mime_doc;
    		else if(ext.equals("docx"))
    			res_id = R.drawable.ic_mime_docx;
    		else if(ext.equals("gif"))
    			res_id = R.drawable.ic_mime_gif;
    		else if(ext.equals("html"))
    			res_id = R.drawable.ic_mime_html;
    		else if(ext.equals("hwp"))
    			res_id = R.drawable.ic_mime_hwp;
    		else if(ext.equals("hwt"))
    			res_id = R.drawable.ic_mime_hwt;
    		else if(ext.equals("jpeg"))
    			res_id = R.drawable.ic_mime_jpeg;
    		else if(ext.equals("jpg"))
    			res_id = R.drawable.ic_mime_jpeg;
    		else if(ext.equals("pdf"))
    			res_id = R.drawable.ic_mime_pdf;
    		else if(ext.equals("png"))
    			res_id = R.drawable.ic_mime_png;
    		else if(ext.equals("ppt"))
    			res_id = R.drawable.ic_mime_ppt;
    		else if(ext.equals("pptx"))
    			res_id = R.drawable.ic_mime_pptx;
    		else if(ext.equals("rtf"))
    			res_id = R.drawable.ic_mime_rtf;
    		else if(ext.equals("svg"))
    			res_id = R.drawable.ic_mime_svg;
    		else if(ext.equals("text"))
    			res_id = R.drawable.ic_mime_text;
    		else if(ext.equals("tif"))
    			res_id = R.drawable.ic_mime_tif;
    		else if(ext.equals("wmf"))
    			res_id = R.drawable.ic_mime_wmf;
    		else if(ext.equals("xls"))
    			res_id = R.drawable.ic_mime_xls;
    		else if(ext.equals("xlsx"))
    			res_id = R.drawable.ic_mime_xlsx;
    		else if(ext.equals("zip"))
    			res_id = R.drawable.ic_mime_zip;
    	}
    		
		return res_id;
	}
 }
