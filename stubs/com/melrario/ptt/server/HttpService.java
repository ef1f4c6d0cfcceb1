/*
 * Stand-in for the PTT service's web side over plain HTTP: the provisioning server
 * (/PTTServerLink/ tells a company's server address, /PTTServerLink/group.html is the licence
 * check and grants no licence) and the file server (/upload stores a posted file and answers its
 * download URL under /files/, which serves it back).
 */
package com.melrario.ptt.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpService {
	static final Pattern COMPANY = Pattern.compile("<CompanyCode>(.*?)</CompanyCode>", Pattern.DOTALL);
	static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	HttpServer mServer;
	PttData mData;
	int mTlsPort;
	String mBase;
	Map<String, byte[]> mFiles = new ConcurrentHashMap<String, byte[]>();
	AtomicInteger mLastFile = new AtomicInteger();

	HttpService(PttData _data, int _port, int _tlsport) throws IOException {
		mData = _data;
		mTlsPort = _tlsport;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), _port), 0);
		mServer.createContext("/PTTServerLink/", this::Provision);
		mServer.createContext("/upload", this::Upload);
		mServer.createContext("/files/", this::Download);
		mServer.start();
		mBase = "http://localhost:" + GetPort();
	}

	int GetPort() {
		return mServer.getAddress().getPort();
	}

	void Stop() {
		mServer.stop(0);
	}

	String Url(String _key) {
		return mBase + "/files/" + _key;
	}

	void Put(String _key, byte[] _data) {
		mFiles.put(_key, _data);
	}

	void Provision(HttpExchange _ex) throws IOException {
		String body = new String(_ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String xml;
		if (_ex.getRequestURI().getPath().endsWith("/group.html")) {
			// licence (group) information: refused, whatever is asked
			xml = "<group><resultcode>0</resultcode></group>";
		} else {
			Matcher m = COMPANY.matcher(body);
			PttData.Company c = m.find() ? mData.FindCompany(m.group(1).trim()) : null;
			// the app reads serverinfo's attributes by position: 1 is the host, 2 the port
			if (c != null)
				xml = "<ServerLink><resultcode>1</resultcode><serverinfo company=\"" + c.code + "\" host=\"localhost\" port=\"" + mTlsPort + "\"/></ServerLink>";
			else
				xml = "<ServerLink><resultcode>0</resultcode></ServerLink>";
		}
		Reply(_ex, 200, "text/xml; charset=UTF-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Takes a multipart/form-data post (its part with a filename) or a plain body named by the
	 * "name" query parameter; answers the download URL as text.
	 */
	void Upload(HttpExchange _ex) throws IOException {
		if (!_ex.getRequestMethod().equals("POST")) {
			Reply(_ex, 405, "text/plain", new byte[0]);
			return;
		}
		byte[] body = _ex.getRequestBody().readAllBytes();
		String type = _ex.getRequestHeaders().getFirst("Content-Type");
		String name = null;
		byte[] data = body;
		if (type != null && type.startsWith("multipart/form-data") && type.contains("boundary=")) {
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
			// ISO-8859-1 keeps one char per byte, so string positions are byte positions
			String s = new String(body, StandardCharsets.ISO_8859_1);
			data = null;
			for (int start = s.indexOf(boundary); start >= 0 && data == null; ) {
				int head = s.indexOf("\r\n\r\n", start);
				int next = head < 0 ? -1 : s.indexOf("\r\n" + boundary, head + 4);
				if (next < 0) break;
				Matcher m = FILENAME.matcher(s.substring(start, head));
				if (m.find()) {
					name = new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
					data = Arrays.copyOfRange(body, head + 4, next);
				}
				start = next + 2;
			}
		} else {
			String query = _ex.getRequestURI().getQuery();
			if (query != null && query.startsWith("name="))
				name = query.substring(5);
		}
		if (data == null || name == null || name.isEmpty()) {
			Reply(_ex, 400, "text/plain", new byte[0]);
			return;
		}
		String key = mLastFile.incrementAndGet() + "_" + name.substring(name.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		Put(key, data);
		Reply(_ex, 200, "text/plain; charset=UTF-8", Url(key).getBytes(StandardCharsets.UTF_8));
	}

	void Download(HttpExchange _ex) throws IOException {
		_ex.getRequestBody().readAllBytes();
		String key = _ex.getRequestURI().getPath().substring("/files/".length());
		byte[] data = mFiles.get(key);
		if (data == null) {
			Reply(_ex, 404, "text/plain", new byte[0]);
			return;
		}
		String type = URLConnection.guessContentTypeFromName(key);
		Reply(_ex, 200, type != null ? type : "application/octet-stream", data);
	}

	static void Reply(HttpExchange _ex, int _code, String _type, byte[] _body) throws IOException {
		_ex.getResponseHeaders().set("Content-Type", _type);
		_ex.sendResponseHeaders(_code, _body.length > 0 ? _body.length : -1);
		try (OutputStream out = _ex.getResponseBody()) {
			out.write(_body);
		}
	}
}
