/*
 * Stand-in for the VoIP engine's core (org.linphone.core.LinphoneCore). The real engine drives the
 * device's audio and video and talks SIP to a registrar and a media server; none of them can run
 * here. This one keeps the engine's settings (codecs, video, bandwidth, encryption, microphone,
 * playback, echo cancellation, rotation, camera, windows, network, transports and its settings
 * file), its accounts (proxy configs and auth infos) and its calls, and its listeners hear from
 * iterate() what a registrar and a media server would answer: a proxy config with auth info for
 * its identity registers (RegistrationProgress, RegistrationOk), one without fails
 * (RegistrationFailed, Reason.BadCredentials); a call goes OutgoingInit, OutgoingProgress,
 * Connected, StreamsRunning; a terminated call goes CallEnd, CallReleased. A registration is
 * answered within one iterate(), a call moves one step per iterate().
 * Nothing is sent on the network.
 */
package org.linphone.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.linphone.mediastream.video.capture.hwconf.AndroidCameraConfiguration;

public class LinphoneCore
{
	private static final String TAG = "LinphoneCore";

	public enum MediaEncryption
	{
		None,
		SRTP,
		ZRTP,
		DTLS
	}

	public enum RegistrationState
	{
		RegistrationNone,
		RegistrationProgress,
		RegistrationOk,
		RegistrationCleared,
		RegistrationFailed
	}

	/** SIP signalling ports; -1 lets the engine pick a free port. */
	public static class Transports
	{
		public int udp;
		public int tcp;
		public int tls;
	}

	private final LpConfig mConfig;
	private final List<LinphoneCoreListenerBase> mListeners = new ArrayList<LinphoneCoreListenerBase>();

	private final PayloadType[] mAudioCodecs = {
			new PayloadType("speex", 8000), new PayloadType("speex", 16000), new PayloadType("SILK", 16000),
			new PayloadType("AMR", 8000), new PayloadType("GSM", 8000), new PayloadType("iLBC", 8000),
			new PayloadType("PCMU", 8000), new PayloadType("PCMA", 8000), new PayloadType("G722", 8000),
			new PayloadType("G729", 8000), new PayloadType("AMR-WB", 16000) };
	private final PayloadType[] mVideoCodecs = { new PayloadType("H264", 90000), new PayloadType("VP8", 90000) };

	/**
	 * These media settings are only stored, unlike the engine, which applies them to the capture,
	 * encoding and playback of calls.
	 */
	private String mVideoSize;
	private String mVideoPreset;
	private float mPreferredFramerate;
	private int mUploadBandwidth;
	private int mDownloadBandwidth;
	private MediaEncryption mMediaEncryption;
	private float mMicrophoneGain;
	private boolean mMicMuted;
	private float mPlaybackGain;
	private boolean mEchoCancellation;
	private int mDeviceRotation;
	private int mVideoDevice;
	/**
	 * Only stored; the engine draws the remote video and camera preview into these windows, and
	 * this stub draws nothing.
	 */
	private Object mVideoWindow;
	private Object mPreviewWindow;
	private boolean mNetworkReachable = true;
	private final Transports mTransports = new Transports();

	private final List<LinphoneProxyConfig> mProxyConfigs = new ArrayList<LinphoneProxyConfig>();
	private final List<LinphoneProxyConfig> mClearedProxyConfigs = new ArrayList<LinphoneProxyConfig>();
	private LinphoneProxyConfig mDefaultProxyConfig;
	private final List<LinphoneAuthInfo> mAuthInfos = new ArrayList<LinphoneAuthInfo>();

	private final List<LinphoneCall> mCalls = new ArrayList<LinphoneCall>();
	private final List<LinphoneCall> mEndingCalls = new ArrayList<LinphoneCall>();
	private boolean mDestroyed;

	LinphoneCore(LinphoneCoreListenerBase listener, String userConfig)
	{
		mConfig = new LpConfig(userConfig);
		mMediaEncryption = MediaEncryption.valueOf(mConfig.getString("sip", "media_encryption", MediaEncryption.None.name()));
		mTransports.udp = 5060;
		mTransports.tcp = 5060;
		mTransports.tls = 5061;
		// video calls start on the front camera when the device has one
		for (AndroidCameraConfiguration.AndroidCamera camera : AndroidCameraConfiguration.retrieveCameras())
		{
			if (camera.frontFacing)
			{
				mVideoDevice = camera.id;
				break;
			}
		}
		if (listener != null)
			mListeners.add(listener);
	}

	public LpConfig getConfig()
	{
		return mConfig;
	}

	public void addListener(LinphoneCoreListenerBase listener)
	{
		if (!mListeners.contains(listener))
			mListeners.add(listener);
	}

