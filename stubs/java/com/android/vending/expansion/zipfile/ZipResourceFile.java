package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;

/**
 * Stand-in for the APK expansion zip library (not served by any registry): the entries of an
 * expansion zip, their data as a stream, and a stored entry as an AssetFileDescriptor into the
 * zip. commons-compress does the zip work.
 */
public class ZipResourceFile {

	private final ZipFile mZipFile;
	private final Map<String, ZipEntryRO> mEntries = new LinkedHashMap<String, ZipEntryRO>();

	public static final class ZipEntryRO {
		public final String mFileName;
		public final long mCRC32;
		public final long mCompressedLength;
		public final long mUncompressedLength;
		private final String mZipFileName;
		private final long mOffset;
		private final int mMethod;

		ZipEntryRO(String zipFileName, ZipArchiveEntry entry) {
			mZipFileName = zipFileName;
			mFileName = entry.getName();
			mCRC32 = entry.getCrc();
			mCompressedLength = entry.getCompressedSize();
			mUncompressedLength = entry.getSize();
			mOffset = entry.getDataOffset();
			mMethod = entry.getMethod();
		}

		public String getZipFileName() {
			return mZipFileName;
		}
	}

	public ZipResourceFile(String zipFileName) throws IOException {
		mZipFile = ZipFile.builder().setFile(zipFileName).get();
		for (ZipArchiveEntry entry : Collections.list(mZipFile.getEntries())) {
			mEntries.put(entry.getName(), new ZipEntryRO(zipFileName, entry));
		}
	}

	public ZipEntryRO[] getAllEntries() {
		return mEntries.values().toArray(new ZipEntryRO[0]);
	}

	public InputStream getInputStream(String assetPath) throws IOException {
		ZipArchiveEntry entry = mZipFile.getEntry(assetPath);
		return entry == null ? null : mZipFile.getInputStream(entry);
	}

	/**
	 * Only a stored (uncompressed) entry can be served as a range of the zip file; others give null.
	 */
	public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
		ZipEntryRO entry = mEntries.get(assetPath);
		if (entry == null || entry.mMethod != ZipEntry.STORED) {
			return null;
		}
		try {
			ParcelFileDescriptor pfd = ParcelFileDescriptor.open(new File(entry.mZipFileName), ParcelFileDescriptor.MODE_READ_ONLY);
			return new AssetFileDescriptor(pfd, entry.mOffset, entry.mUncompressedLength);
		} catch (FileNotFoundException ex) {
			return null;
		}
	}
}
