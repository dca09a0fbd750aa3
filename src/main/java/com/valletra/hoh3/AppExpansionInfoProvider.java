package com.valletra.hoh3;

import android.content.Context;

import com.google.android.vending.expansion.downloader.Helpers;

/**
 * Holds the expected expansion file for each APK version; the version and the main flag together
 * set the file name that is looked for.
 */
public class AppExpansionInfoProvider {

	private static final XAPKFile[] xAPKS1 = {
		new XAPKFile(
				true, // true signifies a main file
				1, // the version of the APK that the file was uploaded against
				190078024L // the length of the file in bytes
				)
	};
	
	private static final XAPKFile[] xAPKS3 = {
		new XAPKFile(
				true, // true signifies a main file
				3, // the version of the APK that the file was uploaded against
				190078024L // the length of the file in bytes
				)
	};
	
	private static final XAPKFile[] xAPKS4 = {
		new XAPKFile(
				true, // true signifies a main file
				4, // the version of the APK that the file was uploaded against
				190078269L // the length of the file in bytes
				)
	};
	
	private static final XAPKFile[] xAPKS5 = {
		new XAPKFile(
				true, // true signifies a main file
				5, // the version of the APK that the file was uploaded against
				190079027L // the length of the file in bytes
				)
	};
	
	private static final XAPKFile[] xAPKS6 = {
		new XAPKFile(
				true, // true signifies a main file
				6, // the version of the APK that the file was uploaded against
				190080729L // the length of the file in bytes
				)
	};
	
	private static final XAPKFile[] xAPKS7 = {
		new XAPKFile(
				true, // true signifies a main file
				7, // the version of the APK that the file was uploaded against
				231947225L // the length of the file in bytes
				)
	};
	
	private static final XAPKFile[] xAPKS8 = {
		new XAPKFile(
				true, // true signifies a main file
				8, // the version of the APK that the file was uploaded against
				291022557L // the length of the file in bytes
				)
	};
	
	private static final XAPKFile[] xAPKS9 = {
		new XAPKFile(
				true, // true signifies a main file
				9, // the version of the APK that the file was uploaded against
				385289265L // the length of the file in bytes
				)
	};
	
	private static final XAPKFile[] xAPKS10 = {
		new XAPKFile(
				true, // true signifies a main file
				10, // the version of the APK that the file was uploaded against
				385151933L // the length of the file in bytes
				)
	};
	
	private static final XAPKFile[] xAPKS11 = {
		new XAPKFile(
				true, // true signifies a main file
				11, // the version of the APK that the file was uploaded against
				0L // the length of the file in bytes
				)
	};

	private static final XAPKFile[] xAPKS12 = {
		new XAPKFile(
				true, // true signifies a main file
				12, // the version of the APK that the file was uploaded against
				0L // the length of the file in bytes
				)
	};

	private static final XAPKFile[] xAPKS13 = {
		new XAPKFile(
				true, // true signifies a main file
				13, // the version of the APK that the file was uploaded against
				0L // the length of the file in bytes
				)
	};

	private static final XAPKFile[] xAPKS14 = {
		new XAPKFile(
				true, // true signifies a main file
				14, // the version of the APK that the file was uploaded against
				0L // the length of the file in bytes
				)
	};

	private static final XAPKFile[] xAPKS15 = {
		new XAPKFile(
				true, // true signifies a main file
				15, // the version of the APK that the file was uploaded against
				0L // the length of the file in bytes
				)
	};
	
	private static final XAPKFile[] xAPKS16 = {
		new XAPKFile(
				true, // true signifies a main file
				16, // the version of the APK that the file was uploaded against
				0L // the length of the file in bytes
				)
	};
	
	/**
	 * Only the version 16 entry is returned, so only that file is ever checked or validated, and
	 * index 0 of the result is always a main file.
	 */
	public static XAPKFile[] getExpansionFilesInfo() {
		return xAPKS16;
	}

	/**
	 * Checks only that each file exists, not its size or CRC. Stops at the first missing file, and
	 * an empty list counts as delivered.
	 */
	public static boolean isExpansionFilesDelivered(Context context) {
		boolean areFilesOK = true;
		for (XAPKFile xf : getExpansionFilesInfo()) {
			String fileName = Helpers.getExpansionAPKFileName(context,
					xf.mIsMain, xf.mFileVersion);
			if (!Helpers.doesFileExist(context, fileName)) {
				areFilesOK = false;
				break;
			}
		}
		return areFilesOK;
	}
	
}
