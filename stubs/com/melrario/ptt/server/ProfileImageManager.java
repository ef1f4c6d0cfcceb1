/*
 * Stand-in for the PTT server's profile image store: each user's picture named in the data file
 * (a file in the images folder beside it) goes to the file server with a small "_thum" copy, and
 * GetImage gives the two URLs.
 */
package com.melrario.ptt.server;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class ProfileImageManager {
	static final int THUMBNAIL_SIZE = 48;

	public static class Item {
		String simage, oimage;

		Item(String _simage, String _oimage) {
			simage = _simage;
			oimage = _oimage;
		}

		public String getSImage() {
			return simage;
		}

		public String getOImage() {
			return oimage;
		}
	}

	Map<String, Item> mItems = new HashMap<String, Item>();

	ProfileImageManager(PttData _data, File _dir, HttpService _http) throws IOException {
		for (PttData.User u : _data.users) {
			if (u.image == null || u.image.isEmpty())
				continue;
			byte[] image = Files.readAllBytes(new File(_dir, u.image).toPath());
			String thumbnail = u.image.substring(0, u.image.lastIndexOf('.')) + "_thum.png";
			_http.Put("profile/" + u.image, image);
			_http.Put("profile/" + thumbnail, Thumbnail(image));
			mItems.put(u.id, new Item(_http.Url("profile/" + thumbnail), _http.Url("profile/" + u.image)));
		}
	}

	/** A user without a picture gets empty URLs, which the app leaves undrawn. */
	public Item GetImage(String _id) {
		Item i = mItems.get(_id);
		return i != null ? i : new Item("", "");
	}

	static byte[] Thumbnail(byte[] _image) throws IOException {
		BufferedImage src = ImageIO.read(new ByteArrayInputStream(_image));
		if (src == null)
			throw new IOException("not an image");
		int side = Math.max(src.getWidth(), src.getHeight());
		int w = Math.max(1, src.getWidth() * THUMBNAIL_SIZE / side);
		int h = Math.max(1, src.getHeight() * THUMBNAIL_SIZE / side);
		BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = dst.createGraphics();
		g.drawImage(src, 0, 0, w, h, null);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(dst, "png", out);
		return out.toByteArray();
	}
}
