/*
 * Stand-in for the VoIP engine's org.linphone.core.LinphoneProxyConfig: one SIP account of the
 * stand-in core (identity, proxy, registration state and the reason of its last failure).
 */
package org.linphone.core;

public class LinphoneProxyConfig
{
	final LinphoneAddress mIdentityAddress;
	final String mIdentity;
	final String mProxy;
	LinphoneCore.RegistrationState mState = LinphoneCore.RegistrationState.RegistrationNone;
	boolean mRegisterPending = true;
	String mRealm;
	Reason mError = Reason.None;

	LinphoneProxyConfig(LinphoneAddress identityAddress, String identity, String proxy)
	{
		mIdentityAddress = identityAddress;
		mIdentity = identity;
		mProxy = proxy;
	}

	public String getIdentity()
	{
		return mIdentity;
	}

	public String getDomain()
	{
		return mIdentityAddress.getDomain();
	}

	/** The realm of the credentials the last registration used; null before one succeeded. */
	public String getRealm()
	{
		return mRealm;
	}

	public Reason getError()
	{
		return mError;
	}
}
