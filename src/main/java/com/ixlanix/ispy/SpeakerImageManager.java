package com.ixlanix.ispy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrario.ptt.packet.PK_CLASS_SPEAKER;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps one speaker view per id inside the parent layout, keyed by id in mList.
 */
public class SpeakerImageManager
{
	public class Item
	{
		String mID;
		String mName;
		String mSImage;
		String mOImage;
		LinearLayout mView;
		/**
		 * Mark flag used by UpdateItem to find speakers that are no longer in the list.
		 */
		boolean mbExist;
		
		public Item(String _id, String _name, String _simage, String _oimage, LinearLayout _v, boolean _bexist)
		{
			mID = _id;
			mName = _name;
			mSImage = _simage;
			mOImage =_oimage;
			mView = _v;
			mbExist = _bexist;
		}
	}
	
	Context mContext;
	LinearLayout mParent;
	HorizontalScrollView mScrollView;
	HashMap<String, Item> mList;
	
	SpeakerImageManager(Context _c, LinearLayout _parent , HorizontalScrollView _scrollview)
	{
		mContext = _c;
		mParent = _parent;
		mScrollView = _scrollview;
		mList = new HashMap<String, Item> ();
		
	}
	
	void InsertItem(final String _id, final String _name, String _simage, final String _oimage)
	{
		// A duplicate id is ignored, so the first name and images stay.
		if( mList.containsKey(_id) == false)
		{
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			LinearLayout view = (LinearLayout) vi.inflate(R.layout.layout_speaker, null);
			// Only the inner layout is added to the parent. Its inflated root is dropped.
			view = (LinearLayout)view.findViewById(R.id.layout_speaker_main);
			ImageView av = (ImageView)view.findViewWithTag("image");
			av.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View arg0)
				{
					Intent intent = new Intent(mContext, lo_imageviewer_profile.class);
					intent.putExtra("url", _oimage);
					if(_id.equals(CFmcActivity.mUserName))
						intent.putExtra("title", MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0132));
					else
						intent.putExtra("title", _name);
					mContext.startActivity(intent);
				}
			});
			// Thumbnail URLs ending in ".mp4" are fetched as the ".jpg" of the same name.
			new DownloadImageTask(av).execute(_simage.replace(".mp4", ".jpg"), mContext.getFilesDir().getPath());
			TextView tv = (TextView)view.findViewWithTag("name");
			// The local user's own entry shows a fixed label instead of the name.
			if(_id.equals(CFmcActivity.mUserName))
				tv.setText(MyApplication.getAppContext().getResources().getString(R.string.ptt_msg0132));
			else
				tv.setText(_name);
			tv.setTextColor(Color.WHITE);
			mParent.addView(view);
			
			Item item = new Item(_id, _name, _simage, _oimage, view, true);
			mList.put(_id, item);
		}
	}
	
	void UpdateItem(List<PK_CLASS_SPEAKER> _list)
	{
		// Mark-and-sweep: clear every mark, set it for ids still present, then remove whatever
		// stays unmarked.
		for ( String key : mList.keySet() )
		{
		    mList.get(key).mbExist = false;
		}
		
		for ( PK_CLASS_SPEAKER p : _list )
		{
			if( mList.containsKey(p.getID()) )
			{
				mList.get(p.getID()).mbExist = true;
			}
			else
			{
				// New ids are inserted already marked, so the sweep keeps them.
				InsertItem(p.getID(), p.getName(), p.getSImage(), p.getOImage());
			}
		}
		
		// 해당 참가자 이미지뷰 삭제하자...
		Set set = mList.entrySet();
		// Get an iterator
		Iterator iterator = set.iterator();
		// Removal goes through iterator.remove, which avoids a ConcurrentModificationException
		// while iterating.
		while(iterator.hasNext()) 
		{
		     Map.Entry<String, Item> e = (Map.Entry<String, Item>)iterator.next();
		     if(e.getValue().mbExist == false)
		     {
					TranslateAnimation animate = new TranslateAnimation(0, CFmcActivity.mWidthPixels, 0, 0);
					animate.setDuration(500);
					animate.setFillAfter(true);
					e.getValue().mView.startAnimation(animate);
					// The view is set to GONE and removed at once, so the 500 ms slide-out may not
					// be visible.
					e.getValue().mView.setVisibility(View.GONE);
					mParent.removeView(e.getValue().mView);
					iterator.remove();
		     }
		     System.out.println("\ufffd\u0338\ufffd : " 
		         + e.getKey() + ", \ufffd\ufffd\ufffd\ufffd : " + e.getValue());
		}
	}
	
	/**
	 * Removes the given view from the parent and forgets the id. The two are not checked against
	 * each other.
	 */
	void RemoveItem(String _id, ImageView v)
	{
		mParent.removeView(v);
		mList.remove(_id);
	}
	
	/**
	 * Clears every child of the parent, including views not created by this manager.
	 */
	void RemoveAll()
	{
		mParent.removeAllViews();
		mList.clear();
	}

}
