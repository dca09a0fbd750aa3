package com.valletra.hoh3;

/**
 * One expected expansion file: main or patch, the APK version it belongs to and its size.
 */
public class XAPKFile {
	public final boolean mIsMain;
	public final int mFileVersion;
	public final long mFileSize;

	XAPKFile(boolean isMain, int fileVersion, long fileSize) {
		mIsMain = isMain;
		mFileVersion = fileVersion;
		mFileSize = fileSize;
	}
}
