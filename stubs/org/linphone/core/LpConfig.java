/*
 * Stand-in for the VoIP engine's org.linphone.core.LpConfig: the engine's settings file, an ini
 * file ([section] and key=value lines) at the path it was made for. It is read when made and
 * written again on every change.
 */
package org.linphone.core;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class LpConfig
{
	private static final String TAG = "LpConfig";

	private final File mFile;
	private final Map<String, Map<String, String>> mSections = new LinkedHashMap<String, Map<String, String>>();

	LpConfig(String path)
	{
		mFile = new File(path);
		if (mFile.isFile())
			load();
	}

	private void load()
	{
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(mFile), StandardCharsets.UTF_8)))
		{
			Map<String, String> section = null;
			String line;
			while ((line = in.readLine()) != null)
			{
				line = line.trim();
				if (line.startsWith("[") && line.endsWith("]"))
				{
					section = sectionOf(line.substring(1, line.length() - 1).trim());
				}
				else if (section != null && line.indexOf('=') > 0)
				{
					int eq = line.indexOf('=');
					section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				}
			}
		}
		catch (IOException e)
		{
			Log.e(TAG, "cannot read " + mFile, e);
		}
	}

	private Map<String, String> sectionOf(String name)
	{
		Map<String, String> section = mSections.get(name);
		if (section == null)
		{
			section = new LinkedHashMap<String, String>();
			mSections.put(name, section);
		}
		return section;
	}

	private synchronized void set(String section, String key, String value)
	{
		sectionOf(section).put(key, value);
		// This stub rewrites the whole file on every set, unlike the engine's LpConfig, which
		// keeps changes in memory until sync() writes them out.
		try (Writer out = new OutputStreamWriter(new FileOutputStream(mFile), StandardCharsets.UTF_8))
		{
			for (Map.Entry<String, Map<String, String>> s : mSections.entrySet())
			{
				out.write("[" + s.getKey() + "]\n");
				for (Map.Entry<String, String> e : s.getValue().entrySet())
					out.write(e.getKey() + "=" + e.getValue() + "\n");
				out.write("\n");
			}
		}
		catch (IOException e)
		{
			Log.e(TAG, "cannot write " + mFile, e);
		}
	}

	private synchronized String get(String section, String key)
	{
		Map<String, String> s = mSections.get(section);
		return s == null ? null : s.get(key);
	}

	public void setBool(String section, String key, boolean value)
	{
		set(section, key, value ? "1" : "0");
	}

	public boolean getBool(String section, String key, boolean defaultValue)
	{
		String value = get(section, key);
		return value == null ? defaultValue : value.equals("1");
	}

	public void setString(String section, String key, String value)
	{
		set(section, key, value);
	}

	public String getString(String section, String key, String defaultValue)
	{
		String value = get(section, key);
		return value == null ? defaultValue : value;
	}
}
