/*
 * Serves assets from a zip expansion file through the IAssetsManager interface, opening the
 * archive once in the constructor and handing each lookup to that ZipResourceFile.
 */
package com.valletra.hoh3;

import android.content.res.AssetFileDescriptor;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.valletra.lib.IAssetsManager;

public class ExpansionApkManager implements IAssetsManager {

	private ZipResourceFile expansionFile;
	
	public ExpansionApkManager(String expansionFilePath) throws Exception {
		expansionFile = new ZipResourceFile(expansionFilePath);
	}
	
	@Override
	public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        return expansionFile.getAssetFileDescriptor(assetPath);
    }

}
