/*
 * Stand-in for one app connection to the PTT server: one JSON packet a line each way, the packet
 * classes of com.melrario.ptt.packet written with Gson as the app writes them. Each request is
 * answered from the server's data and changes it, and the change is broadcast to the other
 * connections concerned.
 */
package com.melrario.ptt.server;

import com.google.gson.Gson;
import com.melrario.ptt.packet.*;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class Session implements Runnable {
	/** History answers hold at most this many entries, the newest before the asked date. */
	static final int PAGE_SIZE = 20;

	Socket mSocket;
	PttData mData;
	HttpService mHttp;
	PttData.User mUser = null;
	Gson mGson = new Gson();
	BlockingQueue<String> mOut = new LinkedBlockingQueue<String>();
	volatile boolean mbClosed = false;

	Session(Socket _socket, PttData _data, HttpService _http) {
		mSocket = _socket;
		mData = _data;
		mHttp = _http;
	}

	@Override
	public void run() {
		Thread writer = new Thread(new Runnable() {
			@Override
			public void run() {
				WriteLoop();
			}
		}, "ptt-send");
		writer.setDaemon(true);
		writer.start();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				try {
					synchronized (mData) {
						Handle(line);
					}
				} catch (RuntimeException e) {
					System.out.println("PTT server stand-in: bad packet " + line + " (" + e + ")");
				}
			}
		} catch (IOException e) {
		}
		Close();
	}

	void WriteLoop() {
		try {
			Writer out = new BufferedWriter(new OutputStreamWriter(mSocket.getOutputStream(), StandardCharsets.UTF_8));
			while (!mbClosed) {
				String line = mOut.poll(1, TimeUnit.SECONDS);
				if (line != null) {
					out.write(line);
					out.write('\n');
					out.flush();
				}
			}
		} catch (Exception e) {
			Close();
		}
	}

	/** A closed connection takes its user off the floor and out of the channel's count. */
	void Close() {
		synchronized (mData) {
			if (mbClosed)
				return;
			mbClosed = true;
			if (mUser != null && mUser.mSession == this) {
				mUser.mSession = null;
				ReleaseFloor(mUser, mUser.lastchannel);
				Count(mUser.lastchannel);
			}
		}
		try {
			mSocket.close();
		} catch (IOException e) {
		}
		Main.Remove(this);
	}

	void Send(Object _packet) {
		if (!mbClosed)
			mOut.add(mGson.toJson(_packet));
	}

	static void Send(PttData.User _u, Object _packet) {
		if (_u.mSession != null)
			_u.mSession.Send(_packet);
	}

	static void Broadcast(List<PttData.User> _users, Object _packet) {
		for (PttData.User u : _users)
			Send(u, _packet);
	}

	void Handle(String _line) {
		String name = mGson.fromJson(_line, PK_BASE.class).getPKName();
		// nothing but a login is served before one succeeds
		if (name == null || (mUser == null && !name.equals("PK_REQ_LOGIN")))
			return;
		switch (name) {
		case "PK_REQ_LOGIN": Login(mGson.fromJson(_line, PK_REQ_LOGIN.class)); break;
		case "PK_REQ_KEEP_ALIVE": Send(new PK_RES_KEEP_ALIVE()); break;
		case "PK_REQ_CHANNEL_LIST": ChannelList(); break;
		case "PK_REQ_CHANNEL_ENTRANCE": Entrance(mGson.fromJson(_line, PK_REQ_CHANNEL_ENTRANCE.class)); break;
		case "PK_REQ_CHANNEL_LEAVING": Leaving(mGson.fromJson(_line, PK_REQ_CHANNEL_LEAVING.class)); break;
		case "PK_REQ_CHANNEL_GET_THE_FLOOR": GetTheFloor(mGson.fromJson(_line, PK_REQ_CHANNEL_GET_THE_FLOOR.class)); break;
		case "PK_REQ_CHANNEL_YIELD_THE_FLOOR": YieldTheFloor(mGson.fromJson(_line, PK_REQ_CHANNEL_YIELD_THE_FLOOR.class)); break;
		case "PK_REQ_CHANNEL_ENTRANCE_LIST": EntranceList(mGson.fromJson(_line, PK_REQ_CHANNEL_ENTRANCE_LIST.class)); break;
		case "PK_REQ_CHANNEL_HISTORY": History(mGson.fromJson(_line, PK_REQ_CHANNEL_HISTORY.class)); break;
		case "PK_REQ_CHANNEL_MESSAGE_HISTORY": MessageHistory(mGson.fromJson(_line, PK_REQ_CHANNEL_MESSAGE_HISTORY.class)); break;
		case "PK_REQ_CHANNEL_MESSAGE": Message(mGson.fromJson(_line, PK_REQ_CHANNEL_MESSAGE.class)); break;
		case "PK_REQ_SEARCH_USER_BY_NAME": SearchUser(mGson.fromJson(_line, PK_REQ_SEARCH_USER_BY_NAME.class)); break;
		case "PK_REQ_GET_CHANNEL_MEMBERS": ChannelMembers(mGson.fromJson(_line, PK_REQ_GET_CHANNEL_MEMBERS.class)); break;
		case "PK_REQ_CREATE_PRIVATE_CHANNEL": CreateChannel(mGson.fromJson(_line, PK_REQ_CREATE_PRIVATE_CHANNEL.class)); break;
		case "PK_REQ_MODIFY_PRIVATE_CHANNEL": ModifyChannel(mGson.fromJson(_line, PK_REQ_MODIFY_PRIVATE_CHANNEL.class)); break;
		case "PK_REQ_DELETE_PRIVATE_CHANNEL": DeleteChannel(mGson.fromJson(_line, PK_REQ_DELETE_PRIVATE_CHANNEL.class)); break;
		case "PK_REQ_CHANNEL_ENTRANCE_WITH_NOTICE": EntranceWithNotice(mGson.fromJson(_line, PK_REQ_CHANNEL_ENTRANCE_WITH_NOTICE.class)); break;
		case "PK_REQ_CHANNEL_LEAVING_WITH_NOTICE": LeavingWithNotice(mGson.fromJson(_line, PK_REQ_CHANNEL_LEAVING_WITH_NOTICE.class)); break;
		case "PK_REQ_GET_FAVORITE_USER_LIST": Send(FavoriteList()); break;
		case "PK_REQ_MODIFY_FAVORITE_USER_LIST": ModifyFavorites(mGson.fromJson(_line, PK_REQ_MODIFY_FAVORITE_USER_LIST.class)); break;
		case "PK_REQ_SAVE_USER_INFO": SaveUserInfo(mGson.fromJson(_line, PK_REQ_SAVE_USER_INFO.class)); break;
		case "PK_REQ_CHANNEL_CHANGE_LAYOUT": ChangeLayout(mGson.fromJson(_line, PK_REQ_CHANNEL_CHANGE_LAYOUT.class)); break;
		default: System.out.println("PTT server stand-in: no handler for " + name);
		}
	}

	//------------------------------------------------------------------------------------------
	// login

	/** By token, or by name "id.company" with password and company; an unknown token gets 502. */
	void Login(PK_REQ_LOGIN _p) {
		PttData.User u;
		if (_p.getLoginToken() != null && _p.getLoginToken().length() > 0) {
			u = mData.FindUserByToken(_p.getLoginToken());
			if (u == null) {
				Send(LoginFailure("502"));
				return;
			}
		} else {
			String company = Empty(_p.getCompany());
			String id = Empty(_p.getName());
			if (id.endsWith("." + company))
				id = id.substring(0, id.length() - company.length() - 1);
			u = mData.FindUser(id);
			if (u == null || !u.company.equals(company)) {
				Send(LoginFailure("404"));
				return;
			}
			if (!u.password.equals(_p.getPassword())) {
				Send(LoginFailure("401"));
				return;
			}
			u.token = UUID.randomUUID().toString();
		}
		// a newer connection of the same user takes over from the old one
		if (u.mSession != null && u.mSession != this)
			u.mSession.mUser = null;
		mUser = u;
		u.mSession = this;
		u.mOS = _p.getOS();
		u.mOSVersion = _p.getOSVersion();
		u.mCarrier = _p.getOperator();
		u.mModel = _p.getModelName();
		u.mPushToken = Empty(_p.getPushToken());
		PttData.Channel last = mData.FindChannel(u.lastchannel);
		if (last == null || !mData.CanAccess(u, last))
			u.lastchannel = "";

		int version = 0;
		try {
			version = _p.getAppVersion();
		} catch (NumberFormatException e) {
		}
		String update = version < mData.app.required ? "M" : (version < mData.app.version ? "Y" : "N");
		PttData.Company c = mData.FindCompany(u.company);
		ProfileImageManager.Item img = Image(u.id);
		Send(new PK_RES_LOGIN("200", c.name, c.sipprefix, u.sipid, u.sippassword, c.sipdomain, c.siptransport, c.sipdomain, c.sipport, c.encryption,
				c.vsize, c.vframe, c.vvtype, c.uselocation, mHttp.mBase + "/upload", mHttp.mBase + "/upload", u.lastchannel,
				Integer.toString(mData.app.version), update, mHttp.mBase + mData.app.url, c.videocodecs, c.audiocodecs,
				u.token, u.id, img.getSImage(), img.getOImage()));
		// the others in the user's channel count the user again
		Count(u.lastchannel, u);
	}

	static PK_RES_LOGIN LoginFailure(String _result) {
		return new PK_RES_LOGIN(_result, null, null, null, null, null, null, null, null, null, null, null, null,
				null, null, null, null, null, null, null, null, null, null, null, null, null);
	}

	void SaveUserInfo(PK_REQ_SAVE_USER_INFO _p) {
		mUser.mOS = _p.getOS();
		mUser.mOSVersion = _p.getOSVersion();
		mUser.mCarrier = _p.getMobileCarrier();
		mUser.mModel = _p.getModelName();
		Send(new PK_RES_SAVE_USER_INFO("200"));
	}

	//------------------------------------------------------------------------------------------
	// channels

	/** The channel as _u sees it: admin or not, and whether _u is in it or listens to it. */
	Item_Channel ChannelItem(PttData.Channel _c, PttData.User _u) {
		PttData.User maker = mData.FindUser(_c.maker);
		return new Item_Channel(_c.name, _c.code, _c.ispublic, _c.video, _c.type, mData.IsAdmin(_u, _c) ? "Y" : "N",
				_c.maker, maker != null ? maker.name : "", _c.image,
				_c.code.equals(_u.lastchannel) ? "Y" : "N", _u.mListen.contains(_c.code) ? "Y" : "N");
	}

	void ChannelList() {
		PK_RES_CHANNEL_LIST r = new PK_RES_CHANNEL_LIST();
		for (PttData.Channel c : mData.channels)
			if (mData.CanAccess(mUser, c))
				r.addItem(ChannelItem(c, mUser));
		r.setResult("200");
		Send(r);
	}

	/** Tells everyone in the channel how many are in it. */
	void Count(String _code) {
		Count(_code, null);
	}

	void Count(String _code, PttData.User _skip) {
		if (mData.FindChannel(_code) == null)
			return;
		List<PttData.User> in = mData.Present(_code, false);
		for (PttData.User u : in)
			if (u != _skip)
				Send(u, new PK_BROADCAST_CHANNEL_ENTRANCE_COUNT(_code, Integer.toString(in.size())));
	}

	/** Listen "N" makes the channel the one the user is in (leaving the last one), "Y" listens to it. */
	void Entrance(PK_REQ_CHANNEL_ENTRANCE _p) {
		PttData.Channel c = mData.FindChannel(_p.getCode());
		String listen = "Y".equals(_p.getListen()) ? "Y" : "N";
		String result = c == null ? "404" : !mData.CanAccess(mUser, c) ? "403"
				: (listen.equals("Y") && c.code.equals(mUser.lastchannel)) ? "409" : "200";
		if (!result.equals("200")) {
			Send(new PK_RES_CHANNEL_ENTRANCE(result, _p.getCode(), listen, new ArrayList<PK_CLASS_SPEAKER>()));
			return;
		}
		if (listen.equals("Y")) {
			mUser.mListen.add(c.code);
			Send(new PK_RES_CHANNEL_ENTRANCE("200", c.code, "Y", Speakers(c)));
			return;
		}
		String previous = mUser.lastchannel;
		if (!previous.equals(c.code)) {
			ReleaseFloor(mUser, previous);
			mUser.lastchannel = c.code;
			Count(previous);
		}
		mUser.mListen.remove(c.code);
		Send(new PK_RES_CHANNEL_ENTRANCE("200", c.code, "N", Speakers(c)));
		Count(c.code);
	}

	/** Leaves the channel the user is in, or stops listening to it. */
	void Leaving(PK_REQ_CHANNEL_LEAVING _p) {
		String code = _p.getCode();
		if (mData.FindChannel(code) == null) {
			Send(new PK_RES_CHANNEL_LEAVING("404", code));
			return;
		}
		Send(new PK_RES_CHANNEL_LEAVING("200", code));
		mUser.mListen.remove(code);
		if (code.equals(mUser.lastchannel)) {
			ReleaseFloor(mUser, code);
			mUser.lastchannel = "";
			Count(code);
		}
	}

	void EntranceList(PK_REQ_CHANNEL_ENTRANCE_LIST _p) {
		PK_RES_CHANNEL_ENTRANCE_LIST r = new PK_RES_CHANNEL_ENTRANCE_LIST(_p.getCode());
		PttData.Channel c = mData.FindChannel(_p.getCode());
		r.setResult(c == null ? "404" : !mData.CanAccess(mUser, c) ? "403" : "200");
		if (r.getResult().equals("200")) {
			for (PttData.User u : mData.Present(c.code, false)) {
				ProfileImageManager.Item img = Image(u.id);
				r.addItem(new PK_RES_CHANNEL_ENTRANCE_LIST.Item(u.id, u.name, img.getSImage(), img.getOImage()));
			}
		}
		Send(r);
	}

	void ChannelMembers(PK_REQ_GET_CHANNEL_MEMBERS _p) {
		PK_RES_GET_CHANNEL_MEMBERS r = new PK_RES_GET_CHANNEL_MEMBERS(_p.getCode());
		PttData.Channel c = mData.FindChannel(_p.getCode());
		r.setResult(c == null ? "404" : !mData.CanAccess(mUser, c) ? "403" : "200");
		if (r.getResult().equals("200")) {
			for (PttData.User u : mData.Members(c)) {
				ProfileImageManager.Item img = Image(u.id);
				r.addItem(new Item_ChannelUser(u.id, u.name, u.position, u.department, mData.IsAdmin(u, c) ? "Y" : "N", img.getSImage(), img.getOImage()));
			}
		}
		Send(r);
	}

	/** Users of the user's company whose name holds the keyword. */
	void SearchUser(PK_REQ_SEARCH_USER_BY_NAME _p) {
		PK_RES_SEARCH_USER_BY_NAME r = new PK_RES_SEARCH_USER_BY_NAME();
		String keyword = Empty(_p.getKeyWord()).toLowerCase();
		for (PttData.User u : mData.users) {
			if (u.company.equals(mUser.company) && u.name.toLowerCase().contains(keyword)) {
				ProfileImageManager.Item img = Image(u.id);
				r.addItem(new Item_SearchUser(u.id, u.name, u.position, u.department, img.getSImage(), img.getOImage()));
			}
		}
		r.setResult("200");
		Send(r);
	}

	void ChangeLayout(PK_REQ_CHANNEL_CHANGE_LAYOUT _p) {
		PttData.Channel c = mData.FindChannel(_p.getCode());
		String result = c == null ? "404" : !mData.IsAdmin(mUser, c) ? "403" : "200";
		if (result.equals("200")) {
			c.mLayoutType = _p.getType();
			c.mLayoutMember = _p.getMember();
		}
		Send(new PK_RES_CHANNEL_CHANGE_LAYOUT(result, _p.getCode()));
	}

	//------------------------------------------------------------------------------------------
	// the floor

	List<PK_CLASS_SPEAKER> Speakers(PttData.Channel _c) {
		List<PK_CLASS_SPEAKER> re = new ArrayList<PK_CLASS_SPEAKER>();
		for (String id : _c.mSpeakers)
			re.add(new PK_CLASS_SPEAKER(id, mData.FindUser(id).name));
		return re;
	}

	/**
	 * Only in the channel the user is in. A one-way channel has one speaker: a taken floor refuses
	 * a member (409) and passes to a channel admin; a two-way channel adds the user to its speakers.
	 */
	void GetTheFloor(PK_REQ_CHANNEL_GET_THE_FLOOR _p) {
		PttData.Channel c = mData.FindChannel(_p.getCode());
		String result = "200";
		if (c == null)
			result = "404";
		else if (!c.code.equals(mUser.lastchannel))
			result = "403";
		else if (c.type.equals("oneway") && !c.mSpeakers.isEmpty() && !c.mSpeakers.contains(mUser.id) && !mData.IsAdmin(mUser, c))
			result = "409";
		Send(new PK_RES_CHANNEL_GET_THE_FLOOR(result, _p.getCode()));
		if (!result.equals("200") || c.mSpeakers.contains(mUser.id))
			return;

		boolean takeover = c.type.equals("oneway") && !c.mSpeakers.isEmpty();
		if (takeover)
			EndTalk(c, c.mSpeakers.remove(0));
		c.mSpeakers.add(mUser.id);

		PttData.Talk t = new PttData.Talk();
		t.mSpeaker = mUser.id;
		t.mDate = mData.NextDate();
		t.mLat = Empty(_p.getLat());
		t.mLng = Empty(_p.getLng());
		c.mTalks.add(t);

		if (takeover || c.type.equals("twoway")) {
			Broadcast(mData.Present(c.code, true), new PK_BROADCAST_CHANGE_SPEAKER(c.code, Speakers(c)));
		} else {
			ProfileImageManager.Item img = Image(mUser.id);
			Broadcast(mData.Present(c.code, true), new PK_BROADCAST_GET_THE_FLOOR(c.code, mUser.id, mUser.name, c.name, img.getSImage(), img.getOImage()));
		}
	}

	void YieldTheFloor(PK_REQ_CHANNEL_YIELD_THE_FLOOR _p) {
		Send(new PK_RES_CHANNEL_YIELD_THE_FLOOR(mData.FindChannel(_p.getCode()) == null ? "404" : "200", _p.getCode()));
		ReleaseFloor(mUser, _p.getCode());
	}

	void ReleaseFloor(PttData.User _u, String _code) {
		PttData.Channel c = mData.FindChannel(_code);
		if (c == null || !c.mSpeakers.remove(_u.id))
			return;
		EndTalk(c, _u.id);
		if (c.type.equals("twoway"))
			Broadcast(mData.Present(c.code, true), new PK_BROADCAST_CHANGE_SPEAKER(c.code, Speakers(c)));
		else
			Broadcast(mData.Present(c.code, true), new PK_BROADCAST_YIELD_THE_FLOOR(c.code, _u.id, _u.name));
	}

	/**
	 * Ends the speaker's open talk. Its recording would come from the media server; the VoIP
	 * stand-in carries no sound, so the file store gets silence of the talk's length.
	 */
	void EndTalk(PttData.Channel _c, String _speaker) {
		for (PttData.Talk t : _c.mTalks) {
			if (t.mEnd == 0 && t.mSpeaker.equals(_speaker)) {
				t.mEnd = Math.max(System.currentTimeMillis(), t.mDate);
				mHttp.Put(RecordingKey(_c, t), Silence((t.mEnd - t.mDate) / 1000));
			}
		}
	}

	static String RecordingKey(PttData.Channel _c, PttData.Talk _t) {
		return "rec/" + _c.code + "_" + _t.mDate + ".wav";
	}

	/** 16-bit mono PCM at 8 kHz. */
	static byte[] Silence(long _seconds) {
		int n = (int) (_seconds * 16000);
		ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
		b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
		b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
		return b.array();
	}

	//------------------------------------------------------------------------------------------
	// history and messages

	/** "0" asks for the newest page, a date for the page before it. */
	static long Before(String _date) {
		try {
			long d = Long.parseLong(_date);
			return d > 0 ? d : Long.MAX_VALUE;
		} catch (NumberFormatException e) {
			return Long.MAX_VALUE;
		}
	}

	void History(PK_REQ_CHANNEL_HISTORY _p) {
		PK_RES_CHANNEL_HISTORY r = new PK_RES_CHANNEL_HISTORY(_p.getCode());
		PttData.Channel c = mData.FindChannel(_p.getCode());
		r.setResult(c == null ? "404" : !mData.CanAccess(mUser, c) ? "403" : "200");
		if (r.getResult().equals("200")) {
			long before = Before(_p.getFirstDate());
			List<PttData.Talk> page = new ArrayList<PttData.Talk>();
			for (PttData.Talk t : c.mTalks)
				if (t.mDate < before) page.add(t);
			for (PttData.Talk t : page.subList(Math.max(0, page.size() - PAGE_SIZE), page.size())) {
				ProfileImageManager.Item img = Image(t.mSpeaker);
				boolean ended = t.mEnd > 0;
				r.addItem(new PK_RES_CHANNEL_HISTORY.Item(t.mSpeaker, mData.FindUser(t.mSpeaker).name, img.getSImage(), img.getOImage(), "1",
						Long.toString(t.mDate), ended ? mHttp.Url(RecordingKey(c, t)) : "", t.mLat, t.mLng,
						ended ? Long.toString((t.mEnd - t.mDate) / 1000) : ""));
			}
		}
		Send(r);
	}

	void MessageHistory(PK_REQ_CHANNEL_MESSAGE_HISTORY _p) {
		PK_RES_CHANNEL_MESSAGE_HISTORY r = new PK_RES_CHANNEL_MESSAGE_HISTORY(_p.getCode());
		PttData.Channel c = mData.FindChannel(_p.getCode());
		r.setResult(c == null ? "404" : !mData.CanAccess(mUser, c) ? "403" : "200");
		if (r.getResult().equals("200")) {
			long before = Before(_p.getFirstDate());
			List<PK_RES_CHANNEL_MESSAGE_HISTORY.Item> page = new ArrayList<PK_RES_CHANNEL_MESSAGE_HISTORY.Item>();
			for (PK_RES_CHANNEL_MESSAGE_HISTORY.Item i : c.mMessages)
				if (Long.parseLong(i.getCDate()) < before) page.add(i);
			for (PK_RES_CHANNEL_MESSAGE_HISTORY.Item i : page.subList(Math.max(0, page.size() - PAGE_SIZE), page.size()))
				r.addItem(i);
		}
		Send(r);
	}

	/** Stored, answered, and broadcast to everyone in or listening to the channel and the sender. */
	void Message(PK_REQ_CHANNEL_MESSAGE _p) {
		PttData.Channel c = mData.FindChannel(_p.getCode());
		String result = c == null ? "404" : !mData.CanAccess(mUser, c) ? "403" : Empty(_p.getMessage()).isEmpty() ? "400" : "200";
		String date = result.equals("200") ? Long.toString(mData.NextDate()) : "";
		Send(new PK_RES_CHANNEL_MESSAGE(_p.getCode(), date, _p.getUniqueID(), result));
		if (!result.equals("200"))
			return;

		ProfileImageManager.Item img = Image(mUser.id);
		PK_RES_CHANNEL_MESSAGE_HISTORY.Item i = new PK_RES_CHANNEL_MESSAGE_HISTORY.Item(mUser.id, mUser.name, img.getSImage(), img.getOImage(),
				Empty(_p.getType()), date, _p.getMessage(), _p.getLat(), _p.getLng(), Empty(_p.getFileName()), Empty(_p.getFileSize()));
		c.mMessages.add(i);
		PK_BROADCAST_CHANNEL_MESSAGE b = new PK_BROADCAST_CHANNEL_MESSAGE(c.code);
		b.addItem(i);
		List<PttData.User> to = mData.Present(c.code, true);
		if (!to.contains(mUser))
			to.add(mUser);
		Broadcast(to, b);
	}

	//------------------------------------------------------------------------------------------
	// private channels

	static boolean IsType(String _type) {
		return "oneway".equals(_type) || "twoway".equals(_type);
	}

	void AddMember(PttData.Channel _c, String _id, String _admin) {
		PttData.User u = mData.FindUser(_id);
		if (u == null || !u.company.equals(_c.company) || u.id.equals(_c.maker))
			return;
		if (!_c.members.contains(_id))
			_c.members.add(_id);
		SetAdmin(_c, _id, _admin);
	}

	static void SetAdmin(PttData.Channel _c, String _id, String _admin) {
		_c.admins.remove(_id);
		if ("Y".equals(_admin))
			_c.admins.add(_id);
	}

	/** The maker is its admin; CREATE_CHANNEL goes to every member online. */
	void CreateChannel(PK_REQ_CREATE_PRIVATE_CHANNEL _p) {
		if (Empty(_p.getName()).trim().isEmpty() || !IsType(_p.getType())) {
			Send(new PK_RES_CREATE_PRIVATE_CHANNEL("400"));
			return;
		}
		PttData.Channel c = new PttData.Channel();
		c.code = mData.NextChannelCode();
		c.company = mUser.company;
		c.name = _p.getName();
		c.ispublic = "N";
		c.type = _p.getType();
		c.video = "Y".equals(_p.getVideo()) ? "Y" : "N";
		c.image = Empty(_p.getImage());
		c.maker = mUser.id;
		for (PK_REQ_CREATE_PRIVATE_CHANNEL.Item i : _p.getItems())
			AddMember(c, i.getUserName(), i.getAdmin());
		mData.channels.add(c);
		Send(new PK_RES_CREATE_PRIVATE_CHANNEL("200"));

		for (PttData.User u : mData.Members(c)) {
			PK_BROADCAST_CREATE_CHANNEL b = new PK_BROADCAST_CREATE_CHANNEL();
			b.addItem(ChannelItem(c, u));
			Send(u, b);
		}
	}

	/**
	 * By an admin of a private channel. Members who stay get MODIFY_CHANNEL, new ones
	 * CREATE_CHANNEL, removed ones DELETE_CHANNEL (and are taken out of it).
	 */
	void ModifyChannel(PK_REQ_MODIFY_PRIVATE_CHANNEL _p) {
		PttData.Channel c = mData.FindChannel(_p.getCode());
		String result = c == null ? "404" : (c.ispublic.equals("Y") || !mData.IsAdmin(mUser, c)) ? "403" : "200";
		Send(new PK_RES_MODIFY_PRIVATE_CHANNEL(_p.getCode(), result));
		if (!result.equals("200"))
			return;

		List<PttData.User> before = mData.Members(c);
		if (!Empty(_p.getName()).trim().isEmpty())
			c.name = _p.getName();
		if (IsType(_p.getType()) && !_p.getType().equals(c.type)) {
			// the floor of the old kind ends with it
			for (String s : c.mSpeakers)
				EndTalk(c, s);
			c.mSpeakers.clear();
			c.type = _p.getType();
		}
		if ("Y".equals(_p.getVideo()) || "N".equals(_p.getVideo()))
			c.video = _p.getVideo();
		if (!Empty(_p.getImage()).isEmpty())
			c.image = _p.getImage();
		for (PK_REQ_MODIFY_PRIVATE_CHANNEL.Item i : _p.getInItems())
			AddMember(c, i.getUserName(), i.getAdmin());
		for (PK_REQ_MODIFY_PRIVATE_CHANNEL.Item i : _p.getOutItems()) {
			c.members.remove(i.getUserName());
			c.admins.remove(i.getUserName());
		}
		for (PK_REQ_MODIFY_PRIVATE_CHANNEL.Item i : _p.getModifyItems())
			if (c.members.contains(i.getUserName()))
				SetAdmin(c, i.getUserName(), i.getAdmin());

		List<PttData.User> after = mData.Members(c);
		for (PttData.User u : before) {
			if (after.contains(u))
				continue;
			u.mListen.remove(c.code);
			if (c.code.equals(u.lastchannel)) {
				ReleaseFloor(u, c.code);
				u.lastchannel = "";
				Count(c.code);
			}
			Send(u, new PK_BROADCAST_DELETE_CHANNEL(c.code));
		}
		for (PttData.User u : after) {
			if (before.contains(u)) {
				PK_BROADCAST_MODIFY_CHANNEL b = new PK_BROADCAST_MODIFY_CHANNEL();
				b.addItem(ChannelItem(c, u));
				Send(u, b);
			} else {
				PK_BROADCAST_CREATE_CHANNEL b = new PK_BROADCAST_CREATE_CHANNEL();
				b.addItem(ChannelItem(c, u));
				Send(u, b);
			}
		}
	}

	/** By the maker only; DELETE_CHANNEL goes to every member online. */
	void DeleteChannel(PK_REQ_DELETE_PRIVATE_CHANNEL _p) {
		PttData.Channel c = mData.FindChannel(_p.getCode());
		String result = c == null ? "404" : !c.maker.equals(mUser.id) ? "403" : "200";
		Send(new PK_RES_DELETE_PRIVATE_CHANNEL(result));
		if (!result.equals("200"))
			return;

		List<PttData.User> members = mData.Members(c);
		mData.channels.remove(c);
		for (PttData.User u : members) {
			u.mListen.remove(c.code);
			if (c.code.equals(u.lastchannel))
				u.lastchannel = "";
			Send(u, new PK_BROADCAST_DELETE_CHANNEL(c.code));
		}
	}

	//------------------------------------------------------------------------------------------
	// entrance and leaving with notice

	/** By a channel admin: every member online is put into the channel and told so. */
	void EntranceWithNotice(PK_REQ_CHANNEL_ENTRANCE_WITH_NOTICE _p) {
		PttData.Channel c = mData.FindChannel(_p.getCode());
		String result = c == null ? "404" : !mData.IsAdmin(mUser, c) ? "403" : "200";
		Send(new PK_RES_CHANNEL_ENTRANCE_WITH_NOTICE(result, _p.getCode(), _p.getType()));
		if (!result.equals("200"))
			return;

		for (PttData.User u : mData.Members(c)) {
			if (u.mSession == null)
				continue;
			String previous = u.lastchannel;
			if (!previous.equals(c.code)) {
				ReleaseFloor(u, previous);
				u.lastchannel = c.code;
				Count(previous);
			}
			u.mListen.remove(c.code);
			Send(u, new PK_BROADCAST_CHANNEL_ENTRANCE_WITH_NOTICE(c.code, mUser.id));
		}
		Count(c.code);
	}

	/** By a channel admin: the others in the channel are told; it has no answer packet. */
	void LeavingWithNotice(PK_REQ_CHANNEL_LEAVING_WITH_NOTICE _p) {
		PttData.Channel c = mData.FindChannel(_p.getCode());
		if (c == null || !mData.IsAdmin(mUser, c))
			return;
		for (PttData.User u : mData.Present(c.code, false))
			if (u != mUser)
				Send(u, new PK_BROADCAST_CHANNEL_LEAVING_WITH_NOTICE(c.code, mUser.id));
	}

	//------------------------------------------------------------------------------------------
	// favourite users

	PK_RES_GET_FAVORITE_USER_LIST FavoriteList() {
		PK_RES_GET_FAVORITE_USER_LIST r = new PK_RES_GET_FAVORITE_USER_LIST();
		for (PttData.Group g : mData.FavoritesOf(mUser).groups) {
			Item_Favorite_user_group group = new Item_Favorite_user_group(g.id, g.name);
			for (String id : g.members) {
				PttData.User u = mData.FindUser(id);
				ProfileImageManager.Item img = Image(id);
				group.AddItem(new Item_Favorite_user_group_members(u.id, u.name, u.position, u.department, img.getSImage(), img.getOImage(), u.sipid));
			}
			r.AddGroup(group);
		}
		r.setResult("200");
		return r;
	}

	/** Answers each change's result, then the new list, which is what the app redraws from. */
	void ModifyFavorites(PK_REQ_MODIFY_FAVORITE_USER_LIST _p) {
		PttData.Favorites f = mData.FavoritesOf(mUser);
		PK_RES_MODIFY_FAVORITE_USER_LIST r = new PK_RES_MODIFY_FAVORITE_USER_LIST();
		for (Item_ModifyFavoriteUser i : _p.GetList()) {
			i.setResult(ModifyFavorite(f, i));
			r.AddItem(i);
		}
		r.setResult("200");
		Send(r);
		Send(FavoriteList());
	}

	/** "A" adds a group (no group id) or a member, "M" renames a group, "D" deletes a member or a group. */
	String ModifyFavorite(PttData.Favorites _f, Item_ModifyFavoriteUser _i) {
		String username = Empty(_i.GetUserName());
		if ("A".equals(_i.GetType()) && Empty(_i.GetGroupID()).isEmpty()) {
			PttData.Group g = new PttData.Group();
			g.id = Integer.toString(++mData.mLastGroupID);
			g.name = Empty(_i.GetGroupName());
			_f.groups.add(g);
			return "200";
		}
		PttData.Group g = null;
		for (PttData.Group x : _f.groups)
			if (x.id.equals(_i.GetGroupID())) g = x;
		if (g == null)
			return "404";
		if ("A".equals(_i.GetType())) {
			PttData.User u = mData.FindUser(username);
			if (u == null || !u.company.equals(mUser.company))
				return "404";
			if (!g.members.contains(username))
				g.members.add(username);
		} else if ("M".equals(_i.GetType())) {
			g.name = Empty(_i.GetGroupName());
		} else if ("D".equals(_i.GetType())) {
			if (username.isEmpty())
				_f.groups.remove(g);
			else
				g.members.remove(username);
		} else
			return "400";
		return "200";
	}

	//------------------------------------------------------------------------------------------

	static ProfileImageManager.Item Image(String _id) {
		return Main.mProfileImageManager.GetImage(_id);
	}

	static String Empty(String _v) {
		return _v == null ? "" : _v;
	}
}
