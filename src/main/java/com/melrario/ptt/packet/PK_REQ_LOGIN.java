/*
 * Request sent to log in, carrying a login token, credentials, a push token, device and app
 * details, a hash and a code, all kept as the strings passed to the constructor. Most getters
 * return the stored value unchanged; only locale and app version are given defaults when null.
 */
package com.melrario.ptt.packet;

public class PK_REQ_LOGIN extends PK_BASE {
	String logintoken;
	String name;
	String password;
	String company;
	String pushtoken;
	String os;
	String locale;
	String osversion;
	String manufacturer;
	String modelname;
	String operator;
	String appversion;
	String hash;
	String ccode;

	public PK_REQ_LOGIN(String _logintoken, String _name, String _password,
			String _company, String _pushtoken, String _os, String _locale, String _osversion, 
			String _manufacturer, String _modelname, String _operator, String _appversion, String _hash, String _ccode) {
		super();
		setPKName("PK_REQ_LOGIN");
		logintoken = _logintoken;
		name = _name;
		password = _password;
		company = _company;
		pushtoken = _pushtoken;
		os = _os;
		locale = _locale;
		osversion = _osversion;
		manufacturer = _manufacturer;
		modelname = _modelname;
		operator = _operator;
		appversion = _appversion;
		hash = _hash;
		ccode = _ccode;
	}
	public String getLoginToken() { return logintoken; }
	public String getName() { return name; }
	public String getPassword() { return password; }
	public String getCompany() { return company; }
	public String getPushToken() { return pushtoken; }
	public String getOS() { return os; }
	/**
	 * A null locale comes back as "en_US", so callers never see null here.
	 */
	public String getLocale() { return (locale==null ? "en_US" : locale); }
	public String getOSVersion() { return osversion; }
	public String getManufacturer() { return manufacturer; }
	public String getModelName() { return modelname; }
	public String getOperator() { return operator; }
	/**
	 * Null gives 0; otherwise the string is parsed, so "120" gives 120, while "" or "1.2" throws
	 * NumberFormatException.
	 */
	public int getAppVersion() { return (appversion==null ? 0 : Integer.parseInt(appversion)); }
	public String getHash() { return hash; }
	public String getCCode() { return ccode; }
	
}
