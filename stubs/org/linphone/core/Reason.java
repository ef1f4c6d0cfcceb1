/*
 * Stand-in for the VoIP engine's org.linphone.core.Reason: why a registration failed. The stand-in
 * core gives None after a success and BadCredentials when no auth info matches the identity.
 */
package org.linphone.core;

public enum Reason
{
	None,
	BadCredentials,
	Unauthorized,
	IOError
}
