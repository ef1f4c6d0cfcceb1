/*
 * Stand-in for the VoIP engine's org.linphone.core.LinphoneCoreException: what the stand-in core
 * throws when it cannot do what it is asked (an unknown payload type, an address it cannot read,
 * a call with no account to place it from).
 */
package org.linphone.core;

public class LinphoneCoreException extends Exception
{
	public LinphoneCoreException(String message)
	{
		super(message);
	}
}
