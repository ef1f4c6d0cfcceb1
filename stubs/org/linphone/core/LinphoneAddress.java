/*
 * Stand-in for the VoIP engine's org.linphone.core.LinphoneAddress: a SIP address
 * ("Display Name" <sip:user@domain>) as the stand-in core reads and writes it, and the transports
 * an account can use.
 */
package org.linphone.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinphoneAddress
{
	public enum TransportType
	{
		LinphoneTransportUdp,
		LinphoneTransportTcp,
		LinphoneTransportTls
	}

	// optional "display name", optional <, optional sip:/sips:, user@domain, then port, parameters and > are skipped
	private static final Pattern ADDRESS = Pattern.compile("^\\s*(?:\"([^\"]*)\"\\s*)?<?(?:sips?:)?([^@<>\\s;:]+)@([^:;>\\s]+)[^>]*>?\\s*$");

	private String mDisplayName;
	private final String mUserName;
	private final String mDomain;

	LinphoneAddress(String displayName, String userName, String domain)
	{
		mDisplayName = displayName;
		mUserName = userName;
		mDomain = domain;
	}

	static LinphoneAddress parse(String address) throws LinphoneCoreException
	{
		Matcher m = ADDRESS.matcher(address == null ? "" : address);
		if (!m.matches())
			throw new LinphoneCoreException("Not a SIP address: " + address);
		return new LinphoneAddress(m.group(1), m.group(2), m.group(3));
	}

	public String getUserName()
	{
		return mUserName;
	}

	public String getDomain()
	{
		return mDomain;
	}

	public void setDisplayName(String name)
	{
		mDisplayName = name;
	}

	/**
	 * Port, parameters and a sips: scheme are dropped here; the engine's address keeps them.
	 */
	public String asString()
	{
		String uri = "sip:" + mUserName + "@" + mDomain;
		if (mDisplayName == null || mDisplayName.length() == 0)
			return uri;
		return "\"" + mDisplayName + "\" <" + uri + ">";
	}
}
