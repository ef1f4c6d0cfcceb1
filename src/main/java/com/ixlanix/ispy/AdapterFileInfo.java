/*
 * Renders file explorer rows from a list of file entries, showing the name, an icon and a readable
 * size. Folders get a folder icon and no size. Files get an icon that GetFileIcon picks from the
 * extension and a size formatted by readableFileSize. The row's checkbox is hidden on every row.
 */
package com.ixlanix.ispy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AdapterFileInfo extends ArrayAdapter<CfxFileInfo>{

    private LayoutInflater inflater;
    /**
     * Same list passed to the superclass; getView reads it directly by position.
     */
    ArrayList<CfxFileInfo> mList;
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	CfxFileInfo _item = mList.get(position);
    	
		// A new row is inflated for each call; convertView is not reused.
		View view = inflater.inflate(R.layout.row_file_explorer, null);
		TextView tv = (TextView)view.findViewWithTag("name");
		tv.setText(_item.mName);
		
		CheckBox cb = (CheckBox)view.findViewWithTag("check");
		cb.setVisibility(View.GONE);
		
		ImageView iv = (ImageView)view.findViewWithTag("icon");
		
		TextView tv_size = (TextView)view.findViewWithTag("filesize");
		if(_item.mbDir)
		{
			iv.setImageResource(R.drawable.ic_mime_folder);
			tv_size.setVisibility(View.GONE);
		}
		else
		{
			iv.setImageResource(GetFileIcon(_item.mName));
			tv_size.setText(readableFileSize(_item.mFileSize));
		}
		return view;
    }
    
    /**
     * Compares the text after the last dot, case-sensitively, with a fixed set of extensions.
     * "a.tar.zip" gives the zip icon, while "photo.JPG" and "README" (no dot) fall back to the
     * generic icon. Both "jpg" and "jpeg" share one icon.
     */
    public int GetFileIcon(String _v)
    {
    	int iconRes = R.drawable.ic_mime_etc;
    	
    	// file extension after the last dot
    	int dotIndex = _v.lastIndexOf(".");
		if(dotIndex != -1)
		{
			String type = _v.substring(dotIndex + 1);
			if(type.equals("bmp"))
				iconRes = R.drawable.ic_mime_bmp;
			else if(type.equals("cellx"))
				iconRes = R.drawable.ic_mime_cellx;
			else if(type.equals("doc"))
				iconRes = R.drawable.ic_mime_doc;
			else if(type.equals("docx"))
				iconRes = R.drawable.ic_mime_docx;
			else if(type.equals("gif"))
				iconRes = R.drawable.ic_mime_gif;
			else if(type.equals("html"))
				iconRes = R.drawable.ic_mime_html;
			else if(type.equals("hwp"))
				iconRes = R.drawable.ic_mime_hwp;
			else if(type.equals("hwt"))
				iconRes = R.drawable.ic_mime_hwt;
			else if(type.equals("jpeg"))
				iconRes = R.drawable.ic_mime_jpeg;
			else if(type.equals("jpg"))
				iconRes = R.drawable.ic_mime_jpeg;
			else if(type.equals("pdf"))
				iconRes = R.drawable.ic_mime_pdf;
			else if(type.equals("png"))
				iconRes = R.drawable.ic_mime_png;
			else if(type.equals("ppt"))
				iconRes = R.drawable.ic_mime_ppt;
			else if(type.equals("pptx"))
				iconRes = R.drawable.ic_mime_pptx;
			else if(type.equals("rtf"))
				iconRes = R.drawable.ic_mime_rtf;
			else if(type.equals("svg"))
				iconRes = R.drawable.ic_mime_svg;
			else if(type.equals("text"))
				iconRes = R.drawable.ic_mime_text;
			else if(type.equals("tif"))
				iconRes = R.drawable.ic_mime_tif;
			else if(type.equals("wmf"))
				iconRes = R.drawable.ic_mime_wmf;
			else if(type.equals("xls"))
				iconRes = R.drawable.ic_mime_xls;
			else if(type.equals("xlsx"))
				iconRes = R.drawable.ic_mime_xlsx;
			else if(type.equals("zip"))
				iconRes = R.drawable.ic_mime_zip;
		}
		
		return iconRes;
    }
    
    /**
     * The resource and text view ids go only to the superclass; getView uses its own row layout.
     */
    public AdapterFileInfo(Context context, int resource, int textViewResourceId, ArrayList<CfxFileInfo> objects) {
    	super(context, resource, textViewResourceId, objects);   	
    	mList = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * Picks the largest power of 1024 not above size and formats to at most one decimal with
     * grouping. For example, 1536 gives digitGroups 1 and "1.5 KB", and 500 gives "500 B". Zero or
     * negative sizes give "0" without a unit.
     */
    String readableFileSize(long size)
    {
        if(size <= 0) return "0";
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
}
