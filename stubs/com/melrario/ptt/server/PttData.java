/*
 * Stand-in for the PTT server's database: the companies, users, channels and favourite groups of
 * a JSON data file, and what the server keeps about them while it runs (issued tokens, the channel
 * each user is in or listens to, the floor, talk and message history).
 */
package com.melrario.ptt.server;

import com.google.gson.Gson;
import com.melrario.ptt.packet.PK_RES_CHANNEL_MESSAGE_HISTORY;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PttData {
	/** The app version the server offers, and the oldest one it still lets in without an update. */
	public static class App {
		int version, required;
		String url;
	}

	public static class Company {
		String code, name;
		String sipprefix, sipdomain, sipport, siptransport, encryption;
		String vsize, vframe, vvtype, uselocation, videocodecs, audiocodecs;
	}

	public static class User {
		String id, company, password, name, position, department, image, token, sipid, sippassword;
		/** The channel the user is in ("" for none); the app enters it again after a login. */
		String lastchannel = "";
		transient Session mSession = null;
		transient Set<String> mListen = new HashSet<String>();
		transient String mOS, mOSVersion, mCarrier, mModel;
		/** The push registration id the app logged in with, for push messages to it. */
		transient String mPushToken = "";
	}

	public static class Channel {
		String code, company, name, ispublic, type, video, image = "", maker = "";
		List<String> members = new ArrayList<String>();
		List<String> admins = new ArrayList<String>();
		/** Who holds the floor: one user in a one-way channel, a list in a two-way one. */
		transient List<String> mSpeakers = new ArrayList<String>();
		transient List<Talk> mTalks = new ArrayList<Talk>();
		transient List<PK_RES_CHANNEL_MESSAGE_HISTORY.Item> mMessages = new ArrayList<PK_RES_CHANNEL_MESSAGE_HISTORY.Item>();
		transient String mLayoutType = "0", mLayoutMember = "0";
	}

	/** One floor grant; mEnd stays 0 while the speaker holds the floor. */
	public static class Talk {
		String mSpeaker, mLat, mLng;
		long mDate, mEnd = 0;
	}

	public static class Group {
		String id, name;
		List<String> members = new ArrayList<String>();
	}

	public static class Favorites {
		String user;
		List<Group> groups = new ArrayList<Group>();
	}

	App app;
	List<Company> companies;
	List<User> users;
	List<Channel> channels;
	List<Favorites> favorites;

	transient long mLastDate = 0;
	transient int mLastGroupID = 0;

	public static PttData Load(File _file) throws IOException {
		try (Reader r = Files.newBufferedReader(_file.toPath(), StandardCharsets.UTF_8)) {
			PttData d = new Gson().fromJson(r, PttData.class);
			for (Favorites f : d.favorites)
				for (Group g : f.groups)
					d.mLastGroupID = Math.max(d.mLastGroupID, Integer.parseInt(g.id));
			return d;
		}
	}

	/** A time in milliseconds that no earlier call gave, so history dates stay unique. */
	long NextDate() {
		mLastDate = Math.max(System.currentTimeMillis(), mLastDate + 1);
		return mLastDate;
	}

	String NextChannelCode() {
		int max = 0;
		for (Channel c : channels)
			max = Math.max(max, Integer.parseInt(c.code));
		return Integer.toString(max + 1);
	}

	Company FindCompany(String _code) {
		for (Company c : companies)
			if (c.code.equals(_code)) return c;
		return null;
	}

	User FindUser(String _id) {
		for (User u : users)
			if (u.id.equals(_id)) return u;
		return null;
	}

	User FindUserByToken(String _token) {
		for (User u : users)
			if (_token.equals(u.token)) return u;
		return null;
	}

	Channel FindChannel(String _code) {
		for (Channel c : channels)
			if (c.code.equals(_code)) return c;
		return null;
	}

	/** A public channel is open to its whole company, a private one to its maker and members. */
	boolean CanAccess(User _u, Channel _c) {
		return _c.company.equals(_u.company)
				&& (_c.ispublic.equals("Y") || _c.maker.equals(_u.id) || _c.members.contains(_u.id));
	}

	boolean IsAdmin(User _u, Channel _c) {
		return CanAccess(_u, _c) && (_c.maker.equals(_u.id) || _c.admins.contains(_u.id));
	}

	List<User> Members(Channel _c) {
		List<User> re = new ArrayList<User>();
		for (User u : users)
			if (CanAccess(u, _c)) re.add(u);
		return re;
	}

	/** Connected users in the channel, and with _listeners also those listening to it. */
	List<User> Present(String _code, boolean _listeners) {
		List<User> re = new ArrayList<User>();
		for (User u : users)
			if (u.mSession != null && (_code.equals(u.lastchannel) || (_listeners && u.mListen.contains(_code))))
				re.add(u);
		return re;
	}

	Favorites FavoritesOf(User _u) {
		for (Favorites f : favorites)
			if (f.user.equals(_u.id)) return f;
		Favorites f = new Favorites();
		f.user = _u.id;
		favorites.add(f);
		return f;
	}
}