	public void removeListener(LinphoneCoreListenerBase listener)
	{
		mListeners.remove(listener);
	}

	// ------------------------------------------------------------------ codecs

	public PayloadType[] getAudioCodecs()
	{
		return mAudioCodecs.clone();
	}

	public PayloadType[] getVideoCodecs()
	{
		return mVideoCodecs.clone();
	}

	/** The payload type of that mime type (any case) at that clock rate, or null when the engine has none. */
	public PayloadType findPayloadType(String mime, int rate)
	{
		for (PayloadType pt : mAudioCodecs)
		{
			if (pt.mMime.equalsIgnoreCase(mime) && pt.mRate == rate)
				return pt;
		}
		for (PayloadType pt : mVideoCodecs)
		{
			if (pt.mMime.equalsIgnoreCase(mime) && pt.mRate == rate)
				return pt;
		}
		return null;
	}

	/** The first payload type of that mime type (any case) whatever its clock rate, or null. */
	public PayloadType findPayloadType(String mime)
	{
		for (PayloadType pt : mVideoCodecs)
		{
			if (pt.mMime.equalsIgnoreCase(mime))
				return pt;
		}
		for (PayloadType pt : mAudioCodecs)
		{
			if (pt.mMime.equalsIgnoreCase(mime))
				return pt;
		}
		return null;
	}

	public void enablePayloadType(PayloadType pt, boolean enable) throws LinphoneCoreException
	{
		if (!isOwnPayloadType(pt))
			throw new LinphoneCoreException("Unknown payload type: " + pt);
		pt.mEnabled = enable;
	}

	public boolean isPayloadTypeEnabled(PayloadType pt)
	{
		return isOwnPayloadType(pt) && pt.mEnabled;
	}

	private boolean isOwnPayloadType(PayloadType pt)
	{
		for (PayloadType own : mAudioCodecs)
		{
			if (own == pt)
				return true;
		}
		for (PayloadType own : mVideoCodecs)
		{
			if (own == pt)
				return true;
		}
		return false;
	}

	// ------------------------------------------------------------------ media settings

	/** One of "720p", "vga", "qvga", "qcif" … as the engine names its video sizes. */
	public void setPreferredVideoSizeByName(String name)
	{
		mVideoSize = name;
	}

	/** null is the engine's default preset. */
	public void setVideoPreset(String preset)
	{
		mVideoPreset = preset;
	}

	public String getVideoPreset()
	{
		return mVideoPreset;
	}

	/** 0 lets the preset choose the frame rate. */
	public void setPreferredFramerate(float fps)
	{
		mPreferredFramerate = fps;
	}

	public float getPreferredFramerate()
	{
		return mPreferredFramerate;
	}

	/** kbit/s */
	public void setUploadBandwidth(int bw)
	{
		mUploadBandwidth = bw;
	}

	/** kbit/s */
	public void setDownloadBandwidth(int bw)
	{
		mDownloadBandwidth = bw;
	}

	/** Kept in the settings file ([sip] media_encryption). */
	public void setMediaEncryption(MediaEncryption menc)
	{
		mMediaEncryption = menc;
		mConfig.setString("sip", "media_encryption", menc.name());
	}

	/** dB */
	public void setMicrophoneGain(float gain)
	{
		mMicrophoneGain = gain;
	}

	public void muteMic(boolean muted)
	{
		mMicMuted = muted;
	}

	public boolean isMicMuted()
	{
		return mMicMuted;
	}

	/** dB */
	public void setPlaybackGain(float gain)
	{
		mPlaybackGain = gain;
	}

	public void enableEchoCancellation(boolean enable)
	{
		mEchoCancellation = enable;
	}

	public boolean isEchoCancellationEnabled()
	{
		return mEchoCancellation;
	}

	/** Degrees, 0, 90, 180 or 270: how the captured picture is turned before it is sent. */
	public void setDeviceRotation(int rotation)
	{
		mDeviceRotation = rotation;
	}

	/** The camera index (see AndroidCameraConfiguration) that calls send from. */
	public int getVideoDevice()
	{
		return mVideoDevice;
	}

	/** Takes effect in a running call when the call is updated. */
	public void setVideoDevice(int id)
	{
		mVideoDevice = id;
	}

	/** The window (an AndroidVideoWindowImpl) that shows the remote video; null detaches it. */
	public void setVideoWindow(Object window)
	{
		mVideoWindow = window;
	}

	/** The surface that shows the local camera; null detaches it. */
	public void setPreviewWindow(Object window)
	{
		mPreviewWindow = window;
	}

