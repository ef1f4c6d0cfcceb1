/*
 * Opens a TLS connection to the server on localhost at the given port, trusting the certificates
 * in the PKCS12 keystore file, and logs in with a token before the constructor returns. A daemon
 * thread reads each received line into a blocking queue. send writes one packet as one JSON line,
 * and await takes lines from that queue until one has the wanted "pkname". close ends the socket,
 * which ends the reader loop.
 */
package com.ixlanix.ispy;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.melrario.ptt.packet.PK_REQ_LOGIN;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.security.KeyStore;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * A second user of the same server: a TLS connection without the app, logged in by token, that
 * sends packets and keeps the lines it receives.
 */
public class SecondUser implements AutoCloseable
{
	final SSLSocket mSocket;
	final PrintStream mOut;
	/**
	 * Unbounded: lines that no await asks for stay queued until a later await takes them off and
	 * drops them.
	 */
	final LinkedBlockingQueue<String> mLines = new LinkedBlockingQueue<String>();

	public SecondUser(int _port, String _token) throws Exception
	{
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream("src/main/res/raw/xrospttclient"))
		{
			ks.load(in, "<keystore-passphrase>".toCharArray());
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		SSLContext ctx = SSLContext.getInstance("TLS");
		// No key managers are given, so the keystore only decides which server certificates are
		// trusted.
		ctx.init(null, tmf.getTrustManagers(), null);
		mSocket = (SSLSocket)ctx.getSocketFactory().createSocket("localhost", _port);
		mOut = new PrintStream(mSocket.getOutputStream(), true, "UTF-8");
		final BufferedReader in = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), "UTF-8"));
		Thread t = new Thread(() -> {
			try
			{
				String line;
				// A null from readLine (the stream ended) or an exception from a closed socket
				// stops the loop; the empty catch keeps that quiet.
				while ((line = in.readLine()) != null)
					mLines.add(line);
			}
			catch (Exception e)
			{
			}
		});
		// A daemon thread, so a connection that is never closed does not keep the JVM running.
		t.setDaemon(true);
		t.start();
		send(new PK_REQ_LOGIN(_token, "", "", "", "", "android", "en_US", "15", "test", "test", "", "1", "", "iSpy"));
		// Without a login answer within await's ten seconds, the constructor throws
		// AssertionError.
		await("PK_RES_LOGIN");
	}

	public void send(Object _packet)
	{
		// The stream was made with autoflush, so println sends each packet at once.
		mOut.println(new Gson().toJson(_packet));
	}

	/** The next received packet of that name (earlier other packets are dropped). */
	public String await(String _pkname) throws InterruptedException
	{
		// Each poll waits at most 100 ms, so the deadline is checked about ten times a second.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end)
		{
			String line = mLines.poll(100, TimeUnit.MILLISECONDS);
			// A line that is not a JSON object with a "pkname" throws here instead of being
			// skipped.
			if (line != null && JsonParser.parseString(line).getAsJsonObject().get("pkname").getAsString().equals(_pkname))
				return line;
		}
		throw new AssertionError("no " + _pkname + " for the second user");
	}

	@Override
	public void close() throws Exception
	{
		mSocket.close();
	}
}
