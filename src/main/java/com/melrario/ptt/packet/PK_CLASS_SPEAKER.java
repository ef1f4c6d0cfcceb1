/*
 * Describes one speaker: an id, a name and two image strings, copied from the profile image
 * manager when the object is built.
 */
package com.melrario.ptt.packet;

import com.melrario.ptt.server.Main;
import com.melrario.ptt.server.ProfileImageManager;

public class PK_CLASS_SPEAKER {
	String id, name, simage,oimage;
	public PK_CLASS_SPEAKER(String _id,String _name) {
		id = _id;
		name = _name;
		// Needs Main.mProfileImageManager to be set before any speaker is built. Only the strings
		// are kept, so later changes in the manager do not reach this object.
		ProfileImageManager.Item img = Main.mProfileImageManager.GetImage(_id);
		simage = img.getSImage();
		oimage = img.getOImage();
	}
	
	public String getID() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public String getSImage() {
		return simage;
	}
	
	public String getOImage() {
		return oimage;
	}
}
