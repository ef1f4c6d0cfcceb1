/*
 * Request to save a user's device details: operating system, its version, mobile carrier and model
 * name, each stored exactly as passed.
 */
package com.melrario.ptt.packet;

public class PK_REQ_SAVE_USER_INFO extends PK_BASE {
	String os;
	String osversion;
	String mobilecarrier;
	String modelname;
	
	public PK_REQ_SAVE_USER_INFO(String _os, String _osversion,
			String _mobilecarrier, String _modelname) {
		super();
		setPKName("PK_REQ_SAVE_USER_INFO");
		os = _os;
		osversion = _osversion;
		mobilecarrier = _mobilecarrier;
		modelname = _modelname;
	}
	
	public String getOS() { return os; }
	public String getOSVersion() { return osversion; }
	public String getMobileCarrier() { return mobilecarrier; }
	public String getModelName() { return modelname; }
}
