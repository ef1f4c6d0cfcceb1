/*
 * Stand-in for the VoIP engine's org.linphone.core.LinphoneCoreFactory: makes the stand-in core,
 * its settings files, credentials and SIP addresses.
 */
package org.linphone.core;

public class LinphoneCoreFactory
{
	private static LinphoneCoreFactory sInstance;

	public static synchronized LinphoneCoreFactory instance()
	{
		if (sInstance == null)
			sInstance = new LinphoneCoreFactory();
		return sInstance;
	}

	/** listener (may be null) hears the core from the start; userConfig is the path of its settings file. */
	public LinphoneCore createLinphoneCore(LinphoneCoreListenerBase listener, String userConfig)
	{
		return new LinphoneCore(listener, userConfig);
	}

	public LpConfig createLpConfig(String file)
	{
		return new LpConfig(file);
	}

	public LinphoneAuthInfo createAuthInfo(String username, String password, String realm, String domain)
	{
		return new LinphoneAuthInfo(username, password, realm, domain);
	}

	public LinphoneAddress createLinphoneAddress(String username, String domain, String displayName)
	{
		return new LinphoneAddress(displayName, username, domain);
	}

	public LinphoneAddress createLinphoneAddress(String address) throws LinphoneCoreException
	{
		return LinphoneAddress.parse(address);
	}
}
