/*
 * Login response packet that the constructor fills in full; only getters follow, with no setters.
 * The constructor gives the packet name "PK_RES_LOGIN" to the base class and stores each argument
 * in the field of the same meaning. Every value, including port, video sizes and flags, is kept as
 * text, so any parsing is left to whoever reads the packet.
 */
package com.melrario.ptt.packet;

public class PK_RES_LOGIN extends PK_BASE{
	
	String companyname,result,fmcprefix,fmcid,fmcpwd,fmcdomain,vsize,vframe,vvtype,uselocation,fmctransport,fmcserver,fmcport,fmcencryption,fileuploadurl,imageuploadurl,lastchannelcode,currentversion,appupdate,updateurl,videocodecs,audiocodecs,logintoken,myname;
	String simage,oimage;
	
	/**
	 * Takes 26 String parameters and stores each one unchanged, nulls included. The order differs
	 * from the field declarations: result comes before company name, and the transport, server,
	 * port and encryption values come before the video fields. Because every parameter is a
	 * String, a swapped argument compiles without error and silently lands in the wrong field.
	 */
	public PK_RES_LOGIN(String _result,String _companyname,String _fmcprefix,String _fmcid,String _fmcpwd,String _fmcdomain,String _fmctransport,String _fmcserver,String _fmcport,String _fmcencryption,String _vsize,String _vframe,String _vvtype,String _uselocation,String _fileuploadurl,String _imageuploadurl,String _lastchannelcode,String _currentversion,String _appupdate,String _updateurl,String _videocodecs,String _audiocodecs,String _logintoken,String _myname,String _simage,String _oimage){
		
		// The name given to the base class matches this class name.
		super.setPKName("PK_RES_LOGIN");
		companyname = _companyname;
		result = _result;
		fmcprefix = _fmcprefix;
		fmcid = _fmcid;
		fmcpwd = _fmcpwd;
		fmcdomain = _fmcdomain;
		fmctransport = _fmctransport;
		fmcserver = _fmcserver;
		fmcport = _fmcport;
		fmcencryption = _fmcencryption;
		vsize = _vsize;
		vframe = _vframe;
		vvtype = _vvtype;
		uselocation = _uselocation;
		fileuploadurl = _fileuploadurl;
		imageuploadurl = _imageuploadurl;
		lastchannelcode = _lastchannelcode;
		currentversion = _currentversion;
		appupdate = _appupdate;
		updateurl = _updateurl;
		videocodecs = _videocodecs;
		audiocodecs = _audiocodecs;
		logintoken = _logintoken;
		myname = _myname;
		simage = _simage;
		oimage = _oimage;
		
	}
	
	public String getResult(){
		return result;
	}
	
	public String getCompanyName(){
		return companyname;
	}
	
	public String getFmcPrefix(){
		return fmcprefix;
	}
	
	public String getFmcID(){
		return fmcid;
	}
	
	public String getFmcPwd(){
		return fmcpwd;
	}
	
	public String getFmcDomain(){
		return fmcdomain;
	}
	
	public String getFmcTransport(){
		return fmctransport;
	}
	
	public String getFmcServer(){
		return fmcserver;
	}
	
	/**
	 * The port is returned as text; any numeric conversion happens in the caller.
	 */
	public String getFmcPort(){
		return fmcport;
	}
	
	public String getFmcEncryption(){
		return fmcencryption;
	}
	
	public String getVSize(){
		return vsize;
	}
	
	public String getVFrame(){
		return vframe;
	}
	
	public String getVVType(){
		return vvtype;
	}
	
	public String getUseLocation(){
		return uselocation;
	}
	
	public String getFileUploadUrl(){
		return fileuploadurl;
	}
	
	public String getImageUploadUrl(){
		return imageuploadurl;
	}
	
	public String getLastChannelCode(){
		return lastchannelcode;
	}
	
	public String getCurrentVersion(){
		return currentversion;
	}
	
	public String getAppUpdate(){
		return appupdate;
	}
	
	public String getUpdateUrl(){
		return updateurl;
	}
	
	public String getVideoCodecs(){
		return videocodecs;
	}
	
	public String getAudioCodecs(){
		return audiocodecs;
	}
	
	public String getLoginToken(){
		return logintoken;
	}
	
	public String getMyName(){
		return myname;
	}
	
	public String getSImage(){
		return simage; 
	}
	
	public String getOImage(){
		return oimage; 
	}
}
