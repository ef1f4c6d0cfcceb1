/*
 * Holds one channel's details as strings, plus a local active flag. The constructor turns a null
 * maker id, maker name or image into an empty string and stores the other values as given. Two
 * flags look alike: getisActive returns the stored isactive field, while getIsActive works it out
 * from inchannel and listen.
 */
package com.melrario.ptt.packet;

public class Item_Channel {
	String name,code,ispublic,video,type,isadmin,makerid,makername,image,inchannel,listen;
	boolean isactive;
	/**
	 * Only makerid, makername and image are checked for null. A null inchannel or listen is stored
	 * as it is.
	 */
	public Item_Channel(String _name,String _code, String _ispublic, String _video, String _type, String _isadmin, String _makerid, String _makername, String _image,String _inchannel,String _listen){
	
		name = _name;
		code = _code;
		ispublic = _ispublic;
		video = _video;
		type = _type;
		isadmin = _isadmin;
		if(_makerid == null)
			makerid = "";
		else
			makerid = _makerid;
		
		if(_makername == null)
			makername = "";
		else
			makername = _makername;
		
		if(_image == null)
			image = "";
		else
			image = _image;
		
		inchannel = _inchannel;
		listen = _listen;
		
		// The flag starts false and changes only through setisActive. The constructor arguments
		// never set it.
		isactive = false;
	}
	
	public String getName(){
		return name;
	}
	
	public String getCode(){
		return code;
	}
	
	public String getisPublic(){
		return ispublic;
	}
	
	public String getVideo(){
		return video;
	}
	
	public String getType(){
		return type;
	}
	
	public String getisAdmin(){
		return isadmin;
	}
	
	public String getMakerID(){
		return makerid;
	}
	
	public String getMakerName(){
		return makername;
	}
	
	public boolean getisActive() {
		return isactive;
	}
	
	public String getImage(){
		return image;
	}
	
	public void setisActive(boolean _v){
		isactive = _v;
	}
	
	public String getInChannel(){
		return inchannel;
	}
	
	public String getListen(){
		return listen;
	}
	
	public void setListen(String v){
		listen = v;
	}
	
	/**
	 * True only when inchannel is "Y" and listen is "N". For example, ("Y","N") gives true and
	 * ("Y","Y") gives false. If inchannel or listen is null, this throws a NullPointerException.
	 */
	public boolean getIsActive(){
		return inchannel.equals("Y") && listen.equals("N");
	}
	
	public void setIsAdmin(String _v){
		isadmin = _v;
	}
	
	public void setType(String _v){
		type = _v;
	}
	
	public void setName(String _v){
		name = _v;
	}
	
	public void setImage(String _v){
		image = _v;
	}
	
	/**
	 * Sets both values in one call, so getIsActive never sees the new inchannel next to the old
	 * listen.
	 */
	public void setIsInchannelListen(String _inchannel,String _listen){
		inchannel = _inchannel;
		listen = _listen;
	}
}
