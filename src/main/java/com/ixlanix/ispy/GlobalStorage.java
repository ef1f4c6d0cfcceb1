package com.ixlanix.ispy;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Thin wrapper over one private preferences file. init must run before any getter or setter, since
 * every accessor dereferences mPrefs.
 */
public class GlobalStorage
{
	/**
	 * Static, so one preferences handle is shared by every GlobalStorage instance once any of them
	 * has been initialised.
	 */
	public static SharedPreferences mPrefs = null;

	public final String PREF_FILE_NAME = "Preferences.pref";
	
	public int init(Context _context) {
		// Only the first call opens the file. Later calls keep the existing handle and ignore the
		// context they are given.
		if (mPrefs == null)
			mPrefs = _context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		
		// Always returns 0, so callers cannot use the result to detect failure.
		return 0;
	}
	
	public void setLoginToken(String v)
	{
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putString("logintoken", v);
		// commit writes synchronously and blocks the calling thread until the value is on disk.
		ed.commit();
	}
	
	public String getLoginToken()
	{
		// Returns an empty string, not null, when no token has been stored.
		return mPrefs.getString("logintoken", "");
	}
	
	public String getID()
	{
		// The id, password and company keys are only read here. No setter in this class writes
		// them.
		return mPrefs.getString("id", "");
	}
	
	public String getPassword()
	{
		return mPrefs.getString("password", "");
	}
	
	public String getCompany()
	{
		return mPrefs.getString("company", "");
	}
	
	public void setCompanyName(String v)
	{
		// An empty name is ignored, so the stored name (or the default) stays. A null argument
		// throws here.
		if (v.length() > 0) {
			SharedPreferences.Editor ed = mPrefs.edit();
			ed.putString("companyname", v);
			ed.commit();
		}
	}
	
	public String getCompanyName()
	{
		// Falls back to the app_name string resource when no company name has been stored.
		return mPrefs.getString("companyname", MyApplication.getAppContext().getResources().getString(R.string.app_name));
	}
	
	public String getUserName()
	{
		// Builds "id.company". With nothing stored this gives ".", because both parts default to
		// "".
		return String.valueOf(getID()) + "." + getCompany();		
	}
	
	/**
	 * Writes the same "speakermode" key that getSpeakerOn reads, which defaults to true.
	 */
	public void setSpeakreOn(boolean v)
	{
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putBoolean("speakermode", v);
		ed.commit();
	}
	
	public boolean getSpeakerOn()
	{
		return mPrefs.getBoolean("speakermode", true);
	}
	
	public void setProximitySensor(boolean v)
	{
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putBoolean("ProximitySensor", v);
		ed.commit();		
	}
	
	public boolean getProximitySensor()
	{
		// Defaults to off, unlike the speaker, sound, vibration, GCM, press-to-talk and boot-start
		// flags, which default to on.
		return mPrefs.getBoolean("ProximitySensor", false);
	}
	
	
	public void setOSVersion(String v)
	{
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putString("info_osversion", v);
		ed.commit();
	}
	
	public String getOSVersion()
	{
		return mPrefs.getString("info_osversion", "");
	}
	
	public void setMobileCarrier(String v)
	{
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putString("info_mobilecarrier", v);
		ed.commit();
	}
	
	public String getMobileCarrier()
	{
		return mPrefs.getString("info_mobilecarrier", "");
	}
	
	public void setLoginComplite(boolean v)
	{
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putBoolean("logincomplite", v);
		ed.commit();
	}
	
	public boolean getLoginComplite()
	{
		return mPrefs.getBoolean("logincomplite", false);
	}
	
	public void setSpeakerGain(int v)
	{
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putInt("speaker_gain", v);
		ed.commit();
	}
	
	/**
	 * The int and string gain getters share the key and the default of 5, so both report the same
	 * value. For example, 5 and "5".
	 */
	public int getSpeakerGainInt()
	{
		return mPrefs.getInt("speaker_gain", 5);
	}
	
	/**
	 * Decimal text of the stored gain, e.g. 12 becomes "12".
	 */
	public String getSpeakerGainString()
	{
		return Integer.toString(mPrefs.getInt("speaker_gain", 5));
	}
	
	public void setGCMRegID(String v)
	{
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putString("gcm_regid", v);
		ed.commit();
	}
	
	public String getGCMRegID()
	{
		return mPrefs.getString("gcm_regid", "");
	}
	
	public void setFileUploadUrl(String v)
	{
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putString("file_upload_url", v);
		ed.commit();
	}
	
	public String getFileUploadUrl()
	{
		return mPrefs.getString("file_upload_url", "");
	}
	
