/*
 * Stand-in for the VoIP engine's org.linphone.core.LinphoneAuthInfo: the credentials the stand-in
 * core keeps for an account (user name, password, realm, domain).
 */
package org.linphone.core;

public class LinphoneAuthInfo
{
	final String mUsername;
	final String mPassword;
	final String mRealm;
	final String mDomain;

	LinphoneAuthInfo(String username, String password, String realm, String domain)
	{
		mUsername = username;
		mPassword = password;
		mRealm = realm;
		mDomain = domain;
	}
}
