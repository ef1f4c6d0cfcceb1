/*
 * Drives the image viewer and the channel profile viewer against the HTTP file server on the
 * second port in mPorts. viewer builds a viewer activity whose url extra points under
 * /files/profile/ on that server. save clicks the viewer's save button and compares the next toast
 * with a string resource. The tests cover loading the full image behind a thumbnail address and
 * saving it, a file the server lacks, uploaded data that is no image, and opening a channel's
 * image from the main screen into the profile viewer with the channel's name as title.
 */
package com.ixlanix.ispy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrario.ptt.packet.PK_REQ_MODIFY_PRIVATE_CHANNEL;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The image viewers. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest extends AppTestBase
{
	/**
	 * The activity is returned right after setup, so loading it starts may still be running;
	 * callers wait on the image view before asserting.
	 */
	lo_imageviewer viewer(String _file)
	{
		Intent i = new Intent(RuntimeEnvironment.getApplication(), lo_imageviewer.class)
				.putExtra("url", "http://localhost:" + mPorts[1] + "/files/profile/" + _file);
		return Robolectric.buildActivity(lo_imageviewer.class, i).setup().get();
	}

	void save(lo_imageviewer _v, int _toast)
	{
		// Clears earlier toasts so the wait below ends only on the toast this click produces, not
		// on one left from a previous step.
		ShadowToast.reset();
		_v.findViewById(R.id.lo_imageviewer_btn_save).performClick();
		waitFor("the save result", () -> ShadowToast.getLatestToast() != null);
		assertEquals(_v.getString(_toast), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void viewerLoadsTheFullImageOfAThumbnailAndSavesIt()
	{
		// The address names the thumbnail, yet the test expects the full image: a drawable 96
		// pixels wide, saved as iSpy/lee.png under external storage rather than under the
		// thumbnail's name.
		lo_imageviewer v = viewer("lee_thum.png");
		ImageView iv = (ImageView)v.findViewById(R.id.lo_imageviewer_image);
		waitFor("the full image", () -> iv.getDrawable() != null && iv.getDrawable().getIntrinsicWidth() > 0);
		assertEquals(96, iv.getDrawable().getIntrinsicWidth());
		save(v, R.string.ptt_msg0139);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "iSpy/lee.png").length() > 0);

		// A file the server does not have yields the other save message, so both result toasts are
		// covered.
		save(viewer("nobody.png"), R.string.ptt_msg0140);
	}

	/** real decoding, so data that is no image gives no bitmap */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void dataThatIsNoImageIsNeitherCachedNorSaved() throws Exception
	{
		// Uploads plain text under a .png name; the response body is read as the address of the
		// stored file and handed to the viewer.
		HttpURLConnection c = (HttpURLConnection)new URL("http://localhost:" + mPorts[1] + "/upload?name=notes.png").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write("no image".getBytes());
		String url = new String(c.getInputStream().readAllBytes());
		Intent i = new Intent(RuntimeEnvironment.getApplication(), lo_imageviewer.class).putExtra("url", url);
		lo_imageviewer v = Robolectric.buildActivity(lo_imageviewer.class, i).setup().get();
		save(v, R.string.ptt_msg0140);
		// The cache file is named by the part of the URL after its last slash; with native
		// decoding the text gives no bitmap, so that file must not exist.
		assertFalse(new File(v.getFilesDir(), "adimages/" + url.substring(url.lastIndexOf('/') + 1)).exists());
	}

	@Test
	public void channelImageOpensProfileViewerWithTitle() throws Exception
	{
		loggedIn("kim", "kim1234");
		// The channel change below is sent only after registration is OK and the app no longer has
		// a last-entered channel to send.
		waitFor("registration and re-entry", () -> mActivity.mVoipRegStatus.equals("OK") && !mActivity.mbSendLastEnterChannel);
		String thumb = "http://localhost:" + mPorts[1] + "/files/profile/lee_thum.png";
		try (SecondUser park = new SecondUser(mPorts[0], "token-park-0003"))
		{
			// A second user's connection sets channel 2001's image to the thumbnail address; the
			// try closes that connection once the response has arrived.
			park.send(new PK_REQ_MODIFY_PRIVATE_CHANNEL("", "2001", "", "", thumb));
			park.await("PK_RES_MODIFY_PRIVATE_CHANNEL");
		}
		// The new image must reach the list adapter before the channel is entered, or the profile
		// view would have no image to open.
		waitFor("the new channel image", () -> thumb.equals(mActivity.mChannelsListAdapter.GetChannelImage("2001")));
		ChannelHistoryTest.tapChannel(mActivity, "2001");
		waitFor("in 2001", () -> "2001".equals(CFmcActivity.mNowEnterChannel));

		mActivity.mivChannelProfile.performClick();
		// The click only starts an intent; the profile viewer is then built from that captured
		// intent so its extras match what the app sent.
		Intent i = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(lo_imageviewer_profile.class.getName(), i.getComponent().getClassName());
		lo_imageviewer_profile p = Robolectric.buildActivity(lo_imageviewer_profile.class, i).setup().get();
		// The title expected is the channel's name, and the image, as in the first test, is the
		// 96-pixel full image rather than the thumbnail.
		assertEquals("Night Shift", ((TextView)p.findViewById(R.id.lo_image_viewer_profile_title)).getText().toString());
		ImageView iv = (ImageView)p.findViewById(R.id.lo_imageviewer_profile_image);
		waitFor("the full profile image", () -> iv.getDrawable() != null && iv.getDrawable().getIntrinsicWidth() > 0);
		assertEquals(96, iv.getDrawable().getIntrinsicWidth());
	}
}
