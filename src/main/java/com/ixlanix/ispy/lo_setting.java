/*
 * Lets the user change the app's stored settings. onCreate initialises its own GlobalStorage, sets
 * each checkbox and the effect-volume bar from the stored value, and attaches a listener to each
 * that writes changes back. The Bluetooth device button is enabled only while Bluetooth PTT is on.
 * Choosing a device lists the paired devices in an AlertDialog and stores the chosen name and
 * address. The update row appears only when CFmcActivity.mbCanUpdate is set, and it opens
 * CFmcActivity.mUpdateUrl.
 */
package com.ixlanix.ispy;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Set;

/**
 * Settings screen opened from the main page's setting button. Each control shows the value stored
 * in GlobalStorage and stores every change at once; the Bluetooth PTT device is connected at the
 * next start of CFmcActivity.
 */
public class lo_setting extends Activity
{
	/**
	 * This activity's own GlobalStorage instance; it must be initialised in onCreate before any
	 * getter is read.
	 */
	GlobalStorage mStorage = new GlobalStorage();
	Button mBtnBluetoothDevice;
	TextView mtvEffectVolume;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lo_setting);
		
		mStorage.init(this.getApplicationContext());
		
		CheckBox cb_presstalk = (CheckBox)findViewById(R.id.lo_setting_presstalk);
		// Each control gets its stored value before its listener is attached, so setting the
		// initial value does not write it back.
		cb_presstalk.setChecked(mStorage.getPressTalkOn());
		cb_presstalk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				mStorage.setPressTalkOn(isChecked);
			}
		});
		
		CheckBox cb_effectsound = (CheckBox)findViewById(R.id.lo_setting_effectsound);
		cb_effectsound.setChecked(mStorage.getEffectSoundOn());
		cb_effectsound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				mStorage.setEffectSoundOn(isChecked);
			}
		});
		
		// xrosbgm plays at the stored volume / 10, so the bar runs from 0 to 10.
		mtvEffectVolume = (TextView)findViewById(R.id.lo_setting_effectvolume_value);
		mtvEffectVolume.setText(Integer.toString(mStorage.getEffectVolume()));
		SeekBar sb_effectvolume = (SeekBar)findViewById(R.id.lo_setting_effectvolume);
		sb_effectvolume.setProgress(mStorage.getEffectVolume());
		sb_effectvolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
			{
				// The value is stored at every step of a drag, not only when the finger lifts, and
				// the label follows the same value.
				mStorage.setEffectVolume(progress);
				mtvEffectVolume.setText(Integer.toString(progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) 
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) 
			{
			}
		});
		
		CheckBox cb_vibrator = (CheckBox)findViewById(R.id.lo_setting_vibrator);
		cb_vibrator.setChecked(mStorage.getVibratorOn());
		cb_vibrator.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				mStorage.setVibratorOn(isChecked);
			}
		});
		
		CheckBox cb_push = (CheckBox)findViewById(R.id.lo_setting_push);
		cb_push.setChecked(mStorage.getGCMOn());
		cb_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				mStorage.setGCMOn(isChecked);
			}
		});
		
		CheckBox cb_silencereconnect = (CheckBox)findViewById(R.id.lo_setting_silencereconnect);
		cb_silencereconnect.setChecked(mStorage.getSilenceReconnectOn());
		cb_silencereconnect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				mStorage.setSilenceReconnectOn(isChecked);
			}
		});
		
		mBtnBluetoothDevice = (Button)findViewById(R.id.lo_setting_bluetoothdevice);
		ShowBluetoothDevice();
		// Enabled only while Bluetooth PTT is on; the checkbox listener below keeps the two in
		// step.
		mBtnBluetoothDevice.setEnabled(mStorage.getBluetoothPTTOn());
		mBtnBluetoothDevice.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				OnClickBluetoothDevice();
			}
		});
		
		CheckBox cb_bluetoothptt = (CheckBox)findViewById(R.id.lo_setting_bluetoothptt);
		cb_bluetoothptt.setChecked(mStorage.getBluetoothPTTOn());
		cb_bluetoothptt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				mStorage.setBluetoothPTTOn(isChecked);
				mBtnBluetoothDevice.setEnabled(isChecked);
			}
		});
		
		// The update part shows only when the login reported a newer version (CheckUpdate).
		if (CFmcActivity.mbCanUpdate)
		{
			findViewById(R.id.lo_setting_update_layout).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.lo_setting_update_version)).setText(getResources().getString(R.string.lo_setting_update_version, CFmcActivity.mUpdateVersion));
			findViewById(R.id.lo_setting_update).setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent i = new Intent(Intent.ACTION_VIEW);
					// Opens the update address in whatever app handles ACTION_VIEW for it.
					i.setData(Uri.parse(CFmcActivity.mUpdateUrl));
					startActivity(i);
				}
			});
		}
	}
	
	void ShowBluetoothDevice()
	{
		// An empty stored name means no device has been chosen, so a prompt string is shown
		// instead.
		if (mStorage.getBluetoothDeviceName().length() > 0)
			mBtnBluetoothDevice.setText(mStorage.getBluetoothDeviceName());
		else
			mBtnBluetoothDevice.setText(getResources().getString(R.string.lo_setting_bluetoothdevice_choose));
	}
	
	/**
	 * Lists the paired devices and stores the chosen one's name and address, which CFmcActivity
	 * hands to BTManager.connect at its next start.
	 */
	void OnClickBluetoothDevice()
	{
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// getDefaultAdapter returns null on a device without Bluetooth.
		if (adapter == null)
		{
			Toast.makeText(this, getResources().getString(R.string.lo_setting_bluetooth_unavailable), Toast.LENGTH_SHORT).show();
			return;
		}
		
		final ArrayList<String> names = new ArrayList<String>();
		final ArrayList<String> addresses = new ArrayList<String>();
		Set<BluetoothDevice> devices = adapter.getBondedDevices();
		if (devices != null)
		{
			for (BluetoothDevice device : devices)
			{
				String name = device.getName();
				// A device without a name is shown by its address; names and addresses are filled
				// in the same order, so one index picks both.
				names.add(name != null ? name : device.getAddress());
				addresses.add(device.getAddress());
			}
		}
		
		// With no paired devices a toast is shown instead of an empty dialog.
		if (names.size() == 0)
		{
			Toast.makeText(this, getResources().getString(R.string.lo_setting_bluetooth_no_paired), Toast.LENGTH_SHORT).show();
			return;
		}
		
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int item) 
			{
				// item is the tapped row's index, valid for both lists.
				mStorage.setBluetoothDeviceName(names.get(item));
				mStorage.setBluetoothDeviceID(addresses.get(item));
				// Refreshes the button text to the newly stored name.
				ShowBluetoothDevice();
			}
		};
		new AlertDialog.Builder(this).setItems(names.toArray(new String[names.size()]), listener).show();
	}
}