	/** While the network is unreachable nothing registers and new calls fail; when it comes back the accounts register again. */
	public void setNetworkReachable(boolean reachable)
	{
		if (reachable && !mNetworkReachable)
			refreshRegisters();
		mNetworkReachable = reachable;
	}

	public Transports getSignalingTransportPorts()
	{
		Transports t = new Transports();
		t.udp = mTransports.udp;
		t.tcp = mTransports.tcp;
		t.tls = mTransports.tls;
		return t;
	}

	/**
	 * Only the values are kept; the engine rebinds its SIP sockets to the new ports.
	 */
	public void setSignalingTransportPorts(Transports transports)
	{
		mTransports.udp = transports.udp;
		mTransports.tcp = transports.tcp;
		mTransports.tls = transports.tls;
	}

	// ------------------------------------------------------------------ accounts

	/** identity: a SIP address such as "Name" <sip:user@domain>; proxy: the proxy's SIP URI. */
	public LinphoneProxyConfig createProxyConfig(String identity, String proxy) throws LinphoneCoreException
	{
		return new LinphoneProxyConfig(LinphoneAddress.parse(identity), identity, proxy);
	}

	/** The account registers from the next iterate(). */
	public void addProxyConfig(LinphoneProxyConfig cfg)
	{
		if (mProxyConfigs.contains(cfg))
			return;
		cfg.mState = RegistrationState.RegistrationNone;
		cfg.mRegisterPending = true;
		mProxyConfigs.add(cfg);
	}

	/** A registered account unregisters: RegistrationCleared from the next iterate(). */
	public void removeProxyConfig(LinphoneProxyConfig cfg)
	{
		if (!mProxyConfigs.remove(cfg))
			return;
		if (cfg == mDefaultProxyConfig)
			mDefaultProxyConfig = null;
		if (cfg.mState == RegistrationState.RegistrationOk)
			mClearedProxyConfigs.add(cfg);
	}

	public void setDefaultProxyConfig(LinphoneProxyConfig cfg)
	{
		mDefaultProxyConfig = cfg;
	}

	public LinphoneProxyConfig[] getProxyConfigList()
	{
		return mProxyConfigs.toArray(new LinphoneProxyConfig[0]);
	}

	public void addAuthInfo(LinphoneAuthInfo info)
	{
		mAuthInfos.add(info);
	}

	public void removeAuthInfo(LinphoneAuthInfo info)
	{
		mAuthInfos.remove(info);
	}

	/** The auth info of that user name; realm and domain must match when both sides give one. */
	public LinphoneAuthInfo findAuthInfo(String username, String realm, String domain)
	{
		for (LinphoneAuthInfo info : mAuthInfos)
		{
			if (info.mUsername.equals(username)
					&& (realm == null || info.mRealm == null || realm.equals(info.mRealm))
					&& (domain == null || info.mDomain == null || domain.equals(info.mDomain)))
				return info;
		}
		return null;
	}

	/** Every account registers again from the next iterate(). */
	public void refreshRegisters()
	{
		for (LinphoneProxyConfig cfg : mProxyConfigs)
			cfg.mRegisterPending = true;
	}

	// ------------------------------------------------------------------ calls

	/** A user name or number is called at the default account's domain; a full address as it is. */
	public LinphoneAddress interpretUrl(String destination) throws LinphoneCoreException
	{
		if (destination != null && destination.indexOf('@') >= 0)
			return LinphoneAddress.parse(destination);
		if (destination == null || destination.length() == 0)
			throw new LinphoneCoreException("No destination");
		if (mDefaultProxyConfig == null)
			throw new LinphoneCoreException("No account to call " + destination + " from");
		return new LinphoneAddress(null, destination, mDefaultProxyConfig.getDomain());
	}

	public LinphoneCallParams createDefaultCallParameters()
	{
		return new LinphoneCallParams(false);
	}

	/** The call starts at the next iterate(). */
	public LinphoneCall inviteAddressWithParams(LinphoneAddress to, LinphoneCallParams params)
	{
		LinphoneCall call = new LinphoneCall(to, params.copy(), mVideoDevice);
		mCalls.add(call);
		Log.i(TAG, "calling " + to.asString() + (params.getVideoEnabled() ? " with video" : ""));
		return call;
	}

	/** Re-negotiates a running call: with params, those; the call sends from the current camera. */
	public void updateCall(LinphoneCall call, LinphoneCallParams params)
	{
		// Applied at once with no state change; the engine re-negotiates the call with the remote
		// side and reports that through call states.
		if (params != null)
			call.mParams = params.copy();
		call.mVideoDevice = mVideoDevice;
	}

