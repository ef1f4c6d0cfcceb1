package com.ixlanix.ispy;

import android.util.Log;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.LpConfig;

/**
 * The VoIP settings of the app: the SIP accounts (proxy configs with their auth infos on the core)
 * and the flags kept in the core's config file.
 */
public class CFmcPreferences
{
	private static final String TAG = "CFmcPreferences";

	private static CFmcPreferences instance;

	public static synchronized CFmcPreferences instance()
	{
		if (instance == null)
			instance = new CFmcPreferences();
		return instance;
	}

	private CFmcPreferences()
	{
	}

	private LpConfig getConfig()
	{
		// Needs a running manager; getLc throws after destroy.
		return CFmcManager.getLc().getConfig();
	}

	// ----------------------------------------------------------------------------- accounts

	public int getAccountCount()
	{
		return CFmcManager.getLc().getProxyConfigList().length;
	}

	/** Removes account n and its credentials; a registered account unregisters. */
	public void deleteAccount(int n)
	{
		LinphoneCore lc = CFmcManager.getLc();
		// n ranges from 0 to getAccountCount() - 1; any other value throws
		// ArrayIndexOutOfBoundsException.
		LinphoneProxyConfig cfg = lc.getProxyConfigList()[n];
		try
		{
			LinphoneAddress identity = LinphoneCoreFactory.instance().createLinphoneAddress(cfg.getIdentity());
			// Credentials are looked up by the identity's user name and domain, the same pair
			// saveNewAccount stores them under.
			LinphoneAuthInfo authInfo = lc.findAuthInfo(identity.getUserName(), null, identity.getDomain());
			if (authInfo != null)
				lc.removeAuthInfo(authInfo);
		}
		catch (LinphoneCoreException e)
		{
			Log.e(TAG, "account " + n + " has no readable identity", e);
		}
		// The account is removed even when its identity cannot be read; only its credentials may
		// then stay on the core.
		lc.removeProxyConfig(cfg);
	}

	/**
	 * Makes a SIP account on the core: user name, password and domain give the identity and its
	 * credentials; the proxy (host:port, the domain when none is given) is reached over the
	 * transport (UDP when none is given).
	 */
	public static class AccountBuilder
	{
		private final LinphoneCore mLc;
		private String mUsername;
		private String mPassword;
		private String mDomain;
		private String mDisplayName;
		private String mProxy;
		private LinphoneAddress.TransportType mTransport = LinphoneAddress.TransportType.LinphoneTransportUdp;

		public AccountBuilder(LinphoneCore lc)
		{
			mLc = lc;
		}

		public AccountBuilder setUsername(String username)
		{
			mUsername = username;
			return this;
		}

		public AccountBuilder setPassword(String password)
		{
			mPassword = password;
			return this;
		}

		public AccountBuilder setDomain(String domain)
		{
			mDomain = domain;
			return this;
		}

		public AccountBuilder setDisplayName(String displayName)
		{
			mDisplayName = displayName;
			return this;
		}

		public AccountBuilder setProxy(String proxy)
		{
			mProxy = proxy;
			return this;
		}

		public AccountBuilder setTransport(LinphoneAddress.TransportType transport)
		{
			mTransport = transport;
			return this;
		}

		/** Adds the account with its credentials and makes it the default one; it registers from the core's next iterations. */
		public void saveNewAccount() throws LinphoneCoreException
		{
			// Password, display name and proxy may be null.
			if (mUsername == null || mDomain == null)
				throw new LinphoneCoreException("An account needs a user name and a domain");

			String identity = LinphoneCoreFactory.instance().createLinphoneAddress(mUsername, mDomain, mDisplayName).asString();
			// For example, proxy "h:5070" with TCP gives "sip:h:5070;transport=tcp"; no proxy,
			// domain "d" and UDP give "sip:d".
			String proxy = "sip:" + (mProxy != null ? mProxy : mDomain);
			if (mTransport == LinphoneAddress.TransportType.LinphoneTransportTcp)
				proxy += ";transport=tcp";
			else if (mTransport == LinphoneAddress.TransportType.LinphoneTransportTls)
				proxy += ";transport=tls";

			LinphoneProxyConfig cfg = mLc.createProxyConfig(identity, proxy);
			mLc.addAuthInfo(LinphoneCoreFactory.instance().createAuthInfo(mUsername, mPassword, null, mDomain));
			mLc.addProxyConfig(cfg);
			// The new account becomes the default; plain numbers in newOutgoingCall are taken at
			// its domain.
			mLc.setDefaultProxyConfig(cfg);
		}
	}

	// ----------------------------------------------------------------------------- settings

	/** The core keeps it in its config file. */
	public void setMediaEncryption(LinphoneCore.MediaEncryption menc)
	{
		CFmcManager.getLc().setMediaEncryption(menc);
	}

	/** With random ports on, the core picks its SIP ports itself (every transport port -1). */
	public void useRandomPort(boolean enabled)
	{
		// The flag is stored either way. Turning it off leaves the current ports as they are.
		getConfig().setBool("app", "random_port", enabled);
		if (enabled)
		{
			LinphoneCore lc = CFmcManager.getLc();
			LinphoneCore.Transports transports = lc.getSignalingTransportPorts();
			transports.udp = -1;
			transports.tcp = -1;
			transports.tls = -1;
			lc.setSignalingTransportPorts(transports);
		}
	}

	/** Whether a call offers video from the start (otherwise video is added by updating the call). */
	public void setInitiateVideoCall(boolean initiate)
	{
		getConfig().setBool("video", "automatically_initiate", initiate);
	}

	public boolean shouldInitiateVideoCall()
	{
		// False when never set, while animations default to true.
		return getConfig().getBool("video", "automatically_initiate", false);
	}

	public boolean areAnimationsEnabled()
	{
		return getConfig().getBool("app", "animations", true);
	}
}
