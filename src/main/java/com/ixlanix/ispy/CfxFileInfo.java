/*
 * A plain holder: the constructor copies its six arguments into package-visible fields unchanged,
 * with no checks or defaults.
 */
package com.ixlanix.ispy;

/**
 * One entry of the file explorer list.
 */
public class CfxFileInfo
{
	String mPath;
	String mName;
	boolean mbDir;
	long mFileSize;
	long mLastModified;
	boolean mbChecked;

	public CfxFileInfo(String _path, String _name, boolean _bDir, long _fileSize, long _lastModified, boolean _bChecked)
	{
		mPath = _path;
		mName = _name;
		mbDir = _bDir;
		mFileSize = _fileSize;
		mLastModified = _lastModified;
		mbChecked = _bChecked;
	}
}
