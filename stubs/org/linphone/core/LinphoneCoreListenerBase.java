/*
 * Stand-in for the VoIP engine's org.linphone.core.LinphoneCoreListenerBase: what a listener added
 * with LinphoneCore.addListener hears from iterate(). A listener overrides only what it wants to
 * hear; the others are left as they are here, doing nothing.
 */
package org.linphone.core;

public class LinphoneCoreListenerBase
{
	public void registrationState(LinphoneCore lc, LinphoneProxyConfig proxy, LinphoneCore.RegistrationState state, String smessage)
	{
	}

	public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message)
	{
	}
}