	public void setSendImagePath(String v)
	{
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putString("SendImagePath", v);
		ed.commit();
	}
	
	public String getSendImagePath()
	{
		return mPrefs.getString("SendImagePath", "");
	}
	
	public void setUploadProfilePath(String v)
	{
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putString("UploadProfilePath", v);
		ed.commit();
	}
	
	public String getUploadProfilePath()
	{
		return mPrefs.getString("UploadProfilePath", "");
	}
	
	public void setFileExplorerSortType(int v)
	{
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putInt("ExplorerSortType", v);
		ed.commit();
	}
	
	/**
	 * 0 is returned until a sort type has been saved.
	 */
	public int getFileExplorerSortType()
	{
		return mPrefs.getInt("ExplorerSortType", 0);
	}
	
	public void setGPSOn(boolean v)
	{
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putBoolean("usegps", v);
		ed.commit();
	}
	public boolean getGPSOn()
	{
		return mPrefs.getBoolean("usegps", false);
	}

	public void setSilenceReconnectOn(boolean v)
	{
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putBoolean("silencereconnect", v);
		ed.commit();
	}
	public boolean getSilenceReconnectOn()
	{
		return mPrefs.getBoolean("silencereconnect", false);
	}
	
	public void setEffectSoundOn(boolean v)
	{
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putBoolean("effectsound", v);
		ed.commit();
	}
	public boolean getEffectSoundOn()
	{
		return mPrefs.getBoolean("effectsound", true);
	}
	public void setVibratorOn(boolean v)
	{
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putBoolean("vibratoron", v);
		ed.commit();
	}
	public boolean getVibratorOn()
	{
		return mPrefs.getBoolean("vibratoron", true);
	}
	public void setGCMOn(boolean v)
	{
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putBoolean("usegcm", v);
		ed.commit();
	}
	public boolean getGCMOn()
	{
		return mPrefs.getBoolean("usegcm", true);
	}
	public void setPressTalkOn(boolean v)
	{
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putBoolean("presstalk", v);
		ed.commit();
	}
	public boolean getPressTalkOn()
	{
		return mPrefs.getBoolean("presstalk", true);
	}
	public void setBootStartOn(boolean v)
	{
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putBoolean("bootstart", v);
		ed.commit();
	}
	public boolean getBootStartOn()
	{
		return mPrefs.getBoolean("bootstart", true);
	}
	public void setBluetoothPTTOn(boolean v)
	{
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putBoolean("bluetoothptt", v);
		ed.commit();
	}
	public boolean getBluetoothPTTOn()
	{
		return mPrefs.getBoolean("bluetoothptt", false);
	}
	public void setBluetoothDeviceName(String v)
	{
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putString("BluetoothDeviceName", v);
		ed.commit();
	}
	public String getBluetoothDeviceName()
	{
		return mPrefs.getString("BluetoothDeviceName", "");
	}
	public void setBluetoothDeviceID(String v)
	{
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putString("BluetoothDeviceID", v);
		ed.commit();
	}
	public String getBluetoothDeviceID()
	{
		return mPrefs.getString("BluetoothDeviceID", "");
	}
	public void setIOTSensorOn(boolean v)
	{
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putBoolean("iotsensor", v);
		ed.commit();
	}
	public boolean getIOTSensorOn()
	{
		return mPrefs.getBoolean("iotsensor", false);
	}

	public void setVoiceScanOn(boolean v)
	{
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putBoolean("voicescan", v);
		ed.commit();
	}
	public boolean getVoiceScanOn()
	{
		return mPrefs.getBoolean("voicescan", false);
	}
	public void setScannerOn(boolean v)
	{
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putBoolean("scanner", v);
		ed.commit();
	}
	public boolean getScannerOn()
	{
		return mPrefs.getBoolean("scanner", false);
	}
	/**
	 * Server address and port are both stored as text. Empty means not configured.
	 */
	public void setActivityServerIP(String v)
	{
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putString("ActivityServerIP", v);
		ed.commit();		
	}
	public String getActivityServerIP()
	{
		return mPrefs.getString("ActivityServerIP", "");
	}
	/**
	 * The port is not parsed here, so any text may be stored.
	 */
	public void setActivityServerPort(String v)
	{
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putString("ActivityServerPort", v);
		ed.commit();
	}
	public String getActivityServerPort()
	{
		return mPrefs.getString("ActivityServerPort", "");
	}
	public void setEffectVolume(int v)
	{
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putInt("effect_sound_volume", v);
		ed.commit();
	}
	/**
	 * Defaults to 10 when no volume has been saved.
	 */
	public int getEffectVolume()
	{
		return mPrefs.getInt("effect_sound_volume", 10);
	}
}