	/** The call leaves the list at once; CallEnd and CallReleased follow from iterate(). */
	public void terminateCall(LinphoneCall call)
	{
		if (mCalls.remove(call))
		{
			call.ended();
			mEndingCalls.add(call);
		}
	}

	public void terminateAllCalls()
	{
		for (LinphoneCall call : new ArrayList<LinphoneCall>(mCalls))
			terminateCall(call);
	}

	/** The latest call still running, or null. */
	public LinphoneCall getCurrentCall()
	{
		return mCalls.isEmpty() ? null : mCalls.get(mCalls.size() - 1);
	}

	public LinphoneCall[] getCalls()
	{
		return mCalls.toArray(new LinphoneCall[0]);
	}

	public int getCallsNb()
	{
		return mCalls.size();
	}

	// ------------------------------------------------------------------ engine

	/** One step of every registration and call; the listeners hear each step. */
	public void iterate()
	{
		if (mDestroyed)
			return;
		List<LinphoneProxyConfig> cleared = new ArrayList<LinphoneProxyConfig>(mClearedProxyConfigs);
		List<LinphoneProxyConfig> proxyConfigs = new ArrayList<LinphoneProxyConfig>(mProxyConfigs);
		List<LinphoneCall> endingCalls = new ArrayList<LinphoneCall>(mEndingCalls);
		List<LinphoneCall> calls = new ArrayList<LinphoneCall>(mCalls);
		mClearedProxyConfigs.clear();

		for (LinphoneProxyConfig cfg : cleared)
			setRegistrationState(cfg, RegistrationState.RegistrationCleared, "Unregistration done");

		for (LinphoneProxyConfig cfg : proxyConfigs)
		{
			if (!cfg.mRegisterPending || !mNetworkReachable)
				continue;
			if (cfg.mState != RegistrationState.RegistrationProgress)
			{
				setRegistrationState(cfg, RegistrationState.RegistrationProgress, "Registration in progress");
			}
			cfg.mRegisterPending = false;
			// Any auth info for this user name and domain registers; the password is never
			// checked, while a registrar would check it.
			LinphoneAuthInfo auth = findAuthInfo(cfg.mIdentityAddress.getUserName(), null, cfg.getDomain());
			if (auth != null)
			{
				cfg.mRealm = auth.mRealm;
				cfg.mError = Reason.None;
				setRegistrationState(cfg, RegistrationState.RegistrationOk, "Registration successful");
			}
			else
			{
				cfg.mError = Reason.BadCredentials;
				setRegistrationState(cfg, RegistrationState.RegistrationFailed, "Bad credentials");
			}
		}

		for (LinphoneCall call : endingCalls)
		{
			if (call.mState == LinphoneCall.State.CallEnd || call.mState == LinphoneCall.State.Error)
			{
				mEndingCalls.remove(call);
				setCallState(call, LinphoneCall.State.CallReleased, "Call released");
			}
			else
			{
				setCallState(call, LinphoneCall.State.CallEnd, "Call terminated");
			}
		}

		for (LinphoneCall call : calls)
		{
			if (!mCalls.contains(call))
				continue;
			switch (call.mState)
			{
			case Idle:
				if (mNetworkReachable)
				{
					setCallState(call, LinphoneCall.State.OutgoingInit, "Starting outgoing call");
				}
				else
				{
					mCalls.remove(call);
					call.ended();
					mEndingCalls.add(call);
					setCallState(call, LinphoneCall.State.Error, "Network unreachable");
				}
				break;
			case OutgoingInit:
				setCallState(call, LinphoneCall.State.OutgoingProgress, "Outgoing call in progress");
				break;
			case OutgoingProgress:
				call.connected();
				setCallState(call, LinphoneCall.State.Connected, "Connected");
				break;
			case Connected:
				setCallState(call, LinphoneCall.State.StreamsRunning, "Streams running");
				break;
			default:
				break;
			}
		}
	}

	private void setRegistrationState(LinphoneProxyConfig cfg, RegistrationState state, String message)
	{
		cfg.mState = state;
		for (LinphoneCoreListenerBase l : new ArrayList<LinphoneCoreListenerBase>(mListeners))
			l.registrationState(this, cfg, state, message);
	}

	private void setCallState(LinphoneCall call, LinphoneCall.State state, String message)
	{
		call.mState = state;
		for (LinphoneCoreListenerBase l : new ArrayList<LinphoneCoreListenerBase>(mListeners))
			l.callState(this, call, state, message);
	}

	/** Calls end without being announced; iterate() does nothing more. */
	public void destroy()
	{
		mDestroyed = true;
		mCalls.clear();
		mEndingCalls.clear();
		mListeners.clear();
	}
}
