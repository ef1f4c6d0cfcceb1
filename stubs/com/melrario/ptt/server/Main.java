/*
 * Stand-in for the PTT server the app logs in to. It loads its data file (users, companies,
 * channels, favourite groups), takes the app's TLS connections (key and certificate in
 * pttserver.p12 beside the data file), one Session each, and serves the provisioning and file
 * endpoints over HTTP.
 *
 * Run: Main <tls port> <http port> [data file, default stubs/pttdata.json]
 * Tests: Start(0, 0, file) binds free ports and returns them; Stop() closes everything.
 */
package com.melrario.ptt.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public class Main {
	public static final String DEFAULT_DATA = "stubs/pttdata.json";
	static final char[] KEYSTORE_PASSPHRASE = "pttserver".toCharArray();

	public static ProfileImageManager mProfileImageManager = null;

	static PttData mData = null;
	static SSLServerSocket mServerSocket = null;
	static HttpService mHttp = null;
	static Thread mAcceptThread = null;
	static final List<Session> mSessions = new ArrayList<Session>();

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: Main <tls port> <http port> [data file]");
			System.exit(2);
		}
		int[] ports = Start(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args.length > 2 ? args[2] : DEFAULT_DATA);
		System.out.println("PTT server stand-in: TLS port " + ports[0] + ", HTTP port " + ports[1]);
		mAcceptThread.join();
	}

	/** Returns the bound TLS and HTTP ports; 0 asks for free ones. */
	public static synchronized int[] Start(int _tlsport, int _httpport, String _datafile) throws Exception {
		Stop();
		File data = new File(_datafile).getAbsoluteFile();
		mData = PttData.Load(data);

		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(data.getParentFile(), "pttserver.p12"))) {
			ks.load(in, KEYSTORE_PASSPHRASE);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, KEYSTORE_PASSPHRASE);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		mServerSocket = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(_tlsport, 50, InetAddress.getLoopbackAddress());

		mHttp = new HttpService(mData, _httpport, mServerSocket.getLocalPort());
		mProfileImageManager = new ProfileImageManager(mData, new File(data.getParentFile(), "images"), mHttp);

		final SSLServerSocket ss = mServerSocket;
		mAcceptThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!ss.isClosed()) {
					try {
						Socket s = ss.accept();
						Session session = new Session(s, mData, mHttp);
						synchronized (mSessions) {
							mSessions.add(session);
						}
						Thread t = new Thread(session, "ptt-session");
						t.setDaemon(true);
						t.start();
					} catch (IOException e) {
						// closed by Stop
					}
				}
			}
		}, "ptt-accept");
		mAcceptThread.setDaemon(true);
		mAcceptThread.start();
		return new int[] { mServerSocket.getLocalPort(), mHttp.GetPort() };
	}

	public static synchronized void Stop() {
		if (mServerSocket == null)
			return;
		try {
			mServerSocket.close();
		} catch (IOException e) {
		}
		if (mHttp != null)
			mHttp.Stop();
		List<Session> all;
		synchronized (mSessions) {
			all = new ArrayList<Session>(mSessions);
		}
		for (Session s : all)
			s.Close();
		mServerSocket = null;
		mHttp = null;
	}

	static void Remove(Session _s) {
		synchronized (mSessions) {
			mSessions.remove(_s);
		}
	}
}
