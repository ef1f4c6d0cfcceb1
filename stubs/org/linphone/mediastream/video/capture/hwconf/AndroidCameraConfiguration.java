/*
 * Stand-in for the VoIP engine's camera list
 * (org.linphone.mediastream.video.capture.hwconf.AndroidCameraConfiguration): the device's cameras
 * as android.hardware.Camera reports them.
 */
package org.linphone.mediastream.video.capture.hwconf;

import android.hardware.Camera;

public class AndroidCameraConfiguration
{
	public static class AndroidCamera
	{
		public final int id;
		public final boolean frontFacing;

		AndroidCamera(int id, boolean frontFacing)
		{
			this.id = id;
			this.frontFacing = frontFacing;
		}
	}

	@SuppressWarnings("deprecation")
	public static AndroidCamera[] retrieveCameras()
	{
		int count = Camera.getNumberOfCameras();
		AndroidCamera[] cameras = new AndroidCamera[count];
		for (int i = 0; i < count; i++)
		{
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			cameras[i] = new AndroidCamera(i, info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
		}
		return cameras;
	}

	public static boolean hasSeveralCameras()
	{
		return retrieveCameras().length > 1;
	}
}
